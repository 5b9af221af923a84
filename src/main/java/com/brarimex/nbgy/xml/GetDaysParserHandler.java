/*
 * SAX handler that builds one Account from a PartnerAccount response. Partner details and
 * per-person order limits go straight onto the account. Each SellUnit element becomes a SellUnit,
 * with its presale dates and unit, appended to account.SellUnits. A fresh Account is created at
 * startDocument and returned by getObjects.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.Account;
import com.brarimex.nbgy.models.SellUnit;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetDaysParserHandler extends BaseParserHandler {
	private Account account;
	private Object currentEleName;
	private SellUnit sellUnit;
	// The text of the current element so far: the parser may report it in several chunks.
	private String text = "";

	private String parseRootEleName = "PartnerAccount";
	public GetDaysParserHandler() {

	}

	@Override
	public void startDocument() throws SAXException {
		account = new Account();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(parseRootEleName.equals(localName)) {
			
		} else if ("SellUnit".equals(localName)) {
			sellUnit = new SellUnit();
		}
		currentEleName = localName;
		text = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The root end tag needs no work; any other end tag either closes a sell unit or clears
		// the current name.
		if(parseRootEleName.equals(localName)) {
			
		} else {
			if ("SellUnit".equals(localName))
				account.SellUnits.add(sellUnit);			
			else
				this.currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// text is reset at each start tag and grows with every chunk, so each assignment stores
		// the full value read so far.
		text += new String(ch, start, length);
		String str = text;
		if ("PartnerID".equals(currentEleName)) {
			account.parterID = str;
		} else if ("Name".equals(currentEleName)) {
			account.name = str;
		} else if ("PresellBeginDate".equals(currentEleName)) {
			// Sell-unit fields seen before any SellUnit element are dropped, because sellUnit is
			// still null then.
			if(sellUnit!=null)
			sellUnit.presellBeginDate = str;
		} else if ("PresellEndDate".equals(currentEleName)) {
			if(sellUnit!=null)
			sellUnit.presellEndDate = str;
		} else if ("UnitID".equals(currentEleName)) {
			if(sellUnit!=null)
			sellUnit.UnitID = str;
		} else if ("UnitName".equals(currentEleName)) {
			if(sellUnit!=null)
			sellUnit.UnitName = str;
		} else if ("PersonOrderCountMax".equals(currentEleName)) {
			account.PersonOrderCountMax = str;
		} else if ("PersonOrderCancelMax".equals(currentEleName)) {
			account.PersonOrderCancelMax = str;
		}else if ("PersonOrderTicketMax".equals(currentEleName)) {
			account.PersonOrderTicketMax = str;
		}
	}

	@Override
	public Account getObjects() {
		return this.account;
	}
}
