/*
 * Parses the order-creation response into a new Order for each document. The body text becomes
 * orderID and the ErrorMsg text becomes the error. The application passed to the constructor is
 * stored, but none of the methods shown read it.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.models.Order;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads <root><body>orderID+password</body><ErrorMsg/></root> into an Order: orderID, or the error.
 */
public class MakeOrderParserHandler extends BaseParserHandler {
	private Order order;
	private NBPingYiApplication app;

	public MakeOrderParserHandler(NBPingYiApplication app) {
		this.app = app;
	}

	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		order = new Order();
		// Error starts at "", so ErrorMsg text is added to an empty string, and a response without
		// that element leaves it empty.
		order.setError("");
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
			// Each chunk is trimmed before it is added, so the newlines and indentation around the
			// ID do not end up in orderID.
			order.orderID += str.trim();
		} else if ("ErrorMsg".equals(currentEleName)) {
			order.error += str;
		}
	}

	@Override
	public Order getObjects() {
		return order;
	}
}
