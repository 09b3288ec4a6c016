/*
 * Stand-in for the Facebook SDK's share dialog (com.facebook.widget.FacebookDialog), with only the
 * members that HomeActivity calls. present() hands the share to the Facebook app
 * (com.facebook.katana) as an activity for result; UiLifecycleHelper reports that result.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final int REQUEST_CODE = 0xface;

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    public static class PendingCall {
        public final int requestCode;
        public final Intent requestIntent;

        PendingCall(int requestCode, Intent requestIntent) {
            this.requestCode = requestCode;
            this.requestIntent = requestIntent;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        /**
         * The share goes out as a plain ACTION_SEND text intent aimed at the Facebook package,
         * unlike the real SDK, whose dialog sends its own platform-protocol intent.
         */
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
            intent.setPackage(FACEBOOK_PACKAGE);
            intent.setType("text/plain");
        }

        public ShareDialogBuilder setLink(String link) {
            intent.putExtra(Intent.EXTRA_TEXT, link);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            intent.putExtra("description", description);
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            intent.putExtra(Intent.EXTRA_SUBJECT, name);
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            intent.putExtra("caption", caption);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            intent.putExtra("picture", picture);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, intent);
        }
    }

    private final Activity activity;
    private final Intent intent;

    FacebookDialog(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public PendingCall present() {
        activity.startActivityForResult(intent, REQUEST_CODE);
        return new PendingCall(REQUEST_CODE, intent);
    }
}
