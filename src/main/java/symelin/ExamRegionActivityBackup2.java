/*
 * Fetches all regions in the current language, stores them through SymelinDbHelper, and shows
 * every district in one flat list whose rows carry their region name, so SectionListAdapter can
 * draw region headers. onCreate shows a progress dialog and starts one Sender request. In that
 * request, beforeLoad saves new data and builds both adapters from the database, and onLoad
 * attaches them or reports a network error. Search and item clicks both go through sectionAdapter,
 * which stays null until beforeLoad finds at least one region.
 */
package symelin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.R;

import data.District;
import data.ListingItem;
import data.Region;

import org.json.JSONException;

import pl.polidea.sectionedlist.SectionListAdapter;
import pl.polidea.sectionedlist.SectionListItem;
import pl.polidea.sectionedlist.SectionListView;

import util.http.CompleteListener;
import util.http.Sender;

/**
 * Screen listing districts grouped under region headers, with a search box that filters the list.
 * Data comes through Sender and is stored per language in SymelinDbHelper.
 */
public class ExamRegionActivityBackup2 extends SymelinActivity implements AdapterView.OnItemClickListener {
	private SectionListView listView;
	private Region[] regions;
	/**
	 * regionAdapter holds only district rows, while sectionAdapter wraps it and adds header
	 * positions, so list positions index sectionAdapter.
	 */
	private StandardArrayAdapter regionAdapter;
	private SectionListAdapter sectionAdapter;
	protected Bundle extra;
	protected Sender sender;
	protected ProgressDialog dialog;
	protected SymelinDbHelper dbHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exam_region);

		this.initMenu();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExamRegionActivityBackup2.this.finish();

			}
		});
		
		this.dialog=ProgressDialog.show(this, "", getString(R.string.loading),true);
		this.listView = (SectionListView) findViewById(R.id.region_list);
		this.sender = new Sender("http://203.0.113.10/hkeaa/admin/apiAllRegion.php", this);
		this.sender.addParam("l",this.getL());
		sender.setFreshDays(30);
		this.dbHelper = new SymelinDbHelper(this);
		this.sender.getString(new CompleteListener() {
			@Override
			public void onLoad(String response, int identifier, boolean newData) {
				// Relies on beforeLoad having built sectionAdapter; it stays null when the
				// database held no regions, and that case is reported as a network error.
				if(sectionAdapter!=null){
					listView.setAdapter(sectionAdapter);
				}else{
					Toast.makeText(ExamRegionActivityBackup2.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}
				dialog.cancel();
			}

			@Override
			public void beforeLoad(String response, int identifier, boolean newData) {
				// Only non-empty new responses are saved, but the regions stored for this language
				// are read back in every case, so a cached copy still fills the list.
				if(!response.equals("")&& newData){
					try {
						dbHelper.saveRegions(response,currLang());
					} catch (JSONException e) {
						Log.e("JSONException", e.getMessage());
					}
				}
				regions = dbHelper.getRegions(currLang());
				if(regions.length>0){
					// A first pass counts districts to size the array; for example, regions with 3
					// and 2 districts give 5 rows.
					int districts  = 0;
					for(Region r:regions){
						districts+=r.districts.length;
					}
					SectionListItem[] regionItems = new SectionListItem[districts];
					int i =0;
					for(Region r:regions){
						Log.i("Region",r.name);
						for(District d:r.districts){
							Log.i("District",d.name);
							// Each district becomes one row labelled with its region name. In the
							// example above i runs from 0 to 4, and rows of one region stay
							// contiguous because they are written in region order.
							regionItems[i] = new SectionListItem(new ListingItem(d.id,d.name),r.name);
							i++;
						}
					}
					regionAdapter = new StandardArrayAdapter(ExamRegionActivityBackup2.this, R.layout.listing_item, regionItems);
					sectionAdapter = new SectionListAdapter(getLayoutInflater(), regionAdapter);
				}
			}
		});
		EditText searchField = (EditText)findViewById(R.id.search_text);
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter only exists once the regions have been loaded
				if(sectionAdapter==null){
					return;
				}
				// Input is lowercased before filtering, so typing "Tai Po" filters on "tai po".
				sectionAdapter.getFilter().filter(s.toString().toLowerCase());
				sectionAdapter.notifyDataSetChanged();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		listView.setOnItemClickListener(this);
	}
	
	private class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {

		public StandardArrayAdapter(Context context, int textViewResourceId, SectionListItem[] items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list passes one and inflates listing_item only for
			// new rows.
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.listing_item, null);
			}
			SectionListItem o = getItem(position);
			if (o != null) {
				TextView t = (TextView) view.findViewById(R.id.listing_item_title_text);
				if (t != null){
					// The text is the wrapped item's toString(), which for these rows is the
					// ListingItem built from a district.
					t.setText(o.item.toString());
				}
			}
			return view;
		}

	}
		@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("Item on Click", String.valueOf(position));
		// Header positions are ignored. District positions hold the SectionListItem built in
		// beforeLoad, so the cast to ListingItem holds and its title and id go to
		// ExamDistrictActivity.
		if (!sectionAdapter.isSection(position)) {
			SectionListItem selectedItem = (SectionListItem) sectionAdapter.getItem(position);
			Intent intent = new Intent(this,ExamDistrictActivity.class);
			intent.putExtra("name", ((ListingItem) selectedItem.item).title);
			intent.putExtra("id", ((ListingItem) selectedItem.item).id);
			startActivity(intent);
		}
	}
}
