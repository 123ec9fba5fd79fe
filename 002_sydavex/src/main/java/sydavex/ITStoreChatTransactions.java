/*
 * Pairs a place logger name with the ManageCacheArray of chat transactions for that place. The
 * constructor stores both references as given, and subclasses can reach them through the protected
 * fields.
 */
package sydavex;

public class ITStoreChatTransactions {

    protected String m_currentPlaceLoggerName = null;
    
  //Cache of chat transactions in the place  
    protected ManageCacheArray m_chatTransactions = null;

/**
 * Constructor for ITStoreChatTransactions.
 * Manager an array of IT Chat Transaction within a place
 * @param currentPlaceLoggerName
 * @param chatTransactions
 */
public ITStoreChatTransactions(String currentPlaceLoggerName,ManageCacheArray chatTransactions) {
    
    m_currentPlaceLoggerName = currentPlaceLoggerName;
    m_chatTransactions = chatTransactions;

}

}
