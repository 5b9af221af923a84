/*
 * Collects the text of one element, body by default, during a SAX parse, and getObjects returns it
 * trimmed. Subclasses choose another element through the protected constructor. startDocument
 * empties the value, so one handler can parse several documents.
 */
package com.brarimex.nbgy.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads <root><body>value</body><ErrorMsg/></root>: the verification code or the return fee.
 * Subclasses may read another element's text instead of body.
 */
public class GetVCodeHandler extends BaseParserHandler {
	/**
	 * Set once at construction and matched against each element's localName.
	 */
	private final String element;
	private String value;
	private Object currentEleName;

	public GetVCodeHandler() {
		this("body");
	}

	protected GetVCodeHandler(String element) {
		this.element = element;
	}

	@Override
	public void startDocument() throws SAXException {
		value = "";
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
		// Text is kept only while the parser is inside the chosen element; endElement clears the
		// current element, so whitespace after its closing tag is left out.
		if (element.equals(currentEleName)) {
			value += str;
		}
	}

	@Override
	public String getObjects() {
		// Surrounding whitespace and newlines are removed; an element that is missing or empty
		// gives "".
		return value.trim();
	}
}
