/*
 * Names one subject category; subjects stays null until something assigns it.
 */
package data;

public class SubjectType {
	public int id;
	public String name;
	public Subject[] subjects;
	public SubjectType(int myId, String n)
	{
		id = myId;
		name = n;
	}
}
