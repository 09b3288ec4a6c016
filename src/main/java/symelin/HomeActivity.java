/*
 * Runs the home screen: on create it asks the portal for the current language's news, stores a
 * changed answer through SymelinDbHelper and counts the stored items, then shows that count less
 * the "readNews" setting as an unread badge. Each resume rebuilds the layout, fills in the user
 * name, picture and profile button, and binds every home button to this class's onClick, which
 * hands most of them to navigation actions inherited from SymelinActivity. A UiLifecycleHelper is
 * fed each lifecycle call and activity result so that the Facebook share dialog can report back.
 */
package symelin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.symelin.R;

import data.News;

import java.io.File;

import org.json.JSONException;

import util.http.CompleteListener;
import util.http.Sender;

public class HomeActivity extends SymelinActivity implements OnClickListener{
	private UiLifecycleHelper uiHelper;
	private SymelinDbHelper dbHelper;
	private Handler shareComplete,shareFailed;
	/**
	 * Count of news items stored for the current language, set when the portal answers; it stays 0
	 * until then, which keeps the badge hidden.
	 */
	private int whatNewsNumber=0;
	private static final String KEY = "facebook-credentials";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String [] PERMISSIONS={"publish_stream"};
	protected ProgressDialog dialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferences(MODE_PRIVATE);
		
		// The helper is given onCreate, onResume, onPause, onDestroy, onSaveInstanceState and
		// onActivityResult, each forwarded below, so it can track the share dialog's pending call.
		uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        
		shareComplete = new Handler(){
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.cancel();
				}
				
				Toast.makeText(HomeActivity.this, getString(R.string.facebookshared), Toast.LENGTH_SHORT).show();
				
			};
		};
		
		shareFailed = new Handler(){
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.cancel();
				}
				
				Toast.makeText(HomeActivity.this, getString(R.string.sharenothing), Toast.LENGTH_SHORT).show();
				
			};
		};
		
        Sender sender = new Sender("http://203.0.113.10/portal/admin/apiAllNews.php",this);
		sender.enableCache(this);
		// "e" for English, "c" for any other language, as worked out by getL from the locale in
		// effect.
		sender.addParam("l", getL());
		sender.setFreshDays(0);
		dbHelper = new SymelinDbHelper(this);
		
		sender.getString(new CompleteListener() {
			@Override
			public void onLoad(final String responseJSON, int identifier, boolean updated) {
				// Uses the count beforeLoad records; if the layout is not set yet, setBadge finds
				// no badge view and does nothing, and onResume draws the badge again.
				setBadge();
			}

			@Override
			public void beforeLoad(String response, int identifier, boolean updated) {
				Log.i("news get:", response);
				// Only a changed answer is written to the database; either way the count comes
				// from the stored rows, so an unchanged or unparsable answer still counts what was
				// saved before.
				if (updated) {		
					try {
						dbHelper.saveNews(response, currLang());
					} catch (JSONException e) {
						Log.e("JSONException",e.getMessage());
					}
				}
				

				News[] news = dbHelper.getNews(currLang());
				whatNewsNumber=news.length;
			}
		});
		
	}
	/**
	 * Shows stored news less those counted as read, capped at 99: 120 stored and 10 read gives
	 * 110, shown as 99, while 5 stored and 5 read gives 0 and hides the badge, as does any
	 * negative result. Does nothing when the current layout has no badge view.
	 */
	protected void setBadge(){
		if (findViewById(R.id.unread_news_number) != null) {
			SharedPreferences appSetting = getSharedPreferences("AppConfig",MODE_PRIVATE);
			int readNews = appSetting.getInt("readNews", 0);
			int unreadNews = whatNewsNumber - readNews;
			if (unreadNews > 99) {
				unreadNews = 99;
			}
			
			if (unreadNews > 0) {
				findViewById(R.id.unread_container).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.unread_news_number)).setText(String.valueOf(unreadNews));
			}else {
				findViewById(R.id.unread_container).setVisibility(View.INVISIBLE);
			}
		}	
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    uiHelper.onResume();
		// super.onResume has applied the stored language.
		//Set content view
		setContentView(R.layout.home);
		
		// The layout is inflated again on every resume, so every view lookup and listener below is
		// redone here rather than in onCreate.
		setBadge();
		
		((TextView)findViewById(R.id.text_username)).setText(getSharedPreferences("AppConfig",MODE_PRIVATE).getString("user_name", ""));
		// Without a stored profile, the two buttons keep the visibility the freshly inflated
		// layout gives them.
		boolean haveProfile = getSharedPreferences("AppConfig",MODE_PRIVATE).getBoolean("haveProfile",false);
		if (haveProfile) {
			findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_create).setVisibility(View.INVISIBLE);
		}
		
		// Must follow setContentView, since it looks up the menu views in this layout.
		initMenu();

		
		try {
			// The profile picture is read from this fixed file in the app's internal storage when
			// it exists; any failure is only logged and leaves the layout's default image.
			File ImageFile = new File(getFilesDir().getAbsolutePath()+"/"+"user_image");
			if(ImageFile.exists()){
				((ImageView)findViewById(R.id.img_user)).setImageURI(Uri.fromFile(ImageFile));
			}
		}catch(Exception e){
			Log.d("Fail Read Image File", e.getMessage());
		}
		
		findViewById(R.id.btn_about_symelin).setOnClickListener(this);
		findViewById(R.id.btn_exam_regu).setOnClickListener(this);
		findViewById(R.id.btn_exam_centres).setOnClickListener(this);
		findViewById(R.id.btn_what_news).setOnClickListener(this);
		findViewById(R.id.btn_useful_contacts).setOnClickListener(this);
		findViewById(R.id.btn_dates_event).setOnClickListener(this);
		findViewById(R.id.btn_exam_calendar).setOnClickListener(this);
		findViewById(R.id.btn_bad_weather_spec).setOnClickListener(this);
		findViewById(R.id.btn_facebook).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
		findViewById(R.id.btn_create).setOnClickListener(this);
		findViewById(R.id.btn_logo).setOnClickListener(this);
		findViewById(R.id.btn_mailto).setOnClickListener(this);
		findViewById(R.id.btn_youtube).setOnClickListener(this);
		findViewById(R.id.btn_blog).setOnClickListener(this);
	}
	
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
	
	/**
	 * Opens the Facebook share dialog when the Facebook app is installed, detected by
	 * getPackageInfo throwing NameNotFoundException when it is not; in that case an alert with a
	 * single OK button is shown instead.
	 */
	private void facebookShare(){
			
		PackageManager packageManager = this.getPackageManager();
		try { 
			packageManager.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
		    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
	        .setLink("http://www.exam-authority.example")
	        .setDescription(getString(R.string.sharedescription))
	        .setName(getString(R.string.sharecaption))
	        .setCaption(getString(R.string.sharecaption))
	        .setPicture("http://203.0.113.10/portal/appicon.png")
	        .build();
		    // Registering the pending call lets uiHelper match the result that later reaches
		    // onActivityResult.
		    uiHelper.trackPendingDialogCall(shareDialog.present());
		} catch (PackageManager.NameNotFoundException e1) {
			AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
			alertDialog.setTitle(getString(R.string.facebook_alert_title));
			alertDialog.setMessage(getString(R.string.facebook_alert_content));
			
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			        });
			alertDialog.show();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    Log.i("ActivityResult", "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
	    // The callback only logs whether the share finished or failed; nothing on screen changes.
	    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success!");
	        }
	    });
	}
	
	private void goToWebsite(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	private void sendMail(){
		// ACTION_SENDTO with a mailto Uri offers only apps that handle mailto links, and the
		// chooser asks every time.
		Intent share = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "info@exam-authority.example" , null));
		startActivity(Intent.createChooser(share, "Send Email"));
	}

	@Override
	public void onClick(View btn) {
		// The edit and create buttons share one action; the rest open a link in a browser, start
		// an email, share on Facebook or call a navigation method inherited from SymelinActivity.
		// Unknown ids are ignored.
		switch (btn.getId()) {
		case R.id.btn_edit:
		case R.id.btn_create:
			editProfile();
			break;
		case R.id.btn_useful_contacts:
			usefulContacts();
			break;
		case R.id.btn_exam_calendar:
			examCalendar();
			break;
		case R.id.btn_bad_weather_spec:
			badWeatherSpecialCirc();
			break;
		case R.id.btn_about_symelin:
			aboutSymelin();
			break;
		case R.id.btn_dates_event:
			importDateEvents();
			break;
		case R.id.btn_exam_centres:
			examCentres();
			break;
		case R.id.btn_exam_regu:
			examRegu();
			break;
		case R.id.btn_facebook:
			facebookShare();
			break;
		case R.id.btn_logo:
			goToWebsite("http://www.exam-authority.example/");
			break;
		case R.id.btn_what_news:
			whatNews();
			break;
		case R.id.btn_mailto:
			sendMail();
			break;
		case R.id.btn_blog:
			goToWebsite("http://blog.exam-authority.example/");
			break;
		case R.id.btn_youtube:
			goToWebsite("https://www.youtube.com/user/examchannel?feature=watch");
			break;
		default:
			break;
		}
	}
}
