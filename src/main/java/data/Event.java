/*
 * Plain data holder for one calendar event: it is filled through one of two constructors and read
 * through its public fields.
 */
package data;

public class Event {
	public String  name,
				   week,
				   date,
				   time;
	public int 	   year,
				   month,
				   day;
	public String  startTime,
	   			   endTime,
	   			   description;
	
	
	/**
	 * This short form leaves month, day, startTime, endTime and description unset, so month and
	 * day stay 0 and the three strings stay null.
	 */
	public Event(String eventName, String weekName, String eventDate, int eventYear, String eventTime)
	{
		name = eventName;
		week = weekName;
		date = eventDate;
		year = eventYear;
		time = eventTime;
		
	}

	public Event(String eventName, String weekName, String eventDate, String eventTime, int eventYear, int eventMonth, int eventDay, String examStartTime, String examEndTime, String eventDes)
	{
		name = eventName;
		week = weekName;
		date = eventDate;
		time = eventTime;
		year = eventYear;
		month = eventMonth;
		day = eventDay;
		startTime = examStartTime;
		endTime = examEndTime;
		description = eventDes;
	}
}
