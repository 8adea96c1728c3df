/*
 * Parses sync XML with one shared SAX parser that the static block builds once. A schema file path
 * goes through parseSyncSchemaXml. A stream, string or byte array goes through parseSyncXml; the
 * string and byte variants wrap their input in a ByteArrayInputStream and delegate to the stream
 * variant. Each call creates a fresh handler, runs the parse and then reads the result from that
 * handler.
 */
package com.ixsaro.anyway.server.xml;

import com.ixsaro.anyway.sync.vo.AnySync;
import com.ixsaro.anyway.sync.vo.SyncSchema;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds one parser and factory for the whole class, so every parse method goes through the same
 * SAXParser instance, one parse at a time.
 */
public class SyncXmlParser {
	private static SAXParserFactory spf=SAXParserFactory.newInstance();
	private static SAXParser sp;
	static{
		// Incoming sync documents must not be able to pull in external entities
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Runs even when setting a feature failed, because that failure is only printed and
			// not rethrown.
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	public static synchronized SyncSchema parseSyncSchemaXml(String syncSchemaPath)  throws IOException, SAXException{
		FileInputStream fis=new FileInputStream(syncSchemaPath);
		BufferedInputStream buffis=new BufferedInputStream(fis);
		InputSource buffisSource=new InputSource(buffis);
		// The file path becomes the system ID, which the parser uses as the base for relative
		// references and in error locations.
		buffisSource.setSystemId(syncSchemaPath);
		SyncSchemaXmlHandler schemaHandler=new SyncSchemaXmlHandler();

		sp.parse(buffisSource,schemaHandler);
		
		return	 schemaHandler.getSyncSchema();
	}
	
	public  static synchronized AnySync parseSyncXml(InputStream is) throws IOException, SAXException{
		BufferedInputStream buffis=new BufferedInputStream(is);

		SyncXmlHandler xmlHandler=new SyncXmlHandler();

		sp.parse(buffis,xmlHandler);
	  
		return xmlHandler.getAnySync();
	}
	
	/**
	 * This method is not synchronized itself; the lock is taken in the stream variant it calls.
	 * getBytes throws UnsupportedEncodingException, which is an IOException, for an unknown
	 * encoding name.
	 */
	public  static AnySync parseSyncXml(String syncXMLStr,String encoding) throws IOException, SAXException{
		ByteArrayInputStream bais=new ByteArrayInputStream(syncXMLStr.getBytes(encoding));		
		return parseSyncXml(bais);
	}
	
	
	public static  AnySync parseSyncXml(byte[] byteArray) throws IOException, SAXException{
		ByteArrayInputStream bais=new ByteArrayInputStream(byteArray);
		return parseSyncXml(bais);
	}
	
}
