/*
 * Shows three fixed result categories, each opening AboutSymelinActivity with that category's
 * texts, plus an overlay menu of topics. initMenu wires the back button, the overlay toggle and
 * nine menu entries to onClick. onClick hides the overlay and then opens local text, an external
 * page through a view intent, another instance of this screen, or content fetched from the server.
 * The overlay starts open only when the launching intent sets show_menu to true.
 */
package symelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.symelin.R;

import data.ListingItem;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.http.CompleteListener;
import util.http.Sender;

/**
 * Static page of three result categories plus the about-SYMELIN menu. Menu entries open local pages,
 * external links, or content fetched from the server.
 */
public class ExamResultsActivity extends SymelinActivity  implements AdapterView.OnItemClickListener,View.OnClickListener{
	protected Bundle extra;
	protected ArrayList<ListingItem> items;
	protected ListItemAdapter itemsArrayAdapter;
	private ListingItem[] itemsArray;
	protected ProgressDialog dialog;
	@Override
	protected void initMenu(){
		super.initMenu();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamResultsActivity.this.finish();
			}
		});
		findViewById(R.id.about_symelin_menu_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.about_symelin_menu_container).setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.about_symelin_menu_container).setOnClickListener(new View.OnClickListener() {
			@Override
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
		// An intent without show_menu, or with it set to false, leaves the overlay as the layout
		// defines it.
		if(extra.containsKey("show_menu")&&extra.getBoolean("show_menu")){
			findViewById(R.id.about_symelin_menu_container).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be read before initMenu, which checks extra for show_menu.
		extra = this.getIntent().getExtras();
		this.setContentView(R.layout.about_symelin_exam_result);
		itemsArray = new ListingItem[]{
				new ListingItem(getString(R.string.categoryatitle),"","",getString(R.string.categoryacontent)),
				new ListingItem(getString(R.string.categorybtitle),"","",getString(R.string.categorybcontent)),
				new ListingItem(getString(R.string.categoryctitle),"","",getString(R.string.categoryccontent))
			};
		 // initMenu needs the content view set first, because it looks up the menu buttons in that
		 // layout.
		 this.initMenu();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamResultsActivity.this.finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listingview);
		this.items = new ArrayList<ListingItem>();
		itemsArrayAdapter = new ListItemAdapter(this, R.layout.listing_iconitem,items);
		// onItemClick reads positions from items, so it relies on the adapter keeping added items
		// in this list.
		for(int i=0;i<this.itemsArray.length;i++){
			itemsArrayAdapter.add(itemsArray[i]);
		}
		listView.setAdapter(itemsArrayAdapter);
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Category pages get an empty icon and the result-report title as their page title.
		ListingItem choose =this.items.get(position);
		Intent intent = new Intent(this,AboutSymelinActivity.class);
		intent.putExtra("title", choose.title);
		intent.putExtra("pageTitle", getString(R.string.result_report_sys_title));
		intent.putExtra("introduction", choose.introduction);
		intent.putExtra("content", choose.content);
		intent.putExtra("icon", "");
		this.startActivity(intent);
	}
	@Override
	public void onClick(View buttonView) {
		// Closing the overlay first means every menu choice leaves it hidden, even a choice that
		// opens nothing.
		findViewById(R.id.about_symelin_menu_container).setVisibility(View.INVISIBLE);
		switch (buttonView.getId()) {
		case R.id.about_menu_about_symelin:
			Intent aboutIntent = new Intent(this, AboutSymelinActivity.class);
			aboutIntent.putExtra("pageTitle", getString(R.string.about_symelin_title));
			aboutIntent.putExtra("content", getString(R.string.about_symelin_content));
			this.startActivity(aboutIntent);
			break;
		case R.id.about_menu_exam_register:
			Intent register = new Intent(Intent.ACTION_VIEW);
			register.setData(Uri.parse(getString(R.string.exam_registration_url)));
            startActivity(register);
			break;
		case R.id.about_menu_subject_info:
			Intent subjectIntent = new Intent(Intent.ACTION_VIEW);
			subjectIntent.setData(Uri.parse(getString(R.string.subject_information_url)));
            startActivity(subjectIntent);
			break;
		case R.id.about_menu_exam_result:
			// Starts a new copy of this screen; its extras have no show_menu, so the overlay
			// starts hidden.
			Intent result = new Intent(this, ExamResultsActivity.class);
			result.putExtra("title", getString(R.string.subject_info_title));
			startActivity(result);
			break;
		case R.id.about_menu_result_report_sys:
			Intent result1 = new Intent(this, ExamResultsActivity.class);
			// Setting show_menu to false also keeps the overlay hidden in the new screen.
			result1.putExtra("show_menu", false);
			startActivity(result1);
			break;
		case R.id.about_menu_result_release:
		case R.id.about_menu_review_result:
		case R.id.about_menu_appeal_sreview:
			// The three topics share one request path and differ only in the id query value:
			// release uses 1, review uses 2 and appeal uses 3.
			String url = "http://203.0.113.10/hkeaa/admin/apiGetExamResultById.php?id=1";
			if(buttonView.getId()==R.id.about_menu_review_result){
				url = "http://203.0.113.10/hkeaa/admin/apiGetExamResultById.php?id=2";		
			}else if(buttonView.getId()==R.id.about_menu_appeal_sreview){
				url = "http://203.0.113.10/hkeaa/admin/apiGetExamResultById.php?id=3";
			}
			Sender reSender = new Sender(url,this);
			reSender.addParam("l", this.getL());
			reSender.setFreshDays(2);
			// Each tap replaces dialog, and this listener cancels it on both success and failure.
			this.dialog=ProgressDialog.show(this, "", getString(R.string.loading),true);
			
			reSender.getString(new CompleteListener() {
				@Override
				public void onLoad(String responseJSON, int identifier, boolean newData) {
					Log.i("Get Center status", responseJSON);
						JSONObject responseObj;
						try {
							responseObj = new JSONObject(responseJSON);
							dialog.cancel();
							Intent intent = new Intent(ExamResultsActivity.this, AboutSymelinActivity.class);
							// The JSON's name and description become the page title and body. A
							// missing key or a malformed response shows the network error toast
							// and closes this screen.
							intent.putExtra("pageTitle", responseObj.getString("name"));
							intent.putExtra("content", responseObj.getString("description"));
							startActivity(intent);
						} catch (JSONException e) {
							Toast.makeText(ExamResultsActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
							ExamResultsActivity.this.finish();
							dialog.cancel();
						}	
				}
				@Override
				public void beforeLoad(String response, int identifier,	boolean newData) {}
			});
			break;
		case R.id.about_menu_inport_item_cost:
			// English uses language code e with one file id; any other current language uses c
			// with another id.
			String l="e";
			String urlLang = "http://203.0.113.10/hkeaa/admin/apiGetFileById.php?id=4";
			if(!currLang().equals("en")){
				l="c";
				urlLang = "http://203.0.113.10/hkeaa/admin/apiGetFileById.php?id=2";
			}
			Sender fileSender = new Sender(urlLang,0);
			fileSender.addParam("l", l);
			fileSender.enableCache(this);
			fileSender.setFreshDays(1);
			this.dialog=ProgressDialog.show(this, "", getString(R.string.loading),true);
			fileSender.getString(new CompleteListener() {
				@Override
				public void onLoad(String responseJSON, int identifier, boolean newData) {
					Log.i("Get Center status", responseJSON);
						JSONObject responseObj;
						try {
							responseObj = new JSONObject(responseJSON);
							// When no file is uploaded, the server's emptyMessage is shown below
							// four line breaks, and this screen closes after opening that page.
							if(!responseObj.getBoolean("uploaded")){
								String emptyMessage = responseObj.getString("emptyMessage");
								dialog.cancel();
								Intent intent = new Intent(ExamResultsActivity.this, AboutSymelinActivity.class);
								intent.putExtra("pageTitle",getString(R.string.important_item_cost_title));
								intent.putExtra("content", "<br/><br/><br/><br/>"+emptyMessage);
								intent.putExtra("icon", "");
								startActivity(intent);	
								ExamResultsActivity.this.finish();
							}else{
								Intent intent = new Intent(ExamResultsActivity.this, AboutSymelinActivity.class);
			 					intent.putExtra("title",getString(R.string.important_item_cost_title));
						        // Otherwise the server-relative link is prefixed with the server
						        // host, URL-encoded and passed as a query parameter of an online
						        // document viewer, which AboutSymelinActivity receives as url.
						        intent.putExtra("url","http://docs.google.com/viewer?url="+URLEncoder.encode("http://203.0.113.10"+responseObj.getString("link")));
				                startActivity(intent);
							}
						} catch (JSONException e) {
							Toast.makeText(ExamResultsActivity.this,
									getString(R.string.network_error),
									Toast.LENGTH_LONG).show();
							ExamResultsActivity.this.finish();
							dialog.cancel();
						}
				}
				@Override
				public void beforeLoad(String response, int identifier,	boolean newData) {
					// This listener cancels the dialog in beforeLoad, and the uploaded branch in
					// onLoad does not cancel it again.
					dialog.cancel();
				}
			});
			break;
		default:
			break;
		}
	}
}
