/*
 * Wraps a Vector of arbitrary objects. add, size and remove are synchronized on this instance,
 * while get and getVector reach the same underlying Vector without that lock. The two-argument
 * constructor also records a name and writes entry and exit debug lines through the supplied
 * logger.
 */
package sydavex;

import java.util.Vector;

public class ITAlertCollection 
{
	private  Log4JWrapper      	logger = null;
	private  static final String className = ITAlertCollection.class.getName();
	private Vector m_vector;
	private String m_vectorName;
	
	public ITAlertCollection()
	{
		m_vector = new Vector();
	}

	public ITAlertCollection(String vectorName, Log4JWrapper logActivity)
	{
		this.logger = logActivity;
		
		logger.writeToDebugFile(0, "Debug    ", className, "Entering  constructor ITVector(String vectorName, LogActivity logActivity).");			
		m_vector = new Vector();
		m_vectorName = vectorName;
		logger.writeToDebugFile(0, "Debug    ", className, "Exiting  constructor ");
		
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

	public Vector getVector()
	{
		return m_vector;
	}
	
}
