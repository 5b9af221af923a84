/*
 * Feeds SAX handlers either a whole parsed document or hand-made startElement, characters and
 * endElement calls, so that one element's text can arrive in several characters callbacks. Checks
 * that text around an entity, a Base64 P1 split in the middle, whitespace after an element, and an
 * error message outside body all leave the kept values correct.
 */
package com.brarimex.nbgy.xml;

import static org.junit.Assert.assertEquals;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.loader.GetQueryOrderLoader;
import com.brarimex.nbgy.models.BankType;
import com.brarimex.nbgy.models.OrderStatus;

import java.io.StringReader;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** Reply handlers keep an element's whole text, however the parser splits it, and no other text. */
@RunWith(RobolectricTestRunner.class)
public class ReplyHandlersTest {

	private static void parse(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
	}

	/** One element whose text the parser reports in the given chunks. */
	private static void element(DefaultHandler handler, String name, String... chunks) throws Exception {
		handler.startElement("", name, name, null);
		for (String chunk : chunks)
			handler.characters(chunk.toCharArray(), 0, chunk.length());
		handler.endElement("", name, name);
	}

	@Test
	public void bankTypesKeepTextAroundAnEntityAndDecryptTheWholeP1() throws Exception {
		BankTypeInfoHandler handler = new BankTypeInfoHandler(null);
		// The &amp; entity can make the parser report Note in several pieces; all of them must be
		// joined.
		parse("<root><BankPayInfo><BankType>8</BankType><Note>借记卡&amp;信用卡</Note></BankPayInfo></root>", handler);
		assertEquals("借记卡&信用卡", handler.getObjects().get(0).Note);

		// With these settings the handler is expected to DES-decrypt P1 under the same key the
		// test encrypts with here.
		NBPingYiApplication.IfValain = true;
		NBPingYiApplication.DES_KEY = "wh0001de";
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("wh0001de".getBytes("UTF-8"))));
		// DES/ECB/PKCS5Padding, then Base64, matching the form in which P1 is expected to arrive.
		String p1 = Base64.getEncoder().encodeToString(des.doFinal("http://boc.example/mpay/order".getBytes("UTF-8")));
		// The handler is reused after parse, and get(0) must be the new entry.
		handler.startDocument();
		handler.startElement("", "BankPayInfo", "BankPayInfo", null);
		// Splits the Base64 text after 12 characters, so decrypting either half alone would not
		// give the address.
		element(handler, "P1", p1.substring(0, 12), p1.substring(12));
		handler.endElement("", "BankPayInfo", "BankPayInfo");
		BankType bank = handler.getObjects().get(0);
		assertEquals("http://boc.example/mpay/order", bank.P1);
	}

	@Test
	public void orderStatusIgnoresTheIndentationAfterBody() throws Exception {
		GetOrderStatusHandler handler = new GetOrderStatusHandler();
		// The newline and indentation after body must not be added to the status.
		parse("<root>\n  <body>8</body>\n  <ErrorMsg></ErrorMsg>\n</root>", handler);
		assertEquals("8", ((OrderStatus) handler.getObjects()).Status);
	}

	@Test
	public void foundOrdersAreTheWholeBodyTextAndNothingElse() throws Exception {
		GetQueryOrderLoader loader = new GetQueryOrderLoader(RuntimeEnvironment.getApplication());
		GetQueryOrderLoader.ParserHandler handler = loader.new ParserHandler();
		// The ErrorMsg text must not end up in the ID list, and an empty body gives "".
		parse("<root><ErrorMsg>查询超时，请稍后再试</ErrorMsg><body></body></root>", handler);
		assertEquals("", handler.orderIdListString);

		handler = loader.new ParserHandler();
		// Two chunks must be joined exactly, with no separator added or dropped.
		element(handler, "body", "2030010200000111111123456,", "2030010200000222222654321");
		assertEquals("2030010200000111111123456,2030010200000222222654321", handler.orderIdListString);
	}
}
