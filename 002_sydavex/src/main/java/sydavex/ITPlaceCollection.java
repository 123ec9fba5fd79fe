package sydavex;

import java.util.Vector;

/**
 * ITPlaceCollection is simply a vector of "ITPlaceInfo" object.  Each of the ITPlaceInfo objects represents
 * the information of interest on a particular place that management functionality is sought. 
 * 
 */
public class ITPlaceCollection {
    // instance variables
    private Log4JWrapper logger = null;
	private static final String className = ITPlaceCollection.class.getName();
    
	// represents the concept of places being managed
    private Vector m_managedPlaces;

    /**
     * ITPlaceCollection constructor
     *         
     */
    public ITPlaceCollection(Log4JWrapper logActivity) {
    	// logActivity must not be null; it is used on the next line.
    	logger = logActivity;
        logger.writeToDebugFile(0,"Debug    ",className,"Entering constructor ITPlaceCollection.");
        m_managedPlaces  = new Vector();
        logger.writeToDebugFile(0,"Debug    ",className,"Exiting constructor ITPlaceCollection.");
    }

    // ITPlaceCollection methods
    /**
     * addPlace add this Place object to the Vector of places being managed.
     * @param myPlaceInfo
     */
    public void addPlace(ITPlaceInfo myPlaceInfo) {
        logger.writeToDebugFile(6,"Debug    ",className,"Entering addPlace(ITPlaceInfo myPlaceInfo.");
        // Vector methods already lock the Vector. This block matters only for callers who lock the
        // same Vector while iterating it.
        synchronized (m_managedPlaces) {        	
        	m_managedPlaces.add(myPlaceInfo);
        } // synchronized
        logger.writeToDebugFile(6,"Debug    ",className,"Exiting addPlace.");        
    }   

    /**
     * removePlaceByName - currently does nothing.
     * 
     * @param placeName
     */
    public void removePlaceByName(String placeName) {
    }
    
    /**
     * removePlaceById - currently does nothing.
     * 
     * @param placeID
     */
    public void removePlaceById(String placeID) {
    }    
    
    /**
     * getManagedPlaces
     * 
     * @return m_managedPlaces
     */
    public Vector getManagedPlaces() {
    	// This returns the live Vector, not a copy. Callers iterating it should synchronize on it,
    	// as addPlace does, or concurrent adds can break the iteration.
    	return m_managedPlaces;
    	
    }

    /** 
     * getCount - tells how many places have been placed in the collection.
     * 
     * @return count of places a collection has.
     */
    public int getCount() {
    	// No block is needed here; size and clear lock the Vector themselves.
    	return m_managedPlaces.size();
    }
    
    /**
     * clearManagedPlaces - remove all places from the collection of managed places.
     *
     * return void.
     */
    public void clearManagedPlaces() {	    	
    	m_managedPlaces.clear();
    }
    
    public void testFinalize() {
		logger.writeToDebugFile(0,"Debug    ",className,"Entrying ITPlaceCollection testFinalize");	    
		logger.writeToDebugFile(0,"Debug    ",className,"Exiting testFinalize");	    
	}	
	/**
	 * finalize only logs, and super.finalize sits in finally, so it still runs if logging throws.
	 */
	protected void finalize() throws Throwable {		
		try {		
			testFinalize();
		}
		finally
		{
			super.finalize();
		}
	}

}
