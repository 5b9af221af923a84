/*
 * Parses a login response into a new Member for each document and keeps only the ErrorMsg text.
 * The body element is not read, and getObjects hands back that Member.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.Member;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads <root><body/><ErrorMsg/></root> into a Member; Error stays "" on success.
 */
public class LoginHandler extends BaseParserHandler {
	private Member member;
	/**
	 * Cleared on every end tag, so whitespace between elements is never taken as ErrorMsg text.
	 */
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		member = new Member();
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
		if ("ErrorMsg".equals(currentEleName)) {
			// Appended because SAX may deliver the message in several chunks.
			member.Error += str;
		}
	}

	@Override
	public Member getObjects() {
		return member;
	}
}
