package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for configuring attributes found in config file
 */
public class HarpConfig
{
	//data members
	private static HarpConfig sInstance = null;
	
	private String id = null;
	private String version = null;
	private String versionCode = null;
	private String description = null;
	
	private Map<String, PreferenceEntry> preferences = null;
	private Map<String, PreferenceEntry> androidPreferences = null;
	
	
	/**
	 * Constructor
	 */
	private HarpConfig()
	{
		preferences = new HashMap<String, PreferenceEntry>();
		androidPreferences = new HashMap<String, PreferenceEntry>();
	}
	
	/**
	 * Returns one instance of this class
	 * @return an instance of HarpConfig
	 */
	public static HarpConfig getInstance()
	{
		// Created on the first call, and every caller, ConfigParser included, shares this one
		// object.
		if(sInstance == null)
		{
			sInstance = new HarpConfig();	
		}
		
		return sInstance;
	}
	
	/**
	 * Set the application id
	 * @param id Application Id
	 */
	 public void setId(String id)
	 {
		 this.id = id;
	 }
	 
	 /**
	  * Adds a common configuration preference entry
	  * @param pairName Name of the pair
	  * @param pairValue Value of the pair
	  * @param pairType Type of the pair
	  */
	 public void addPreference(String pairName, String pairValue, String pairType)
	 {
		 // reset() sets the map to null, so the next add builds it again.
		 if(preferences == null)
			 preferences = new HashMap<String, PreferenceEntry>();
		 
		 PreferenceEntry pref = new PreferenceEntry();
		 pref.setName(pairName);
		 pref.setValue(pairValue);
		 pref.setType(pairType);
		 // Keyed by name, so a repeated name replaces the earlier entry.
		 preferences.put(pairName, pref);
	 }
	 
	 /**
	  * Resets all fields of configuration class to null
	  */
	 public void reset()
	 {
		 id = null;
		 version = null;
		 versionCode = null;
		 description = null;
		 
		 if(preferences != null)
		 {
			 // Only the entries change inside the loop, and the map itself is cleared afterwards,
			 // so iterating its keys is not disturbed.
			 for(String key : preferences.keySet())
			 {
				 preferences.get(key).clear();
			 }
			 preferences.clear();
			 // From here on the getters return null for every name until a preference is added
			 // again.
			 preferences = null;
		 }
		 
		 if(androidPreferences != null)
		 {
			 for(String key : androidPreferences.keySet())
			 {
				 androidPreferences.get(key).clear();
			 }
			 androidPreferences.clear();
			 androidPreferences = null;
		 }
	 }
	 
	 /**
	  * Set the application version
	  * @param version Application Version
	  */
	 public void setVersion(String version)
	 {
		 this.version = version;
	 }
	 
	 /**
	  * Adds configuration preference entry specific to android
	  * @param pairName Name of the pair
	  * @param pairValue Value of the pair
	  * @param pairType Type of the pair
	  */
	 public void addAndroidPreference(String pairName, String pairValue, String pairType)
	 {
		 if(androidPreferences == null)
			 androidPreferences = new HashMap<String, PreferenceEntry>();
		 
		 PreferenceEntry pref = new PreferenceEntry();
		 pref.setName(pairName);
		 pref.setValue(pairValue);
		 pref.setType(pairType);
		 androidPreferences.put(pairName, pref);
	 }
	 
	 /**
	  * Set the application version code
	  * @param versionCode Application Version Code
	  */
	 public void setVersionCode(String versionCode)
	 {
		 this.versionCode = versionCode;
	 }
	 
	 /**
	  * Set the application description
	  * @param description Application Description
	  */
	 public void setDescription(String description)
	 {
		 this.description = description;
	 }
	 
	 /**
	  * Returns the pair value of the specified preference name
	  * @param name Name of the preference entry
	  * @return String
	  */
	 public String getPreference(String name)
	 {
		 // After reset() the map is null, which gives the same null result as an unknown name.
		 if(preferences == null)
			 return null;
		 
		 PreferenceEntry entry = preferences.get(name);
		 if(entry == null)
			 return null;
		 
		 String val = entry.getValue();
		 return val;
	 }

	 /**
	  * Returns the pair value of the specified android preference name
	  * @param name Name of the preference entry
	  * @return String
	  */
	 public String getAndroidPreference(String name)
	 {
		 if(androidPreferences == null)
			 return null;
		 
		 PreferenceEntry entry = androidPreferences.get(name);
		 if(entry == null)
			 return null;
		 
		 String val = entry.getValue();
		 return val;
	 }
}
