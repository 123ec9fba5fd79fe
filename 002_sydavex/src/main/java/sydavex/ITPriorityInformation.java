package sydavex;

/**
 * Container object for priority information for a place.
 * 
 */
public class ITPriorityInformation 
{
	private String m_loginName 		= null;
	private String m_serverName 	= null;
	/**
	 * Priority, key and created time start at -1 and stay there until set. The no-argument
	 * constructor leaves them that way.
	 */
	private int m_serverPriority 	= -1;
	private int m_attributeKey	 	= -1;
	/**
	 * Both counts start at zero and can only grow; there is no reset or decrement.
	 */
	private int m_attributeCount	= 0;
	private int m_userCount	 	= 0;
    /**
     * Stays -1 until setAttributeCreatedTime is called; neither constructor sets it.
     */
    private long m_attributeCreatedTime = -1;	
    /*
     * Constructor
     */
    public ITPriorityInformation() {
    	// do nothing here... 
    }
    /**
     * Constructor 
     * 
     * @param serverName
     * @param loginName
     * @param serverPriority
     * @param attributeKey
     */
    public ITPriorityInformation(String serverName, String loginName, int serverPriority, int attributeKey) { 
    	// Note the argument order: server name comes before login name, which is the reverse of
    	// the field order.
    	m_serverName = serverName;
    	m_loginName  = loginName;
    	m_serverPriority = serverPriority;    	
    	m_attributeKey = attributeKey;
    }
    
	/**
	 * 
	 * @return m_attributeCreatedTime
	 */
	public long getAttributeCreatedTime() {
		return m_attributeCreatedTime;
	}


	/**
	 * 
	 * @param attributeCreatedTime
	 */
	public void setAttributeCreatedTime(long attributeCreatedTime) {
		this.m_attributeCreatedTime = attributeCreatedTime;
	}

	
	 /**
     * 
     * @return m_attributeCount
     */
    public int getAttributeCount() {
    	return m_attributeCount;
    }   
    
    /**
     * increment the attribute count for this server.
     */
    public void incrementAttributeCount() {
    	// This is not synchronized, so increments from several threads at once can lose counts.
    	m_attributeCount++;
    }   
	
    /**
     * 
     * @return int
     */
    public int getUserCount() {
    	return m_userCount;
    }    
    /**
     * incrementUserCount.
     */
    public void incrementUserCount() {
    	m_userCount++;
    }
    
    /**
     * getAttributeKey
     * @return m_attributeKey
     */
    public int getAttributeKey() {
    	return m_attributeKey;
    }
    
    /**
     * 
     * @param attributeKey
     */
    public void setAttributeKey(int attributeKey) {
    	m_attributeKey = attributeKey;
    }
    
    
    /**
     * 
     * @return m_serverPriority
     */
    public int getPriorityValue() {
    	return m_serverPriority;
    }
    /**
     * 
     * @param serverPriority
     */
    public void setPriorityValue(int serverPriority) {
    	m_serverPriority = serverPriority;
    }
    
    /**
     * 
     * @return m_loginName
     */
    public String getLoginName() {
    	return m_loginName;
    }
    
    /**
     * 
     * @param loginName
     */
    public void setLoginName(String loginName) {
    	m_loginName = loginName;
    }
    /**
     * 
     * @return m_serverName
     */
    public String getServerName() {
    	return m_serverName;
    }
    
    /**
     * 
     * @param serverName
     */
    public void setServerName(String serverName) {
    	m_serverName = serverName;
    }

    
} // End of ITPriorityInformation class
