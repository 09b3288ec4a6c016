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
	 * Short form: month, day, startTime, endTime and description stay at 0 or null.
	 */
	public Event(String eventName, String weekName, String eventDate, int howYear, String eventTime)
	{
		name = eventName;
		week = weekName;
		date = eventDate;
		year = howYear;
		time = eventTime;
		
	}

	/**
	 * Full form; nothing checks that date agrees with year, month and day.
	 */
	public Event(String eventName, String weekName, String eventDate, String eventTime, int howYear, int trueMonth, int eventDay, String examStartTime, String examEndTime, String eventDes)
	{
		name = eventName;
		week = weekName;
		date = eventDate;
		time = eventTime;
		year = howYear;
		month = trueMonth;
		day = eventDay;
		startTime = examStartTime;
		endTime = examEndTime;
		description = eventDes;
	}
}
