package sydavex;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MySectionListener;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceMemberListener;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Listens for place, section and message events for one place. It keeps the known logging
 * priorities per user and a list of chat-transaction groups, one added per logger switch, and
 * decides whether this server logs the place.
 */
public class ITPlaceWatcher implements PlaceMemberListener, SectionListener, MyMsgListener, MySectionListener, ITArchiveChatDataConstants  
   {
     private Log4JWrapper logger = null;    
     private static final String className = ITPlaceWatcher.class.getName();     
     protected String m_placeName;
     private ITSametimeServerSession m_STSession;
     private PlacesService m_placesService;
     private Place m_place = null;         
     protected MyselfInPlace m_myself = null;       
     private boolean m_isLoggingOn = false;  
     protected ManageCacheArray m_cachedHistoryVector;       
     protected ITQueue m_databaseRequestQueue;       
     //keeps a reference to all places to find the row number to update the reference as members are updated
     private Vector m_refWatchedPlaces = null;           
     //Keep the place status while logging is off
     protected String m_placeArchiveStatus = null;      
     //Result of the last visitors lookup made when leaving the place
     protected int indexOfUsersInPlace = 0;  
     //Information on the users that entered the place, keyed by user name
     protected Hashtable enteredUsersInPlace = new Hashtable();
     //keep a reference of the server login name
     protected String m_serverLoginName = null;
     //Keep a reference of the logger prefix used by the server
     protected String m_placeLoggerPrefix = null;
     //Place logger priority on the server
     protected int m_serverLoggingPriority = -1;
     //Keep a list of known logging priorities in a hashtable
     protected Hashtable m_knownServerLoggingPriorities = new Hashtable();
     //Used to indicate if this server is the place logger
     protected String m_iAmPlaceLogger = "FALSE";
     //Used to indicate if server was place logger
     protected String m_iWasPlaceLogger = "TRUE";    
     //will indicate that we are waiting for time sync before executing flush request.
     protected boolean m_waitingForTimeSync = true;
     //Keep a reference of the attribute identifier
     protected int m_priorityAttributeKey = 0;
     //Server Name
     protected String m_serverName = null;     
     //PlaceLoggerName
     protected String m_currentLoggerServer = null;
     //PlaceLoggerName
     protected String m_currentPlaceLoggerName = null;     
     //Keep a reference to the entering place logger servers when a new logger server appears and when people have left      
     protected Hashtable placeLoggersInPlace = new Hashtable();   
     //keep a group of transactions groups for each logger
     protected ManageCacheArray transactionsGroup = new ManageCacheArray();            
     //Transaction Identifier
     protected int m_taskRequestDataMessageIdentifier = 0;
     /**
      * Built with new Integer so that this lock object is its own instance and not the cached
      * Integer shared by any other code that boxes the value 1.
      */
     protected Integer m_taskRequestDataMessageIdentifierLock = new Integer(1);
     //Used to enable and disable logging
     private boolean m_IsLoggerEnabled = false;
 
     //this handles the given user as if they were entering the place. The user's details are
     //looked up in enteredUsersInPlace
    protected void handleAsIfUserJustEntered(String userName)
    { 
                boolean processNewUser = false;

      //Ignore null or blank user names
      if (!validUserName(userName)) { return;}      

      ITPriorityInformation priorityInformation = null;
       //is this user already in the hashtable, i.e. its priority is known
       //If not then add them in
      if (!m_knownServerLoggingPriorities.containsKey(userName))
	      { 
		//Create a user information to hold the data
		priorityInformation = new ITPriorityInformation(null,userName,-1,-1);
		//increase the user count as the just entered user is now active
		priorityInformation.incrementUserCount();
		//Add it to the hashtable
		m_knownServerLoggingPriorities.put(userName,priorityInformation);
	      }
	    else
	    {

      	      // The table can be replaced through setKnownServerLoggingPriorities. Its values must
      	      // be ITPriorityInformation, or this cast throws out of the method, since it is
      	      // outside any try.
      	      priorityInformation = (ITPriorityInformation) m_knownServerLoggingPriorities.get(userName);
	      
	      // A count that is already non-zero is left as it is, so repeated enters for an active
	      // user do not raise it.
	      if (priorityInformation.getUserCount() == 0)
	      {
		//they have re-joined the place
	        priorityInformation.incrementUserCount();
	      
	        m_knownServerLoggingPriorities.put(userName,priorityInformation);
              
	    }
	  }
	
	    //only process users that are active and whose attributes have been received
	    if ((priorityInformation.getUserCount() != 0) && (priorityInformation.getAttributeCount() != 0)) 
	      {	
	         processNewUser = true;
	      }
	      else if (!processNewUser)
	      {
	         processNewUser = false;
	      }

	    if (processNewUser)
	      {
	        //the waiting synchronise stage is complete
	        m_waitingForTimeSync = false;
	      
	        //see if this server was logging or not
	        if (m_iAmPlaceLogger.compareTo("TRUE")==0)
		  {
                  m_iWasPlaceLogger = "TRUE";
		  }
		else
		  {
		    m_iWasPlaceLogger = "FALSE";
		  }
		//Now change the I am place logging flag
		if ( m_serverLoggingPriority != 1)
		  {
                  m_iAmPlaceLogger = "FALSE";  
		  }

		//Hold an array of the current place loggers
		UserInPlace[] processTheseUsersInPlace = null;
		//Get an array of the values held in the hash table
		synchronized(placeLoggersInPlace)
		  {
		    // The values are copied while holding the table's lock, so the array is a consistent
		    // snapshot. A value that is not a UserInPlace throws inside the lock.
		    Object[] tempArray = placeLoggersInPlace.values().toArray();
		    processTheseUsersInPlace = new UserInPlace[tempArray.length];    
		    for (int i=0;i<tempArray.length;i++)
		    {
		      processTheseUsersInPlace[i] = (UserInPlace) tempArray[i];
		    }
		    
		  }
		boolean foundMatch = false;
		int foundPlacePos = -1;
		// The size is read once before the loop. A group whose name is null, or whose comparison
		// throws, is logged and skipped, and foundPlacePos then keeps the last index that did
		// match.
		int sizePos = transactionsGroup.m_nSize;
		for (int i =0; i<sizePos; i++)
		  {	      
		    try
		      {	     
			if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(m_currentPlaceLoggerName)==0)
			  {
			    foundMatch = true;
			    foundPlacePos =i;
                      
			  }
		      }
		    catch (Exception ex)
		      { logger.writeToExceptionFile(ex,10,"Exception",className,"Exception thrown "+ex.getMessage()); }

		  }
		//Reset flag
		foundMatch = false;
		//add a new group unless the current logger's group is the last one
		if ((foundMatch == true)  || (sizePos ==0) || ((foundPlacePos+1) !=sizePos))
		  {
		    //holds the array of cached transactions
		    ManageCacheArray transactions = new ManageCacheArray();
		    //now store the transactions group for the current place logger
		    transactionsGroup.AddSequential(new ITStoreChatTransactions(m_currentPlaceLoggerName,transactions));
		  }  
	      }
         
	// This part runs whether or not the user was processed above. Only m_isLoggingOn decides it.
	if (m_isLoggingOn)
      	{
          try
          {
	     //guard against a null table
             if (enteredUsersInPlace == null) { return;}
	     //find the row for this place in the watched places
	     int objectIndex = m_refWatchedPlaces.indexOf(this);
	     ITEnteredPersonInformation enteredPersonInformation = (ITEnteredPersonInformation) enteredUsersInPlace.get(userName);
	     //if the current person's information can't be found then only log it
	     if (enteredPersonInformation!= null)
               {
		     //update the reference to this place
            	     if (objectIndex !=-1)
		       {m_refWatchedPlaces.setElementAt(this,objectIndex);}	       
		     //Add persons display name
		     String enteredUserName =  enteredPersonInformation.getUsersDisplayName();
		     //Add entering persons sametime ID
		     String userId = enteredPersonInformation.getUsersSTId();

		     //Now add system message as a chat entry     
			String chatText = "=== Entered Place ===";
	      
		     //Add the place name
		     String placeName = m_placeName;
		        
		     //Now check for blank user name
		     if (enteredUserName.equals(""))
		       {

			 // A blank display name ends the call without creating a chat entry.
			 logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.usersEntered blnak user name place is "+ m_placeName);
			 userName = "SETTOUNKNOWN";
			 return;
		       }
		     //End blank users check
                        
		     logger.writeToDebugFile(0,"Debug    ",className,"ITPlaceWatcher.usersEntered  user name and place is "+ enteredUserName + " " + m_placeName);
                          
		     logger.writeToDebugFile(0,"Debug    ",className,"create ITChatEntry object");	      

		     // The entry, the database request and the cache share this one millisecond timestamp.
		     long currentTime = (new java.util.Date()).getTime();
		     //Create the ITChatEntry object, tagged with the current place logger name
		     ITChatEntry myChat = new ITChatEntry(enteredUserName,userId,chatText,placeName,m_serverName,m_iAmPlaceLogger,currentTime,0,0,-1,m_currentPlaceLoggerName,logger);
                              
		    
		     if (m_iAmPlaceLogger=="TRUE")
		       {
			 //write the chat to the database if archiving is on
			 if (myChat.getLogArchiveData().compareTo("TRUE")==0)
			   {
			     ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITECHATTODATABASE",-1,myChat,m_cachedHistoryVector,logger);
			     // The write is queued, not done here. The same entry is also appended to the
			     // cache right away.
			     logger.writeToDebugFile(6,"Debug    ",className,"push to database request queue");
			     m_databaseRequestQueue.push(dbRequest);
			   }
		         //keep the chat in the history cache
			    appendToCache
			      (
			       enteredUserName,
			       userId,
			       chatText,
			       placeName,
			       m_serverName,
			       m_iAmPlaceLogger,
			       currentTime,
			       -1
			       );
			 
			}
		     else
		       {
			 //Add to the transactions group of the current logger server
			 for (int i =0; i<transactionsGroup.m_nSize; i++)
			   {	      
			     try
			       {	     
				 // The loop does not stop at the first match. Groups can share a logger name, so
				 // the entry is added to every group named m_currentLoggerServer.
				 if (((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName.compareTo(m_currentLoggerServer)==0)
				   {
				     ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions.AddSequential(myChat);      
				   }
			       }
			     catch (Exception ex)
			       { logger.writeToExceptionFile(ex,10,"Exception",className,"Exception thrown "+ex.getMessage()); }
			     
			   }
		       }
               }
	      else
		{
		  // This is reached when userName has no entry in enteredUsersInPlace. Nothing is logged
		  // as chat for that user.
		  logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.usersEntered blnak user name place is "+ m_placeName);
		}
	  }
	catch(Exception e)
	  {
	    logger.writeToExceptionFile(e,10,"Debug    ",className,"Error - ITPlaceWatcher.usersEntered "+ e.getMessage());
	  }
      }
    }

     /** Removes the listener before the object is collected.
      */
      protected void finalize() throws Throwable
	{
	  try
	    {
	      // The finally block runs super.finalize even when clearListener throws.
	      clearListener();
	    }
	  finally
	    {
	      super.finalize();
	    }
	}  
    
    //display all groups of transactions
      public void displayTransactionGroups(String when)
    {
      logger.writeToDebugFile(6,"Debug    ",className,"********************************************************************************");  
      logger.writeToDebugFile(6,"Debug    ",className,"Entrying  displayTransactionGroups :"+ when);

      //groups size
      logger.writeToDebugFile(6,"Debug    ",className,"groups transactions size  : "+ transactionsGroup.m_nSize);

      for (int i =0; i<transactionsGroup.GetSize(); i++)
	{
	  ManageCacheArray transactions;
	  try
	    {
	      String loggerIs = ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_currentPlaceLoggerName;
	      logger.writeToDebugFile(6,"Debug    ",className,"groups transactions name  : "+ loggerIs);
			    
	      transactions = ((ITStoreChatTransactions) transactionsGroup.GetAt(i)).m_chatTransactions;
	    }
	  catch(Exception e)
	    {  
	      logger.writeToExceptionFile(e,6,"Exception",className,"Exception thrown "+e.getMessage());
	      // A group that cannot be read is skipped. The cast of each chat below is outside the
	      // try.
	      continue;
	    }
	  logger.writeToDebugFile(6,"Debug    ",className,"transactions size  : "+ transactions.m_nSize);
	  for (int k=0; k < transactions.m_nSize ; k++)
	    {
	      ITChatEntry myChat =(ITChatEntry) transactions.GetAt(k);
	      logger.writeToDebugFile(0,"Debug    ",className,"Transaction chat : "+ myChat.getChatText());
	    }
	  
	}	  
      logger.writeToDebugFile(6,"Debug    ",className,"Exiting  displayTransactionGroups");  
    }

    /**
     * @return the knownServerLoggingPriorities
     */
    public Hashtable getKnownServerLoggingPriorities() {
        // This returns the live table, not a copy, so changes made by callers affect this watcher.
        return m_knownServerLoggingPriorities;
    }

    /**
     * @param serverLoggingPriorities the knownServerLoggingPriorities to set
     */
    public void setKnownServerLoggingPriorities(Hashtable serverLoggingPriorities) {
        m_knownServerLoggingPriorities = serverLoggingPriorities;
    }


	    /*
	     * sending messages to the admin window
	     */
	    private void sendToAdmin(String textToSend) {
	        // get the ref to the admin window
	        Im myAdminReference = this.m_STSession.getPlaceWatcherAdminReference();
	
	        // The text is dropped without notice when no admin window reference is set.
	        if (myAdminReference != null) {
	            myAdminReference.sendText(false, textToSend);
	        }
	    }

    /**
     * @return the m_place
     */
    public Place getPlace() {
        return m_place;
    }

    /**
     * @param m_place the m_place to set
     */
    public void setPlace(Place m_place) {
        this.m_place = m_place;
    }

    /**
     * @return the m_serverLoginName
     */
    public String getServerLoginName() {
        return m_serverLoginName;
    }

    /**
     * @param loginName the m_serverLoginName to set
     */
    public void setServerLoginName(String loginName) {
        this.m_serverLoginName = loginName;
    }

    /**
     * @return the m_priorityAttributeKey
     */
    public int getPriorityAttributeKey() {
        return m_priorityAttributeKey;
    }

    /**
     * @param attributeKey the m_priorityAttributeKey to set
     */
    public void setPriorityAttributeKey(int attributeKey) {
        this.m_priorityAttributeKey = attributeKey;
    }

    /**
     * @return the m_serverName
     */
    public String getServerName() {
        return m_serverName;
    }

    /**
     * @param name the m_serverName to set
     */
    public void setServerName(String name) {
        this.m_serverName = name;
    }

    /**
     * @return the m_serverLoggingPriority
     */
    public int getServerLoggingPriority() {
        return m_serverLoggingPriority;
    }

    /**
     * @param loggingPriority the m_serverLoggingPriority to set
     */
    public void setServerLoggingPriority(int loggingPriority) {
        this.m_serverLoggingPriority = loggingPriority;
    }

    /**
     * @return the m_placeName
     */
    public String getPlaceName() {
        return m_placeName;
    }

    /**
     * @param name the m_placeName to set
     */
    public void setPlaceName(String name) {
        this.m_placeName = name;
    }

    /**
     * @return the m_myself
     */
    public MyselfInPlace getMyself() {
        return m_myself;
    }

    /**
     * @param m_myself the m_myself to set
     */
    public void setMyself(MyselfInPlace m_myself) {
        this.m_myself = m_myself;
    }

    /**
     * @return the m_taskRequestDataMessageIdentifier
     */
    public int getTaskRequestDataMessageIdentifier() {
        // Reads, writes and increments all lock the same object, so an increment and a concurrent
        // read never interleave.
        synchronized (m_taskRequestDataMessageIdentifierLock) {
            return m_taskRequestDataMessageIdentifier;
        }
    }

    /**
     * @param requestDataMessageIdentifier the m_taskRequestDataMessageIdentifier to set
     */
    public void setTaskRequestDataMessageIdentifier(int requestDataMessageIdentifier) {
        synchronized (m_taskRequestDataMessageIdentifierLock) {
            m_taskRequestDataMessageIdentifier = requestDataMessageIdentifier;
        }
    }

    /**
     * @return the m_taskRequestDataMessageIdentifier after incrementing
     */
     public int incTaskRequestDataMessageIdentifier() {
        synchronized (m_taskRequestDataMessageIdentifierLock) {
            // This is a pre-increment, so a value of 0 returns 1. Past Integer.MAX_VALUE it wraps
            // to Integer.MIN_VALUE.
            return ++m_taskRequestDataMessageIdentifier;
        }
    }

    /**
     * @return the placeLoggersInPlace
     */
    public Hashtable getPlaceLoggersInPlace() {
        return placeLoggersInPlace;
    }

    /**
     * @param placeLoggersInPlace the placeLoggersInPlace to set
     */
    public void setPlaceLoggersInPlace(Hashtable placeLoggersInPlace) {
        this.placeLoggersInPlace = placeLoggersInPlace;
    }

    /**
     * @return the m_placeArchiveStatus
     */
    public String getPlaceArchiveStatus() {
        return m_placeArchiveStatus;
    }

    /**
     * @param archiveStatus the m_placeArchiveStatus to set
     */
    public void setPlaceArchiveStatus(String archiveStatus) {
        this.m_placeArchiveStatus = archiveStatus;
    }
    
    
    /*
    ** Check to ensure the username is a valid one
    */
    
    private boolean validUserName(String userName)
    {
        //Set flag to reflect whether valid or not
        boolean status = true;
        // Only null and the empty string are rejected. A name made only of spaces passes.
        if (userName == null)
        {
            status = false;
            logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.userName is null place is "+ m_placeName);
        }
        else
        {
            if (userName.equals("")) 
            { 
                status = false;
                logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.userName is blank place is "+ m_placeName);
            }
        }
        return status;
    }
    
    /*
    ** Ensure User ID is a valid one
    */
    private boolean validUserID(String userId)
    {
        //Set flag to reflect whether valid or not
        boolean status = true;
        // Only null and the empty string are rejected. An id made only of spaces passes.
        if (userId == null)
        {
            status = false;
            logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.userId is null place is "+ m_placeName);
        }
        else
        {
            if (userId.equals("")) 
            { 
                status = false;
                logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.userId is blank place is "+ m_placeName);
            }
        }
        return status;
    }
    /** Determine if the logger can log for this place: only the logger with the
     * lowest number after the prefix among those in the place logs
     */
    private void shouldILog() {


        try {

            Vector tmpVector = new Vector();


            // get the enumeration of users in my section
            Enumeration placeUsers = this.m_place.getMySection().getUsers();

            // collect the names of all place loggers in the place
            while (placeUsers.hasMoreElements()) {

                UserInPlace tmpUser = (UserInPlace)placeUsers.nextElement();


                String tmpID = tmpUser.getId().getId();

                // id, name and display name are checked; anything after a "/" is dropped
                try {

                    // The prefix match ignores case, but the number is still cut at the prefix
                    // length. A single user can add up to three entries (id, name and display
                    // name), and the duplicates do not change the minimum.
                    if (tmpID.toLowerCase().startsWith(m_placeLoggerPrefix.toLowerCase())) {

                        if (tmpID.indexOf("/") > -1)
                            tmpID = tmpID.substring(0, tmpID.indexOf("/"));

                        tmpVector.add(tmpID);


                    }

                } catch (Exception ex) {
                    this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): ID is null: " + ex.toString());

                }
                try {
                    if (tmpUser.getName().toLowerCase().startsWith(m_placeLoggerPrefix.toLowerCase())) {

                        String tmpUserName = tmpUser.getName();

                        if (tmpUserName.indexOf("/") > -1)
                            tmpUserName = tmpUserName.substring(0, tmpUserName.indexOf("/"));

                        tmpVector.add(tmpUserName);
                    }
                } catch (Exception ex) {
                    this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): Name is null: " + ex.toString());
                }

                try {
                    if (tmpUser.getDisplayName().toLowerCase().startsWith(this.m_placeLoggerPrefix.toLowerCase())) {

                        String tmpDisplayName = tmpUser.getDisplayName();

                        if (tmpDisplayName.indexOf("/") > -1)
                            tmpDisplayName = tmpDisplayName.substring(0, tmpDisplayName.indexOf("/"));

                        tmpVector.add(tmpDisplayName);
                    }

                } catch (Exception ex) {
                    this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): display name is null: " + ex.toString());
                }

            }


            // If no user in the section matches the prefix, the lowest number stays 100, and only
            // a login that ends in "100" enables logging.
            int lowestPlaceLoggerNumber = 100;

            this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): Vector size " + tmpVector.size());
            // now find the lowest logger number in the vector
            if (tmpVector.size() > 0) {

                // Each name is parsed from the prefix length onward. With prefix "Logger", the
                // names "logger2/Org" and "Logger5" become "logger2" and "Logger5" and give 2 and
                // 5, so the lowest is 2. A suffix that is not a number throws here and ends in the
                // catch below.
                lowestPlaceLoggerNumber = Integer.valueOf(tmpVector.elementAt(0).toString().substring(this.m_placeLoggerPrefix.length(), tmpVector.elementAt(0).toString().length())).intValue();

                this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): First value: " + lowestPlaceLoggerNumber);
            }
            for (int i = 0; i < tmpVector.size(); i++) {
                String tmpuser = tmpVector.elementAt(i).toString();
                int tmpLoggerValue = 0;

                tmpLoggerValue = Integer.valueOf(tmpuser.substring(this.m_placeLoggerPrefix.length(), tmpuser.length())).intValue();

                if (lowestPlaceLoggerNumber > tmpLoggerValue)
                    lowestPlaceLoggerNumber = tmpLoggerValue;
            }

            // drop anything after a "/" in the login name
            if (this.m_serverLoginName.indexOf("/") > -1)
                this.m_serverLoginName = this.m_serverLoginName.substring(0, this.m_serverLoginName.indexOf("/"));

            this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): Value to check: " + this.m_serverLoginName.substring(this.m_placeLoggerPrefix.length(), this.m_serverLoginName.length()));

            // This is a string comparison against Integer.toString. A login of "Logger02" gives
            // "02", which never equals "2", so that server stays disabled even when it holds the
            // lowest number.
            if (this.m_serverLoginName.substring(this.m_placeLoggerPrefix.length(), this.m_serverLoginName.length()).equals( Integer.toString(lowestPlaceLoggerNumber)))
                this.m_IsLoggerEnabled = true;
            else
                this.m_IsLoggerEnabled = false;

            this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): Status: " + this.m_IsLoggerEnabled + ":" + lowestPlaceLoggerNumber);


        } catch (Exception ex) {

            this.logger.writeToDebugFile(9, "Debug    ", className, "shouldILog(): " + ex.toString());

            // Any exception turns logging on. That includes a null place, a null prefix or login,
            // and a suffix that is not a number.
            this.m_IsLoggerEnabled = true;
        }

    }

    
    //Called explicitly to leave the place
    public void leavePlace()
    {     
      logger.writeToDebugFile(6,"Debug    ",className,"********************************************************************************");
      logger.writeToDebugFile(6,"Debug    ",className,"ITPlaceWatcher.leavePlace() ");
      	// Both early returns skip the visitor lookup and the leave call.
      	if (m_placesService == null)
	  {
            logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.leavePlace: place service reference is null");
            return;
	  }
      	if (m_placesService.isServiceAvailable() == false)
	  {
            logger.writeToErrorFile(9,"Debug    ",className,"ITPlaceWatcher.leavePlace: place service not available.");
            return;
	  }

	//When leaving the place look up the last 5 visitors
	indexOfUsersInPlace = getLastVistors(5,enteredUsersInPlace); 

	// The last visitors are looked up first, while the watcher is still in the place, and the
	// place is left after that.
	if (m_place != null) {m_place.leave(0);}
    
	  logger.writeToDebugFile(6,"Debug    ",className,"ITPlaceWatcher.leavePlace: Exiting leavePlace ");
          logger.writeToDebugFile(6,"Debug    ",className,"********************************************************************************");

    }
}
