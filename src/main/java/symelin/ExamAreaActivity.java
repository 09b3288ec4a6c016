/*
 * Lists the districts of one region, picked by the "id" extra from regions read from the database
 * for the current language, with the optional "name" extra as the title. Typing in the search box
 * filters the list through the adapter's built-in filter. Tapping a district opens
 * ExamDistrictActivity with that district's name and id. The back button finishes the activity.
 */
package symelin;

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
import android.widget.ListView;
import android.widget.TextView;

import com.symelin.R;

import data.ListingItem;
import data.Region;

import util.http.Sender;

public class ExamAreaActivity extends SymelinActivity implements AdapterView.OnItemClickListener {
	private Region[] regions;
	protected SymelinDbHelper dbHelper;
	private ListView listView;
	private StandardArrayAdapter districtAdapter;
	protected Bundle extra;
	protected Sender sender;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_region);
		// A local variable; the extra field keeps its default.
		Bundle extra = getIntent().getExtras();
		if(extra.containsKey("name"))
		{
			TextView regionTitle = (TextView) findViewById(R.id.exam_region_title);
			regionTitle.setText(extra.getString("name"));
		}
		
		initMenu();
		//back button
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						ExamAreaActivity.this.finish();
					}
		});
		int id;
		// finish only schedules closing, so the lines below still run, and getInt returns 0 for a
		// missing key.
		if (!extra.containsKey("id")) {
			finish();
		}
		id = extra.getInt("id");
		listView = (ListView) findViewById(R.id.region_list);
		
		dbHelper = new SymelinDbHelper(this);
        regions = dbHelper.getRegions(currLang());
        // Stays null when no region has the requested id.
        ListingItem[] districtItems =null;
        // The first region whose id matches supplies the list; each district becomes a ListingItem
        // of its id and name.
        for(Region region: regions){
        	if( region.id == id){
        		districtItems = new ListingItem[region.districts.length];
            	for (int i=0;i< region.districts.length;i++){
            		districtItems[i] = new ListingItem( region.districts[i].id,  region.districts[i].name);
            	}
            	break;
        	}
        }
		districtAdapter = new StandardArrayAdapter(this, R.layout.listing_item, districtItems);
		listView.setAdapter(districtAdapter);
		EditText searchText = (EditText) findViewById(R.id.search_text);
		searchText.addTextChangedListener(new TextWatcher() {
			 
            @Override
            public void afterTextChanged(Editable s) {
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// filter the district list by the typed text
            	Log.i("==region==","======" + s.toString().toLowerCase());
    			// The built-in ArrayAdapter filter compares the lower-cased text with each item's
    			// string form and republishes the matching items.
    			districtAdapter.getFilter().filter(s.toString().toLowerCase());
    			districtAdapter.notifyDataSetChanged();
            }
        });
		listView.setOnItemClickListener(this);
	}
	
	
	/**
	 * Shows only each item's title in the listing_item layout.
	 */
	private class StandardArrayAdapter extends ArrayAdapter<ListingItem> {

		public StandardArrayAdapter(Context context, int textViewResourceId, ListingItem[] items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent when there is no recycled view to reuse.
				v = vi.inflate(R.layout.listing_item, null);
			}

			ListingItem currentItem = getItem(position);
			if (currentItem != null) {
				TextView title = (TextView) v.findViewById(R.id.listing_item_title_text);

				if (title != null) {
					title.setText(currentItem.title);
				}
			}
			return v;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("Item on Click", String.valueOf(position));
		// Taken from the adapter, so the position refers to the filtered list that is on screen.
		ListingItem currentItem = districtAdapter.getItem(position);
		Intent intent = new Intent(ExamAreaActivity.this, ExamDistrictActivity.class);
		intent.putExtra("name", currentItem.title);
		intent.putExtra("id", currentItem.id);
		ExamAreaActivity.this.startActivity(intent);
	}
}
