/*
 * SAX handler that builds one Bus per Bus3 element and returns them as a list from getObjects.
 * startElement opens a record and remembers the current child element, and characters appends that
 * child's text to the matching field. endElement adds the finished bus to the list or clears the
 * element name. startDocument creates a fresh list, so each parse yields only its own buses.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.Bus;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetBusParserHandler extends BaseParserHandler {
	List<Bus> buss = null;
	private Bus bus;
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		buss = new ArrayList<Bus>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Bus3 begins a record; every child element until the next Bus3 writes into this object.
		if ("Bus3".equals(localName)) {
			bus = new Bus();
		}
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("Bus3".equals(localName)) {
			buss.add(bus);
		} else {
			// Clearing the name at the end of a child keeps the whitespace between tags out of the
			// field just closed.
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks are appended because one element's text may arrive in several calls; names match
		// case-sensitively, so startStationName needs a lowercase s and TransPortCompanyID a
		// capital P.
		String str = new String(ch, start, length);
		if ("ID".equals(currentEleName)) {
			bus.id += str;
		} else if ("Time".equals(currentEleName)) {
			bus.time += str;
		} else if ("RouteID".equals(currentEleName)) {
			bus.routerId += str;
		} else if ("RouteName".equals(currentEleName)) {
			bus.routerName += str;
		} else if ("SellStationID".equals(currentEleName)) {
			bus.sellStationID += str;
		} else if ("startStationName".equals(currentEleName)) {
			bus.startStationName += str;
		} else if ("EndStationID".equals(currentEleName)) {
			bus.endStationID += str;
		} else if ("EndStationName".equals(currentEleName)) {
			bus.endStationName += str;
		} else if ("TypeID".equals(currentEleName)) {
			bus.typeID += str;
		} else if ("TypeName".equals(currentEleName)) {
			bus.typeName += str;
		} else if ("GuidePrice".equals(currentEleName)) {
			bus.guidePrice += str;
		} else if ("FullPrice".equals(currentEleName)) {
			bus.fullPrice += str;
		} else if ("HalfPrice".equals(currentEleName)) {
			bus.halfPrice += str;
		} else if ("BedFullPrice".equals(currentEleName)) {
			bus.bedFullPrice += str;
		} else if ("BedHalfPrice".equals(currentEleName)) {
			bus.bedHalfPrice += str;
		} else if ("AdditionalFullPrice".equals(currentEleName)) {
			bus.additionalFullPrice += str;
		} else if ("AdditionalHalfPrice".equals(currentEleName)) {
			bus.additionalHalfPrice += str;
		} else if ("Kind".equals(currentEleName)) {
			bus.kind += str;
		} else if ("TransportCompanyName".equals(currentEleName)) {
			bus.transportCompanyName += str;
		} else if ("TransPortCompanyID".equals(currentEleName)) {
			bus.transPortCompanyID += str;
		} else if ("CheckGate".equals(currentEleName)) {
			bus.checkGate += str;
		} else if ("TotalSeat".equals(currentEleName)) {
			bus.totalSeat += str;
		} else if ("VehicleModel".equals(currentEleName)) {
			bus.vehicleModel += str;
		} else if ("TakeChildrenQuantity".equals(currentEleName)) {
			bus.takeChildrenQuantity += str;
		} else if ("SeatRemain".equals(currentEleName)) {
			bus.seatRemain += str;
		} else if ("BedRemain".equals(currentEleName)) {
			bus.bedRemain += str;
		} else if ("AdditionalRemain".equals(currentEleName)) {
			bus.additionalRemain += str;
		} else if ("AddStatus".equals(currentEleName)) {
			bus.addStatus += str;
		} else if ("CanSell".equals(currentEleName)) {
			bus.canSell += str;
		} else if ("SellStationName".equals(currentEleName)) {
			bus.sellStationName += str;
		} else if ("UnitID".equals(currentEleName)) {
			bus.UnitID += str;
		} else if ("CanHalfQuantity".equals(currentEleName)) {
			bus.CanHalfQuantity += str;
		} else if ("CanChildrenQuantity".equals(currentEleName)) {
			bus.CanChildrenQuantity += str;
		}
	}

	@Override
	public List getObjects() {
		return buss;
	}
}
