package com.brarimex.nbgy.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads <root><body/><ErrorMsg>why not</ErrorMsg></root>; the result is the error text.
 */
public class GetReturnOrderHandler extends BaseParserHandler {
	private String error;
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		error = "";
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
		if ("ErrorMsg".equals(currentEleName)) {
			error += str;
		}
	}

	@Override
	public String getObjects() {
		// "" means the order was returned
		return error.trim();
	}
}
