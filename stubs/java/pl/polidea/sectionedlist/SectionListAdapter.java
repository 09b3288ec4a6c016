/*
 * Stand-in for the sectioned-list library's adapter (no registry serves the library): shows the
 * linked adapter's SectionListItems with a header row wherever the section changes, and follows
 * the linked adapter's filter.
 */
package pl.polidea.sectionedlist;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class SectionListAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    private final ArrayAdapter<SectionListItem> linkedAdapter;
    /** A String is a section header; an Integer is a position in the linked adapter. */
    private final ArrayList<Object> rows = new ArrayList<Object>();

    public SectionListAdapter(LayoutInflater inflater, ArrayAdapter<SectionListItem> linkedAdapter) {
        this.inflater = inflater;
        this.linkedAdapter = linkedAdapter;
        linkedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateRows();
                notifyDataSetChanged();
            }
        });
        updateRows();
    }

    private void updateRows() {
        rows.clear();
        String section = null;
        for (int i = 0; i < linkedAdapter.getCount(); i++) {
            String itemSection = linkedAdapter.getItem(i).section;
            if (!itemSection.equals(section)) {
                section = itemSection;
                rows.add(section);
            }
            rows.add(Integer.valueOf(i));
        }
    }

    public boolean isSection(int position) {
        return rows.get(position) instanceof String;
    }

    public int getCount() {
        return rows.size();
    }

    /** A header's section name, or the linked adapter's SectionListItem. */
    public Object getItem(int position) {
        Object row = rows.get(position);
        return row instanceof String ? row : linkedAdapter.getItem(((Integer) row).intValue());
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSection(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof String) {
            // Headers are a bare TextView built in code, whereas the library inflates its own
            // section layout for them.
            TextView header = convertView != null ? (TextView) convertView : new TextView(inflater.getContext());
            header.setText((String) row);
            return header;
        }
        return linkedAdapter.getView(((Integer) row).intValue(), convertView, parent);
    }

    public Filter getFilter() {
        return linkedAdapter.getFilter();
    }
}
