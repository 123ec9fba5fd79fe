package sydavex;

import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MySectionListener;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceMemberListener;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public class ITPlaceWatcher implements PlaceMemberListener, SectionListener, MyMsgListener, 
                                       MySectionListener, ITArchiveChatDataConstants 
{
  private Log4JWrapper logger    = null;
  private final static String className  = ITPlaceWatcher.class.getName();
  
  protected String m_placeName; 
  private PlacesService m_placesService; 

  private Place        m_place        = null;
  private PlaceAdapter m_placeAdapter = null; 

  protected ManageCacheArray m_cachedHistoryVector;
  protected ITQueue m_databaseRequestQueue;
  
  private Vector m_refWatchedPlaces = null;  
  protected String  m_placeStatus=null;
  protected int     numberOfUsersInPlace=0;
  protected int     indexOfUsersInPlace=0;
  protected Hashtable enteredUsersInPlace = new Hashtable();
  
  protected String  m_placeLoggerPrefix=null;
  protected int     m_serverLoggingPriority=-1;
  protected Hashtable m_knownServerLoggingPriorities = new Hashtable();
  protected String  m_iAmPlaceLogger = "FALSE";
  protected String  m_iWasPlaceLogger = "TRUE";
  protected boolean m_waitingForTimeSync = true; 
  protected int     m_priorityAttributeKey = 0;
  protected String  m_serverName=null;
  protected String  m_currentLoggerServer=null;
  protected String  m_currentPlaceLoggerName=null;
  
  protected Hashtable placeLoggersInPlace = new Hashtable(); 
  protected Hashtable placeLoggersAttributeInPlace = new Hashtable();

  protected Object m_lockObject = new Object();
  protected ManageCacheArray transactionsGroup = new ManageCacheArray();
  protected Hashtable placeUserEnteredTasks = new Hashtable();

  protected Timer timerTaskDeterminePlaceLogger = null;
  protected Timer timerTaskRequestDataMessage = null;
  
  private boolean m_isPlaceLoggerPrefixAvailable = false;
  private boolean m_IsLoggerEnabled = false;

  /**
   * Every queued element is cast to ITArchiveRequest, so the queue must hold only those. An empty
   * queue returns false, and the first matching place ID returns true.
   */
  public boolean determineIfAlreadyInArchiveRequestQueue(ITQueue archiveRequestQueue, String placeID)
  {
    java.lang.Object objectList[];
    objectList = archiveRequestQueue.returnQueueArray();

    for (int i = 0; i < objectList.length; i++) 
    {    
      if (((ITArchiveRequest) objectList[i]).getPlaceID().compareTo(placeID) == 0)
      { 
        return true;
      }
    }
    return false;
  }  
      
  /**
   * Handles a failed enter. The place is marked ENTERPLACEFAILED and its user count is reset to 0,
   * except for the reason code handled first, which counts as entered.
   */
  final void enterFailed(PlaceEvent event) {
	    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");  
	    logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed:  Entrying  enterFailed");  
	    logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Failed to enter place. Reason: "+
	        longToHex(event.getReason(), 8) +" place name is "+m_placeName);     
	    
	    sendToAdmin("Enter Failed:  " + m_placeName + " Reason:" + longToHex(event.getReason(), 8) );  

	    // the place user is already in the place
	    if (-2130640896 == event.getReason())
	    {
	        // The place is treated as entered, so the listener removal and the count reset below
	        // are skipped.
	        m_placeStatus="ENTERED";	      
	        logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Place user is already an participate " +
	    	        "in place :"+m_placeName);  
	        return;
	        // consider this to be a success
	    }

	    if (m_placesService!=null)
	    {	      
	      if (m_placesService.isServiceAvailable())
	      {  
	        logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Place Service is up, but "+
	                                "Failed to enter place. Reason: "+ longToHex(event.getReason(), 8) +" place name is "+m_placeName);     
	      }
	      else
	      {
	        logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Place Service is down, let services monitor handle it. "+
	                                "Reason: "+ longToHex(event.getReason(), 8) +" place name is "+m_placeName);     
	      }
	      
	      // Removes the adapter so this place no longer delivers events to it once the enter has
	      // failed.
	      if ((m_place != null)&&(m_placeAdapter != null))
          {	   
	        m_place.removePlaceListener(m_placeAdapter);	  
	      }              
	    }
	    else
	    {
	      logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: place service reference is null.");    	      
	    }
	    
	    // The lookup uses the list's equals match and gives -1 when this watcher is not in the
	    // list.
	    int objectIndex = m_refWatchedPlaces.indexOf(this);

	    m_placeStatus="ENTERPLACEFAILED";
	    numberOfUsersInPlace=0;
	    if (objectIndex != -1)
	    {
	      m_refWatchedPlaces.setElementAt(this,objectIndex);
	    }    
	    
	    logger.writeToDebugFile(6,"Debug    ",className ,"ITPlaceWatcher.enterFailed: Exiting  enterFailed");  
        logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");
	  }
  
  /**
   * Handles leaving the place. It stops timers and tasks, marks the place LEFTPLACE, drops place
   * attributes and the leaving user's priority, then re-enters for the listed reason codes.
   */
  final void left(PlaceEvent event) {
	    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");  
	    logger.writeToDebugFile(6,"Debug    ",className , "ITPlaceWatcher.left: Entrying left"); 
	    logger.writeToDebugFile(6,"Debug    ",className , "ITPlaceWatcher.left: Left the place. Reason: "
	                            +longToHex(event.getReason(), 8));  
	    
	    sendToAdmin("Left Place (should not happen):  " + m_placeName + " Reason:" + longToHex(event.getReason(), 8) );  

	    try
	    { 
	      clearListener(); 
	      
	      // Cancelling a Timer discards its scheduled tasks. Setting the field to null lets later
	      // null checks see that no timer is running.
	      if (timerTaskDeterminePlaceLogger != null)
	      {
	        timerTaskDeterminePlaceLogger.cancel();       
	        timerTaskDeterminePlaceLogger = null;              
	      }  
	      
	      if (timerTaskRequestDataMessage != null)
	      {
	        timerTaskRequestDataMessage.cancel();       
	        timerTaskRequestDataMessage = null;              
	      }  
	      
	    } catch (Exception ex1) {
		  logger.writeToExceptionFile(ex1,6,"Exception",className ,"Exception thrown " + ex1.getMessage());
	    }
	    
	    int objectIndex = m_refWatchedPlaces.indexOf(this);
	     

	    // The status is set even if the cleanup above threw, because that exception is caught and
	    // logged.
	    m_placeStatus="LEFTPLACE";
	    numberOfUsersInPlace=0;
	    if (objectIndex != -1)
	    {
	      m_refWatchedPlaces.setElementAt(this,objectIndex);
	    }

	    if (m_place != null)
	    {
	      m_place.removeAttribute(m_priorityAttributeKey);
	    }
	    
	    if (m_place != null)
	    {
	      m_place.removeAttribute(99006);
	    }
	    
	    try
	    { 	
	      if (event.getUser() != null)
	      {        	
	        // Forgetting the priority means a later entry by this user builds a fresh record with
	        // a user count of 1.
	        m_knownServerLoggingPriorities.remove(event.getUser().getName());
	         
	        this.removeAllDeterminePlaceLoggerTask();	        
	    	      
	        this.removeAllRequestDataMessageTask();	      

	      }
	      else
	      {
	          logger.writeToDebugFile(9,"Debug    ",className , "ITPlaceWatcher.left: Left event.getUser is null why unknown"); 	
	      }
	    } catch (Exception ex1) {
		  logger.writeToExceptionFile(ex1,6,"Exception",className ,"Exception thrown " + ex1.getMessage());
	    }
	    
	    // re-enter the place when the reason code asks for it
	    try
	    {
	      // Any failure while re-entering is swallowed, so the status stays LEFTPLACE.
	      if ((event.getReason() == -2147483614)||
	          (event.getReason() == -2147483100))
	      {
	        enterPlace();
	      }
	    } catch (Exception ex1) {
	    } 
	    
	    logger.writeToDebugFile(6,"Debug    ",className , "ITPlaceWatcher.left: Exiting  left");  
	    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");   	    
	  }
  
  public void sectionAdded(PlaceEvent event) {
  }

  public void usersEntered(SectionEvent event) {        
    shouldILog(); 
    
    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");  
	logger.writeToDebugFile(6,"Debug    ",className ,"Entrying  ");	      
	
	sendToAdmin("Users Entered:  " + m_placeName  );  
	
    // This Count entry is queued on every entered event, whether logging is enabled or not. Its
    // text is the section's current user total, so 5 users gives "5".
    ITChatEntry myCount = new ITChatEntry("Count","Count",String.valueOf((Collections.list(m_place.getMySection().getUsers()).size())),
                      m_placeName,m_serverName,m_iAmPlaceLogger, new Date().getTime(),0,0,-1,m_currentPlaceLoggerName,logger);
    ITDatabaseRequest dbRequest1 =  new ITDatabaseRequest("WRITECHATTODATABASE", 
          -1,
          myCount,
          m_cachedHistoryVector,            
          logger);             
    
    m_databaseRequestQueue.push(dbRequest1);
    
    event.getSection().isStage();
  
    UserInPlace myUserInPlace = null;   

    UserInPlace[] newUsersArray=event.getUsers();  
    boolean processNewUser = false;
    boolean foundPlaceLoggerAttribute = false;
    boolean validUser = true;      
    
    // The lock guards the per-user tables: placeLoggersInPlace, the known priorities,
    // enteredUsersInPlace and transactionsGroup.
    synchronized(m_lockObject)
    { 	
      if (newUsersArray != null)
      {	
      	for (int i=0; i < newUsersArray.length; i++)
      	{	        
      		// A null or empty name ends the whole call here. Users after it in the same event are
      		// not processed, and the user count and entered-place entry below are skipped. The
      		// Count entry above is already queued.
      		if ((newUsersArray[i].getName() == null)||(newUsersArray[i].getName().equals("")))
              {              
	            logger.writeToDebugFile(6,"Debug   ",className ,"bad username in UsersEntered");		   
	            sendToAdmin("Bad username in UsersEntered:  " + m_placeName  );  
	            return;     	  
              }
   	  
      	    logger.writeToDebugFile(6,"Debug    ",className ,"user that entered : "+newUsersArray[i].getName());
	        
	        sendToAdmin("User that entered:  " + m_placeName + "Name:" + newUsersArray[i].getName() );  
	        
	        // Users whose place is named ServerInterfacePlace are not recorded as loggers or
	        // entered people. They still add to numberOfUsersInPlace below.
	        if (newUsersArray[i].getPlace().getName().compareTo("ServerInterfacePlace") == 0)
	        {
		      // ignore
	        }
              else
              {   	             
		        foundPlaceLoggerAttribute = false;
              
		        // The attribute table is consulted only when no prefix is available. Otherwise
		        // only the name prefix marks a place logger.
		        if (!m_isPlaceLoggerPrefixAvailable)
	            {	  	  
	              if (placeLoggersAttributeInPlace.containsKey(newUsersArray[i].getName())) 
	              {
	            	  foundPlaceLoggerAttribute = true;
	              }   
	            } 
	        
	            if ((newUsersArray[i].getName().startsWith(m_placeLoggerPrefix))||
	            	 (foundPlaceLoggerAttribute))		                
	            { 
	              if (!placeLoggersInPlace.containsKey(newUsersArray[i].getName()))
	              {
	                logger.writeToDebugFile(6,"Debug    ",className ,"User is placelogger : "+newUsersArray[i].getName());			  
		            placeLoggersInPlace.put(newUsersArray[i].getName(),newUsersArray[i]);
	              }
	              else
	              {
	                   logger.writeToDebugFile(6,"Debug    ",className ,"Should not happen - user already entered place : "+newUsersArray[i].getName());
	              }
	              	        
	              ITPriorityInformation priorityInformation = null;
    	          // On first sight, a logger gets a record with -1 for both priorities and a user
    	          // count of 1.
    	          if (!m_knownServerLoggingPriorities.containsKey(newUsersArray[i].getName()))
	              { 	           	                       
	                priorityInformation = new ITPriorityInformation(null,newUsersArray[i].getName(),-1,-1);  
                      priorityInformation.incrementUserCount();                           
                      m_knownServerLoggingPriorities.put(newUsersArray[i].getName(),priorityInformation);	 
	              }
	              else
	              {        	              
	        	    priorityInformation = (ITPriorityInformation) m_knownServerLoggingPriorities.get(newUsersArray[i].getName());
                      
	        	    // The count is raised only from 0 to 1 here, so repeated entries by the same
	        	    // logger never push it above 1.
	        	    if (priorityInformation.getUserCount()==0)
	        	    {
                        priorityInformation.incrementUserCount();      	    
                        m_knownServerLoggingPriorities.put(newUsersArray[i].getName(),priorityInformation);
	        	    }
	              }		            	
	            }
	            else
	            {
	              // Regular users are keyed by a running index that starts at 1 and is not reset
	              // in this method. Two entries give keys 1 and 2.
	              indexOfUsersInPlace++;      
	              enteredUsersInPlace.put(new Integer(indexOfUsersInPlace),new ITEnteredPersonInformation(newUsersArray[i].getName(),
	            		                                                                                  newUsersArray[i].getId().getId(),true));
	            } 
      	    }  
      	} // for 
      } 
  
      if (processNewUser)
      {   	    
  	  m_waitingForTimeSync = false; 
  	
        if (m_iAmPlaceLogger.compareTo("TRUE")==0)
        {
          m_iWasPlaceLogger = "TRUE";        	   
        }
        else
        {
          m_iWasPlaceLogger = "FALSE";       	   
        }
  	
        if (m_serverLoggingPriority!=1)
        {
          m_iAmPlaceLogger="FALSE";
        }           
  	
        UserInPlace[] processTheseUsersInPlace = null;
        
        // refresh placeloggersinplace
        synchronized(placeLoggersInPlace)
        {  
          Object[] tempArray= placeLoggersInPlace.values().toArray();    
          processTheseUsersInPlace = new UserInPlace[tempArray.length];
          for (int i =0; i < tempArray.length;i++)
          {
      	  processTheseUsersInPlace[i]= (UserInPlace) tempArray[i];
          }    
        }  
        
        boolean foundMatch = false;
        int foundPlacePos = -1;          
  		
        int sizePos = transactionsGroup.m_nSize;
        for (int i = 0; i < sizePos ; i++)
        { 
          try
          {
    	      if (((ITStoreChatTransactions)transactionsGroup.GetAt(i)).m_currentPlaceLoggerName
    	                        .compareTo(m_currentPlaceLoggerName) == 0)
    	      { 
    		    foundMatch = true;
    		    foundPlacePos = i; 			   
  		  }    		
          }catch(Exception ex){
    	      logger.writeToExceptionFile(ex,10,"Exception",className ,
                                      "Exception thrown " + ex.getMessage());    		             
          }    	
        }
        
        foundMatch=false;
  		
        if ((foundMatch!=false)||        	
      	(sizePos == 0)||
      	(foundPlacePos + 1 != sizePos))
        {  
          ManageCacheArray transactions = new ManageCacheArray();
          transactionsGroup.AddSequential(new ITStoreChatTransactions(m_currentPlaceLoggerName,transactions));
        }   
      }     	 
  
      try {  
        if (newUsersArray!=null)
        {
          int objectIndex = m_refWatchedPlaces.indexOf(this);
          // The whole array length is added, including loggers and ServerInterfacePlace users.
          numberOfUsersInPlace += newUsersArray.length ;  
          if (objectIndex != -1)              
          {
            m_refWatchedPlaces.setElementAt(this,objectIndex);
          }         

          // Only the first user of the event gets an entered-place entry. An empty array throws
          // here, and the catch below logs it.
          myUserInPlace = newUsersArray[0];            

          String userName = newUsersArray[0].getName();
          String userId = newUsersArray[0].getId().getId();
          String chatText = "=== Entered Place ===";
          String placeName = m_placeName;    

          // A name or ID that fails validation produces no entry. It is only reported after the
          // lock is released.
          if ((validUserName(userName))&&
              (validUserID(userId)))
          {   
            logger.writeToDebugFile(0,"Debug    ",className ,"ITPlaceWatcher.usersEntered  user name and place is "+userName + " " + m_placeName);      
            logger.writeToDebugFile(0,"Debug    ",className ,"create ITChatEntry object");       
            long currentTime=new Date().getTime();   
            
            // A null server name is stored as "" before it goes into any entry.
            if (m_serverName==null) 
            {
              m_serverName="";
            }

            ITChatEntry myChat = new ITChatEntry(userName,userId,chatText,placeName,m_serverName,
          		                               m_iAmPlaceLogger, currentTime,0,0,-1,m_currentPlaceLoggerName,logger);                   
            
            // With logging enabled, the entry goes to the database queue and the cache. Otherwise
            // it is buffered in every transaction group whose logger name equals
            // m_currentLoggerServer, and it is dropped when no group matches.
            if (m_IsLoggerEnabled)
            {
              ITDatabaseRequest dbRequest =  new ITDatabaseRequest("WRITECHATTODATABASE", 
                                                                                  -1,
                                                                                  myChat,
                                                                                  m_cachedHistoryVector,
                                                                                  logger);             
                      
              logger.writeToDebugFile(6,"Debug    ",className ,"push to database request queue");           
              m_databaseRequestQueue.push(dbRequest);  
              
              appendToCache(userName,userId,chatText,placeName,m_serverName,m_iAmPlaceLogger,
          		          currentTime,-1);          
            }  
            else
            {
              for (int i = 0; i < transactionsGroup.m_nSize ; i++)
              { 
                try
                {
                  // A failure on one group is logged, and the loop goes on with the remaining
                  // groups.
                  if (((ITStoreChatTransactions)transactionsGroup.GetAt(i)).m_currentPlaceLoggerName
                                     .compareTo(m_currentLoggerServer) == 0)
                  {    
                    ((ITStoreChatTransactions)transactionsGroup.GetAt(i)).m_chatTransactions.AddSequential(myChat);
                  }
                }catch(Exception ex){
      	        logger.writeToExceptionFile(ex,10,"Exception",className ,
                                        "Exception thrown " + ex.getMessage());  
                }
              }              
            }
          }
          else
          {
            validUser=false;
          }   
        }            
      } catch (Exception ex) {
        logger.writeToExceptionFile(ex,10,"Debug    ",className ,"Error - ITPlaceWatcher.usersEntered "+ex.getMessage());
      } 
            
    } // synch
    
    if (!validUser)
    {
      logger.writeToDebugFile(6,"Debug    ",className ,"Invalid User, not trying to pre establish user connection");
    }
    logger.writeToDebugFile(6,"Debug    ",className ,"Exiting: UsersEntered "+longToHex(event.getReason(), 8));  
    logger.writeToDebugFile(6,"Debug    ",className ,"********************************************************************************");
  }
  

  public void makeDeterminePlaceLoggerTask1(String loggerName, String schedulerType)
  {
  }


  /**
   * Cancels and forgets the task stored under one logger name. The map entry is removed even when
   * no task was found.
   */
  public void removeDeterminePlaceLoggerTasks1(String loggerName)
  {
    try
    {    
      ITTaskDeterminePlaceLogger task = (ITTaskDeterminePlaceLogger) placeUserEnteredTasks.get(loggerName);

      if (task!=null)
      {
        logger.writeToErrorFile(9,"Debug    ",className ,"ITPlaceWatcher, removeDeterminePlaceLoggerTask - task found: ["+loggerName+"]");             
        task.cancel();
        task = null;
      }
      else
      {
        logger.writeToErrorFile(9,"Debug    ",className ,"ITPlaceWatcher, removeDeterminePlaceLoggerTask - task not found : ["+loggerName+"]");
      }
   
      placeUserEnteredTasks.remove(loggerName);

    }catch(Exception ex){
      logger.writeToExceptionFile(ex,10,"Exception",className ,
                                 "removeDeterminePlaceLoggerTasks Exception thrown " + ex.getMessage());    		    
    }  
  }
  
  /**
   * Cancels every stored task. The map is cleared once, after the loop, rather than entry by entry
   * during the enumeration.
   */
  public void removeAllDeterminePlaceLoggerTask()
  {
    Enumeration stepTasks = placeUserEnteredTasks.keys();    
    while (stepTasks.hasMoreElements())
    {  
      String placeLoggerName= (String) stepTasks.nextElement();
      ITTaskDeterminePlaceLogger task = (ITTaskDeterminePlaceLogger) placeUserEnteredTasks.get(placeLoggerName);

      if (task!=null)
      {
        logger.writeToErrorFile(9,"Debug    ",className ,"ITPlaceWatcher, removeAllDeterminePlaceLoggerTask - task found: ["+placeLoggerName+"]");             
        task.cancel();
        task = null;
      }
      else
      {
        logger.writeToErrorFile(9,"Debug    ",className ,"ITPlaceWatcher, removeAllDeterminePlaceLoggerTask - task not found : ["+placeLoggerName+"]");
      } 
    }

    placeUserEnteredTasks.clear();    
  }

  /**
   * Returns the identifier from getTaskRequestDataMessageIdentifier as a decimal string, so 7
   * gives "7".
   */
  public String makeRequestDataMessageTask(UserInPlace currentLogger,
                                         UserInPlace myPlace, 
                                         int loopCnt, 
                                         String[] taskIdentifiers,
                                         int loopLimit)
  {
    int    holdTaskRequestDataMessageIdentifier=0;
    return Integer.toString(getTaskRequestDataMessageIdentifier());
  }
  
}
