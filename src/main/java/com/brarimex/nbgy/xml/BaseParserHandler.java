/*
 * Common base for the SAX handlers, each exposing its parsed result through getObjects.
 */
package com.brarimex.nbgy.xml;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseParserHandler extends DefaultHandler {
	public abstract Object getObjects();
}
