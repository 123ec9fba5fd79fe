package sydavex;

import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MySectionListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.MyselfInPlace;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceAdapter;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.PlaceMemberListener;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Inflater;

public class ITPlaceWatcher
		implements PlaceMemberListener,SectionListener, MyMsgListener,MySectionListener, ITArchiveChatDataConstants
{
	private Log4JWrapper logger = null;
	private static final String className = ITPlaceWatcher.class.getName();
	protected String m_placeName;
	private Place m_place = null;
	private Place m_serverInterfacePlace = null;
	private Section m_mySection;
	protected MyselfInPlace m_myself = null;
	private PlaceAdapter m_placeAdapter = null;
	private Hashtable m_users = new Hashtable();
	protected ITQueue m_archiveRequestQueue;
	protected ManageCacheArray m_cachedHistoryVector;
	protected ITQueue m_retrieveRequestQueue;
	protected ITQueue m_databaseRequestQueue;
	protected ITQueue m_manageThreadPoolQueue;
	protected int m_placeType = 0;
	private Vector m_refWatchedPlaces = null;
	protected String m_placeStatus = null;
	protected Hashtable m_knownServerLoggingPriorities = new Hashtable();
	protected String m_iAmPlaceLogger = "FALSE";
	protected int m_placeMonitorType = -1;
	protected String m_currentLoggerServer = null;
	protected String m_currentPlaceLoggerName = null;
	protected int m_currentLoggerPriority = -1;
	protected int m_previousLoggerPriority = -1;
	protected String m_previousLoggerServer = null;
	protected String m_previousPlaceLoggerName = null;
	protected Hashtable placeLoggersInPlace = new Hashtable();
	protected UserInPlace placeLoggerInPlace = null;
	protected ITAppParameters m_appParameters = null;
	protected ManageCacheArray transactionsGroup = new ManageCacheArray();
	
	public boolean parseAttributeFromDataChannel(int theKey, String strAttribute, String[] parsedStrings) {
		boolean parsingStatus = false;
		final int strServerNameIdx = 2;
		final int strLoginNameIdx = 0;
		final int strServerLoggingPriorityIdx = 1;
		final int strAttributeCreatedTimeIdx = 3;
		final int strAttributeKeyIdx = 4;
		try {
			
			parsedStrings[strAttributeKeyIdx] = String.valueOf(theKey);
			
			logger.writeToDebugFile(0, "Information", className, " step 4 ");
			parsingStatus = parseAttribute(strAttribute, parsedStrings);
			if (!parsingStatus) {
				logger.writeToDebugFile(0, "Information", className, " step 5 ");
				logger.writeToDebugFile(
						0, 
						"Information", 
						className, 
						new StringBuffer().append( " numeric key: ").append(theKey).append("attribute is: ").append(strAttribute).toString());
			}
		}
		catch (Exception ex) {
			logger.writeToDebugFile(
				0,
				"Exception",
				className,
				new StringBuffer().append(" parseAttributeFromEvent exception getting attribute key").append(ex.toString()).toString());
		}
		return parsingStatus;
	}
	
	public void rollupCurrentCachedTransactions(StringBuffer currentCachedTransactions) {
			currentCachedTransactions.append("< archive>");
			int position = 0;
			synchronized( transactionsGroup ) {
				displayTransactionGroups("rollupCurrentCachedTransactions before");
				logger.writeToDebugFile(
						0,
						"Debug    ",
						className,
						new StringBuffer().append( "transactionsGroup size in rollupCurrentCachedTransactions : ").append( transactionsGroup.m_nSize).toString());
				
				for(int i = 0 ;i < transactionsGroup.m_nSize; i++) {
					logger.writeToDebugFile(
							0,
							"Debug    ",
							className,
							new StringBuffer().append( "transactionsGroup name  : ").append( ((ITStoreChatTransactions)(transactionsGroup.GetAt(i)) ).m_currentPlaceLoggerName).toString());
					try {
					if( ((ITStoreChatTransactions)(transactionsGroup.GetAt(i)) ).m_currentPlaceLoggerName.compareTo(m_currentPlaceLoggerName) == 0) {
						position = i;
						break;
					}
					} catch( Exception ex ) {
						logger.writeToExceptionFile( ex, 10, "Exception", className,
						new StringBuffer().append( "Exception thrown in rollupCurrentCachedTransactions 1").append( ex.getMessage()).toString());
					}
				}
				for(int i = 0 ;i <= position; i++) {
					ManageCacheArray transactions;
					try {
						transactions= ( (  (ITStoreChatTransactions)(transactionsGroup.GetAt(i)) ).m_chatTransactions );
					} catch (Exception ex) {
						logger.writeToExceptionFile( ex, 6, "Exception", className,
						new StringBuffer().append( "Exception thrown in rollupCurrentCachedTransactions 2").append( ex.getMessage()).toString());
						continue;
					}
					logger.writeToDebugFile(
							6,
							"Debug    ",
							className,
							new StringBuffer().append("transactions size in rollupCurrentCachedTransactions: ").append( transactions.m_nSize).toString());
					
					for(int j = 0 ;j < transactions.m_nSize; j++) {
						ITChatEntry myChat = (ITChatEntry)(transactions.GetAt(j) );
						currentCachedTransactions.append("<chattxt>");
						currentCachedTransactions.append(myChat.getChatText());
						currentCachedTransactions.append("</chattxt>");
						currentCachedTransactions.append("<postername>");
						currentCachedTransactions.append(myChat.getUserName());
						currentCachedTransactions.append("</postername>");
					}
				}
			}
			currentCachedTransactions.append("< /archive>");
	}
	
	public void buildTaskIdentifierBuffer(StringBuffer taskIdentifierBuffer,String taskIdenifier){
		taskIdentifierBuffer.append("<taskIdentifiers>");
		taskIdentifierBuffer.append("<identifiers>");
		taskIdentifierBuffer.append(taskIdenifier);
		taskIdentifierBuffer.append("</identifiers>");
		taskIdentifierBuffer.append("</taskIdentifiers>");
	}
	
	
	public void forceSelfToBeCurrentPlaceLogger(){
		logger.writeToDebugFile(0,"Error      ",className, " forceSelfToBeCurrentPlaceLogger - was " + m_previousPlaceLoggerName);
		boolean parseStatus = false;
		final int strServerNameIdx = 2;
		final int strLoginNameIdx = 0;
		final int strServerLoggingPriorityIdx = 1;
		String[] parsedStrings = new String[3];
		int serverLoggingPriority = -1;
		if (m_place != null) {
			String saveServerName = m_currentLoggerServer;
			String saveLoggerName = m_currentPlaceLoggerName;
			int savePriority = m_currentLoggerPriority;
			synchronized (m_knownServerLoggingPriorities) { 
				Enumeration stepThruPrioritiesInner = m_knownServerLoggingPriorities.elements(); 
				while (stepThruPrioritiesInner.hasMoreElements()) {
					ITPriorityInformation priorityInformation = (ITPriorityInformation) stepThruPrioritiesInner.nextElement();
					if (priorityInformation.getLoginName().compareTo(m_myself.getName()) == 0){ 
						saveServerName = priorityInformation.getServerName();
						savePriority = priorityInformation.getPriorityValue();
						saveLoggerName = priorityInformation.getLoginName();
					}
				} // end while
			}// end synch
						
			logger.writeToDebugFile(				
					0,
					"Information",
					className,
					new StringBuffer().append(" am I Place Logger before - ").append(m_previousPlaceLoggerName).append(" ").append(m_currentPlaceLoggerName).append(" ").append(m_previousLoggerServer).append(" ").append(m_currentLoggerServer).append(" ").append(m_previousLoggerPriority).append(" ").append(m_currentLoggerPriority).append(" ").toString());
			m_previousPlaceLoggerName = m_currentPlaceLoggerName;
			m_previousLoggerServer = m_currentLoggerServer;
			m_currentLoggerServer = saveServerName;
			m_previousLoggerPriority = m_currentLoggerPriority;
			m_currentLoggerPriority = savePriority;
			logger.writeToDebugFile(			
					0,
					"Information",
					className,
					new StringBuffer().append(" am I Place Logger after - ").append(m_previousPlaceLoggerName).append(" ").append(m_currentPlaceLoggerName).append(" ").append(m_previousLoggerServer).append(" ").append(m_currentLoggerServer).append(" ").append(m_previousLoggerPriority).append(" ").append(m_currentLoggerPriority).append(" ").toString());
			m_iAmPlaceLogger = "TRUE";
			placeLoggerInPlace = (UserInPlace) placeLoggersInPlace.get(m_currentPlaceLoggerName); 
			ITChatEntry startLoggingChatEntry = new ITChatEntry(m_appParameters.getShortPlaceWatcherName(),placeLoggerInPlace.getId().getId(),"STARTPLACELOGGING",m_placeName,m_appParameters.getNotesServerName(),"",new Date().getTime(),1,0,-1,m_currentPlaceLoggerName, logger );
			ITDatabaseRequest dbRequest = new ITDatabaseRequest("WRITEMARKERTODATABASE",-1,startLoggingChatEntry,m_cachedHistoryVector,logger);
			m_databaseRequestQueue.push(dbRequest);			
		} // endif
	}		
	
	public void retrieveCacheAndForward(String whereFrom,UserInPlace userInPlace,UserInPlace[] processUsersInPlace,String serverAndPlaceName) {
		displayMemoryCache(
			new StringBuffer().append(whereFrom).append("- RETRIEVE_LOGGEDHISTORY_CACHED").toString());
		
		ITRetrieveRequest myRequest = new ITRetrieveRequest(
			"RETRIEVE_LOGGEDHISTORY_CACHED",userInPlace,m_cachedHistoryVector,72,m_serverInterfacePlace,null,processUsersInPlace,serverAndPlaceName,transactionsGroup,logger);
		myRequest.setArchiveToBeCompressed(true);
		
		ITPlaceWatcher placeWatched = null;
		int watchedPlacesSz = m_refWatchedPlaces.size();
		for(int k = 0;k < watchedPlacesSz; k++)
		{
			placeWatched = (ITPlaceWatcher)m_refWatchedPlaces.get(k);
			int iPlaceMonitorType = placeWatched.getWhoWillMonitorFlag();
			if(iPlaceMonitorType == 999)
			{
				placeWatched = null;
				continue;
			}
			if( placeWatched.m_placeName.compareTo(m_placeName) != 0)
			{
				placeWatched = null;
				continue;
			}
			if (placeWatched.m_placeStatus == null) {
				logger.writeToDebugFile(
					0,
					"Debug    ",
					className,
					new StringBuffer().append("\t SydaVexMonitor Place has null status ").append(placeWatched.m_placeName ).toString());
				logger.writeToDebugFile(
					0,
					"Debug    ",
					className,
					new StringBuffer().append("\t SydaVexMonitor try to enter and create place ").append(placeWatched.m_placeName).toString());
				placeWatched.getPlaceServiceReference();
				placeWatched.enterPlace();
				placeWatched = null;
				break;	
			}
			// a place that failed to enter or was left gets a request to enter it again
			if (placeWatched.m_placeStatus.compareTo("ENTERPLACEFAILED")==0 ||
					placeWatched.m_placeStatus.compareTo("LEFTPLACE")==0) {
				String archiveTypeRequest = "ENTERPLACE";
				logger.writeToDebugFile(
					0,
					"Debug    ",
					className,
					new StringBuffer().append("RequestType:").append(archiveTypeRequest).append(" ").append(placeWatched.m_placeName).toString());
				if (!determineIfAlreadyInArchiveRequestQueue(placeWatched.m_archiveRequestQueue,placeWatched.m_placeName)==true) {
					ITArchiveRequest myReEnterRequest = new ITArchiveRequest(
						archiveTypeRequest,placeWatched.m_placeName,placeWatched.m_placeName, placeWatched.m_placeType,
						placeWatched.m_placeMonitorType,placeWatched.m_archiveRequestQueue,null,null,null,0,logger);
						placeWatched.m_archiveRequestQueue.push(myReEnterRequest);	
						m_manageThreadPoolQueue.push("ARCHIVE");
						placeWatched = null;
						break;
				} else {
						logger.writeToDebugFile(
							0,
							"Debug    ",
							className,
							new StringBuffer().append("already in queue, RequestType:").append(archiveTypeRequest).append(" ").append(placeWatched.m_placeName).toString());
				} // end if
			} else {
				break;
			} // end if
		} // end for
		if (placeWatched != null) {
			logger.writeToDebugFile(
				0,
				"Debug    ",
				className,
				new StringBuffer().append("push onto retrieve request queue for place : [").append(m_placeName).append("] found [").append(placeWatched.getPlaceName()).append("]").toString());
			placeWatched.m_retrieveRequestQueue.push(myRequest);
			m_manageThreadPoolQueue.push("RETRIEVE");
		} 
	}
	
	public void attributeChanged(PlaceMemberEvent event)
	{
	}
	
	public void attributeRemoved(PlaceMemberEvent event)
	{
	}
	
	public void queryAttrContentFailed(PlaceMemberEvent event)
	{
	}
	
	public void changeAttributeFailed(PlaceMemberEvent event)
	{
	}
	
	public void changeSectionFailed(MyselfEvent myselfEvent)
	{
	}
	
	public void sectionChanged(MyselfEvent myselfEvent)
	{
		logger.writeToDebugFile(
			0,
			"Debug    ",
			className,
			"Entry: Section changed");
		m_users.clear();
		m_mySection.removeSectionListener( this );
		m_mySection = myselfEvent.getSection();
		m_mySection.addSectionListener( this ); 
		logger.writeToDebugFile(
			0,
			"Debug    ",
			className,
			"Exiting: Section changed");
	}
	public String longToHex(long value, int maxdigits)
	{
		if (maxdigits < 1)
		{
			return "Failed to Convert event reason ";
		}

		String validHex = "0123456789ABCDEF";
		char[] digits = new char[maxdigits];
		for (int k = maxdigits - 1; k >= 0; k--) {
			digits[k] = validHex.charAt((int)(value & 0x0F));
			value >>>= 4;
		} 
		return new String(digits);	
	}

		public void clearListener() 
	{
	logger.writeToDebugFile(
		0,
		"Debug    ",
		className,
		"Entrying  cleanListener");
	if (m_mySection != null)
	{
		m_mySection.removeSectionListener(this);
		m_mySection = null;
	}
	if (m_myself != null)
	{
		m_myself.removeMyMsgListener(this);
		m_myself.removeMySectionListener(this);
		m_myself = null;
	}
	if(m_place != null && m_placeAdapter != null)
	{
		m_place.removePlaceListener(m_placeAdapter);
	}
	logger.writeToDebugFile(
		0,
		"Debug    ",
		className,
		"Exiting  cleanListener");
	}
		
	public byte[] decompressArchiveData(byte[] compressedData){
		Inflater decompressor = new Inflater();
		decompressor.setInput(compressedData);
		ByteArrayOutputStream bos =  new ByteArrayOutputStream(compressedData.length);
		byte[] buf = new byte[1024];
		while (!decompressor.finished()) {
			try {
				int count = decompressor.inflate(buf);
				// truncated or empty input can never finish
				if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
					return new byte[1];
				}
				bos.write(buf, 0, count);
			}
			catch (Exception e) {
				return new byte[1];
			}
		}
		try {
			bos.close();			
		}catch (Exception e) 	{	
			logger.writeToExceptionFile( e, 10, "Exception", className,
			new StringBuffer().append( "Exception thrown ").append( e.getMessage()).toString());
			return new byte[1];
		}
		
		byte[] decompressedData = bos.toByteArray();
		return decompressedData;
	}
}
