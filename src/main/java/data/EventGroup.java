/*
 * Groups events under one date; events stays null until something assigns it.
 */
package data;

public class EventGroup {
	public String  date;
	public Event[] events;
	public String dateOfWeek;
	public EventGroup(String d, String dw)
	{
		date = d;
		dateOfWeek = dw;
	}

}
