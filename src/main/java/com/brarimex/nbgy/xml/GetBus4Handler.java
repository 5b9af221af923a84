/*
 * Collects the text of the body and ErrorMsg elements during a SAX parse, and turns the body into
 * a number only when getObjects is called. startDocument builds a fresh result and empties the
 * buffer, so each parse starts clean. getObjects must come after the parse has finished.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.BusTotal;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads <root><body>count</body><ErrorMsg/></root> into a BusTotal; errorMsg stays "" on success.
 */
public class GetBus4Handler extends BaseParserHandler {
	private BusTotal busTotal;
	private String total;
	/**
	 * The name of the element whose text is being read; endElement clears it, so whitespace
	 * between tags is not added.
	 */
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		busTotal = new BusTotal();
		total = "";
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
			// SAX may deliver one element's text in several characters calls, so the pieces are
			// joined here.
			total += str;
		} else if ("ErrorMsg".equals(currentEleName)) {
			busTotal.errorMsg += str;
		}
	}

	@Override
	public BusTotal getObjects() {
		try {
			// The body is trimmed before parsing, so "12\n" gives 12; an empty or non-numeric body
			// gives 0 instead of throwing.
			busTotal.total = Integer.parseInt(total.trim());
		} catch (NumberFormatException e) {
			busTotal.total = 0;
		}
		return busTotal;
	}
}
