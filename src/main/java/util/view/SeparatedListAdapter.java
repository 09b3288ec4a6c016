/*
 * Lays all sections out in one position space: each section takes a header slot followed by its
 * rows. locate turns a flat position into a section and an offset before each call is passed on.
 * View types are numbered with 0 for headers and then one block per section, so the ListView hands
 * a recycled view only to the adapter whose type it is. Every method reads the section lists as
 * they currently stand.
 */
package util.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Joins several adapters into one list, each under a header row made from headerLayout (a
 * TextView). Headers can't be clicked; getItem gives a header's text or the section's item.
 */
public class SeparatedListAdapter extends BaseAdapter {
    private static final int TYPE_SECTION_HEADER = 0;

    private final ArrayAdapter<String> headers;
    private final ArrayList<Adapter> sections = new ArrayList<Adapter>();

    public SeparatedListAdapter(Context context, int headerLayout) {
        headers = new ArrayAdapter<String>(context, headerLayout);
    }

    public void addSection(String header, Adapter section) {
        headers.add(header);
        sections.add(section);
    }

    /** The section that position falls in, and the position within it (-1 for its header). */
    private int[] locate(int position) {
        int section = 0;
        // For sections of 2 and 3 rows, position 4 is past section 0's header and 2 rows, so it
        // becomes 4 - 3 = 1 in section 1 and yields {1, 0}, that section's first row. Position 3
        // becomes 0 and yields {1, -1}, the second header.
        while (position > sections.get(section).getCount()) {
            position -= sections.get(section).getCount() + 1;
            section++;
        }
        return new int[] { section, position - 1 };
    }

    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? headers.getItem(at[0]) : sections.get(at[0]).getItem(at[1]);
    }

    public int getCount() {
        int total = 0;
        for (Adapter section : sections) {
            total += section.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Starts at 1 to leave type 0 for headers.
        int total = 1;
        for (Adapter section : sections) {
            total += section.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            return TYPE_SECTION_HEADER;
        }
        // Offsets the type past header type 0 and every earlier section's types. If section 0 has
        // one type, a type-0 row of section 1 gets 1 + 1 + 0 = 2.
        int type = 1;
        for (int i = 0; i < at[0]; i++) {
            type += sections.get(i).getViewTypeCount();
        }
        return type + sections.get(at[0]).getItemViewType(at[1]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are disabled, so not every item is enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only rows, not headers, can be clicked.
        return locate(position)[1] >= 0;
    }

    public long getItemId(int position) {
        // The flat position doubles as the id.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        // convertView is passed straight on, which works because the view type numbering keeps
        // recycled views within the adapter that made them.
        return at[1] < 0 ? headers.getView(at[0], convertView, parent)
                : sections.get(at[0]).getView(at[1], convertView, parent);
    }
}
