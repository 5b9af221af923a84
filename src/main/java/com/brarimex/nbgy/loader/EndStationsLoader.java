/*
 * Loads end stations. The request pairs are signed with UTF-8 at construction. The base class then
 * fetches the reply string, EndStationParserHandler turns it into EndStation objects, and the list
 * is sorted with LetterComparator before it is returned.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.utils.LetterComparator;
import com.brarimex.nbgy.xml.EndStationParserHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class EndStationsLoader extends BaseLoader
{
    public EndStationsLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        super(context);
        this.requestUrl = requestUrl;
        this.context = context;
        this.namePairs = namePairs;
        // Signing happens once here, so every later load of this loader posts the same signed
        // pairs.
        addSignedData("UTF-8");
    }

    @Override
    public List<EndStation> myLoadInBackground()
    {
        // The list starts empty, so a failed request or parse still returns a list rather than
        // null.
        List<EndStation> endStations = new ArrayList<EndStation>();
        try
        {
            String cache_content = getResultContentFromUrl();

            EndStationParserHandler parserHandler = new EndStationParserHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(cache_content)), parserHandler);
            endStations = parserHandler.getObjects();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The sort runs after the try block, so it also applies to the empty fallback list.
        Collections.sort(endStations,new LetterComparator());
        return endStations;
    }

}
