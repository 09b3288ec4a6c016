/*
 * A district's numeric id and its name, which toString shows.
 */
package data;

public class District {
	public int id;
	public String name;
	public District(int i, String n)
	{
		id = i;
		name = n;
	}

	public String toString() {
		return name;
	}
}
