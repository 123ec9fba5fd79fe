/*
 * Holds fixed release and build details as static constants and reports them in three ways.
 * displayReleaseAndBuildInformationToLog() writes them to the activity log at level 10.
 * displayReleaseAndBuildInformationToSystemOut() prints them to standard output with no instance
 * or logger needed. Individual getters return one value each. Every value is a compile-time
 * constant, so an instance carries only the logger that the log variant uses.
 */
package sydavex;

/**
 * ITReleaseAndBuildInformation provides information regarding the version of the application, the build date, etc.
 * 
 *
 */

public class ITReleaseAndBuildInformation {
	private static final String className = ITReleaseAndBuildInformation.class.getName();
	private Log4JWrapper logger = null;
	private static final String implementationURL = "http://www.vendor.example/";
	private static final String implementationTitle = "PersistentChat";
	private static final String implementationVersion = "Version 3.0";
	private static final String implementationBuild = "600r";
	private static final String builtBy = "Example Vendor";
	private static final String builtAt = "09/20/2011";
	
	/**
	 * ITReleaseAndBuildInformation
	 * 
	 * @param logActivity
	 */
	public ITReleaseAndBuildInformation(Log4JWrapper logActivity) {
		// The logger is stored without a check. Only displayReleaseAndBuildInformationToLog() uses
		// it, and it throws NullPointerException if the logger is null.
		logger = logActivity;
	}
	/**
	 * 
	 */
	public void displayReleaseAndBuildInformationToLog() {
		
		// The six entries use the same labels and order as the standard-output version. The padded
		// labels line the values up in one column.
		logger.writeToDebugFile(10,"Debug    ",className,"ImplementationURL     : "+implementationURL);
		logger.writeToDebugFile(10,"Debug    ",className,"ImplementationTitle   : "+implementationTitle);	
		logger.writeToDebugFile(10,"Debug    ",className,"ImplementationVersion : "+implementationVersion);	
		logger.writeToDebugFile(10,"Debug    ",className,"ImplementationBuild   : "+implementationBuild);			
		logger.writeToDebugFile(10,"Debug    ",className,"BuiltBy               : "+builtBy);	
		logger.writeToDebugFile(10,"Debug    ",className,"BuiltAt               : "+builtAt);	
	}
	/**
	 * 
	 */
	static public void displayReleaseAndBuildInformationToSystemOut() {
		
		// Because this method is static, it can report the build before any logger or instance
		// exists.
		System.out.println("ImplementationURL     : "+implementationURL);
		System.out.println("ImplementationTitle   : "+implementationTitle);	
		System.out.println("ImplementationVersion : "+implementationVersion);	
		System.out.println("ImplementationBuild   : "+implementationBuild);			
		System.out.println("BuiltBy               : "+builtBy);	
		System.out.println("BuiltAt               : "+builtAt);	
	}	
	/**
	 * 
	 * @return web site
	 */
	public String getImplementationURL() {
		
		// These getters return the constants directly and never touch the logger, so they work
		// even on an instance built with a null logger.
		return implementationURL;
	}
	/**
	 * 
	 * @return builtAt
	 */
	public String getBuiltAt() {
		return builtAt;
	}
	/**
	 * 
	 * @return builtBy
	 */
	public String getBuiltBy() {
		
		return builtBy;
	}
	/**
	 * 
	 * @return implementationBuild
	 */
	public String getImplementationBuild() {
		
		return implementationBuild;
	}
	/**
	 * 
	 * @return implementationTitle
	 */
	public String getImplementationTitle() {
		
		return implementationTitle;
	}
	/**
	 * 
	 * @return implementationVersion
	 */
	public String getImplementationVersion() {
		
		return implementationVersion;
	}	

}
