/*
 * Holds one exam centre's details and coordinates; toString joins the lowercased name and centre
 * number, so "Hall A" and "X1" give "hall a x1".
 */
package data;

public class ExamCenter {
	public int id;
	public String name,
				   centerNo,
				   address;
	public double longitude,
				  latitude;
	
	public ExamCenter(int i, String n, String cn, String add, double long_v, double lati_v)
	{
		id = i;
		name = n;
		centerNo = cn;
		address = add;
		longitude = long_v;
		latitude = lati_v;
	}
	
	/**
	 * Without coordinates, longitude and latitude both default to 0.0.
	 */
	public ExamCenter(int i, String n, String cn, String add)
	{
		id = i;
		name = n;
		centerNo = cn;
		address = add;
		longitude = 0.0;
		latitude = 0.0;
	}
	
	public String toString()
	{ 
		return name.toLowerCase()+" "+centerNo.toLowerCase(); 
	}

}
