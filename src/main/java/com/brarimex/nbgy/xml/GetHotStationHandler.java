package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.NewsDefault;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds one NewsDefault per News element; Content holds the hot station names joined by ",".
 */
public class GetHotStationHandler extends BaseParserHandler {
	private List<NewsDefault> newsList;
	private NewsDefault news;
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		newsList = new ArrayList<NewsDefault>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("News".equals(localName)) {
			news = new NewsDefault();
		}
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("News".equals(localName)) {
			newsList.add(news);
		} else {
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if (news == null) {
			return;
		} else if ("Title".equals(currentEleName)) {
			news.Title += str;
		} else if ("Content".equals(currentEleName)) {
			news.Content += str;
		}
	}

	@Override
	public List<NewsDefault> getObjects() {
		return newsList;
	}
}
