/*
 * Parses an XML list of sell stations into a List of SellStation, creating one object for each
 * SellStation element. Text inside each known child element is appended to the field of the same
 * name. When a SellStation element closes, the object is added to the list unless its SaleEnabled
 * text is exactly "0". The parser must call startDocument first, since it creates the list.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.SellStation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SellStationsParserHandler extends BaseParserHandler {

	private SellStation sellStation;

	/**
	 * Null until startDocument runs and replaced on each new parse; getObjects returns this same
	 * list.
	 */
	List<SellStation> SellStations = null;

	/**
	 * Local name of the most recently opened element, or "" once a non-SellStation element has
	 * closed.
	 */
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		SellStations = new ArrayList<SellStation>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("SellStation".equals(localName)) {
			sellStation = new SellStation();
		}
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("SellStation".equals(localName)) {
			// stations with sales disabled are left out
			if (!"0".equals(sellStation.SaleEnabled)) {
				SellStations.add(sellStation);
			}
		} else {
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		// Text is appended rather than assigned because one element's text can arrive in several
		// chunks. Child names not listed here fall through every branch, so their text is dropped.
		if ("ID".equals(currentEleName)) {
			sellStation.ID += str;
		} else if ("Name".equals(currentEleName)) {
			sellStation.Name += str;
		} else if ("StationID".equals(currentEleName)) {
			sellStation.StationID += str;
		} else if ("StationName".equals(currentEleName)) {
			sellStation.StationName += str;
		} else if ("UnitID".equals(currentEleName)) {
			sellStation.UnitID += str;
		} else if ("UnitName".equals(currentEleName)) {
			sellStation.UnitName += str;
		} else if ("CityName".equals(currentEleName)) {
			sellStation.CityName += str;
		} else if ("CityCode".equals(currentEleName)) {
			sellStation.CityCode += str;
		} else if ("SaleEnabled".equals(currentEleName)) {
			sellStation.SaleEnabled += str;
		} else if ("PresellBeginDate".equals(currentEleName)) {
			sellStation.PresellBeginDate += str;
		} else if ("PresellEndDate".equals(currentEleName)) {
			sellStation.PresellEndDate += str;
		} else if ("CheckTicketNote".equals(currentEleName)) {
			sellStation.CheckTicketNote += str;
		} else if ("CheckTicketEnabled".equals(currentEleName)) {
			sellStation.CheckTicketEnabled += str;
		}
	};

	@Override
	public List<SellStation> getObjects() {
		// Returns the list filled by the most recent parse, holding only the stations that passed
		// the SaleEnabled check.
		return SellStations;
	}

}
