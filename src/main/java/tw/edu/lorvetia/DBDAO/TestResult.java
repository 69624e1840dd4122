/*
 * Holds one row of the TestResult table: a database-assigned id and the student id and result text
 * handled by DBDAO_TestResult.
 */
package tw.edu.lorvetia.DBDAO;

public class TestResult 
{
	private int id;
	private String Stuid;
	private String Result;
	
	public TestResult()
	{
		
	}
	
	/**
	 * id stays 0 until setId is called. Inserts do not use it.
	 */
	public TestResult(String stuid, String result)
	{
		this.Stuid = stuid;
		this.Result = result;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getStuid()
	{
		return Stuid;
	}
	
	public String getResult()
	{
		return Result;
	}
	
	public void setStuid(String stuid)
	{
		Stuid = stuid;
	}
	
	public void setResult(String result)
	{
		Result = result;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
}
