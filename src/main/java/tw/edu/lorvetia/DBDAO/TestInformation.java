/*
 * Holds one row of the TestIP table: an id that the database assigns, plus IP, area and building
 * text that DBDAO_TestUrl writes and reads.
 */
package tw.edu.lorvetia.DBDAO;

public class TestInformation 
{
	private int id;
	private String IP;
	private String Area;
	private String Buildings;
	
	/**
	 * Used by convertToList, which fills each field through the setters.
	 */
	public TestInformation()
	{
		
	}
	
	/**
	 * Leaves id at 0. insertData ignores it, and the database assigns the real id.
	 */
	public TestInformation(String ip, String area, String buildings)
	{
		this.IP = ip;
		this.Area = area;
		this.Buildings = buildings;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getIP()
	{
		return IP;
	}
	
	public String getArea()
	{
		return Area;
	}
	
	public String getBuildings()
	{
		return Buildings;
	}
	
	public void setIP(String ip)
	{
		IP = ip;
	}
	
	public void setArea(String area)
	{
		Area = area;
	}
	
	public void setBuildings(String buildings)
	{
		Buildings = buildings;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
}
