/*
 * Parses an XML list of seat types into a List of SeatType, adding one object for each SeatType
 * element. The text of its ID, Name and Note children goes into the matching fields. startDocument
 * must run first, because it creates the list that endElement adds to.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.SeatType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSeatTypeParserHandler extends BaseParserHandler {

	private String currentEleName;

	private SeatType seatType;

	List<SeatType> seatTypes = null;

	String elementName = "SeatType";

	@Override
	public void startDocument() throws SAXException {
		seatTypes = new ArrayList<SeatType>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (elementName.equals(localName)) {
			seatType = new SeatType();
		}
		// Recorded for every element, so characters knows which field the following text belongs
		// to.
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (elementName.equals(localName)) {
			// The object is added only when its SeatType element closes, after all of its children
			// have been read.
			seatTypes.add(seatType);
		} else {
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("ID".equals(currentEleName)) {
			// Uses += because SAX may deliver the text of one element across several characters
			// calls.
			seatType.id += str;
		} else if ("Name".equals(currentEleName)) {
			seatType.name += str;
		} else if ("Note".equals(currentEleName)) {
			seatType.note += str;
		}
	}

	@Override
	public List getObjects() {
		return seatTypes;
	}

}
