/*
 * Lists the exam centres of one district, using the district "id" and "name" extras, with a search
 * box that filters the list and taps that open a centre's detail screen. One request is sent with
 * the language and district id. beforeLoad caches any new response in the local database and
 * builds the adapter from the cached rows, then onLoad attaches that adapter and closes the
 * loading dialog. The adapter field stays null until beforeLoad has run, which the search handler
 * and onLoad depend on.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.symelin.R;

import data.ExamCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import util.http.CompleteListener;
import util.http.Sender;

public class ExamDistrictActivity extends SymelinActivity implements AdapterView.OnItemClickListener {

    protected ProgressDialog dialog;
    private Bundle extra;
    /**
     * Built in beforeLoad; null before that.
     */
    private ExamCenterAdapter adapter;
    private SymelinDbHelper dbHelper;
    private ListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_district);
        initMenu();

        extra = getIntent().getExtras();

        // Stays on screen until onLoad cancels it, so the list cannot be used while the request is
        // pending.
        dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        ((TextView) findViewById(R.id.exam_district_title)).setText(extra.getString("name"));

        listview = (ListView) findViewById(R.id.district_list);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Sender sender = new Sender("http://203.0.113.10/exam/admin/apiFindExamcenter.php");

        sender.addParam("l", getL());
        // "d" carries the district id, the same id used as the cache key in saveCenters and
        // getCenters.
        sender.addParam("d", String.valueOf(extra.getInt("id")));

        dbHelper = new SymelinDbHelper(this);

        sender.getString(new CompleteListener() {
            @Override
            public void onLoad(String response, int identifier, boolean newData) {
                listview.setAdapter(adapter);
                dialog.cancel();
            }

            @Override
            public void beforeLoad(String response, int identifier, boolean newData) {

                // An empty response saves nothing, but the cached centres are still read below, so
                // a failed request still shows rows saved earlier.
                if (!response.equals("")) {
                    if (newData)
                        try {
                            dbHelper.saveCenters(response, extra.getInt("id"), currLang());
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                        }
                }

                // Always reads from the database rather than from the response, so the list shows
                // what was saved for this district and language, whether the data is new or
                // cached.
                ExamCenter[] centers = dbHelper.getCenters(extra.getInt("id"), currLang());
                ArrayList<ExamCenter> centerList = new ArrayList<>();

                for (ExamCenter center : centers) {
                    centerList.add(center);
                }

                // The default ArrayAdapter filter matches the typed text against each item's
                // toString(), so what the search box can find depends on how ExamCenter renders
                // itself.
                adapter = new ExamCenterAdapter(ExamDistrictActivity.this, R.layout.list_district, centerList);
            }
        });

        EditText search = (EditText) findViewById(R.id.search_text);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("==district==","======"+s.toString().toLowerCase());
                // Text typed before the load finishes is ignored, because the adapter does not
                // exist yet and the filter is not reapplied once it arrives.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString().toLowerCase());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listview.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // After filtering, getItem indexes the filtered list, so the position of the tapped row
        // maps to the centre that is shown, not to the full list.
        ExamCenter center = adapter.getItem(position);

        Intent intent = new Intent(this, ExamCenterActivity.class);

        // ExamCenterActivity reads this back with getInt("id") to load the centre.
        intent.putExtra("id", center.id);

        startActivity(intent);
    }


    /**
     * Wraps each row in a fresh LinearLayout, inflates the given layout resource into it, and
     * reuses recycled rows.
     */
    private class ExamCenterAdapter extends ArrayAdapter<ExamCenter> {
        int resource;

        public ExamCenterAdapter(Context context, int resource, List<ExamCenter> items) {
            super(context, resource, items);
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout item;

            ExamCenter center = getItem(position);

            if (convertView == null) {
                item = new LinearLayout(getContext());
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // attachToRoot is true, so the inflated layout becomes a child of the wrapper. A
                // recycled row is therefore always one of these wrappers, which the cast below
                // relies on.
                vi.inflate(resource, item, true);
            } else {
                item = (LinearLayout) convertView;
            }

            ((TextView) item.findViewById(R.id.district_centerno)).setText(center.centerNo);
            ((TextView) item.findViewById(R.id.district_centername)).setText(center.name);
            return item;
        }
    }
}
