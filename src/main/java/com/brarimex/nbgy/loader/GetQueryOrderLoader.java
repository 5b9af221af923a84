/*
 * Loads a query result without a dedicated handler class. After the signed pairs are posted and
 * the base class returns the reply string, the inner ParserHandler joins all character data found
 * inside elements whose localName is "body". The joined string is returned, or null if an
 * exception is thrown.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetQueryOrderLoader extends BaseLoader
{

    public GetQueryOrderLoader(Context context)
    {
        // Sets no request fields. The three-argument constructor calls it first and then fills
        // them.
        super(context);
    }

    public GetQueryOrderLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // Signs with the default "utf-8" coding.
        addSignedData();
    }

    @Override
    public Object myLoadInBackground()
    {
        Object resultObject = null;
        try
        {
            String requestResult = getResultContentFromUrl();
            // A new handler is made for each load, so text from an earlier load never carries
            // over.
            ParserHandler parserHandler = new ParserHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);
            // The result is the joined text. It is the empty string if no matching element had
            // text, and it is never assigned if the parse throws.
            resultObject = parserHandler.orderIdListString;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resultObject;
    }

    /**
     * A SAX handler with a single flag: text is kept only while currentEleName equals elementName.
     */
    public class ParserHandler extends DefaultHandler
    {
        /**
         * The localName whose text content is collected.
         */
        String elementName = "body";
        /**
         * Holds elementName while the parser is inside a matching element, and is reset to "" at
         * its end.
         */
        private String currentEleName = "";
        /**
         * Collects the text, and is read by myLoadInBackground after parsing.
         */
        public String orderIdListString = "";
				public ParserHandler(){
					
				}
				@Override
				public void startDocument() throws SAXException
				{

				}

				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) throws SAXException
				{
					// Matching uses localName only, and qName is ignored.
					if (this.elementName.equals(localName))
					{
						this.currentEleName = this.elementName;
					}

				}

				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException
				{
					// Closing the element stops collection. A later body element is appended to
					// the same string, so bodies "12" and "34" give "1234".
					if (this.elementName.equals(localName))
					{
						this.currentEleName = "";
					}

				}

				@Override
				public void characters(char[] ch, int start, int length) throws SAXException
				{
					// Only the range start to start+length of the buffer belongs to this callback.
					String str = new String(ch, start, length);
					// Appends, because the parser may report the body text in several chunks.
					if (this.currentEleName!="")
						this.orderIdListString += str;
				}

			}
}
