package com.ixsaro.anyway.server.xml;

import com.ixsaro.anyway.sync.vo.AnyWaySyncServerVO;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one AnyWaySyncServerVO from the anyway-sync-server element. The getter returns null if
 * that element never appears.
 */
public class SyncConfigXmlHandler extends DefaultHandler {
	public static final String XML_TAG_ANYWAYSYNCSERVER			= "anyway-sync-server";
	public static final String XML_TAG_VERSION					= "version";
	public static final String XML_TAG_LICENSEKEY				= "license-key";
	public static final String XML_TAG_APIKEY					= "api-key";
	public static final String XML_TAG_ENCRYPTIONKEY			= "encryption-key";
	public static final String XML_TAG_AUTH_SERVER_URL			= "auth-server-url";
	public static final String XML_TAG_SESSION_TIMEOUT			= "session-timeout";
	public static final String XML_TAG_SYNC_TIMEOUT				= "sync-timeout";
	public static final String XML_TAG_SYNCPATH					= "sync-path";
	public static final String XML_TAG_SYNCMAXPOOLSIZE			= "sync-max-pool-size";
	public static final String XML_TAG_SYNCQUEUESIZE			= "sync-queue-size";

	private String 				value								= null;
	private AnyWaySyncServerVO	anyWaySyncServerVO				= null;

	public AnyWaySyncServerVO getAnyWaySyncServerVO() {
		return anyWaySyncServerVO;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text node in several chunks, so they are joined. startElement resets
		// the buffer.
		value = (value != null)? value + XmlCommon.DataFilterOut(new String(ch, start, length)) : XmlCommon.DataFilterOut(new String(ch, start, length)) ;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Every field tag must sit inside anyway-sync-server, because the VO exists only after
		// that start tag.
		if (qName.equals(XML_TAG_VERSION)) {
			anyWaySyncServerVO.setVersion(value);
		} else if (qName.equals(XML_TAG_LICENSEKEY)) {
			anyWaySyncServerVO.setLicenseKey(value);
		} else if (qName.equals(XML_TAG_APIKEY)) {
			anyWaySyncServerVO.setApiKey(value);
		} else if (qName.equals(XML_TAG_ENCRYPTIONKEY)) {
			anyWaySyncServerVO.setEncryptionKey(value);
		} else if (qName.equals(XML_TAG_AUTH_SERVER_URL)) {
			anyWaySyncServerVO.setAuthServerURL(value);
		} else if (qName.equals(XML_TAG_SESSION_TIMEOUT)) {
			// Trimmed so that indented or line-broken numbers parse. Non-numeric text throws
			// NumberFormatException out of the parse. An empty element leaves the default
			// unchanged.
			if (value != null) anyWaySyncServerVO.setSessionTimeout(Integer.parseInt(value.trim()));
		} else if (qName.equals(XML_TAG_SYNC_TIMEOUT)) {
			if (value != null) anyWaySyncServerVO.setSyncTimeout(Integer.parseInt(value.trim()));
		} else if (qName.equals(XML_TAG_SYNCPATH)) {
			anyWaySyncServerVO.setSyncPath(value);
		} else if (qName.equals(XML_TAG_SYNCMAXPOOLSIZE)) {
			if (value != null) anyWaySyncServerVO.setSyncMaxPoolSize(Integer.parseInt(value.trim()));
		} else if (qName.equals(XML_TAG_SYNCQUEUESIZE)) {
			if (value != null) anyWaySyncServerVO.setSyncQueueSize(Integer.parseInt(value.trim()));
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (qName.equals(XML_TAG_ANYWAYSYNCSERVER)) {
			anyWaySyncServerVO = new AnyWaySyncServerVO();
		}
		// The reset happens on every start tag, so a parent's value holds only the text after its
		// last child.
		value = null;
	}
}
