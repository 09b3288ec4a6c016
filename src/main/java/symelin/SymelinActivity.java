/*
 * Holds what every screen inherits: the language applied in onCreate and onResume comes from the
 * "lang" setting, is normalised to "zh" or "en" and written back, and is then what currLang and
 * getL report for portal requests. Navigation methods start the matching screens;
 * importDateEvents, examCalendar and sometimes editProfile first fetch data through Sender behind
 * a progress dialog, storing changed answers in SymelinDbHelper from beforeLoad and opening the
 * next screen from onLoad. The menu views used by initMenu and onKeyDown belong to the subclass's
 * layout. Events stored for the user can also be written to the device calendar.
 */
package symelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.symelin.R;

import data.Event;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import util.http.CompleteListener;
import util.http.Sender;

/**
 * Base for the app's screens: keeps the UI locale in sync with the stored "lang" preference on
 * every create and resume, and provides the slide-in menu and the navigation actions shared by
 * the menu and the home buttons.
 */
public abstract class SymelinActivity extends Activity implements IConst{
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before the screen's own onCreate asks the portal, so that "l" follows it.
		applyLang();
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyLang();
	}

	/**
	 * Reads "lang" (default "zh") and keeps only two values: any value starting with "zh", and
	 * also "", "z" or "zh" themselves, becomes "zh"; everything else, such as "en" or "fr",
	 * becomes "en".
	 */
	private void applyLang() {
		// Get current language
		SharedPreferences appSetting = getSharedPreferences("AppConfig",MODE_PRIVATE);
		String lang =appSetting.getString("lang", "zh");
		Log.i("Set Language",lang);
		if (lang.startsWith("zh")||"zh".startsWith(lang)) {
			lang="zh";
		}else{
			lang="en";
		}
		// setLang also writes the normalised value back, so an odd stored value is replaced on the
		// first screen shown.
		setLang(lang);
	}
	
	/**
	 * Hides the menu and wires it: the menu button shows it, a tap on the container itself hides
	 * it, home and settings get their own handlers, and each item gets its own MenuListener that
	 * routes by view id. It needs a layout that already has all these views, or the
	 * setOnClickListener calls throw NullPointerException.
	 */
	protected void initMenu(){
		findViewById(R.id.menu_container).setVisibility(View.INVISIBLE);
		
		findViewById(R.id.home_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home();
			}
		});
		findViewById(R.id.setting_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				settings();
			}
		});
		findViewById(R.id.menu_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.menu_container).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.menu_container).setVisibility(View.INVISIBLE);
			}
		});
		findViewById(R.id.menu_profile).setOnClickListener(new MenuListener());
		findViewById(R.id.menu_about_symelin).setOnClickListener(new MenuListener());
		findViewById(R.id.menu_exam_calendar).setOnClickListener(new MenuListener());
		findViewById(R.id.menu_important_dates_events).setOnClickListener(new MenuListener());
		findViewById(R.id.menu_exam_regulations).setOnClickListener(new MenuListener());
		findViewById(R.id.menu_bad_wather_special_circ).setOnClickListener(new MenuListener());
		findViewById(R.id.menu_exam_centres).setOnClickListener(new MenuListener());
		findViewById(R.id.menu_useful_contacts).setOnClickListener(new MenuListener());
	}
	/**
	 * MENU toggles the menu and consumes the key whenever the layout has a menu container; BACK
	 * only closes an open menu and is consumed in that case. In every other case, including
	 * screens without a container, the key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	Log.d("KeyEvent","MENU pressed");
	    	View menu = findViewById(R.id.menu_container);
	    	if (menu != null) {
	    		if (menu.getVisibility() == View.VISIBLE) {
	    			menu.setVisibility(View.INVISIBLE);
	    		} else {
		    		menu.setVisibility(View.VISIBLE);
	    		}
	    		return true;
	    	}
	    }else if(keyCode == KeyEvent.KEYCODE_BACK){
	    	View menu = findViewById(R.id.menu_container);
	    	if (menu != null) {
	    		if (menu.getVisibility() == View.VISIBLE) {
	    			menu.setVisibility(View.INVISIBLE);
	    			return true;
	    		}
	    	}
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Maps each menu item's id to the same navigation method the home buttons use; ids not listed
	 * do nothing.
	 */
	protected class MenuListener implements OnClickListener{
		@Override
		public void onClick(View button) {
			switch (button.getId()) {
			case R.id.menu_profile:
				editProfile();
				break;
			case R.id.menu_about_symelin:
				aboutSymelin();
				break;
			case R.id.menu_exam_calendar:
				examCalendar();
				break;
			case R.id.menu_important_dates_events:
				importDateEvents();
				break;
			case R.id.menu_exam_regulations:
				examRegu();
				break;
			case R.id.menu_bad_wather_special_circ:
				badWeatherSpecialCirc();
				break;
			case R.id.menu_exam_centres:
				examCentres();
				break;
			case R.id.menu_useful_contacts:
				usefulContacts();
				break;
			default:
				break;
			}
		}		
	}
	
	/**
	 * Finishes the current screen and starts a new HomeActivity; called from the home screen
	 * itself, this replaces it with a fresh instance.
	 */
	protected void home(){
    	Intent intent = new Intent(this, HomeActivity.class);
    	finish();
    	startActivity(intent);
	}
	
	protected void settings(){
    	Intent intent = new Intent(this, SettingsActivity.class);
    	startActivity(intent);
	}
	
	/**
	 * Reports the language in effect from the resources' locale, not from the stored setting:
	 * "zh", "zh_TW" or any locale string starting with "zh" gives "zh", and all others give "en".
	 */
	public String currLang(){
		Resources res = getResources();
		Configuration appConfig = new Configuration(res.getConfiguration());
		String lang =appConfig.locale.toString();
		return (lang.startsWith("zh"))? "zh":"en";
	}
	
	/**
	 * Sets the default locale and the base context's resources to the given language, so strings
	 * looked up afterwards come in that language, then saves it as "lang" with a synchronous
	 * commit.
	 */
	private void setLang(String lang){
		// Language settings
		SharedPreferences langSetting= getSharedPreferences("AppConfig",MODE_PRIVATE);
		//Change configuration
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		
		Configuration appConfig = new Configuration();
		appConfig.locale = locale;
		getBaseContext().getResources().updateConfiguration(appConfig, getBaseContext().getResources().getDisplayMetrics());
		SharedPreferences.Editor editor = langSetting.edit();
		editor.putString("lang", lang);
		editor.commit();
	}
	
	protected void aboutSymelin(){
		Intent intent = new Intent(this, AboutSymelinActivity.class);
		intent.putExtra("pageTitle", getString(R.string.about_symelin_title));
		intent.putExtra("content", getString(R.string.about_symelin_content));
		intent.putExtra("show_menu", true);
		startActivity(intent);
	}
	
	protected void examRegu(){
		Intent intent = new Intent(this, ExamReguActivity.class);
		startActivity(intent);
	}
	protected void examCentres(){
		Intent intent = new Intent(this, ExamRegionActivity.class);
		startActivity(intent);
	}
	
	protected void whatNews(){
		Intent intent = new Intent(this, WhatNewsActivity.class);
		startActivity(intent);
	}
	
	protected void usefulContacts(){
		Intent intent = new Intent(this, UsefulContacts1Activity.class);
		startActivity(intent);
	}
	
	/**
	 * Fetches the important dates entry for the current language, where each language has its own
	 * file id and "l" value, and opens PaginateActivity with either the portal's empty message or
	 * a viewer link to the uploaded file.
	 */
	protected void importDateEvents(){
		String l="e";
		String urlLang="http://203.0.113.10/portal/admin/apiGetFileById.php?id=3";
		if (!currLang().equals("en")) {
			l="c";
			urlLang="http://203.0.113.10/portal/admin/apiGetFileById.php?id=1";
		}
		Sender sender = new Sender(urlLang,0);
		sender.addParam("l", l);
		
		sender.enableCache(this);
		sender.setFreshDays(1);
		final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		sender.getString(new CompleteListener() {
			@Override
			public void onLoad(String responseJSON, int identifier,boolean updated) {
				Log.i("Get Center status", responseJSON);
				JSONObject response;
				try {
					response = new JSONObject(responseJSON);
					if (!response.getBoolean("uploaded")) {
						String description=response.getString("emptyMessage");
						dialog.cancel();
						//Show the empty message
						Intent intent = new Intent(SymelinActivity.this, PaginateActivity.class);
						intent.putExtra("pageTitle", getString(R.string.important_date_events));
						// This branch passes "pageTitle" and "content", while the uploaded branch
						// passes "title" and "url", so PaginateActivity gets one pair or the
						// other.
						intent.putExtra("content", "<br/><br/><br/><br/>"+description);
						startActivity(intent);
					}else{
						//Show the uploaded file in the online document viewer
						Intent intent = new Intent(SymelinActivity.this, PaginateActivity.class);
						intent.putExtra("title", getString(R.string.important_date_events));
						// The file's site-relative "link" is appended to the portal host and
						// URL-encoded so it can be carried as the viewer's url parameter.
						intent.putExtra("url", "http://docs.google.com/viewer?url="+URLEncoder.encode("http://203.0.113.10"+response.getString("link")));
						startActivity(intent);
					}
				} catch (JSONException e) {
					// A reply that isn't JSON, or that lacks "uploaded", "emptyMessage" or "link",
					// ends up here: a toast is shown, then this screen closes.
					Toast.makeText(SymelinActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
					SymelinActivity.this.finish();
					
					dialog.cancel();
				}
			}

			@Override
			public void beforeLoad(String responseJSON, int identifier,	boolean updated) {
				// Closes the progress dialog as soon as any answer arrives; the cancel calls in
				// onLoad only repeat it.
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Loads all exam events for the current language, replaces the stored subjects with them when
	 * the answer is new and not empty, and passes the raw answer to ExamCalendarActivity as
	 * "events".
	 */
	protected void examCalendar(){
		String l="e";
		if (!currLang().equals("en")) {
			l="c";
		}
		// The identifier is the language asked for, which beforeLoad stores the answer under.
		Sender sender = new Sender("http://203.0.113.10/portal/admin/apiAllEvent.php",l.equals(URL_LANGUAGES[0]) ? 0 : 1);
		sender.addParam("l", l);
		
		sender.enableCache(this);
		sender.setFreshDays(7);
		final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		sender.getString(new CompleteListener() {
			@Override
			public void onLoad(String response, int identifier,boolean updated) {
				//Show the calendar with the loaded events
				Intent intent = new Intent(SymelinActivity.this, ExamCalendarActivity.class);
				intent.putExtra("events", response);
				startActivity(intent);
			}

			@Override
			public void beforeLoad(String response, int identifier,	boolean updated) {
				// An empty or unchanged answer leaves the database alone; any storing failure is
				// only logged, and the dialog closes either way.
				if (!response.equals("") && updated) {
					SymelinDbHelper dbHelper = new SymelinDbHelper(SymelinActivity.this);
					try {
						dbHelper.resetAllSubject(response,LANGUAGES[identifier]);
					} catch (JSONException e) {
						Log.e("JSONException",e.getMessage());
					}catch(Exception e){
						Log.e("Exception",e.getMessage());
					}
				}
				dialog.cancel();
			}
		});
	}
	
	protected void badWeatherSpecialCirc(){
		Intent intent = new Intent(this, BadWeatherActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the profile editor directly when subjects for the current language are stored.
	 * Otherwise it first fetches all subjects behind a progress dialog, stores a changed non-empty
	 * answer, and opens the editor when loading ends, even if storing failed.
	 */
	protected void editProfile() {
		SymelinDbHelper dbHelper = new SymelinDbHelper(this);
		if (dbHelper.getSubject(currLang())==null) {
			final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			/*Load Subjects*/
			String l = getL();
			// Identifier 0 means beforeLoad stores the answer under LANGUAGES[0], whichever "l" is
			// sent.
			Sender sender = new Sender("http://203.0.113.10/portal/admin/apiAllSubject.php", 0);
			sender.addParam("l", l);
			sender.getString(new CompleteListener() {
				@Override
				public void onLoad(String responseJSON, int identifier,boolean updated) {
					dialog.cancel();
					Intent intent = new Intent(SymelinActivity.this, EditProfileActivity.class);
					startActivity(intent);
					
				}

				@Override
				public void beforeLoad(String response, int identifier, boolean updated) {
					if (!response.equals("") && updated) {
						SymelinDbHelper dbHelper = new SymelinDbHelper(SymelinActivity.this);
						try {
							dbHelper.resetAllSubject(response,LANGUAGES[identifier]);
						} catch (JSONException e) {
							Log.e("JSONException",e.getMessage());
						}catch(Exception e){
							Log.e("Exception",e.getMessage());
						}
					}
				}
			});
			
		}else{
			Intent intent = new Intent(this, EditProfileActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Writes every event stored for the user in the current language to the device calendar,
	 * collecting a message for each insert that fails; with no events at all, the success toast is
	 * shown.
	 */
	protected void addEventsToCal(){
		SymelinDbHelper dbHelper = new SymelinDbHelper(this);
		Event[] events = dbHelper.getMyEvent(currLang());
		String result = "";
		for (Event event : events) {
			// The time text is split on a hyphen with optional spaces around it, so "9:00 am -
			// 11:00 am" gives "9:00 AM" and "11:00 AM".
			String[] times = event.time.toUpperCase().split("\\s*[-]\\s*");
			int dateInt = dbHelper.parseDate(currLang(),event.date);
			// parseDate gives the month times 100 plus the day: 512 means month 5, day 12.
			int month = dateInt/100;
			int day = dateInt%100;
			int startTimeInt = dbHelper.parseTime(times[0]);
			int endTimeInt = dbHelper.parseTime(times[1]);
			int year = event.year;
			
			Calendar beginTime = Calendar.getInstance();
			// Calendar months count from 0, hence month-1; parseTime gives hours times 100 plus
			// minutes, so 930 sets 9:30. This set call leaves the seconds and milliseconds of the
			// current time in place.
			beginTime.set(year, month-1, day, startTimeInt/100, startTimeInt%100);
			Calendar endTime = Calendar.getInstance();
			endTime.set(year, month-1, day, endTimeInt/100, endTimeInt%100);
			
			// allDay 0 marks a timed event rather than an all-day one.
			String url = addEvent(event.name, beginTime.getTimeInMillis(), endTime.getTimeInMillis(), 0);

			if (url.equals("")) {
				result += "Failed to add the event!" + event.name;
			}
		}
		
		if (result.equals("")) {
			Toast.makeText(this, getString(R.string.calendaradded), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
    }

	/**
	 * Inserts one event into calendar 1 through the calendar content provider, and returns the new
	 * event's Uri, or "" where the provider rejects it. API 8 and later use the com.android.calendar
	 * authority; older versions use the bare "calendar" authority.
	 */
	public String addEvent(String title,long startTime,long endTime,int allDay) {
		ContentValues event = new ContentValues();  
        event.put("calendar_id",1);  
        event.put("title", title);  
        event.put("description", "");  
        event.put("allDay", allDay);         
        event.put("dtstart",startTime);  
        event.put("dtend", endTime);
        event.put("eventTimezone", "HongKong");
        
        ContentResolver cr = getContentResolver();  
        Uri eventsUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { 
        	eventsUri = Uri.parse("content://com.android.calendar/events");
        } else { 
        	eventsUri = Uri.parse("content://calendar/events");
        } 
        Uri url = cr.insert(eventsUri, event);
        // The provider gives null where it rejects the insert, which is "" here.
        return url == null ? "" : url.toString();
	}
	
	/**
	 * Turns currLang into the portal's "l" parameter: "e" for "en", and "c" for anything else.
	 */
	public String getL(){
		String l="e";
		if (!currLang().equals("en")) {
			l="c";
		}
		return l;
	}
}
