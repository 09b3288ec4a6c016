/*
 * Holds a subject's id, name and selected flag; events starts null.
 */
package data;

public class Subject {
	public int id;
	public String name;
	public boolean selected;
	public Event[] events;
	public Subject(int i, String n, boolean s)
	{
		id = i;
		name = n;
		selected = s;
	}
}
