package sydavex;

/**
 * Bundles one request: its type, identifier, chat entry and the cached history, all kept by
 * reference and shared with the caller.
 */
public class ITDatabaseRequest {

	private Log4JWrapper logger = null ;

	// Define the locals 
	private static final String className = ITDatabaseRequest.class.getName();
	protected String m_requestType = null ;
	protected int m_identifier ;

	// Stores the cached history
	ManageCacheArray m_cachedHistory = null ;
	// Stores the chat entry 
	protected ITChatEntry m_chatEntry = null ;
	
	
	// Constructor
	public ITDatabaseRequest(String requestType, int identifier, ITChatEntry chatEntry, ManageCacheArray cachedHistory, Log4JWrapper logActivity) {
		// Initialize and define the logging
		logger = logActivity ;
		// logActivity must not be null; the constructor logs through it before setting any field.
		logger.writeToDebugFile(0, "Debug    ", className, "Entering constructor ITDatabaseRequest.");
		// Set the values for the request type, identifier and the chat entry
		m_requestType = requestType ;
		m_identifier = identifier ;
		m_chatEntry = chatEntry ;
		// Set the cached history
		m_cachedHistory = cachedHistory ;
		logger.writeToDebugFile(0, "Debug    ", className, "Exiting constructor ITDatabaseRequest.");
	} 
	
} // end class ITDatabaseRequest
