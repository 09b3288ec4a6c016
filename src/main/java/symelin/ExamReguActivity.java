/*
 * Shows the list of exam regulations, each opening in PaginateActivity with a shared introduction
 * text. onCreate first requests a disclaimer, with a string resource as the fallback text.
 * updateList requests the regulations only after that request finishes, so every item gets the
 * disclaimer already resolved. The screen is kept on from onCreate until the regulations arrive.
 */
package symelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.R;

import data.ListingItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.http.CompleteListener;
import util.http.Sender;

public class ExamReguActivity extends SymelinActivity implements AdapterView.OnItemClickListener {
	protected Bundle extra;
	protected ArrayList<ListingItem> regusItem;
	protected ListItemAdapter regusAdapter;
	protected Sender sender;
	private ListingItem[] regus;
	protected ProgressDialog dialog;
	protected SymelinDbHelper dbHelper;
	/**
	 * This text is copied into every regulation as its introduction.
	 */
	private String disclaimer = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.listing);
	    TextView titlebar = (TextView) findViewById(R.id.listing_title);
	    titlebar.setText(getString(R.string.examregulationstitle));
	    this.initMenu();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamReguActivity.this.finish();
			}
		});
		this.dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		disclaimer = getString(R.string.exam_register_introduction);
		Sender disSender = new Sender("http://203.0.113.10/hkeaa/admin/apiGetDisclaimersById.php?id=1",this);
		disSender.enableCache(this);
		disSender.addParam("l", this.getL());
		disSender.setFreshDays(5);
		this.dbHelper = new SymelinDbHelper(this);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		disSender.getString(new CompleteListener() {
			
			@Override
			public void onLoad(String responseJSON, int identifier, boolean newData) {
				JSONObject responseObj;
				try {
					responseObj = new JSONObject(responseJSON);
					// A malformed response or a missing description key leaves the string-resource
					// text in place, and updateList runs either way.
					disclaimer = responseObj.getString("description");
				} catch (JSONException e) {}	
				updateList();
			}
			
			@Override
			public void beforeLoad(String responseJSON, int identifier,	boolean newData) {}
			});
		}
	private void updateList(){
		ListView listView = (ListView) findViewById(R.id.listingview);
		regusItem = new ArrayList<ListingItem>();
		// onItemClick reads positions from regusItem, so it relies on the adapter keeping its
		// items in this list.
		regusAdapter = new ListItemAdapter(ExamReguActivity.this, R.layout.listing_iconitem,regusItem);
		listView.setAdapter(regusAdapter);
		sender = new Sender("http://203.0.113.10/hkeaa/admin/apiAllRegulation.php", this);
		sender.enableCache(this);
		sender.addParam("l", this.getL()); 
		// The regulations request uses 0 here, while the disclaimer request uses 5.
		sender.setFreshDays(0);
		dbHelper = new SymelinDbHelper(this);
		
		sender.getString(new CompleteListener() {
			
			@Override
			public void onLoad(String response, int identifier, boolean newData) {
				dialog.cancel();
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// regus is filled by beforeLoad from the database for this language, so it
					// holds previously saved regulations even when no new data came.
					if(regus.length>0){
						regusAdapter.clear();
						for(int i=0;i<regus.length;i++){
							// Each item gets the disclaimer as its introduction before it is
							// added.
							regus[i].introduction = disclaimer;
							regusAdapter.add(regus[i]);
						}
						regusAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(ExamReguActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
					}
				}
			
			@Override
			public void beforeLoad(String response, int identifier, boolean newData) {
				// Unlike the region screens, any new response is saved here, an empty one
				// included; parse failures are only logged.
				if(newData){
					try {
						dbHelper.saveRegulations(response,currLang());
						Log.i("Reg:", response);
					} catch (JSONException e) {
						Log.e("JSONException", e.getMessage());
					}	
				}
				regus = dbHelper.getRegulations(currLang());
			}
		});
		listView.setOnItemClickListener(this);
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// All extras, the icon path included, come from the item filled in onLoad.
		ListingItem choose =regusItem.get(position);
		Log.i("page iconPath",choose.iconPath);
		Intent intent = new Intent(ExamReguActivity.this,PaginateActivity.class);
		intent.putExtra("pageTitle", getString(R.string.examregulationstitle));
		intent.putExtra("title", choose.title);
		intent.putExtra("introduction", choose.introduction);
		intent.putExtra("content", choose.content);
		intent.putExtra("icon", choose.iconPath);
		startActivity(intent);
	}
}
