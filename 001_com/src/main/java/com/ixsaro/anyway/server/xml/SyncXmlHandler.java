package com.ixsaro.anyway.server.xml;

import com.ixsaro.anyway.sync.vo.AnySync;
import com.ixsaro.anyway.sync.vo.SyncService;
import com.ixsaro.anyway.sync.vo.type.Command;
import com.ixsaro.anyway.sync.vo.type.ErrServer;
import com.ixsaro.anyway.sync.vo.type.Status;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Depth counting: AnySync=1, syncServices=2, syncService=3, service fields=4, and deeper
 * content=5+. syncSchema and syncItems subtrees are forwarded to nested handlers.
 */
public class SyncXmlHandler extends DefaultHandler {
	public static final String XML_TAG_ANYSYNC							= "AnySync";
	public static final String XML_TAG_VERSION 							= "version";
	public static final String XML_TAG_SERVERURI  						= "serverURI";
	public static final String XML_TAG_ERRSERVER						= "errServer";
	public static final String XML_TAG_DEVICEID		 					= "deviceID";
	public static final String XML_TAG_USERID		 					= "userID";
	public static final String XML_TAG_SYNCID							= "syncID";
	public static final String XML_TAG_COMMAND							= "command";
	public static final String XML_TAG_SYNCDATE							= "syncDate";

	public static final String XML_TAG_SYNCSERVICES				   		= "syncServices";
	public static final String XML_TAG_SYNCSERVICE				   		= "syncService";
	public static final String XML_TAG_SERVICEID						= "serviceID";
	public static final String XML_TAG_STATUS							= "status";
	public static final String XML_TAG_SESSIONID						= "sessionID";
	public static final String XML_TAG_CREDENTIAL						= "credential";
	public static final String XML_TAG_SYNCSCHEMA						= "syncSchema";
	public static final String XML_TAG_SYNCITEMS						= "syncItems";

	// syncItems tag depth
	private static final int tagLevelSyncItems						= 4;
	private static final int tagLevelSyncItem						= 5;
	private AnySync 						anySync					= null;
	private SyncService 					syncService				= null;
	private String 							value					= null;
	private boolean 						isStatusFail			= false;

	/**
	 * These are reused for every syncService. Each one creates a fresh schema or item list on its
	 * own root tag, so earlier services keep their objects.
	 */
	private SyncSchemaXmlHandler 			syncSchemaXmlHandler	= new SyncSchemaXmlHandler();
	private SyncItemsXmlHandler				syncItemsXmlHandler		= new SyncItemsXmlHandler();

	private boolean 				 	 	isSyncSchemaLevel 		= false;
	private boolean 				 	 	isSyncItemsLevel 	 	= false;

	// syncItems tag depth
	private int 							tagLevel 				= 0;
	/**
	 * SimpleDateFormat holds mutable state, so one handler instance should serve only one parse at
	 * a time.
	 */
	SimpleDateFormat syncDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public AnySync getAnySync() {
		return anySync;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text at depth 5+ belongs to the nested handlers, which keep their own buffers.
		if (tagLevel < tagLevelSyncItem) value = (value != null)? value + XmlCommon.DataFilterOut(new String(ch, start, length)) : XmlCommon.DataFilterOut(new String(ch, start, length));

		if (isSyncSchemaLevel) {
			syncSchemaXmlHandler.characters(ch, start, length);
		} else if (isSyncItemsLevel) {
			syncItemsXmlHandler.characters(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Depths 1–3 fill AnySync. A service is added when its syncService tag closes.
		if (tagLevel < tagLevelSyncItems) {
			if (qName.equals(XML_TAG_ANYSYNC)) {
				tagLevel = 1;
			} else if (qName.equals(XML_TAG_VERSION)) {
				anySync.setVersion(value);
			} else if (qName.equals(XML_TAG_ERRSERVER)) {
				if (value != null) {
					anySync.setErrServer(ErrServer.valueOf(value));
				} else {
					anySync.setErrServer(ErrServer.SERVER_OK);
				}
			} else if (qName.equals(XML_TAG_SERVERURI)) {
				anySync.setServerURI(value);
			} else if (qName.equals(XML_TAG_DEVICEID)) {
				anySync.setDeviceID(value);
			} else if (qName.equals(XML_TAG_USERID)) {
				anySync.setUserID(value);
			} else if (qName.equals(XML_TAG_SYNCID)) {
				anySync.setSyncID(value);
			} else if (qName.equals(XML_TAG_SYNCSERVICE)) {
				anySync.getSyncServices().add(syncService);
			}
		} else if (tagLevel == tagLevelSyncItems) {
			if (qName.equals(XML_TAG_SERVICEID)) {
				syncService.setServiceID(value);
			} else if (qName.equals(XML_TAG_SESSIONID)) {
				syncService.setSessionID(value);
			} else if (qName.equals(XML_TAG_SYNCDATE)) {
				try {
					// An unparsable date is printed and leaves the service's date unset.
					syncService.setSyncDate(syncDateFormat.parse(value));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (qName.equals(XML_TAG_CREDENTIAL)) {
				syncService.setCredential(value);
			} else if (qName.equals(XML_TAG_COMMAND)) {
				if (value != null) {
					syncService.setCommand(Command.valueOf(value));
				} else {
					syncService.setCommand(Command.REFRESH);
				}
			} else if (qName.equals(XML_TAG_STATUS)) {
				if (value != null) {
					// Once set, this flag is not cleared again within the handler.
					if (value.equals("FAIL")) {
						isStatusFail = true;
					}
					syncService.setStatus(Status.valueOf(value));
				}
			} else if (qName.equals(XML_TAG_SYNCSCHEMA)) {
				// The flag is cleared before the forwarding below, so the nested handler never
				// sees its own closing root tag.
				isSyncSchemaLevel = false;
				syncService.setSyncSchema(syncSchemaXmlHandler.getSyncSchema());
			} else if (qName.equals(XML_TAG_SYNCITEMS)) {
				isSyncItemsLevel = false;
				syncService.setSyncItems(syncItemsXmlHandler.getSyncItems());
			}
		}

		// Forwarding happens after this handler's own processing, so nested handlers see tags only
		// while their flag is still set.
		if (isSyncSchemaLevel) {
			syncSchemaXmlHandler.endElement(uri, localName, qName);
		} else if (isSyncItemsLevel) {
			syncItemsXmlHandler.endElement(uri, localName, qName);
		}

		// SyncItem depth clear
		tagLevel--;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		value = null;
		// The level is raised before the checks, so AnySync at any depth restarts counting at 1.
		tagLevel++;

		if (tagLevel < tagLevelSyncItem) {
			if (qName.equals(XML_TAG_ANYSYNC)) {
				tagLevel = 1;
				anySync = new AnySync();
			} else if (qName.equals(XML_TAG_SYNCSERVICES)) {
				anySync.setSyncServices(new ArrayList<SyncService>());
			} else if (qName.equals(XML_TAG_SYNCSERVICE)) {
				syncService = new SyncService();
			} else if (qName.equals(XML_TAG_SYNCSCHEMA)) {
				// Set before forwarding below, so the nested handler receives its own syncSchema
				// start tag and creates the schema.
				isSyncSchemaLevel = true;
			} else if (qName.equals(XML_TAG_SYNCITEMS)) {
				isSyncItemsLevel = true;
			}
		}

		// Only one nested handler receives events at a time, and schema takes precedence if both
		// flags were ever set.
		if (isSyncSchemaLevel) {
			syncSchemaXmlHandler.startElement(uri, localName, qName, attributes);
		} else if (isSyncItemsLevel) {
			syncItemsXmlHandler.startElement(uri, localName, qName, attributes);
		}
	}
}
