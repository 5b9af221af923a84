/*
 * SAX handler that joins all character data of a document into one string returned by getObjects;
 * element names are tracked but do not filter the text.
 */
package com.brarimex.nbgy.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommonStringParserHandler extends BaseParserHandler {
	private Object currentEleName;
	private String xmlContent = "";
	private String rootEleName = "string";

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// xmlContent is never reset, so parsing a second document with the same handler appends to
		// the first result.
		xmlContent += new String(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (rootEleName.equals(localName)) {
		    
		} else {
			currentEleName = "";
		}
	}

	@Override
	public String getObjects() {
		
		return this.xmlContent;
	}

	@Override
	public void startDocument() throws SAXException {
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (rootEleName.equals(localName)) {
		    
		}
		this.currentEleName = localName;
	}
}
