/*
 * Lists three fixed bad-weather topics, each with an icon and text from string resources, and
 * opens a paginated page for the tapped topic. onCreate builds the item array, adds each entry
 * through the adapter built over items and registers this activity as the click listener.
 * onItemClick then reads items by the clicked position.
 */
package symelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.symelin.R;

import data.ListingItem;

import java.util.ArrayList;

public class BadWeatherActivity extends SymelinActivity implements AdapterView.OnItemClickListener {
	protected Bundle extra;
	protected ListItemAdapter itemsArrayAdapter;
	protected ArrayList<ListingItem> items;
	private ListingItem[] itemsArray;
	protected ProgressDialog dialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listing);
		// initMenu runs before the item array exists, so it cannot rely on the items.
		initMenu();
		// Icon paths are asset-relative strings, and the introduction is empty for all three
		// topics.
		itemsArray = new ListingItem[] {
				new ListingItem(getString(R.string.badweatheratitle), 
						"", 
						"/android_asset/images/icon_rain.png",
						getString(R.string.badweatheracontent)),
				new ListingItem(getString(R.string.badweatherbtitle), 
						"", 
						"/android_asset/images/icon_complaint.png",
						getString(R.string.badweatherbcontent)),
				new ListingItem(getString(R.string.badweatherctitle), 
						"", 
						"/android_asset/images/icon_ill.png",
						getString(R.string.badweatherccontent))
				};
		
		((TextView)findViewById(R.id.listing_title)).setText(getString(R.string.badweathertitle));
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		ListView listView = (ListView)findViewById(R.id.listingview);
		items = new ArrayList<ListingItem>();
		itemsArrayAdapter = new ListItemAdapter(this, R.layout.listing_iconitem, items);
		// Items are added in array order, so the rain entry sits at position 0, the complaint
		// entry at 1 and the ill entry at 2.
		for(int i=0; i< itemsArray.length;i++) {
			itemsArrayAdapter.add(itemsArray[i]);
		}
		listView.setAdapter(itemsArrayAdapter);
		listView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position indexes items directly, so it depends on items holding the entries
		// in the order they were added.
		ListingItem choose = items.get(position);
		// The chosen topic goes in title while the screen heading goes in pageTitle.
		Intent i = new Intent(this, PaginateActivity.class);
		i.putExtra("title", choose.title);
		i.putExtra("pageTitle", getString(R.string.badweathertitle));
		i.putExtra("introduction", choose.introduction);
		i.putExtra("content", choose.content);
		i.putExtra("icon", choose.iconPath);

		startActivity(i);
	}

}
