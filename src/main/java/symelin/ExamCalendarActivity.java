/*
 * Shows an exam calendar in a WebView that loads a bundled HTML page for the current language.
 * Once the page loads, it is fed the events from the "events" extra. The page reports a tapped
 * date through the "android_calendar" bridge by calling dateOnClick; the parsed events go through
 * a Handler to the UI thread, which replaces the list below. The "events" extra is reduced to a
 * JSON array or object literal before it is placed into a javascript: URL. Buttons run the page's
 * changedate script, call addEventsToCal, or open MyEventsActivity.
 */
package symelin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExamCalendarActivity extends SymelinActivity {
	protected Bundle extra;
	ProgressDialog dialog;
	private EventItemAdapter eventAdapter;
	private ArrayList<EventItem> eventItems;
	private Handler mHandler;
	
	/**
	 * One row of the event list: the name and time given by the page.
	 */
	public class EventItem{
		
		public String name;
		public String time;

		public EventItem(String name, String time) {
			this.name = name;
			this.time = time;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.exam_calendar);
		extra = getIntent().getExtras();
		
		initMenu();
		
		String lang = currLang();
		
		findViewById(R.id.add_to_calendar).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						addEventsToCal();
					}
		});
		findViewById(R.id.btn_todady).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						WebView webView = (WebView) findViewById(R.id.calendar_webview);
						webView.loadUrl("javascript:changedate('return');");
					}
		});
		
		findViewById(R.id.btn_mylist).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(ExamCalendarActivity.this, MyEventsActivity.class);
						startActivity(intent);
					}
		});
		
		// Cancelled in onPageFinished, whether or not the events could be sent.
		dialog = ProgressDialog.show(this, "", getString(R.string.loading),
	            true);
		WebView webView = (WebView) findViewById(R.id.calendar_webview);
		WebViewOnload webViewClient = new WebViewOnload(this);
		webView.setWebViewClient(webViewClient);
		// Needed both for the javascript: URLs run against the page and for the bridge calls.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Exposes the methods marked @JavascriptInterface, dateOnClick and showDebug, to the page's
		// script.
		webView.addJavascriptInterface(this, "android_calendar");
		// For example, a current language of "en" loads evtcalendar_en.htm from the assets.
		String url =  "file:///android_asset/evtcalendar_" + lang + ".htm";
		webView.loadUrl(url);
		
		ListView listView = (ListView) findViewById(R.id.event_list);
		
		eventItems = new ArrayList<EventItem>();
		eventAdapter = new EventItemAdapter(this, R.layout.event_list, eventItems);
		listView.setAdapter(eventAdapter);
		eventAdapter.notifyDataSetChanged();

		// Bridge calls come in off the UI thread, so their events are posted here, where the list
		// is changed and refreshed.
		mHandler = new Handler() {
     		@Override
     		public void handleMessage(Message msg) {
     			// Cleared first, so a new date's events replace the previous ones instead of being
     			// appended.
     			eventItems.clear();
     			for(EventItem item: (EventItem[]) msg.obj){
     				eventItems.add(item);
     			}
     			eventAdapter.notifyDataSetChanged();
     		}

     	};
	}	
	/**
	 * When the page has loaded, it cancels the dialog and either runs generateCalendar with the
	 * events or shows the network error toast.
	 */
	private class WebViewOnload extends WebViewClient
	{
		private ExamCalendarActivity examCalendar;
		
		public WebViewOnload(ExamCalendarActivity examCalendar){
			this.examCalendar = examCalendar;
		}

		@Override
        public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Null when the extras or the "events" entry are missing, blank, not valid JSON, or
			// not an array or object; each of these leads to the toast.
			String eventsStr = extra != null ? toJsonLiteral(extra.getString("events")) : null;
			if(dialog != null) dialog.cancel();
			if(extra != null && eventsStr != null && !eventsStr.equals(""))
			{
				Log.i("run js:", "javascript:generateCalendar(" + eventsStr + ");");
				WebView webView = (WebView) findViewById(R.id.calendar_webview);
				webView.loadUrl("javascript:generateCalendar(" + eventsStr + ");");
			}
			else
			{

				Toast.makeText(examCalendar, examCalendar.getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Adds the back button on top of the base menu setup.
	 */
	@Override
	protected void initMenu() {
		super.initMenu();
		//back button
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ExamCalendarActivity.this.finish();
					}
		});
		
	}
	
	@JavascriptInterface
	public void showDebug(String tag, String msg){
		Log.i(tag, msg);
	}	

	private static String toJsonLiteral(String value) {
		if (value == null || value.trim().equals("")) {
			return null;
		}
		try {
			Object parsed = new JSONTokener(value).nextValue();
			if (!(parsed instanceof JSONArray) && !(parsed instanceof JSONObject)) {
				return null;
			}
			return parsed.toString()
					.replace("%", "\\u0025")
					.replace(String.valueOf((char) 0x2028), "\\u2028")
					.replace(String.valueOf((char) 0x2029), "\\u2029");
		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
			return null;
		}
	}
	
	/**
	 * Expects an array of [name, time] pairs, for example [["Math","09:00"]]. The whole array is
	 * parsed before it is handed to the UI thread, so a parse error leaves the old events shown.
	 */
	@JavascriptInterface
	public void dateOnClick(String dateStr)
	{
		// A row that is not an array, or that has fewer than two entries, throws in getJSONArray
		// or getString; nothing is then sent.
		JSONArray eventsJson;
		try {
			eventsJson = new JSONArray(dateStr);
	        EventItem[] events = new EventItem[eventsJson.length()];
	        for(int i=0; i<eventsJson.length();i++) {
	        	JSONArray eventJson = eventsJson.getJSONArray(i);
	        	events[i] = new EventItem(eventJson.getString(0), eventJson.getString(1));
	        }
			Message msg = new Message();
			msg.obj = events;
			// mHandler was created in onCreate on the UI thread, so the list is changed there
			// rather than on the bridge thread.
			mHandler.sendMessage(msg);

		} catch (JSONException e) {
			Log.e("JSONException", e.getMessage());
		}
	}
	/**
	 * Fills each row's title and time views from an EventItem.
	 */
	private class EventItemAdapter extends ArrayAdapter<EventItem> {
		int resource;
		
		public EventItemAdapter(Context context, int resource, List<EventItem> items) {
			super(context, resource, items);
			this.resource = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			AbsoluteLayout item;
			final EventItem event = getItem(position);
			
			// Inflate a new view if necessary.
			if (convertView == null) {
				// New rows are an AbsoluteLayout wrapping the inflated resource; recycled rows are
				// that same wrapper, matching the cast below.
				item = new AbsoluteLayout(getContext());
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(resource, item, true);
			} else {
				item = (AbsoluteLayout) convertView;
			}
			
			// Fills in the view.
			((TextView) item.findViewById(R.id.title_textView)).setText(event.name);
			((TextView) item.findViewById(R.id.time_textView)).setText(event.time);
			return item;
		}
	}
}
