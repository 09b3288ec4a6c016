/*
 * Plain data holder for one news entry: its id, name, description, date and time.
 */
package data;

public class News {
	public int pid;
	public String  name,
	   			   description,
	   			   date,
	   			   time;
	
	public News(int id, String n, String des,String d, String t)
	{
		pid = id;
		name = n;
		description = des;
		date = d;
		time = t;
	}
	
	
	
	

}
