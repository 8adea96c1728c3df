package unnamed;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import javax.xml.parsers.SAXParserFactory;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.lansabex.sdk.core.util.Logger;

/**
 * Class for parsing configuration file
 */
public class ConfigParser
{
	/**
	 * Parses the given stream (contained config xml) data and save it inside to an instance of HarpConfig class
	 * @param inputStream an instance of InputStream
	 * @return an instance of HarpConfig
	 */
	public HarpConfig parse(InputStream inputStream)
	{
		// HarpConfig is one shared instance, so each parse adds to whatever earlier parses left.
		// Call reset() first for a clean load. Setters overwrite their values, and a preference
		// with a repeated name replaces the older entry.
		final HarpConfig config = HarpConfig.getInstance();
		
		RootElement rootElement = new RootElement("harp");
		
		//getting id value
		Element idElement = rootElement.getChild("id");
		idElement.setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				config.setId(body);
			}
			
		});
		
		//getting version value
		Element versionElement = rootElement.getChild("version");
		versionElement.setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				config.setVersion(body);
			}
			
		});
		
		//getting version code value
		Element versionCodeElement = rootElement.getChild("versionCode");
		versionCodeElement.setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				config.setVersionCode(body);
			}
			
		});
		
		//getting description value
		Element descriptionElementElement = rootElement.getChild("description");
		descriptionElementElement.setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				config.setDescription(body);
			}
			
		});
		
		//getting all common preference nodes
		Element commonPrefElement = rootElement.getChild("common").getChild("preference");
		commonPrefElement.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes attributes) {
				if(attributes.getLength() > 0)
				{
					String name = attributes.getValue("name");
					String value = attributes.getValue("value");
					String type = attributes.getValue("type");
					
					// A preference missing any of name, value or type is dropped, and nothing is
					// logged.
					if(name != null && value != null && type != null)
						config.addPreference(name, value, type);
				}
			}
			
		});
		
		//getting all android preference nodes
		Element androidPrefElement = rootElement.getChild("android").getChild("preference");
		androidPrefElement.setStartElementListener(new StartElementListener(){

			@Override
			public void start(Attributes attributes) {
				if(attributes.getLength() > 0)
				{
					String name = attributes.getValue("name");
					String value = attributes.getValue("value");
					String type = attributes.getValue("type");
					
					if(name != null && value != null && type != null)
						config.addAndroidPreference(name, value, type);
				}
			}
			
		});
		
		// Every exception ends up here, whatever its cause. Values set before the failure stay in
		// the returned config.
		try {
			// The platform's SAX parser (android.util.Xml's native one is not there off the device)
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(rootElement.getContentHandler());
			reader.parse(new InputSource(new InputStreamReader(inputStream, "UTF-8")));
		} catch (Exception e) {
			Logger.error("XML root name is not harp. Root name should be harp");
		}
		
		return config;
	}
}
