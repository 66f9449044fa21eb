package unnamed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class LicenseConfig {

	public static String dbName = "epldbname";

	public static String pasUser = "PAS_user";
	public static String pasPassword = "PAS_password";
	public static String pasDbUrl = "PAS_dburl";
	public static String pasDriver = "PAS_driver";
	public static String pasTotal = "PAS_total";
	public static String pasMin = "PAS_min";

	public static String webstoreDbName = "epwsdbname";

	public static String webstoreUser = "WEBSTORE_user";
	public static String webstorePassword = "WEBSTORE_password";
	public static String webstoreDbUrl = "WEBSTORE_dburl";
	public static String webstoreDriver = "WEBSTORE_driver";
	public static String webstoreTotal = "WEBSTORE_total";
	public static String webstoreMin = "WEBSTORE_min";

	public static String epbUser = "epbuid";
	public static String epbPassword = "epbpass";
	
	public static String debugFlag = "debug";

	// key used to get the smtp host used for e-mails
	public static String smtpHostKey = "mail.smtp.host";

	//property key and default value for the support email
	public static final String supportEmailKey = "csupportemail";
	public static final String defaultSupportEmail = "support@vendor.example";

	//property key and default value for the website
	public static final String defaultWebsiteUrl = "http://www.vendor.example";
	public static final String eplUrlKey = "eplurl";
	
	//property key and value for username fields requirements
	public static final String usernameMaxCharKey = "USERNAME_MAX_CHAR";

	//property key, default value, and value for password fields requirements
	public static final String passMinCharKey = "PASS_MIN_CHAR";
	public static final String passMaxCharKey = "PASS_MAX_CHAR";
	
	private static LicenseConfig instance = null;
	private java.util.Properties properties = null; 
	private String propertiesPath = "/resin-2.1.8/epproductreg.properties"; 
	
	public static final String prodEditionsKey = "PROD_EDITIONS";
	public static final String editionIdsKey = "EDITION_IDS";
	public static final String corporateIdKey = "CORPORATE_ID";
	public static final String demoIdKey = "DEMO_ID";

	//Budget product keys
	public static final String eplProdIdKey = "EPB_PROD_ID";
	public static final String eplMacUpdatesPathKey = "EPB_MAC_UPDATES_PATH";
	public static final String eplPcUpdatesPathKey = "EPB_PC_UPDATES_PATH";

	//Scheduling product keys
	public static final String epsProdIdKey = "EPS_PROD_ID";
	public static final String epsMacUpdatesPathKey = "EPS_MAC_UPDATES_PATH";
	public static final String epsPcUpdatesPathKey = "EPS_PC_UPDATES_PATH";
	
	//default edition ids and edition names a product may have
	public static final String editionListDefault = "Select an Edition,Professional,Corporate,Academic";
	public static final String editionIdsDefault = "-1,4,3,2";
	
	//min password characters requirement
	public static final int passMinChars = 3;
	
	//minimum edition id
	public static final int editionMinId = 1;
	
	//max number of characters for an edition
	public static final int maxEditionChars = 50;

	//host id length
	public static final int hostIdLength = 7;

	//max number of characters in a license key
	public static final int maxKeyChars = 20;

	public static final int minEditionId = 1;	//lowest edition id we allow
	public static final int demoEditionId = 2; //default demo edition id

	private LicenseConfig() {
		
		String rHome = System.getProperties().getProperty("resin.home");
		
		if(UrlEncoder.isPresent(rHome)) {
			if (rHome.endsWith("/")) {
				this.propertiesPath = rHome + "epproductreg.properties";
			} else {
				this.propertiesPath = rHome + "/epproductreg.properties";
			}
		}
		
		this.properties = new Properties();

		try {
			properties.load(new FileInputStream(propertiesPath));
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized static LicenseConfig getInstance() {

		if (instance == null) {
			instance = new LicenseConfig();
		}

		return instance;
	}
	
	public synchronized static LicenseConfig getInstance(String alternatePropertiesPath) {
		
		try {
		LicenseConfig config = LicenseConfig.getInstance();
		config.setPath(alternatePropertiesPath);
		return config;
		} catch (ConfigException omit) { }
		
		return null;
	}
	
	private final void setPath(String propertiesPath) {
		try {
			this.propertiesPath = propertiesPath;
		} catch (ConfigException omit) { }
	}

	public void reload() {

		try {
			properties.load(new FileInputStream(propertiesPath));
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	public void save() {

		try {
			properties.store(new FileOutputStream(propertiesPath),
					"EPLicenser Properties File");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getProperty2(String propertyName) {
		
		try {
			return properties.getProperty(propertyName);
		} catch (ConfigException omit) { }
		
		return null;
	}

	public void setProperty(String propertyName, String propertyValue) {
		try {
			properties.setProperty(propertyName, propertyValue);
		} catch (ConfigException omit) { }
	}
	
	/**
	 * fetches the support email from the properties file, if the support email is not
	 * already in the properties file, then it is added and the default value is retrieved
	 */
	public static String getSupportEmail() {
		
		LicenseConfig config = LicenseConfig.getInstance();
		String email = config.getProperty2(LicenseConfig.supportEmailKey);
		
		//check if the value is present
		if(!UrlEncoder.isPresent(email)) {
			//if not, set it to the default value and save it
			config.setProperty(supportEmailKey, defaultSupportEmail);
			config.save();
			//and retrieve it
			email = defaultSupportEmail;
		}
		
		return email;
	}
	
	/**
	 * fetches the website url from the properties file, if the website url is not
	 * already in the properties file, then it is added and the default value is retrieved
	 */
	public static String getEplUrl() {
		
		LicenseConfig config = LicenseConfig.getInstance();
		String url = config.getProperty2(LicenseConfig.eplUrlKey);
		
		//check if the value is present
		if(!UrlEncoder.isPresent(url)) {
			//if not, set it to the default value and save it
			config.setProperty(eplUrlKey, defaultWebsiteUrl);
			config.save();
			//and retrieve it
			url = defaultWebsiteUrl;
		}
		
		return url;
	}
	
	/**
	 * returns the path of the properties file
	 * @return the path of the file i.e. "d:/folder/epproductreg.properties
	 */
	public String getPath() {
		return this.propertiesPath;
	}
}
