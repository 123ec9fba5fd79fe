/*
 * Wraps one Sametime client session used as an administrative endpoint for the place-logging
 * server. The constructor reads the port and monitor flag from the application parameters, then
 * initSametime creates, loads and starts an STSession and looks up the community, places and IM
 * services. A caller must then call logIntoCommunity. The loggedIn callback marks the session
 * logged in and starts listening for IMs. The loggedOut callback either reconnects with the saved
 * credentials or, for reason 0, drops the community listeners. Admins chat with the session, and
 * textReceived turns their commands into strings pushed onto the shared ITQueue for another
 * consumer. stopSametimeSession nulls m_session, so it must be the last call.
 */
package sydavex;

import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.ServiceEvent;
import com.lotus.sametime.community.ServiceListener;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.HttpConnection;
import com.lotus.sametime.core.util.connection.SocketConnection;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.im.ImServiceListener;
import com.lotus.sametime.im.InstantMessagingService;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.PlacesServiceEvent;
import com.lotus.sametime.places.PlacesServiceListener;

import java.util.Date;

/**
*
* Encapsulates the interface to Sametime and manages the 
* host Sametime server session
* 
*
*/

public class ITSametimeServerSession
   implements ImListener, ImServiceListener, ServiceListener, LoginListener, PlacesServiceListener {

    /**
     * Assigned first in the constructor; every method logs through it, so it must be non-null
     * before initSametime runs.
     */
    private Log4JWrapper logger = null;
    private static final String className = ITSametimeServerSession.class.getName();    

    /**
     * Built in the constructor and read only by imReceived, which reports the build and build time
     * to a new admin.
     */
    private ITReleaseAndBuildInformation m_releaseAndBuildInformation;
    private STSession m_session;
    private CommunityService m_communityService;
    private STUser m_user;
    /**
     * The IM conversation that most recently opened a chat or sent most commands. Each such
     * command overwrites it, so the latest admin wins; unregisterplacewatcher sets it to null.
     */
    private Im m_placeWatcherAdminReference;
    /**
     * Set only by the registerplacewatcher and refreshalerts commands, always to the same
     * conversation as the place watcher reference.
     */
    private Im m_retrieveMonitorAdminReference;
    /**
     * True from the loggedIn callback until the next loggedOut callback; exposed through
     * getLoginStatus.
     */
    private boolean m_isLoggedIn;
    /**
     * Starts true and is cleared by the first loggedIn event only.
     */
    private boolean m_firstLogin;
    /**
     * Tracks the places service: set false by serviceUnavailable(PlacesServiceEvent) and true
     * again by serviceAvailable(PlacesServiceEvent).
     */
    private boolean placeServiceStatus = true;
    private PlacesService m_placesService;
    private InstantMessagingService m_ImService;
    /**
     * Carries plain command strings: CHECKPLACES, NEWPLACES, REENTERPLACES, DUMPPLACEINFO,
     * DUMPANDREENTERPLACES, DUMPANDCLEARCACHE, REFRESHALERTS, VIEWSTATUS, FORCELOGGING and
     * STOPLOGGING. The last two may also have a lowercased place name appended. The consumer must
     * match these exact spellings.
     */
    private ITQueue m_placeManagerMonitorQueue; // queue for controlling workerthread actions    
    private int num_times_called = 0;
    private ITPlaceCollection m_knownPlaceCollection = null;
    /**
     * The initial 1 is always replaced in the constructor by getMonitorPlaceFlag.
     */
    private int m_monitorWhatFlag = 1; // default monitor type
    protected ITAppParameters m_ITAppParameters;
    
    private boolean firstTimePlaceServiceListeners = false;
    
    /**
     * These four values are saved by logIntoCommunity so that loggedOut can log in again with the
     * same server, name, password and client ID.
     */
    private String        m_host     = null;
    private String        m_loginName = null;
    private String        m_loginPassword = null;
    private String        m_clientID = null;
    
    /**
     * Read once in the constructor and used as the port of the socket connection in
     * logIntoCommunity.
     */
    private int           m_sametimePort;

    public Object m_sendDatalockObject = new Object();
    
    /**
     * Holds FORCELOGGING or STOPLOGGING while textReceived waits for a place name; the empty
     * string means nothing is pending.
     */
    private String currentSelection = new String();
    
       /**
        * Constructor for ITSametimeServerSession         
        */
    public ITSametimeServerSession(ITQueue placeManagerMonitorQueue, ITAppParameters myAppParameters, Log4JWrapper logActivity) 
    {	
    	// Set before the logger is assigned and then set again below; both assignments give the
    	// same true value.
    	m_firstLogin = true;

    	
        // The logger must be stored before the first write, because the next line already logs
        // through it.
        logger = logActivity;
        logger.writeToDebugFile (0, "Debug    ",className, "Entering constructor ITSametimeServerSession."); 

        m_isLoggedIn = false;
                                
        m_firstLogin = true;
        
        m_placeManagerMonitorQueue = placeManagerMonitorQueue;        
        m_ITAppParameters = myAppParameters;  
        // myAppParameters must be non-null; both the monitor flag and the Sametime port come from
        // it here.
        m_monitorWhatFlag = m_ITAppParameters.getMonitorPlaceFlag();
        
        m_sametimePort = m_ITAppParameters.getSametimeServerPort();   
        
        m_releaseAndBuildInformation = new ITReleaseAndBuildInformation(logger);
        
        logger.writeToDebugFile (0, "Debug    ",className, "Constructing the Sametime server session");

        // Runs last, so a constructed object already holds a started session, even though it is
        // not yet logged in.
        initSametime();

        logger.writeToDebugFile (0, "Debug    ",className, "Exiting constructor ITSametimeServerSession."); 
    }


       /**
        * Creates the Sametime session and gets the community, places and IM services
        */
    void initSametime() 
    {
        logger.writeToDebugFile (0, "Debug    ",className, "Entering initSametime."); 

        // Only DuplicateObjectException is caught. If it is thrown, the service fields not yet
        // assigned stay null; the places and IM helpers below check for null before using them.
        try {
            // Create session object and load the Sametime components
            m_session = new STSession ("Persistent Chat Manager" + this + "\n");

            // The components must be loaded before start and before the getCompApi lookups, which
            // fetch those components by their names.
            m_session.loadSemanticComponents();

            // Start the session
            m_session.start();
           
            // get the API for the Community Service
            m_communityService = (CommunityService)m_session.getCompApi ("com.lotus.sametime.community.STBase");

            // register to listen for login events
            m_communityService.addLoginListener(this);
            // Registers for the community serviceAvailable/serviceUnavailable callbacks; these,
            // like the login listener, are removed only in loggedOut for reason 0.
            m_communityService.addServiceListener(this);

            // get the Places Service from the session
            m_placesService = (PlacesService) m_session.getCompApi ("com.lotus.sametime.places.PlacesComp");

            // get the APIs for the services used
            m_ImService = (InstantMessagingService) m_session.getCompApi("com.lotus.sametime.im.ImComp");
            
       } catch (DuplicateObjectException e) 
	   {   
           logger.writeToDebugFile (0, "Debug    ",className, "EXCEPTION DuplicateObjectException."); 
	   }
	   logger.writeToDebugFile (0, "Debug    ",className, "Entering initSametime."); 

    }
    /**
     * @return
     */
    public Im getPlaceWatcherAdminReference() 
	{
        // Null until an admin opens an IM or sends a registering command, and null again after
        // unregisterplacewatcher.
        return m_placeWatcherAdminReference;
    }
    /**
     * @param admin
     */
    public void setPlaceWatcherAdminReference(Im admin) 
	{
        // Called from imReceived and from most commands in textReceived, so the value tracks the
        // last active admin conversation.
        m_placeWatcherAdminReference = admin;
    }
    /**
     * @return
     */
    public Im getRetrieveMonitorAdminReference() 
	{
        // Null until registerplacewatcher or refreshalerts is received; unregisterplacewatcher
        // does not clear it.
        return m_retrieveMonitorAdminReference;
    }
    /**
     * @param admin
     */
    public void setRetrieveMonitorAdminReference(Im admin) 
	{
        // Always set together with the place watcher reference in this class.
        m_retrieveMonitorAdminReference = admin;
    }
    /**
     * @return
     */
    public boolean getLoginStatus() 
	{
        // Reflects the last login callback, not a live query of the server.
        return m_isLoggedIn;
    } 

       /**
        *  Logs into community
        */
    public void logIntoCommunity(String sametimeServerName, String placeWatcherName, String placeWatcherPassword,String clientID) 
    {
        // Logs the server and user name but not the password.
        logger.writeToDebugFile (0, "Debug    ", className, "Entering loginIntoCommunity. " +sametimeServerName+ " " +placeWatcherName); 

    	// Applied to both connections: 90 seconds becomes 90 * 1000 = 90000 milliseconds.
    	int loginTimeout = 90; // login timeout, in seconds
        
    	// set up the STConnectivityArray for login
    	Connection[] aConnections = {
    	    // port, timeout in milliseconds
    	    new SocketConnection(m_sametimePort, loginTimeout * 1000),
    	    new HttpConnection(80, loginTimeout * 1000),
    	};
           
        // set up this connectivity
    	m_communityService.setConnectivity(aConnections);    
        
        // save these strings for a future reconnect
        m_host = sametimeServerName;
        // Kept so that loggedOut can repeat the same login; on a reconnect these are overwritten
        // with identical values.
        m_loginName = placeWatcherName;
        m_loginPassword = placeWatcherPassword;
        m_clientID = clientID;

        // Enable reconnect if we are disconnected by the server
        m_communityService.enableAutomaticReconnect(100, 60);

              // the login type is set before the login that it applies to
              try {     	    
              		// Any of the values "", "na" or "null" (in any case) skips setLoginType and
              		// only logs, so the login goes ahead without a new login type. A null clientID
              		// throws here, and the catch below logs that failure.
              		if(m_clientID.equalsIgnoreCase(""))
              		{
                        	logger.writeToDebugFile (0, "Debug    ",className, "Failed to use clientID is null"); 
              		}
              		else
              			if(m_clientID.equalsIgnoreCase("na"))
              			{
                            logger.writeToDebugFile (0, "Debug    ",className, "Failed to use clientID is na"); 
              			}
              			else
              				if(m_clientID.equalsIgnoreCase("null"))
              				{
                                logger.writeToDebugFile (0, "Debug    ",className, "Failed to use clientID is null"); 
              				}
              				else
              					if(m_clientID.length()<1)
              					{
                                    logger.writeToDebugFile (0, "Debug    ",className, "Failed to use clientID is null"); 
              					}
              					else
              					{ 
                        			logger.writeToDebugFile (0, "Debug    ",className, "We use clientID "+m_clientID+" to loginIntoCommunity."); 
              						// The ID must fit a short (-32768 to 32767). For example,
              						// "1002" sets login type 1002, while "abc" or "40000" throw
              						// NumberFormatException and are caught below.
              						short LT_USER_JAVA_APP1 = Short.parseShort(m_clientID);  
              						// the client ID is used as the login type
    	                        	m_communityService.setLoginType(LT_USER_JAVA_APP1);
              					}
	            } catch (Exception e) 
	            {
                  // Any failure while setting the login type is only logged, so the password login
                  // below still runs.
                  logger.writeToDebugFile (0, "Debug    ",className, "Failed to use clientID is invalid  " +e.getMessage() + " : " + e.toString()); 
	            }

        // login using password
        m_communityService.loginByPassword(sametimeServerName, placeWatcherName, placeWatcherPassword);

        // The outcome is not returned here; it arrives later through the loggedIn or loggedOut
        // callbacks of this class.
        logger.writeToDebugFile (0, "Debug    ",className, "Exiting loginIntoCommunity.");         
        
    }

       /**
        * Logs out of the community
        */
    public void logoutOfCommunity() 
    {
        logger.writeToDebugFile (0, "Debug    ",className, "Entering logoutOfCommunity."); 
        // The resulting loggedOut callback removes the IM listener and, depending on the event
        // reason, either reconnects or removes the community listeners.
        m_communityService.logout();
        logger.writeToDebugFile (0, "Debug    ",className, "Exiting logoutOfCommunity."); 
        
    }


    /**
     * This method returns the STSession object for this
     * Sametime session
     */
    public STSession getSametimeSession() 
	{
        // Returns null after stopSametimeSession.
        return m_session;
    }

    /**
     * This method returns the flag that tells what is monitored
     * @return the monitor flag
     */
    public int getMonitorFlag() {
        // Returns the value taken from the application parameters in the constructor.
        return m_monitorWhatFlag;
    }

   /**
    * Adds the places service listener
    */    
    public void loadPlaceAdminAndPlaceServiceListeners()
    { 
        // The places listener is not registered during construction, so this call is needed before
        // places service events reach this object.
        logger.writeToDebugFile (0, "Debug    ",className,"\t>>entrying ITSametimeAlertServerSession.loadPlaceAdminAndPlaceServiceListeners --");
        
        //add the places service listener
        addPlaceServiceListener();

        logger.writeToDebugFile (0, "Debug    ",className,"\t>>exiting ITSametimeAlertServerSession.loadPlaceAdminAndPlaceServiceListeners --");
    }
    
   /**
    * adds the PlacesServiceListener 
    */
    private void addPlaceServiceListener() 
   {
       logger.writeToDebugFile (0, "Debug    ",className,"Entering addPlaceServiceListener.");

       // m_placesService is null when initSametime stopped early on DuplicateObjectException.
       if(m_placesService != null)
       {
           m_placesService.addPlacesServiceListener(this); 
       }

       if(m_placesService != null)
       {
		   // Availability at this moment is only logged; placeServiceStatus is changed only by the
		   // places service callbacks.
		   if(m_placesService.isServiceAvailable())
           {
               logger.writeToDebugFile (0, "Debug    ",className,"\t>>entrying ITSametimeAlertServerSession.addPlaceServiceListener -- is available");
           }
	        
       }       
       logger.writeToDebugFile (0, "Debug    ",className,"Exiting addPlaceServiceListener.");
   }

   /**
    * Removes PlacesServiceListeners
    */
    public void removePlaceServiceListeners() 
   {
       logger.writeToDebugFile (0, "Debug    ",className,"Entrying removePlaceServiceListeners.");

       // The null check prevents a failure when initSametime never obtained the places service.
       if(m_placesService != null)
       {
           m_placesService.removePlacesServiceListener(this); 
       }

       
       logger.writeToDebugFile (0, "Debug    ",className,"Exiting removePlaceServiceListeners.");
   }
   
   /**
    * Adds the listener for inbound IMs.  
    */
   private void addImServiceListener()
   {
       logger.writeToDebugFile (0, "Debug    ",className,"Entering addImServiceListener.");

       // Called on every loggedIn and undone in loggedOut, so each login registers the listener
       // once.
       if (m_ImService != null) 
       {
           // The IM type is registered before the listener is added, so that IMs of that type can
           // reach imReceived.
           m_ImService.registerImType(1);    
           m_ImService.addImServiceListener(this);
       }
    
       logger.writeToDebugFile (0, "Debug    ",className,"Exiting addImServiceListener.");
   }
   
   /**
    * Removes any ImServiceListener
    */
   public void removeImServiceListeners() 
   {
       logger.writeToDebugFile (0, "Debug    ",className,"Entrying removeImServiceListeners.");

       // The null check prevents a failure when the IM service was never obtained.
       if(m_ImService != null)
       {
           m_ImService.removeImServiceListener(this); 
       }
       
       logger.writeToDebugFile (0, "Debug    ",className,"Exiting removeImServiceListeners.");
   }

   
   // *** Login events ***
   /*
   * This method is invoked when the status of this user's login
   * to the Sametime community has changed to "logged out".
   *
   * @param event a LoginEvent whose reason tells whether to
   *        reconnect or to clean up. 
   */
  public void loggedOut(com.lotus.sametime.community.LoginEvent loginEvent) {
  	// The timestamp is used only in the log line below.
  	Date currentDateTime = new Date();
    logger.writeToDebugFile (0, "Debug    ",className,"*******************************************************************");
    logger.writeToDebugFile (0, "Debug    ",className,"Sametime event for ITSametimeServerSession - Logged Out  ["+currentDateTime.toString()+"] ["+ m_loginName+"] ["+ m_host+"]");
    // The reason code is logged in hex; for example, a reason of 255 is written as ff.
    logger.writeToDebugFile (0, "Debug    ",className,"Sametime event for ITSametimeServerSession - Logged Out Reason ["+Integer.toHexString(loginEvent.getReason())+"]\n");

    // Also printed to standard output, so the reason is visible even without the debug log.
    System.out.println("Sametime event - Logged Out Reason ["+Integer.toHexString(loginEvent.getReason())+"]\n");
    logger.writeToDebugFile (0, "Debug    ",className,"*******************************************************************");

      // We are no longer logged in, need to reconnect
    m_isLoggedIn = false;

    // Removed before any reconnect, because the next loggedIn adds the IM listener again and would
    // otherwise register it twice.
    removeImServiceListeners();

        // If session ended abnormally, try to reconnect
    if(loginEvent.getReason() != 0) {
        // log in
        System.out.println ("Attempting to reconnect");
        // Any non-zero reason triggers a full new login with the saved values, which also resets
        // the connectivity and the login type.
        logIntoCommunity(m_host,m_loginName,m_loginPassword,m_clientID);
    }
    else {
        // Logged out by user request
        // S0 clean up
        logger.writeToDebugFile (0, "Debug    ",className,"remove Community service listeners \n");
        // After these removals, no further login or community service events reach this object;
        // only initSametime adds these listeners.
        m_communityService.removeLoginListener(this);
        m_communityService.removeServiceListener(this);
   }
  }
    /*
    * Method to implements from LoginListener interface. This is
    * called after this user is logged in successfully to Sametime
    * server and the services are all set up. 
    * 
    * @param loginEvent a LoginEvent, which does not convey any
    *         information in this case
    */
   public void loggedIn(com.lotus.sametime.community.LoginEvent loginEvent) {
               
    // The timestamp is used only in the log banner.
    Date currentDateTime = new Date();
            
    logger.writeToDebugFile (0, "Debug    ",className,"*******************************************************************");
    logger.writeToDebugFile (0, "Debug    ",className,"Sametime event - Logged In  ["+currentDateTime.toString()+"]\n");
    logger.writeToDebugFile (0, "Debug    ",className,"*******************************************************************");
       
    // Set before the IM listener is added, so getLoginStatus reports true as soon as IMs can
    // arrive.
    m_isLoggedIn = true;
    // Admins can reach the session by IM only while it is logged in; loggedOut removes this
    // listener.
    addImServiceListener();


    // Only the first login clears the flag; later logins, including reconnects, leave it false.
    if ( m_firstLogin == true)     // set to true when session was started, cleared on first login
    {   
        m_firstLogin = false;    
    } 
  }

   /**
    *  This method will fire when an Im session is first initiated
    *  by a remote user.
    */
   public void imReceived(ImEvent event) {
       // A null IM is only logged at level 6, and nothing is sent.
       Im im = event.getIm();
       if (im != null) {
           // tell the remote user that we're open for business.
           im.sendText(false, "Welcome to the ITS server administrative interface.");
           // Version details come from the ITReleaseAndBuildInformation built in the constructor.
           im.sendText(false, "Current Server version: "+m_releaseAndBuildInformation.getImplementationBuild()+", Build time: "+m_releaseAndBuildInformation.getBuiltAt());           
           im.sendText(false, "Type 'refresh' to ask the server to refresh the list of persistent chat rooms.");
           im.sendText(false, "If you have alerts enabled on your system, type 'refreshalerts' to ask the server to refresh the list of alerts.");
           im.sendText(false, "Type 'registerPlaceWatcher' or 'unregisterPlacewatcher' to enable/disable IM-based server monitoring");
           im.sendText(false, "Type 'viewStatus' to get list of places in which placelogger is logging");
           im.sendText(false, "Type 'forcelogging' to start logging in a particular place");
           im.sendText(false, "Type 'stoplogging' to stop logging in a particular place");

           // The opening conversation becomes the admin reference, so the results of the sanity
           // check below can be sent back to it.
           setPlaceWatcherAdminReference(im);
           // Queues the sanity check; the reply on the next line only announces it, and the check
           // runs elsewhere.
           m_placeManagerMonitorQueue.push("CHECKPLACES");
           im.sendText(false, "Now perfoming sanity check on watched places...");
           // Subscribes this object to the conversation, so later messages from it arrive in
           // textReceived.
           im.addImListener(this);
       }
       else {
           logger.writeToDebugFile (6, "Debug    ",className, "Sametime event - ImReceived, but IM event is null\n");
       }
   }
   
   /**
    *  Handles the admin commands sent by IM
    */
   public void textReceived(ImEvent event) {
       String message = event.getText();
       Im im = event.getIm();

       if (message != null) {
           // Each command is compared after trimming and lowercasing, so " Refresh " matches
           // refresh. An exact match is required, so "refresh now" falls through to the
           // pending-selection or unknown branches.
           logger.writeToDebugFile (6, "Debug    ",className, "Sametime event - textReceived"+message+"\n");
           // check which command was sent
           if (message.trim().toLowerCase().toLowerCase().compareTo("refresh")==0) {
               // Each queue command is sent back by a short text confirming that the request was
               // received, not that it was carried out.
               m_placeManagerMonitorQueue.push("NEWPLACES");
               im.sendText(false, "Refresh request received.  Thank you");
           }
           else if (message.trim().toLowerCase().toLowerCase().compareTo("reenterall")==0) {
               m_placeManagerMonitorQueue.push("REENTERPLACES");
               im.sendText(false, "Reenter request received.  Thank you");
           }          
           else if (message.trim().toLowerCase().toLowerCase().compareTo("registerplacewatcher")==0) {
               // Registers the sender for both admin references without queuing anything.
               setPlaceWatcherAdminReference(im);
               setRetrieveMonitorAdminReference(im);
               im.sendText(false, "You are now registerd to receive place watcher and Retrieve Monitor admin messages.  Thank you");             
           }
           else if (message.trim().toLowerCase().toLowerCase().compareTo("unregisterplacewatcher")==0) {
               // Clears only the place watcher reference; the retrieve monitor reference stays
               // set.
               setPlaceWatcherAdminReference(null);
               im.sendText(false, "You are now no longer registerd to receive place watcher admin messages.  Thank you");             
           }          
           else if (message.trim().toLowerCase().toLowerCase().compareTo("placeinfo")==0) {
               m_placeManagerMonitorQueue.push("DUMPPLACEINFO");
               im.sendText(false, "place request received.  Thank you.  Requested data will be written to the information log");             
           }
           else if (message.trim().toLowerCase().toLowerCase().compareTo("reenterfailed")==0) {
               m_placeManagerMonitorQueue.push("DUMPANDREENTERPLACES");
               im.sendText(false, "place request received.  Thank you.  Will attempt to enter failed places and requested data will be written to the information log");             
           }
           else if (message.trim().toLowerCase().toLowerCase().compareTo("clearcache")==0) {
               m_placeManagerMonitorQueue.push("DUMPANDCLEARCACHE");
               im.sendText(false, "clear Cache request received.  Thank you.  ");             
           }  
           else if (message.trim().toLowerCase().toLowerCase().compareTo("refreshalerts")==0) {
               setPlaceWatcherAdminReference(im);
               setRetrieveMonitorAdminReference(im);
               m_placeManagerMonitorQueue.push("REFRESHALERTS");
               im.sendText(false, "refresh Alerts request received.  Thank you.  ");             
           }
           else if (message.trim().toLowerCase().toLowerCase().compareTo("viewstatus")==0) {
               setPlaceWatcherAdminReference(im);
               m_placeManagerMonitorQueue.push("VIEWSTATUS");
               im.sendText(false, "view Status request recieved. Thank you.  ");
           }
           else if (message.trim().toLowerCase().toLowerCase().compareTo("forcelogging")==0) {
               setPlaceWatcherAdminReference(im);
               m_placeManagerMonitorQueue.push("FORCELOGGING");
               // Starts a two-step request: the next message that is not a known command is taken
               // as the place name.
               currentSelection = "FORCELOGGING";
               im.sendText(false, "force logging request recieved. Thank you.  ");
           }
           else if (message.trim().toLowerCase().toLowerCase().compareTo("stoplogging")==0) {
               setPlaceWatcherAdminReference(im);
               m_placeManagerMonitorQueue.push("STOPLOGGING");
               currentSelection = "STOPLOGGING";
               im.sendText(false, "stop logging request recieved. Thank you.  ");
           }
           else if( !(currentSelection.equals(""))) {
        	   String request = message.trim().toLowerCase().toLowerCase();
        	   if(currentSelection.equals("FORCELOGGING")) {
                   setPlaceWatcherAdminReference(im);
                   m_placeManagerMonitorQueue.push("FORCELOGGING"+request);
        	   }
        	   else if(currentSelection.equals("STOPLOGGING")) {
                   setPlaceWatcherAdminReference(im);
                   m_placeManagerMonitorQueue.push("STOPLOGGING"+request);
        	   }

        	   // Reset even though the branches above cover every value this field is given.
        	   currentSelection = "";
           }
           else {
               // Reached only when the text matches no command and no selection is pending.
               im.sendText(false, "Unknown request received, no action taken");
           }
           
       }
       else {
           // A null text is only logged at level 6; no reply is sent.
           logger.writeToDebugFile (6, "Debug    ",className, "Sametime event - textReceived, but message is null\n");
       }
   }
    /**
     * These IM events are only logged at level 6; they change no state.
     */
    public void dataReceived(ImEvent event) {
        logger.writeToDebugFile (6, "Debug    ",className, "Sametime event - dataReceived\n");
    }
    public void imOpened(ImEvent event) {
        logger.writeToDebugFile (6, "Debug    ",className, "Sametime event - imOpened\n");
    }
    public void openImFailed(ImEvent event) {
        logger.writeToDebugFile (6, "Debug    ",className, "Sametime event - openIMFailed\n");
    }
    public void imClosed(ImEvent event) {
        logger.writeToDebugFile (6, "Debug    ",className, "Sametime event - imClosed\n");
    }
    /**
     * Community service availability changes are only logged and change no fields.
     */
    public void serviceAvailable(ServiceEvent event) {
        logger.writeToDebugFile (0, "Debug    ",className,"Entering Community service -serviceAvailable."); 
        logger.writeToDebugFile (0, "Info     ",className,"************** Community service is available, Start checking logins and recording *************"); 
        logger.writeToDebugFile (0, "Debug    ",className,"Exiting Community service serviceAvailable.");         
    }
    public void serviceUnavailable(ServiceEvent event) {
        logger.writeToDebugFile (0, "Debug    ",className,"Entering Community service - serviceUnavailable."); 
        logger.writeToDebugFile (0, "Info     ",className,"************** Community service not available *************");
        logger.writeToDebugFile (0, "Debug    ",className,"Exiting Community service serviceUnavailable.");         
    } 
  
    /**
     * Records that the places service is available again; placeServiceStatus is the only state
     * this event changes.
     */
    public void serviceAvailable (PlacesServiceEvent event) 
    {
         logger.writeToDebugFile (0, "Debug    ",className,"Entering Place Service serviceAvailable."); 
         logger.writeToDebugFile (0, "Info     ",className,"************** place service is available, Start checking logins and recording *************");         
         this.placeServiceStatus = true;
         logger.writeToDebugFile (0, "Debug    ",className,"Exiting serviceAvailable."); 
    }
    
    /**
     * Unlike the community service event, this outage is also written to the error file.
     */
    public void serviceUnavailable (PlacesServiceEvent event) 
    {  
        logger.writeToDebugFile (0, "Debug    ",className,"Entering Place Service serviceUnavailable."); 
        this.placeServiceStatus = false;
        
        logger.writeToErrorFile (0, "Error    ",className,"************** place service not available *************");
        logger.writeToDebugFile (0, "Debug    ",className,"Exiting Place Service serviceUnavailable."); 
        }  

        /**
         * Removes the places service listeners of this session.
         */
    public void cleanupSametimeSession(){
            // Removes only the places service listener; the IM and community listeners stay
            // registered.
            logger.writeToDebugFile (0, "Debug    ",className,"\t>>ITSametimeAlertServerSession.cleanupSametimeSession -- entrying");

                logger.writeToDebugFile (0, "Debug    ",className,"\t>>ITSametimeAlertServerSession.cleanupSametimeSession -- call removePlaceServiceListeners");
                removePlaceServiceListeners();

        logger.writeToDebugFile (0, "Debug    ",className,"\t>>ITSametimeAlertServerSession.cleanupSametimeSession -- exiting");
        }

        /*
         * Call stop and unload methods of the session
         */
        public void stopSametimeSession(){
            logger.writeToDebugFile (0, "Debug    ",className,"\t>>ITSametimeAlertServerSession.stopSametimeSession -- entrying");

            // The session is stopped before it is unloaded, then the field is nulled; after this,
            // getSametimeSession returns null.
            m_session.stop();

            m_session.unloadSession();
            m_session = null;

            logger.writeToDebugFile (0, "Debug    ",className,"\t>>ITSametimeAlertServerSession.stopSametimeSession -- exiting");

        }
        /**
         * Only writes log lines; finalize calls it.
         */
        public void testFinalize() 
        {
            logger.writeToDebugFile (0, "Debug    ",className, "Entrying ITSametimeServerSession testFinalize");
            logger.writeToDebugFile (0, "Debug    ",className,"testFinalize"+className);
            logger.writeToDebugFile (0, "Debug    ",className, "Exiting testFinalize");



           
         }
        /* (non-Javadoc)
         * @see java.lang.Object#finalize()
         */
        protected void finalize() throws Throwable 
        {
             
            // Called by the garbage collector; the finally block makes sure super.finalize runs
            // even if logging throws.
            try 
            {
                testFinalize();
            } 
            finally 
            {
                super.finalize();
            }
        }


  } // End of ITSametimeServerSession class
