/*
 * Holds one WifiReport row as read and written by DBDAO_WifiReport. Every field except id is text,
 * numeric-looking values such as dbm and score included.
 */
package tw.edu.lorvetia.DBDAO;

public class WifiReport 
{
	private int id;
	private String stuid;
	private String timestamp;
	private String ssid;
	private String MAC;
	/**
	 * Kept as a String because the table stores dbm in a text column.
	 */
	private String dbm;
	private String neighbor;
	private String score;
	
	public WifiReport()
	{
		
	}
	
	/**
	 * The id is not set here; it stays 0 until convertToList calls setId with the value from the
	 * database.
	 */
	public WifiReport(String stuid, String timestamp, String ssid,
	String MAC, String dbm, String neighbor, String score)
	{
		this.stuid = stuid;
		this.timestamp = timestamp;
		this.ssid = ssid;
		this.MAC = MAC;
		this.dbm = dbm;
		this.neighbor = neighbor;
		this.score = score;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getstuid()
	{
		return stuid;
	}
	
	public String gettimestamp()
	{
		return timestamp;
	}
	
	public String getssid()
	{
		return ssid;
	}
	
	public String getMAC()
	{
		return MAC;
	}
	
	public String getdbm()
	{
		return dbm;
	}
	
	public String getneighbor()
	{
		return neighbor;
	}
	
	public String getscore()
	{
		return score;
	}
	
	public void setstuid(String stuid)
	{
		this.stuid = stuid;
	}
	
	public void settimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public void setssid(String ssid)
	{
		this.ssid = ssid;
	}
	
	public void setMAC(String MAC)
	{
		this.MAC = MAC;
	}
	
	public void setdbm(String dbm)
	{
		this.dbm = dbm;
	}
	
	public void setneighbor(String neighbor)
	{
		this.neighbor = neighbor;
	}
	
	public void setscore(String score)
	{
		this.score = score;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
}
