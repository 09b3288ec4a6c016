/*
 * Holds a region's id and name; the constructor leaves districts null.
 */
package data;

public class Region {
	public int id;
	public String name;
	public District[] districts;
	public Region(int i, String n)
	{
		id = i;
		name = n;
	}
}
