package sydavex;

import java.util.Vector;

/**
 * ITArchiveChatDataRoutinues.java
 * Helper for extracting text between tags from chat data
 * and appending text to a working buffer.
 * 
 * <DL><DT><B>Package Name:</B> <DD>sydavex</DL>
 *
 * <DL><DT><B>Class Hierarchy:</B> <DD>java.lang.Object
 *						<DD>| sydavex.ITArchiveChatDataRoutinues
 *						<DD>|</DL>
 **/
public class ITArchiveChatDataRoutinues {

	private  LogActivity      	logger = null;
	private  static final String className = ITArchiveChatDataRoutinues.class.getName();
	
	protected StringBuffer m_workingBuffer;
    /**
     * Searches run over this copy taken at construction, so text appended to the buffer later is
     * never found by getStr.
     */
    protected String       m_workingString;
	protected int          m_rstOffset;
    protected int          m_curOffset;

	public ITArchiveChatDataRoutinues ( String valueString )
	{
		m_workingBuffer = new StringBuffer(valueString);
		m_workingString = valueString;
		reset();
	}

    /**
     * The caller's buffer is kept, not copied, so appends here also change the caller's object.
     */
    public ITArchiveChatDataRoutinues ( StringBuffer valueBuffer )
	{
		m_workingBuffer = valueBuffer;
		m_workingString = valueBuffer.toString();
		reset();
	}

	public void reset ()
	{
		m_rstOffset = 0;
        m_curOffset = 0;
	}

    /**
     * Always searches from m_rstOffset, but still moves m_curOffset past the match.
     */
    public String getStrBetweenTags(String tag1,String tag2) {

		return getStr(tag1,tag2,m_rstOffset);
	}
	
	/**
	 * Resumes just past the closing tag of the last match. For "<a>x</a><a>y</a>", successive
	 * calls give "x", then "y", then null.
	 */
	public String getNxtStrBetweenTags(String tag1,String tag2) {
		
		return getStr(tag1,tag2,m_curOffset);
	}
	
	public String getStr ( String tag1, String tag2, int startIndex )
	{
		if (startIndex < 0 || startIndex > m_workingString.length())
		    return null;
			
		int startPosition=0, endPosition=0, start=0, end=0;

		// Get the starting position for the task immediately following
		// the tag indicating start of this section.
		startPosition = m_workingString.indexOf(tag1,startIndex);
		if (startPosition == -1) 
			return null;
        start = startPosition + tag1.length();
        
        if (start < 0 || start > m_workingString.length())
		    return null;

        // Get the ending position for the task immediately preceding
		// the tag indicating the start of the next section.
		endPosition = m_workingString.indexOf(tag2,start);
		if ( endPosition == -1 )
			return null;
        // Only moved once both tags are found; a failed search leaves the offset where it was.
        m_curOffset = endPosition + tag2.length();
        
        if (m_curOffset < 0 || m_curOffset > m_workingString.length())
		    return null;
        
        end = endPosition;

		if ( end < 0 )
			return null;
		else
		    return m_workingString.substring(start,end);
	}
	
	public StringBuffer appendArrayList(Vector arrayList)
	{
		for (int i=0;i<arrayList.size();i++) {
			// Each element must be a String, or the cast throws ClassCastException.
			m_workingBuffer.append((String)arrayList.get(i));
		}
		return m_workingBuffer;
	}

	public StringBuffer appendTag(String tag)
	{
		return m_workingBuffer.append(tag);
	}

	public StringBuffer appendString(String value)
	{
		return m_workingBuffer.append(value);
	}

	public StringBuffer getStringBuffer()
	{
		return m_workingBuffer;
	}

}
