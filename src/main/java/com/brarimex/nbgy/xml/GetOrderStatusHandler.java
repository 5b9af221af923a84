/*
 * Parses an order-status XML reply into one OrderStatus object. startDocument creates the object,
 * and startElement records the local name of the element just opened. characters then copies text
 * found inside "body" into Status and text inside "ErrorMsg" into EoorMsg. getObjects hands back
 * that object.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.OrderStatus;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetOrderStatusHandler extends BaseParserHandler {

	private String rootEleName = "root";

	/**
	 * Created fresh in startDocument, so it is null until a parse begins and each parse gets a new
	 * one.
	 */
	private OrderStatus orderstatus;

	private Object currentEleName;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		// Only text read while "body" or "ErrorMsg" is the current element is kept; text under any
		// other element is ignored.
		if ("body".equals(currentEleName)) {
			orderstatus.Status = str;
		} else if ("ErrorMsg".equals(currentEleName)) {
			orderstatus.EoorMsg = str;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (rootEleName.equals(localName)) {

		} else {
			// Closing any element other than root clears the current name, so text that follows
			// it is not stored.
			currentEleName = "";
		}
	}

	@Override
	public void startDocument() throws SAXException {
		orderstatus = new OrderStatus();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (rootEleName.equals(localName) || !"body".equals(localName)) {

		}

		currentEleName = localName;
	}

	@Override
	public Object getObjects() {
		return orderstatus;
	}

}
