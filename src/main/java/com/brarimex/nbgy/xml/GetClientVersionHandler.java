package com.brarimex.nbgy.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads <root><body>min,new[,downloadUrl]</body><ErrorMsg/></root>; the body text is the result.
 */
public class GetClientVersionHandler extends BaseParserHandler {
	private String version;
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		version = "";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentEleName = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("body".equals(currentEleName)) {
			version += str;
		}
	}

	@Override
	public String getObjects() {
		// "min,new[,downloadUrl]"
		return version.trim();
	}
}
