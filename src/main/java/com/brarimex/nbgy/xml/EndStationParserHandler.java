/*
 * SAX handler that builds one EndStation per EndStation2 element and returns them as a list from
 * getObjects. startElement remembers the current child element, and characters appends its text to
 * the matching field. endElement closes the record, or clears the element name so that whitespace
 * after a field is ignored. startDocument makes a fresh list for each parse.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.EndStation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EndStationParserHandler extends BaseParserHandler {

	List<EndStation> EndStations = null;
	private EndStation endStation;
	private Object currentEleName;
	
	@Override
	public void startDocument() throws SAXException {
		EndStations = new ArrayList<EndStation>();
	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("EndStation2".equals(localName)) {
			endStation = new EndStation();
		}
		currentEleName = localName;
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("EndStation2".equals(localName)) {
			EndStations.add(endStation);
		} else {
			currentEleName = "";
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Fields use += because the parser may deliver one element's text in several chunks; names
		// match exactly and case-sensitively, and unknown elements are ignored.
		String str = new String(ch, start, length);
		if ("ID".equals(currentEleName)) {
			endStation.id += str;
		} else if ("Name".equals(currentEleName)) {
			endStation.name += str;
		} else if ("AreaCode".equals(currentEleName)) {
			endStation.areaCode += str;
		} else if ("AreaName".equals(currentEleName)) {
			endStation.areaName += str;
		} else if ("CityCode".equals(currentEleName)) {
			endStation.cityCode += str;
		} else if ("AreaType".equals(currentEleName)) {
			endStation.areaType += str;
		} else if ("CityName".equals(currentEleName)) {
			endStation.cityName += str;
		} else if ("ProvinceCode".equals(currentEleName)) {
			endStation.provinceCode += str;
		} else if ("ProvinceName".equals(currentEleName)) {
			endStation.provinceName += str;
		} else if ("UnitID".equals(currentEleName)) {
			endStation.unitID += str;
		} else if ("UnitName".equals(currentEleName)) {
			endStation.unitName += str;
		} else if ("InputCode".equals(currentEleName)) {
			// Only the first character of the chunk becomes the station's letter, e.g. "NB" sets
			// "N".
			endStation.setLetter(str.substring(0, 1));
		} else if ("SellStationCode".equals(currentEleName)) {
			endStation.sellStationCode += str;
		}
	}
	@Override
	public List<EndStation> getObjects() {
		return EndStations;
	}
}
