/*
 * Wraps a Vector and synchronizes add, size and remove on the wrapper. get and getVector are not
 * synchronized, and getVector hands out the backing Vector itself, so changes made through it
 * bypass those methods.
 */
package sydavex;

import java.util.Vector;

public class ITVector {
	
	private Log4JWrapper logger=null;
	
	private static final String className = ITVector.class.getName();
	private Vector m_vector;
	private String m_vectorName;

	/**
	 * Leaves the logger and the name null.
	 */
	public ITVector()
	{
		m_vector = new Vector();
	}
	
	/**
	 * logActivity must be non-null, because it is used at once to log entry and exit.
	 */
	public ITVector(String vectorName, Log4JWrapper logActivity)
	{		
		logger = logActivity;
		logger.writeToDebugFile(0, "Debug    ", className,
				"Entering  constructor ITVector(String vectorName, LogActivity logActivity).");
		m_vector = new Vector();		
		m_vectorName = vectorName;	
		logger.writeToDebugFile(0, "Debug    ", className,
				"Exiting  constructor ");
	}

	synchronized public void add(Object myObject)
	{
		m_vector.add(myObject);
	}

	
	public Object get(int index)
	{
		return m_vector.get(index);
	}
	
	synchronized public int size()
	{
		return m_vector.size();
	}

	synchronized public void remove(Object myObject)
	{
		m_vector.remove(myObject);
	}
	
	public Vector getVector() {
		return m_vector;
	}
	

}
