/*
 * Loads the list of bank types. The reply string from the base class is parsed by
 * BankTypeInfoHandler, which is given the application object. The parsed list is returned, or null
 * if parsing throws.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.models.BankType;
import com.brarimex.nbgy.xml.BankTypeInfoHandler;
import com.brarimex.nbgy.xml.BaseParserHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetBankTypeLoader extends BaseLoader {
    /**
     * Passed to BankTypeInfoHandler. Only the four-argument constructor sets it, so it stays null
     * after the one-argument constructor.
     */
    NBPingYiApplication app;
    /**
     * Sets no URL or pairs. The four-argument constructor calls it first and then fills those
     * fields.
     */
    public GetBankTypeLoader(Context context)
    {
        super(context);
    }

    public GetBankTypeLoader(Context context, String requestUrl, List<NameValuePair> namePairs,NBPingYiApplication app)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        this.app = app;
        // Signs with "UTF-8" after all request fields are set, because the signature covers the
        // current namePairs.
        addSignedData("UTF-8");
    }
    @Override
    public List<BankType> myLoadInBackground() {
        // Stays null when the request or the parse throws.
        List<BankType> bankTypes = null;
        try {
            String requestResult = getResultContentFromUrl();
            BaseParserHandler parserHandler = new BankTypeInfoHandler(app);
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);
            // An unchecked cast. Element types are not checked here, and a wrong element type
            // shows up only when the caller reads the list.
            bankTypes = (List<BankType>) parserHandler.getObjects();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bankTypes;
    }
}
