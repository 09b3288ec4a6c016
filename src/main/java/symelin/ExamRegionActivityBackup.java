/*
 * Shows up to three regions side by side, each with a title and its own list of districts, and a
 * tapped district opens the district screen. Every list gets an empty adapter before the request.
 * The regions are cached and read back in beforeLoad, then onLoad fills each slot from them, and
 * the slots keep their adapters for the click handler to read.
 */
package symelin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.R;

import data.District;
import data.ListingItem;
import data.Region;

import java.util.ArrayList;

import org.json.JSONException;

import util.http.CompleteListener;
import util.http.Sender;

public class ExamRegionActivityBackup extends SymelinActivity implements AdapterView.OnItemClickListener {

    protected ProgressDialog dialog;
    protected SymelinDbHelper dbHelper;
    protected Sender sender;
    protected Bundle extra;
    private Region[] regions;


    /**
     * Paired by index with TITLEVIEW_ID, so both arrays must have the same length: the loops index
     * both using LISTVIEW_ID.length.
     */
    public static final int[] LISTVIEW_ID = {R.id.region_list_1, R.id.region_list_2, R.id.region_list_3};
    public static final int[] TITLEVIEW_ID = {R.id.region_name_1, R.id.region_name_2, R.id.region_name_3};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        int i;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_region);
        initMenu();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView[] listViews = new ListView[LISTVIEW_ID.length];
        TextView[] titleViews = new TextView[LISTVIEW_ID.length];

        for (i = 0; i < LISTVIEW_ID.length; i++) {
            listViews[i] = (ListView) findViewById(LISTVIEW_ID[i]);
            titleViews[i] = (TextView) findViewById(TITLEVIEW_ID[i]);

            ArrayList<ListingItem> regionItems = new ArrayList<>();
            // Each list gets its own empty adapter now, so onLoad can fetch it with getAdapter and
            // refill it, and onItemClick can cast it.
            ListItemAdapter regionAdapter = new ListItemAdapter(this, R.layout.listing_item, regionItems);

            listViews[i].setAdapter(regionAdapter);
        }

        dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        sender = new Sender("http://203.0.113.10/exam/admin/apiAllRegion.php", this);
        sender.addParam("l", getL());
        // Cache freshness is set to 30 days, where ExamRegionActivity uses 0.
        sender.setFreshDays(30);
        dbHelper = new SymelinDbHelper(this);

        sender.getString(new CompleteListener() {
            @Override
            public void onLoad(String response, int identifier, boolean newData) {

                // Reads the regions that beforeLoad loaded from the database.
                if (regions.length > 0) {
                    // Bounded by both the slot count and the region count. With 5 regions, regions
                    // 3 and 4 are never shown; with 2, the third slot keeps its empty adapter and
                    // its title is not set.
                    for (int i = 0; i < LISTVIEW_ID.length && i < regions.length; i++) {
                        ListView listView = (ListView) findViewById(LISTVIEW_ID[i]);
                        TextView title = (TextView) findViewById(TITLEVIEW_ID[i]);
                        title.setText(regions[i].name);

                        ListItemAdapter regionAdapter = (ListItemAdapter) listView.getAdapter();
                        // Clearing first means a repeated load replaces the districts instead of
                        // appending duplicates.
                        regionAdapter.clear();
                        for (District district : regions[i].districts) {
                            regionAdapter.add(new ListingItem(district.id, district.name));
                        }

                        regionAdapter.notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(ExamRegionActivityBackup.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }

                dialog.cancel();
            }

            @Override
            public void beforeLoad(String response, int identifier, boolean newData) {


                if (newData)
                    try {
                        dbHelper.saveRegions(response, currLang());
                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());
                    }

                // The slots are filled from the database copy rather than the raw response, so
                // cached regions still show when the data is not new.
                regions = dbHelper.getRegions(currLang());
            }
        });


        for (i = 0; i < LISTVIEW_ID.length; i++) {
            listViews[i].setOnItemClickListener(this);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Three lists share this handler, so the tapped list is taken from parent to reach the
        // adapter that holds the chosen district.
        ListView l = (ListView) parent;
        ListItemAdapter regionAdapter = (ListItemAdapter) l.getAdapter();
        ListingItem choose = regionAdapter.getItem(pos);

        Intent intent = new Intent(this, ExamDistrictActivity.class);
        intent.putExtra("name", choose.title);
        // ExamDistrictActivity reads "id" with getInt for its request and cache key, and "name"
        // for its title.
        intent.putExtra("id", choose.id);
        startActivity(intent);
    }
}
