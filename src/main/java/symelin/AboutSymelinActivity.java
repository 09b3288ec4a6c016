/*
 * Shows a paged information screen with a pop-up menu whose entries open further pages, external
 * web pages or the results screen. initMenu wires the back button, the menu toggle and every menu
 * entry to onClick, and opens the menu at once when the extra bundle holds show_menu as true. Some
 * entries fetch JSON through Sender and show a progress dialog while they wait. They then reopen
 * this same activity with the fetched title and content, or with a document-viewer link.
 */
package symelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.symelin.R;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import util.http.CompleteListener;
import util.http.Sender;

public class AboutSymelinActivity extends PaginateActivity implements View.OnClickListener {
	public int getLayoutId() { return R.layout.about_symelin_paginate; }

	/**
	 * Runs the superclass setup first, then attaches handlers; every view looked up here must
	 * exist in the layout named by getLayoutId.
	 */
	protected void initMenu() {
		super.initMenu();
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.about_symelin_menu_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.about_symelin_menu_container).setVisibility(View.VISIBLE);
			}
		});
		
		// A tap on the overlay container itself hides the menu again, while taps on entries go to
		// their own listeners.
		findViewById(R.id.about_symelin_menu_container).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.about_symelin_menu_container).setVisibility(View.INVISIBLE);
			}
		});
		
		findViewById(R.id.about_menu_about_symelin).setOnClickListener(this);
		findViewById(R.id.about_menu_exam_register).setOnClickListener(this);
		findViewById(R.id.about_menu_subject_info).setOnClickListener(this);
		findViewById(R.id.about_menu_exam_result).setOnClickListener(this);
		findViewById(R.id.about_menu_result_report_sys).setOnClickListener(this);
		findViewById(R.id.about_menu_result_release).setOnClickListener(this);
		findViewById(R.id.about_menu_review_result).setOnClickListener(this);
		findViewById(R.id.about_menu_appeal_sreview).setOnClickListener(this);
		findViewById(R.id.about_menu_inport_item_cost).setOnClickListener(this);
		
		// Checking containsKey first means an absent flag keeps the menu hidden; the menu opens
		// only when show_menu is present and true.
		if(extra.containsKey("show_menu") && extra.getBoolean("show_menu")) {
			findViewById(R.id.about_symelin_menu_container).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every menu entry hides the menu first and then branches on the tapped view's id; an id with
	 * no case does nothing further.
	 */
	public void onClick(View v) {
		findViewById(R.id.about_symelin_menu_container).setVisibility(View.INVISIBLE);
		String l;
		Intent i;
		switch(v.getId()){
			// Opens a new instance of this activity with the fixed about text, stacked above the
			// current page.
			case R.id.about_menu_about_symelin:
				i = new Intent(this, AboutSymelinActivity.class);
				i.putExtra("pageTitle", getString(R.string.about_symelin_title));
				i.putExtra("content", getString(R.string.about_symelin_content));
				startActivity(i);
				break;
				
			// Passes the registration address to whichever app handles ACTION_VIEW for that URI.
			case R.id.about_menu_exam_register:
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.exam_registration_url)));
				startActivity(i);
				break;
				
			case R.id.about_menu_subject_info:
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.subject_information_url)));
				startActivity(i);
				break;
			
			case R.id.about_menu_exam_result:
				i = new Intent(this, ExamResultsActivity.class);
				i.putExtra("title", getString(R.string.subject_info_title));
				startActivity(i);
				break;
				
			case R.id.about_menu_result_report_sys:
				i = new Intent(this, ExamResultsActivity.class);
				i.putExtra("show_menu", false);
				startActivity(i);
				break;
				
			// These three entries share one fetch and differ only in the id query value: release
			// uses 1, review 2 and appeal 3.
			case R.id.about_menu_result_release:
			case R.id.about_menu_review_result:
			case R.id.about_menu_appeal_sreview:
				String url = "http://203.0.113.10/hkeaa/admin/apiGetExamResultById.php?id=1";
				if(v.getId() == R.id.about_menu_review_result)
					url = "http://203.0.113.10/hkeaa/admin/apiGetExamResultById.php?id=2";
				else if(v.getId() == R.id.about_menu_appeal_sreview)
					url = "http://203.0.113.10/hkeaa/admin/apiGetExamResultById.php?id=3";
				Sender sender = new Sender(url,this);
				// Adds the value from getL as parameter l on the request.
				sender.addParam("l", getL());
				sender.setFreshDays(2);
				// The dialog goes into the shared dialog field, so each callback below can cancel
				// it when the response arrives.
				dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
				sender.getString(new CompleteListener() {
					public void onLoad(String responseJSON, int requestId, boolean newData) {
						Log.i("Get Center status",responseJSON);
						try {
							// Expects an object with name and description keys; malformed text or
							// a missing key throws JSONException, which is handled below.
							JSONObject response = new JSONObject(responseJSON);
							dialog.cancel();
							Intent i = new Intent(AboutSymelinActivity.this, AboutSymelinActivity.class);
							i.putExtra("pageTitle", response.getString("name"));
							i.putExtra("content", response.getString("description"));
							startActivity(i);
						} catch (JSONException e) {
							// On unreadable data the user sees a network error and this page
							// closes.
							Toast.makeText(AboutSymelinActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
							finish();
							dialog.cancel();
						}
					}

					public void beforeLoad(String responseJSON, int requestId, boolean newData) {
					}
				});
				break;
				
			// Picks file id 4 with l set to e for English; any other language reported by currLang
			// gets file id 2 with l set to c.
			case R.id.about_menu_inport_item_cost:
				l = "e";
				url = "http://203.0.113.10/hkeaa/admin/apiGetFileById.php?id=4";
				if(!currLang().equals("en")) {
					l = "c";
					url = "http://203.0.113.10/hkeaa/admin/apiGetFileById.php?id=2";
				}
				sender = new Sender(url,0);
				sender.addParam("l", l);
				sender.enableCache(this);
				sender.setFreshDays(1);
				dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
				sender.getString(new CompleteListener() {
					public void onLoad(String responseJSON, int requestId, boolean newData) {
						Log.i("Get Center status",responseJSON);
						try {
							JSONObject response = new JSONObject(responseJSON);
							// When uploaded is false, the emptyMessage text becomes the page
							// content, pushed down by four line breaks, and this page closes so
							// the new one replaces it.
							if(!response.getBoolean("uploaded")) {
								String description = response.getString("emptyMessage");
								dialog.cancel();
								Intent i = new Intent(AboutSymelinActivity.this, AboutSymelinActivity.class);
								i.putExtra("pageTitle",  getString(R.string.important_item_cost_title));
								i.putExtra("content", "<br/><br/><br/><br/>"+description);
								i.putExtra("icon", "");
								startActivity(i);
								finish();
							}
							else {
								// Otherwise the relative link from the response is prefixed with
								// the server host, URL-encoded and wrapped in an online
								// document-viewer address, which the new page receives as url.
								Intent i = new Intent(AboutSymelinActivity.this, AboutSymelinActivity.class);
								i.putExtra("title", getString(R.string.important_item_cost_title));
								i.putExtra("url", "http://docs.google.com/viewer?url="+URLEncoder.encode("http://203.0.113.10"+response.getString("link")));
								startActivity(i);
							}
						} catch (JSONException e) {
							Toast.makeText(AboutSymelinActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
							finish();
							dialog.cancel();
						}
					}

					// This listener cancels the dialog in beforeLoad, unlike the listener for the
					// result pages above, whose beforeLoad is empty.
					public void beforeLoad(String responseJSON, int requestId, boolean newData) {
						dialog.cancel();
					}
				});
				break;
		}
	}

}
