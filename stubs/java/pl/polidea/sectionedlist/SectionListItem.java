/*
 * Stand-in for the sectioned-list library's list item (no registry serves the library): an item
 * and the name of the section it belongs to.
 */
package pl.polidea.sectionedlist;

public class SectionListItem {
    public Object item;
    public String section;

    public SectionListItem(Object item, String section) {
        this.item = item;
        this.section = section;
    }

    /** ArrayAdapter's filter matches on this. */
    @Override
    public String toString() {
        return item.toString();
    }
}
