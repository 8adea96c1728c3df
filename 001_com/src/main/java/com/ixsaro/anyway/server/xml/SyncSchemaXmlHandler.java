package com.ixsaro.anyway.server.xml;

import com.ixsaro.anyway.sync.vo.Column;
import com.ixsaro.anyway.sync.vo.SyncSchema;
import com.ixsaro.anyway.sync.vo.type.ColumnType;
import com.ixsaro.anyway.sync.vo.type.ConflictRule;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SyncSchemaXmlHandler extends DefaultHandler {
	public static final String XML_TAG_SYNCSCHEMA					= "syncSchema";
	public static final String XML_TAG_SERVICEID					= "serviceID";
	public static final String XML_TAG_TABLENAME					= "tableName";
	public static final String XML_TAG_CONFLICTRULE					= "conflictRule";
	public static final String XML_TAG_IS_USEUID					= "isUseUID";
	public static final String XML_TAG_MERGEKEYS					= "mergeKeys";
	public static final String XML_TAG_COLUMNS						= "columns";
	public static final String XML_TAG_COLUMN						= "column";
	public static final String XML_TAG_NAME							= "name";
	public static final String XML_TAG_ALIAS						= "alias";
	public static final String XML_TAG_TYPE							= "type";
	public static final String XML_TAG_SIZE							= "size";
	public static final String XML_TAG_ENCRYPT						= "encrypt";

	private SyncSchema			syncSchema							= null;
	private Column 				column 								= null;
	private String 				value								= null;
	
	/**
	 * This is true between the columns start and end tags, so name/type/size refer to the current
	 * Column and not to the schema.
	 */
	private boolean 			isColumnsLevel 						= false;

	public SyncSchema getSyncSchema() {
		return syncSchema;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX can split text across calls, so chunks are joined until the next start tag clears
		// the value.
		value = (value != null)? value + XmlCommon.DataFilterOut(new String(ch, start, length)) : XmlCommon.DataFilterOut(new String(ch, start, length));
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (!isColumnsLevel) {
			if (qName.equals(XML_TAG_SERVICEID)) {
				syncSchema.setServiceID(value);
			} else if (qName.equals(XML_TAG_TABLENAME)) {
				syncSchema.setTableName(value);
			} else if (qName.equals(XML_TAG_IS_USEUID)) {
				// Boolean.valueOf gives true only for "true" in any case. Any other text gives
				// false.
				if (value != null) {
					syncSchema.setIsUseUID(Boolean.valueOf(value));
				} else {
					syncSchema.setIsUseUID(false);
				}
			} else if (qName.equals(XML_TAG_CONFLICTRULE)) {
				if (value != null) {
					// An absent value defaults to CLIENT_WIN. Unknown names throw
					// IllegalArgumentException.
					syncSchema.setConflictRule(ConflictRule.valueOf(value));
				} else {
					syncSchema.setConflictRule(ConflictRule.CLIENT_WIN);
				}
			} else if (qName.equals(XML_TAG_MERGEKEYS)) {
				// The split is on bare commas with no trimming, so "a,b" becomes ["a","b"] but "a,
				// b" becomes ["a"," b"].
				syncSchema.setMergeKeys(value.split(","));
			} else if (qName.equals(XML_TAG_COLUMNS)) {
				isColumnsLevel = false;
			}
		} else {
			if (qName.equals(XML_TAG_COLUMN)) {
				// A column is appended on its close tag, once all its child fields are set.
				syncSchema.getColumns().add(column);
			} else if (qName.equals(XML_TAG_NAME)) {
				column.setName(value);
			} else if (qName.equals(XML_TAG_ALIAS)) {
				column.setAlias(value);
			} else if (qName.equals(XML_TAG_TYPE)) {
				if (value != null) {
					column.setType(ColumnType.valueOf(value));
				} else {
					column.setType(ColumnType.STRING);
				}
			} else if (qName.equals(XML_TAG_SIZE)) {
				// Long.valueOf throws NumberFormatException for empty or non-numeric text.
				column.setSize(Long.valueOf(value));
			} else if (qName.equals(XML_TAG_ENCRYPT)) {
				column.setEncrypt(Boolean.valueOf(value));
			} else if (qName.equals(XML_TAG_COLUMNS)) {
				isColumnsLevel = false;
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		value = null;
		// A schema is created only on syncSchema, so every other tag must be nested inside it.
		if (qName.equals(XML_TAG_SYNCSCHEMA)) {
			syncSchema = new SyncSchema();
		} else if (qName.equals(XML_TAG_COLUMNS)) {
			isColumnsLevel = true;
			// Each columns element starts a fresh list and replaces any earlier one.
			syncSchema.setColumns(new ArrayList<Column>());
		} else if (qName.equals(XML_TAG_COLUMN)) {
			column = new Column();
		}
	}
}
