/*
 * SAX handler that turns each TicketOrder element into an Order and returns the list from
 * getObjects. startElement remembers the current child element, and characters appends its text to
 * the matching field. endElement appends the finished order or clears the element name.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.Order;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetOrderHandler extends BaseParserHandler {
	List<Order> OrderList = null;
	private Order order;
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		// Each parse starts a new list, so getObjects returns null before the first parse.
		OrderList = new ArrayList<Order>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("TicketOrder".equals(localName)) {
			order = new Order();
		}
		currentEleName = localName;

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("TicketOrder".equals(localName)) {
			OrderList.add(order);
		} else {
			// Clearing the name after a child keeps the whitespace that follows it out of that
			// field.
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is appended because the parser may split one element's content across calls; some
		// tags fill differently named fields, e.g. StartStationID fills sellStationID and
		// EndStationName fills endName.
		String str = new String(ch, start, length);
		if ("OrderID".equals(currentEleName)) {
			order.orderID += str;
		} else if ("BusID".equals(currentEleName)) {
			order.busID += str;
		} else if ("UnitID".equals(currentEleName)) {
			order.unitID += str;
		} else if ("RouteName".equals(currentEleName)) {
			order.routerName += str;
		} else if ("FullTicketPrice".equals(currentEleName)) {
			order.fullTicketPrice += str;
		} else if ("FullTicketCount".equals(currentEleName)) {
			order.fullTicketCount += str;
		} else if ("HalfTicketPrice".equals(currentEleName)) {
			order.halfTicketPrice += str;
		} else if ("HalfTicketCount".equals(currentEleName)) {
			order.halfTicketCount += str;
		} else if ("StartStationID".equals(currentEleName)) {
			order.sellStationID += str;
		} else if ("EndStationName".equals(currentEleName)) {
			order.endName += str;
		} else if ("SeatNumber".equals(currentEleName)) {
			order.SeatNum += str;
		} else if ("CheckGate".equals(currentEleName)) {
			order.CheckGate += str;
		} else if ("OrderStatus".equals(currentEleName)) {
			order.orderStatus += str;
		} else if ("IfReturn".equals(currentEleName)) {
			order.IfReturn += str;
		}
	}

	@Override
	public List getObjects() {
		return OrderList;
	}
}
