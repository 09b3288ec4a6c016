/*
 * Loads all regions for the current language and shows them as one list, with a header for each
 * region and that region's districts beneath it. beforeLoad saves a new, non-empty response
 * through SymelinDbHelper, and onLoad then reads the stored regions back, so a previously saved
 * copy is shown even when nothing new arrived.
 */
package symelin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.symelin.R;

import data.District;
import data.Region;

import org.json.JSONException;

import util.http.CompleteListener;
import util.http.Sender;
import util.view.SeparatedListAdapter;

/**
 * Region list built from one request that onCreate starts: the database write runs on the
 * request's thread, the adapter setup back on the UI thread.
 */
public class ExamRegionActivityBackup3 extends SymelinActivity implements AdapterView.OnItemClickListener {
	private Region[] regions;
	private SeparatedListAdapter adapter;
	protected Bundle extra;
	protected Sender sender;
	protected ProgressDialog dialog;
	protected SymelinDbHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exam_region);

		this.initMenu();
		final ListView listView = (ListView) findViewById(R.id.region_list);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamRegionActivityBackup3.this.finish();
			}
		});

		this.dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		this.sender = new Sender("http://203.0.113.10/hkeaa/admin/apiAllRegion.php");
		sender.enableCache(this);
		sender.setFreshDays(30);
		this.sender.addParam("l", this.getL());
		dbHelper = new SymelinDbHelper(this);

		sender.getString(new CompleteListener() {
			@Override
			public void beforeLoad(String result, int identifier, boolean newData) {
				if (!result.equals("") && newData) {
					try {
						dbHelper.saveRegions(result, currLang());
					} catch (JSONException e) {
						Log.e("JSONException", e.getMessage());
					}
				}
			}

			@Override
			public void onLoad(String result, int identifier, boolean newData) {
				// Reading from the database rather than from the response means the list shows
				// whatever was last saved for this language. An empty result cancels the dialog
				// and shows the network error toast.
				regions = dbHelper.getRegions(currLang());

				if (regions.length > 0) {
						adapter = new SeparatedListAdapter(ExamRegionActivityBackup3.this,R.layout.list_section);
						for (Region r : regions) {
							Log.i("Region", r.name);
							// An ArrayAdapter given only a layout id renders each District's
							// toString() into that layout, which must be a TextView.
							adapter.addSection(r.name, new ArrayAdapter<District>(ExamRegionActivityBackup3.this,R.layout.listing_item, r.districts));
						}
						listView.setAdapter(adapter);
						dialog.cancel();
				}else{
					dialog.cancel();
					Toast.makeText(ExamRegionActivityBackup3.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// SeparatedListAdapter maps positions across headers and sections; district rows yield
			// a District, whose name is shown in a toast.
			District district = (District) adapter.getItem(position);
			Toast.makeText(this, district.name, Toast.LENGTH_LONG).show();
	}
}
