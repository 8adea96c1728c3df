package com.ixsaro.anyway.server.xml;

import com.ixsaro.anyway.sync.vo.SyncItem;
import com.ixsaro.anyway.sync.vo.type.ErrSync;
import com.ixsaro.anyway.sync.vo.type.SyncType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Depth counting: syncItems=1, insert/update/delete=2, errSync/suid/cuid/datas=3, and each child
 * of datas=4.
 */
public class SyncItemsXmlHandler extends DefaultHandler {
	public static final String XML_TAG_SYNCITEMS				= "syncItems";
	public static final String XML_TAG_INSERT					= "insert";
	public static final String XML_TAG_UPDATE					= "update";
	public static final String XML_TAG_DELETE					= "delete";
	public static final String XML_TAG_SYNCITEM					= "syncItem";
	public static final String XML_TAG_ERRSYNC					= "errSync";
	public static final String XML_TAG_SUID						= "suid";
	public static final String XML_TAG_CUID						= "cuid";
	public static final String XML_TAG_DATAS					= "datas";

	private List<SyncItem>		syncItems							= null;
	private SyncItem			syncItem							= null;
	private Map<String, Object> datas								= null;
	private String 				value								= null;

	// syncItems tag depth
	private static final int tagLevelDatas							= 4;
	/**
	 * This is reset to 1 on syncItems, so depth is relative to that tag even when the handler is
	 * driven from a deeper document.
	 */
	private int 				tagLevel								= 0;

	/**
	 * Clears state so that a single instance can parse another syncItems block.
	 */
	public void initialize() {
		syncItems			= null;
		syncItem			= null;
		datas				= null;
		value				= null;

		// re 1...N syncItems
		tagLevel 			= 0;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		value = (value != null)? value + XmlCommon.DataFilterOut(new String(ch, start, length)) : XmlCommon.DataFilterOut(new String(ch, start, length));
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		//datas
		if (tagLevel < tagLevelDatas) {
			// After this the decrement below leaves the level at 0.
			if (qName.equals(XML_TAG_SYNCITEMS)) {
				tagLevel = 1;
			} else if (qName.equals(XML_TAG_INSERT) || qName.equals(XML_TAG_DELETE) || qName.equals(XML_TAG_UPDATE)) {
				// Each item is added on its close tag, after its children have filled it.
				syncItems.add(syncItem);
			} else if (qName.equals(XML_TAG_ERRSYNC)) {
				if (value != null) {
					// valueOf needs the exact constant name and throws IllegalArgumentException
					// for anything else.
					syncItem.setErrSync(ErrSync.valueOf(value));
				} else {
					syncItem.setErrSync(ErrSync.SYNC_OK);
				}
			} else if (qName.equals(XML_TAG_SUID)) {
				syncItem.setSuid(value);
			} else if (qName.equals(XML_TAG_CUID)) {
				syncItem.setCuid(value);
			} else if (qName.equals(XML_TAG_DATAS)) {
				syncItem.setDatas(datas);
			}
		} else {
			// At depth 4 or deeper, each tag name becomes a key in the datas map. An empty element
			// stores null.
			datas.put(qName, value);
		}

		// SyncItem depth clear
		tagLevel--;
	}

	public List<SyncItem> getSyncItems() {
		return syncItems;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		value = null;
		tagLevel++;

		if (tagLevel < tagLevelDatas) {
			if (qName.equals(XML_TAG_SYNCITEMS)) {
				tagLevel = 1;
				syncItems = new ArrayList<SyncItem>();
			} else if (qName.equals(XML_TAG_INSERT)) {
				syncItem = new SyncItem();
				syncItem.setSyncType(SyncType.INSERT);
			} else if (qName.equals(XML_TAG_DELETE)) {
				syncItem = new SyncItem();
				syncItem.setSyncType(SyncType.DELETE);
			} else if (qName.equals(XML_TAG_UPDATE)) {
				syncItem = new SyncItem();
				syncItem.setSyncType(SyncType.UPDATE);
			} else if (qName.equals(XML_TAG_DATAS)) {
				datas = new HashMap<String, Object>();
			}
		}
	}
}
