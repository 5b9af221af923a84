package com.brarimex.nbgy.xml;

/**
 * Reads <root><body>min,new[,downloadUrl]</body><ErrorMsg/></root>; the body text is the result.
 */
public class GetClientVersionHandler extends GetVCodeHandler {
}
