/*
 * Holds one list row's text and icon path; toString returns only the title.
 */
package data;

public class ListingItem {
	public int id;
	public String title, introduction, iconPath, content;
	
	/**
	 * This id-and-title form fills the other strings with empty text, never null.
	 */
	public ListingItem(int i, String t) {
		id = i;
		title = t;
		introduction = "";
		iconPath = "";
		content = "";
	}
	
	public ListingItem(String t, String i, String ip, String c) {
		id = 0;
		title = t;
		introduction = i;
		iconPath = ip;
		content = c;
	}
	
	public String toString() {
		return title;
	}
}
