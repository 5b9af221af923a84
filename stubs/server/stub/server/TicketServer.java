// Stand-in for the outside services the app names (ticketing web service, weather API, pictures, APK
// download, UnionPay gateway, bank pay pages): a small HTTP server reached as the JVM's HTTP proxy, so
// requests keep their own hosts; it routes by host and path. Run: java -cp target/test-classes
// stub.server.TicketServer [port]; in-process: TicketServer.start(0).useAsProxy().
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

public class TicketServer {
	/** Tests set this: UnionPay payments succeed, and the paid order turns to status 8 when next asked. */
	public static volatile boolean unionPayPaid = false;
	/** Tests may set "min,new[,url]" to force the version answer. */
	public static volatile String clientVersion = null;
	/** Unpaid orders are voided (status 4) after this long. */
	public static volatile long voidAfterMillis = 15 * 60 * 1000;

	static final Set<String> API = Set.of("geturl", "getservertime", "getenternews", "getclientversion",
			"getseattypes", "getpartneraccount", "getsellstation", "getendstations2", "getnews", "getnews2",
			"getbankpay2", "getbus4", "getvcode2", "makeorder2", "getorderstatus", "payorder", "getorder",
			"gettickets", "getorderlist", "getreturnfee", "returnorder2", "queryorder2");

	private final HttpServer http;
	final TicketService service;

	private TicketServer(HttpServer http, TicketService service) {
		this.http = http;
		this.service = service;
	}

	public static TicketServer start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		TicketServer server = new TicketServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0),
				new TicketService(TicketService.open(TicketServer.class)));
		server.http.createContext("/", server::serve);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Makes every http:// request of this JVM go through this server. */
	public TicketServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		TicketServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("TicketServer listening on 127.0.0.1:" + server.port());
	}

	static List<String[]> parseForm(String text) {
		List<String[]> form = new ArrayList<>();
		if (text == null || text.isEmpty())
			return form;
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			form.add(new String[] { URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "" });
		}
		return form;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
			host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = uri.getPath() == null ? "/" : uri.getPath();
			List<String[]> form = parseForm(uri.getRawQuery());
			form.addAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String op = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
			// Paths are tested before hosts, so a .png or .apk path on any host gets generated
			// bytes, a flat coloured square or a short text, rather than the file the real server
			// holds.
			if (path.endsWith(".png"))
				reply(ex, 200, "image/png", png(path));
			else if (path.endsWith(".apk"))
				reply(ex, 200, "application/vnd.android.package-archive",
						("APK stand-in " + path).getBytes(StandardCharsets.UTF_8));
			else if (path.endsWith("/telematics/v3/weather"))
				text(ex, "application/json", weather(TicketService.get(form, "location")));
			else if (host.startsWith("upay."))
				text(ex, "text/plain", service.trade(form));
			else if (host.startsWith("boc."))
				text(ex, "text/html", page("中国银行手机支付", "订单号：" + TicketService.get(form, "orderNo") + "<br>支付金额："
						+ TicketService.get(form, "orderAmount") + "元<br>" + TicketService.get(form, "orderNote")));
			else if (host.startsWith("ccb."))
				text(ex, "text/html", ccb(form));
			else if (API.contains(op)) {
				String inner;
				synchronized (service) {
					inner = service.handle(op, form);
				}
				text(ex, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string>" + TicketService.esc(inner)
						+ "</string>");
			} else if (host.startsWith("dzsw.") && path.contains("/help/"))
				text(ex, "text/html", page("退票说明", "开车前可在“我的订单”中退票，收取票价10%的退票手续费。"));
			else if (host.startsWith("dzsw."))
				text(ex, "text/html", page("芜湖汽车票", path));
			else
				reply(ex, 404, "text/plain", ("no stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void text(HttpExchange ex, String type, String body) throws IOException {
		reply(ex, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String page(String title, String html) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
				+ html + "</p></body></html>";
	}

	/** CCB pay page; the MAGIC MAC (MD5 of TXCODE+MERCHANTID+ORDERID+PAYMENT) is checked when sent. */
	static String ccb(List<String[]> f) {
		String magic = TicketService.get(f, "MAGIC");
		String expected = TicketService.md5(TicketService.get(f, "TXCODE") + TicketService.get(f, "MERCHANTID")
				+ TicketService.get(f, "ORDERID") + TicketService.get(f, "PAYMENT"));
		if (!magic.isEmpty() && !magic.equalsIgnoreCase(expected))
			return page("中国建设银行", "交易校验失败（MAC错误）");
		return page("中国建设银行手机支付", "订单号：" + TicketService.esc(TicketService.get(f, "ORDERID")) + "<br>支付金额："
				+ TicketService.esc(TicketService.get(f, "PAYMENT")) + "元");
	}

	/** A solid 32x32 PNG whose colour follows the path. */
	static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Weather API reply for a city: three days from the data file, or an error when none. */
	String weather(String city) {
		LocalDate today = LocalDate.now();
		StringBuilder days = new StringBuilder();
		// Builds the days from the data file's rows for this city, each dated by its day offset
		// from today, rather than from a live forecast; a city with no rows gets the error -3
		// reply.
		for (String[] w : service.rows("weather")) {
			if (!w[1].equals(city))
				continue;
			LocalDate day = today.plusDays(Integer.parseInt(w[2]));
			String date = day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINA).replace("星期", "周")
					+ (w[2].equals("0") ? String.format(" %02d月%02d日 (实时：%s)", day.getMonthValue(), day.getDayOfMonth(), w[7]) : "");
			days.append(days.length() > 0 ? "," : "").append(String.format(
					"{\"date\":\"%s\",\"dayPictureUrl\":\"http://api.map.baidu.com/images/weather/day/%s.png\","
							+ "\"nightPictureUrl\":\"http://api.map.baidu.com/images/weather/night/%s.png\","
							+ "\"weather\":\"%s\",\"wind\":\"%s\",\"temperature\":\"%s\"}",
					date, w[6], w[6], w[3], w[5], w[4]));
		}
		if (days.length() == 0)
			return "{\"error\":-3,\"status\":\"No result available\",\"date\":\"" + today + "\"}";
		return "{\"error\":0,\"status\":\"success\",\"date\":\"" + today + "\",\"results\":[{\"currentCity\":\""
				+ city + "\",\"pm25\":\"\",\"index\":[],\"weather_data\":[" + days + "]}]}";
	}
}
