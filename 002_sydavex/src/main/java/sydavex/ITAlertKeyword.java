/*
 * Holds a keyword together with an alert name and type, and serves as a Comparator whose result is
 * a case-insensitive substring position rather than an ordering.
 */
package sydavex;

import java.util.Comparator;

public class ITAlertKeyword implements Comparator
{
	private  Log4JWrapper      	logger = null;
	private  static final String className = ITAlertKeyword.class.getName();
	private String m_keyword = "";
	private String m_alertType = "";
	private String m_alertName = "";
	

	public ITAlertKeyword(String alertKeyword, String alertName, String alertType, Log4JWrapper logActivity)
	{
		this.logger = logActivity;
		this.m_keyword = alertKeyword;
		this.m_alertType = alertType;
		this.m_alertName = alertName;
		
	}
	
	public String getKeyword() 
	{
		return m_keyword;
	}

	public void setKeyword(String keyword) 
	{
		m_keyword = keyword;
	}

	public String getAlertType()
	{
		return m_alertType;
	}

	public void setAlertType(String alertType) 
	{
		m_alertType = alertType;
	}

	public String getAlertName() 
	{
		return m_alertName;
	}

	public void setAlertName(String alertName)
	{
		m_alertName = alertName;
	}

	/**
	 * Casts the first argument and delegates to it, so both arguments must be ITAlertKeyword
	 * instances or a ClassCastException is thrown.
	 */
	public int compare(Object alertKeyword, Object anotherAlertKeyword)
	{
		return ((ITAlertKeyword)alertKeyword).compareByKeyword(alertKeyword, anotherAlertKeyword);
	}
	
	/**
	 * Lower-cases both keywords and returns the index where the second occurs in the first, or -1
	 * if it is absent; for example "DiskFull" against "full" gives 4.
	 */
	public int compareByKeyword( Object alertKeyword, Object anotherAlertKeyword) 
	{
		String keyword = ((ITAlertKeyword)alertKeyword).m_keyword;
		String anotherKeyword = ((ITAlertKeyword)anotherAlertKeyword).m_keyword;
		return keyword.toLowerCase().indexOf(anotherKeyword.toLowerCase());
	}//end compareByKeyword method
	
}
