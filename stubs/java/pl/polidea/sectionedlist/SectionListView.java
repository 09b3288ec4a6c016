/*
 * Stand-in for the sectioned-list library's list view (no registry serves the library): a plain
 * ListView; the section headers are rows that SectionListAdapter adds.
 */
package pl.polidea.sectionedlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SectionListView extends ListView {
    public SectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
