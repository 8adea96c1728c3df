package com.ixsaro.anyway.server.xml;

import com.ixsaro.anyway.sync.vo.AnyWaySyncServerVO;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SyncConfigXmlParser {
	/**
	 * One factory and one parser are shared by every call. SAXParser is not thread-safe, so parses
	 * must not run concurrently.
	 */
	private static SAXParserFactory spf = SAXParserFactory.newInstance();
	private static SAXParser sp;

	static {
		// external entities are not resolved
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// A failure here is only printed, and the parser is still created without these
			// features.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	// sync 데이터 동기화 파일 파싱
	public static AnyWaySyncServerVO parseAnyWaySyncServerXml(String syncServiceXmlPath)
			throws IOException, SAXException {

		// Receiving some XML structured Data (here via an IntputStream)
        FileInputStream fis = new FileInputStream(syncServiceXmlPath);
        BufferedInputStream bis = new BufferedInputStream(fis);

        InputSource is = new InputSource(bis);
        // The system id gives relative references in the document a base: the file's own path.
        is.setSystemId(syncServiceXmlPath);

        SyncConfigXmlHandler xmlData = new SyncConfigXmlHandler();

        // parse
        sp.parse(is, xmlData);

		return xmlData.getAnyWaySyncServerVO();
	}
}
