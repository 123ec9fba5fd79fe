package sydavex;

/**
 * Holds one person's display name, ST id and in-place flag.
 */
public class ITEnteredPersonInformation {
	private LogActivity logger = null ;
	private static final String className = ITEnteredPersonInformation.class.getName();
	
	private String usersDisplayName = "";
	private String usersSTId = "";
	private boolean isUserInPlace = false;
	
	/**
	 * Stores the arguments as given, nulls included; nothing here checks them.
	 */
	public ITEnteredPersonInformation(String userDisplayName, String userSTId, boolean isUserInPlace) {
		this.usersDisplayName = userDisplayName;
		this.usersSTId = userSTId;
		this.isUserInPlace = isUserInPlace;
	}

	/**
	 * @return the usersDisplayName
	 */
	public String getUsersDisplayName() {
		return usersDisplayName;
	}

	/**
	 * @param usersDisplayName the usersDisplayName to set
	 */
	public void setUsersDisplayName(String usersDisplayName) {
		this.usersDisplayName = usersDisplayName;
	}

	/**
	 * @return the usersSTId
	 */
	public String getUsersSTId() {
		return usersSTId;
	}

	/**
	 * @param usersSTId the usersSTId to set
	 */
	public void setUsersSTId(String usersSTId) {
		this.usersSTId = usersSTId;
	}

	/**
	 * @return the isUserInPlace
	 */
	public boolean isUserInPlace() {
		return isUserInPlace;
	}

	/**
	 * @param isUserInPlace the isUserInPlace to set
	 */
	public void setUserInPlace(boolean isUserInPlace) {
		this.isUserInPlace = isUserInPlace;
	}	
	
}
