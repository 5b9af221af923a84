/*
 * SAX handler that turns each BankPayInfo element into a BankType and collects them into the list
 * returned by getObjects. startElement opens a record and records the current child element.
 * characters fills the matching field. endElement then appends the finished record, or clears the
 * element name so that whitespace between tags is not written into a field.
 */
package com.brarimex.nbgy.xml;

import android.util.Log;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.models.BankType;
import com.brarimex.nbgy.utils.DesKey;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BankTypeInfoHandler extends BaseParserHandler {

	private List<BankType> bankTypes;

	private Object currentEleName;
	// The text of the current element so far: the parser may report it in several chunks.
	private String text = "";
	private BankType bankType;
	private NBPingYiApplication app;

	public BankTypeInfoHandler(NBPingYiApplication app) {
		this.app = app;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The whole text so far is reassigned on every chunk, so each field ends up with its
		// complete value even when it arrives in pieces; P1 is decrypted with the application's
		// DES key only when IfValain is set.
		text += new String(ch, start, length);
		String str = text;
		if ("BankType".equals(currentEleName)) {
			bankType.BankType = str;
		} else if ("Enabled".equals(currentEleName)) {
			bankType.Enabled = str;
		} else if ("Note".equals(currentEleName)) {
			bankType.Note = str;
		} else if ("P1".equals(currentEleName)) {
			try {
				bankType.P1 = NBPingYiApplication.IfValain ? DesKey.decrypt(str, NBPingYiApplication.DES_KEY) : str;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("P2".equals(currentEleName)) {
			bankType.P2 = str;
		} else if ("Orderby".equals(currentEleName)) {
			Log.i("info", "orderby=" + str);
			// An empty Orderby becomes 0; any other text is parsed as an integer.
			bankType.OrderID = str.equals("") ? 0 : Integer.valueOf(str);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("BankPayInfo".equals(localName)) {
			bankTypes.add(bankType);
		} else {
			currentEleName = "";
		}
	}

	@Override
	public void startDocument() throws SAXException {
		bankTypes = new ArrayList<BankType>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("BankPayInfo".equals(localName)) {
			bankType = new BankType();
		}
		currentEleName = localName;
		text = "";
	}

	@Override
	public List<BankType> getObjects() {
		return this.bankTypes;
	}
}
