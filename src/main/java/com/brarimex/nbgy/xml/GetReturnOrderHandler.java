package com.brarimex.nbgy.xml;

/**
 * Reads <root><body/><ErrorMsg>why not</ErrorMsg></root>; the result is the error text, "" when the
 * order was returned.
 */
public class GetReturnOrderHandler extends GetVCodeHandler {
	public GetReturnOrderHandler() {
		super("ErrorMsg");
	}
}
