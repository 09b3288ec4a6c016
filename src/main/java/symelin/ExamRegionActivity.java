/*
 * Opens the exam-centre section with a status request first. If the server reports the listing as
 * hidden, its description is shown on a paginated page and this screen closes. Otherwise
 * showRegion inflates the region list, fetches and caches the regions, and lists them with a
 * search filter. A tapped region opens the area screen with its name and id. The loading dialog
 * from onCreate stays open across both requests and is cancelled on the hidden path, on a parse
 * error, or when the region list has loaded.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.symelin.R;

import data.ListingItem;
import data.Region;

import org.json.JSONException;
import org.json.JSONObject;

import util.http.CompleteListener;
import util.http.Sender;

public class ExamRegionActivity extends SymelinActivity implements AdapterView.OnItemClickListener {

    protected ProgressDialog dialog;
    protected SymelinDbHelper dbHelper;
    protected Sender sender;
    protected Bundle extra;
    private StandardArrayAdapter regionAdapter;
    private ListView listView;
    /**
     * Filled from the database in the region request's beforeLoad.
     */
    private Region[] regions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This local sender shadows the sender field, which showRegion uses for the region
        // request.
        Sender sender = new Sender("http://203.0.113.10/exam/admin/apiGetExamCentreStatus.php", this);

        sender.addParam("l", getL());

        sender.setFreshDays(0);
        dbHelper = new SymelinDbHelper(this);

        // No content view is set yet, because whether the list is shown depends on the status
        // response.
        dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        sender.getString(new CompleteListener() {
            @Override
            public void onLoad(String responseJSON, int identifier, boolean newData) {
                Log.i("Get Center status", responseJSON);
                try {
                    // A response that is not JSON, or one missing "hidden" (or "description" when
                    // hidden), throws JSONException and reaches the network-error branch.
                    JSONObject response = new JSONObject(responseJSON);
                    // When the centre listing is hidden, show the server's description page instead
                    if (response.getBoolean("hidden")) {
                        String description = response.getString("description");
                        dialog.cancel();
                        Intent intent = new Intent(ExamRegionActivity.this, PaginateActivity.class);
                        intent.putExtra("pageTitle", getString(R.string.exam_centres));
                        // The five line breaks push the description down the page.
                        intent.putExtra("content", "<br/><br/><br/><br/><br/>" + description);
                        startActivity(intent);
                        // The activity closes after starting the description page, because no
                        // layout was ever set on this path and going back would land on a blank
                        // screen.
                        finish();
                    } else {
                        showRegion();
                    }
                } catch (JSONException e) {

                    Toast.makeText(ExamRegionActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    finish();
                    dialog.cancel();
                }
            }

            @Override
            public void beforeLoad(String response, int identifier, boolean newData) { }
        });

    }

    /**
     * Sets the layout only now, so the view lookups below must come after this call and not in
     * onCreate.
     */
    private void showRegion() {
        setContentView(R.layout.exam_region);
        initMenu();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.region_list);



        // Stored in the field, unlike the status sender, which stays local to onCreate.
        sender = new Sender("http://203.0.113.10/exam/admin/apiAllRegion.php", this);
        sender.addParam("l", getL());
        sender.setFreshDays(0);
        dbHelper = new SymelinDbHelper(this);

        sender.getString(new CompleteListener() {
            @Override
            public void onLoad(String response, int identifier, boolean newData) {

                // regionAdapter stays null when no regions are stored for the current language,
                // which is reported as a network error.
                if(regionAdapter != null) {
                    listView.setAdapter(regionAdapter);
                } else {
                    Toast.makeText(ExamRegionActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                }
                dialog.cancel();
            }

            @Override
            public void beforeLoad(String response, int identifier, boolean newData) {

                // An empty response is not saved. With data that is not new, the cache is kept as
                // is, and either way the list is rebuilt from the database below.
                if (!response.equals("")) {

                    if (newData)
                        try {
                            // A malformed body is logged and skipped, so the regions already
                            // cached for this language are still used.
                            dbHelper.saveRegions(response, currLang());
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                        }
                }

                regions = dbHelper.getRegions(currLang());
                // An empty result leaves regionAdapter null, and onLoad shows the error.
                if(regions.length>0) {

                    // Each region becomes a ListingItem holding only its id and name. That id and
                    // name are all that onItemClick passes on.
                    ListingItem[] regionList = new ListingItem[regions.length];

                    int i = 0;
                    for (Region region : regions) {
                        Log.i("Region", region.name);
                        regionList[i] = new ListingItem(region.id, region.name);
                        i++;
                    }
                    // The default filter matches the search text against each ListingItem's
                    // toString(), not directly against the title field.
                    regionAdapter = new StandardArrayAdapter(ExamRegionActivity.this, R.layout.listing_item, regionList);
                }

            }
        });

        EditText search = (EditText) findViewById(R.id.search_text);


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing before the regions load, or when none were stored, does nothing.
                if (regionAdapter != null) {
                    regionAdapter.getFilter().filter(s.toString().toLowerCase());
                    regionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(this);
    }


    /**
     * Shows each ListingItem's title in the listing_item layout, inflating a new row only when no
     * recycled view is given.
     */
    private class StandardArrayAdapter extends ArrayAdapter<ListingItem> {
        public StandardArrayAdapter(Context context, int textViewResourceId, ListingItem[] objects) {
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the row's layout parameters come from the ListView
                // when it is added, not from the XML root.
                view = vi.inflate(R.layout.listing_item, null);
            }
            ListingItem currentItem = getItem(position);
            if (currentItem != null) {
                TextView textView = (TextView) view.findViewById(R.id.listing_item_title_text);
                if (textView != null) {
                    textView.setText(currentItem.title);
                }
            }
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Log.i("Item on Click", Integer.toString(pos));
        // The position indexes the filtered list, so after a search the tapped row still maps to
        // the region it shows.
        ListingItem item = regionAdapter.getItem(pos);
        Intent intent = new Intent(this, ExamAreaActivity.class);
        intent.putExtra("name", item.title);
        // Passes the region id and title to the area screen as "id" and "name".
        intent.putExtra("id", item.id);
        startActivity(intent);
    }
}
