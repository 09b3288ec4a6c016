/*
 * Holds the second page of useful contacts. It wires two page buttons to open the contact pages,
 * and makes each phone-number view open the dialer and each e-mail view open a send intent. Every
 * listener reads the number or address from the tapped TextView's text at click time. Any view id
 * the layout lacks is skipped.
 */
package symelin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.symelin.R;

public class UsefulContacts2Activity extends SymelinActivity {
	/**
	 * Kept so the anonymous click listeners can pass this activity as the Context of their
	 * Intents.
	 */
	private Activity thisAct;

	/**
	 * Ids of TextViews whose text is a phone number; tapping one dials it.
	 */
	public static final int[] TELS_ID =	{
		R.id.contact_tel_1,
		R.id.contact_tel_2,
		R.id.contact_tel_3,
		R.id.contact_tel_4,
		R.id.contact_tel_5,
		R.id.contact_tel_6
	};

	public static final int[] MAIL_ID =	{
		R.id.contact_email_1
	};

	/**
	 * The page's layout; the first page gives its own.
	 */
	public int getLayoutId() {
		return R.layout.contact_2;
	}
	
    @Override public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		// Inflates whatever getLayoutId returns, so an override of that method changes this page's
		// layout.
		setContentView(getLayoutId());
        thisAct = this;
        initMenu();
		View btn = findViewById(R.id.page_2);
		// The null check lets a layout leave out either page button without a crash.
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					// Starts a new instance of this same class on top of the current one.
					Intent page = new Intent(thisAct, UsefulContacts2Activity.class);
					startActivity(page);
				}
			});
		}
		btn = findViewById(R.id.page_1);
		if (btn != null) {
			btn.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
					Intent page = new Intent(thisAct, UsefulContacts1Activity.class);
					startActivity(page);
				}
			});
		}
		for (int item: TELS_ID) {
			View contact = findViewById(item);
			if (contact != null) {
				contact.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						// Spaces and hyphens are stripped, so "2345-6789" becomes "tel:23456789";
						// ACTION_DIAL only opens the dialer with that number.
						Intent intent = new Intent(Intent.ACTION_DIAL, 
				                Uri.parse("tel:"+((TextView)v).getText().toString().replace(" ","").replace("-","")));
				                startActivity(intent);
					}
				});
			}
		}
		for (int item: MAIL_ID) {
			View contact = findViewById(item);
			if (contact != null) {
				contact.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						  // The view text becomes the single entry of the EXTRA_EMAIL recipient
						  // array of a plain-text send intent.
						  final Intent intent = new Intent(Intent.ACTION_SEND);
						  intent.setType("text/plain");
						  final String[] aEmailList = new String[1];
						  aEmailList[0] = ((TextView)v).getText().toString();
						  intent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
						  startActivity(intent);
					}
				});
			}
		}
    }
}
