/*
 * Parses the payment response into a new PayOrderResult for each document. Body text goes to
 * ResultCode and ErrorMsg text to ErrorMsg, with nothing trimmed. getObjects returns the object as
 * the parse left it.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.PayOrderResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads <root><body>code</body><ErrorMsg/></root> into a PayOrderResult.
 */
public class PayOrderParerHandler extends BaseParserHandler {
	private PayOrderResult result;
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		result = new PayOrderResult();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the current element here keeps text between or after elements out of both
		// fields.
		currentEleName = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("body".equals(currentEleName)) {
			// Appended chunk by chunk, because SAX may split an element's text.
			result.ResultCode += str;
		} else if ("ErrorMsg".equals(currentEleName)) {
			result.ErrorMsg += str;
		}
	}

	@Override
	public PayOrderResult getObjects() {
		return result;
	}
}
