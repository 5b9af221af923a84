// Stand-in for the ticketing web service's API (the service itself cannot be had): stations, destinations,
// buses, seats, orders, news, bank types and versions come from data.txt beside this file; every answer is
// computed from the request, that data and the orders taken so far.
package stub.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Loads pipe-separated rows from a reader, grouped by their first field; open gets that reader
 * from a class resource named data.txt, or else from a file path taken from a system property.
 * handle serves each operation name: unless the operation is payorder, it first looks up the
 * partner row and checks an MD5 signature over the form fields plus that partner's key, then
 * builds XML replies with el and body. Seat counts for each bus and day live in the seats map,
 * which is filled lazily from the bus row, lowered by makeOrder and raised again by release.
 * Orders are kept in insertion order and moved on by refresh: an unpaid order (10) becomes paid
 * (8) once trade has given it a trade number and TicketServer.unionPayPaid is set, becomes void
 * (4) after TicketServer.voidAfterMillis or once the bus has left, and a paid order becomes done
 * (2) after departure; returnorder2 sets 12 and frees the seats. Order and seat changes run under
 * the instance's lock.
 */
class TicketService {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] SEAT_CODES = { "01", "02", "03" };

	/** All rows of data.txt by their first field. */
	final Map<String, List<String[]>> rows = new HashMap<>();
	final Map<String, int[]> seats = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Set<String> vcodes = new HashSet<>();
	final Random random = new Random();
	int sequence;

	static class Order {
		String number, password, partner, unit, station, dest, busId, busDay, seatCode, idCard, mobile, names, seatNumbers,
				trade = null;
		int full, half, children, status = 10;
		double fullPrice, halfPrice;
		LocalDateTime created = LocalDateTime.now(), departure;

		double total() {
			return full * fullPrice + half * halfPrice;
		}
	}

	TicketService(Reader data) throws Exception {
		BufferedReader in = new BufferedReader(data);
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String kind = line.substring(0, line.indexOf('|'));
			int limit = kind.equals("news") ? 4 : kind.equals("bank") ? 7 : -1;
			rows.computeIfAbsent(kind, k -> new ArrayList<>()).add(line.split("\\|", limit));
		}
	}

	List<String[]> rows(String kind) {
		return rows.getOrDefault(kind, List.of());
	}

	String[] row(String kind, int field, String value) {
		for (String[] r : rows(kind))
			if (r[field].equals(value))
				return r;
		return null;
	}

	// ---- form, signing, replies

	static String get(List<String[]> form, String name) {
		String value = "";
		for (String[] p : form)
			if (p[0].equals(name))
				value = p[1];
		return value;
	}

	static String join(List<String[]> form, boolean skipSignFields) {
		StringBuilder sb = new StringBuilder();
		for (String[] p : form) {
			if (skipSignFields && (p[0].equals("partnerID") || p[0].equals("signType") || p[0].equals("signData")))
				continue;
			sb.append(sb.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
		}
		return sb.toString();
	}

	/** BaseLoader.addSignedData's rule; the client-version form signs only its own fields. */
	static boolean signOk(List<String[]> form, String key) {
		int n = form.size();
		if (n == 0 || !form.get(n - 1)[0].equals("signData"))
			return false;
		String sign = form.get(n - 1)[1];
		int end = n - 1;
		if (end >= 2 && form.get(end - 1)[0].equals("signType") && form.get(end - 2)[0].equals("partnerID"))
			end -= 2;
		return md5(join(form.subList(0, end), false) + key).equals(sign) || md5(join(form, true) + key).equals(sign);
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String des(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Elements from name/value pairs: el("A", "1", "B", "2") gives <A>1</A><B>2</B>. */
	static String el(Object... nv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nv.length; i += 2)
			sb.append('<').append(nv[i]).append('>').append(esc(String.valueOf(nv[i + 1]))).append("</").append(nv[i])
					.append('>');
		return sb.toString();
	}

	static String body(String body, String error) {
		return "<root>" + el("body", body, "ErrorMsg", error) + "</root>";
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	// ---- the API: returns the inner text of <string>

	String handle(String op, List<String[]> form) throws Exception {
		String[] partner = row("partner", 1, get(form, "partnerID"));
		boolean plain = op.equals("geturl") || op.equals("getservertime") || op.equals("getenternews");
		if (!op.equals("payorder") && (partner == null || !signOk(form, partner[2])))
			return plain ? "" : body("", partner == null ? "合作伙伴不存在" : "签名验证失败");
		LocalDate today = LocalDate.now();
		switch (op) {
		case "geturl": {
			String[] r = row("root", 1, get(form, "id"));
			return r == null ? "" : r[2];
		}
		case "getservertime":
			return LocalDateTime.now().format(TIME);
		case "getenternews": {
			String[] r = row("news", 1, get(form, "getType"));
			return r == null ? "" : r[3];
		}
		case "getclientversion": {
			String[] r = row("version", 1, get(form, "getType"));
			String v = TicketServer.clientVersion != null ? TicketServer.clientVersion
					: r == null ? "" : r[2] + "," + r[3] + "," + r[4];
			return body(v, r == null && TicketServer.clientVersion == null ? "无此版本类型" : "");
		}
		case "getseattypes": {
			StringBuilder sb = new StringBuilder("<root>");
			for (String[] r : rows("seattype"))
				sb.append("<SeatType>").append(el("ID", r[1], "Name", r[2], "Note", r[3])).append("</SeatType>");
			return sb.append("</root>").toString();
		}
		case "getpartneraccount": {
			StringBuilder sb = new StringBuilder("<PartnerAccount>").append(el("PartnerID", partner[1], "Name", partner[4]));
			Map<String, int[]> units = new LinkedHashMap<>();
			Map<String, String> unitNames = new HashMap<>();
			for (String[] s : rows("station")) {
				int[] w = units.computeIfAbsent(s[3], k -> new int[] { Integer.MAX_VALUE, Integer.MIN_VALUE });
				w[0] = Math.min(w[0], Integer.parseInt(s[7]));
				w[1] = Math.max(w[1], Integer.parseInt(s[8]));
				unitNames.put(s[3], s[4]);
			}
			units.forEach((id, w) -> sb.append("<SellUnit>").append(el("UnitID", id, "UnitName", unitNames.get(id),
					"PresellBeginDate", today.plusDays(w[0]).format(DAY), "PresellEndDate",
					today.plusDays(w[1]).format(DAY))).append("</SellUnit>"));
			return sb.append(el("PersonOrderCountMax", partner[5], "PersonOrderCancelMax", partner[6],
					"PersonOrderTicketMax", partner[7])).append("</PartnerAccount>").toString();
		}
		case "getsellstation": {
			String unit = get(form, "unitID");
			StringBuilder sb = new StringBuilder("<root>");
			for (String[] s : rows("station"))
				if (unit.isEmpty() || unit.equals(s[3]))
					sb.append("<SellStation>").append(el("ID", s[1], "Name", s[2], "StationID", s[1], "StationName", s[2],
							"UnitID", s[3], "UnitName", s[4], "CityCode", s[5], "CityName", s[6], "SaleEnabled", s[11],
							"PresellBeginDate", today.plusDays(Integer.parseInt(s[7])).format(DAY), "PresellEndDate",
							today.plusDays(Integer.parseInt(s[8])).format(DAY), "CheckTicketEnabled", s[9],
							"CheckTicketNote", s[10])).append("</SellStation>");
			return sb.append("</root>").toString();
		}
		case "getendstations2":
			return endStations(get(form, "unitID"), get(form, "seek").trim().toUpperCase(Locale.ROOT));
		case "getnews":
		case "getnews2": {
			String type = get(form, "getType");
			List<String[]> items = new ArrayList<>();
			if (type.equals("hotStation")) {
				String[] h = row("hot", 1, get(form, "unitID"));
				items.add(new String[] { "news", "hotStation", "热门站点", h == null ? "" : h[2] });
			} else
				for (String t : type.equals("gpxzmzsm") ? new String[] { "gpxz", "mzsm" }
						: new String[] { type.isEmpty() ? "notice" : type })
					for (String[] r : rows("news"))
						if (r[1].equals(t))
							items.add(r);
			StringBuilder sb = new StringBuilder("<root>");
			for (String[] r : items)
				sb.append("<News>").append(el("Title", r[2], "Content", op.equals("getnews2") // GetNews2 is plain text
						? r[3].replace("</p>", "\n").replaceAll("<[^>]*>", "").trim() : r[3])).append("</News>");
			return sb.append("</root>").toString();
		}
		case "getbankpay2": {
			StringBuilder sb = new StringBuilder("<root>");
			for (String[] b : rows("bank"))
				sb.append("<BankPayInfo>").append(el("BankType", b[1], "Enabled", b[2], "Note", b[3], "P1",
						des(b[6], partner[3]), "P2", b[4], "Orderby", b[5])).append("</BankPayInfo>");
			return sb.append("</root>").toString();
		}
		case "getbus4":
			return buses(form, today);
		case "getvcode2": {
			String code = String.format("%04d", random.nextInt(10000));
			synchronized (this) {
				vcodes.add(partner[1] + "|" + code);
			}
			return body(code, "");
		}
		case "makeorder2":
			return makeOrder(form, partner);
		}
		synchronized (this) {
			return orderOp(op, form);
		}
	}

	String endStations(String unit, String seek) {
		StringBuilder sb = new StringBuilder("<root>");
		for (String[] d : rows("dest")) {
			if (!seek.isEmpty() && !d[2].contains(seek) && !d[3].startsWith(seek))
				continue;
			StringBuilder codes = new StringBuilder();
			String unitName = "";
			for (String[] r : rows("route")) {
				String[] s = row("station", 1, r[3]);
				if (r[4].equals(d[1]) && s != null && s[3].equals(unit) && !codes.toString().contains(s[1] + ",")) {
					codes.append(s[1]).append(',');
					unitName = s[4];
				}
			}
			if (codes.length() == 0)
				continue;
			sb.append("<EndStation2>").append(el("ID", d[1], "Name", d[2], "AreaCode", d[1], "AreaName", d[6], "CityCode",
					d[1], "AreaType", "1", "CityName", d[4], "ProvinceCode", "", "ProvinceName", d[5], "UnitID", unit,
					"UnitName", unitName, "InputCode", d[3], "SellStationCode",
					codes.substring(0, codes.length() - 1))).append("</EndStation2>");
		}
		return sb.append("</root>").toString();
	}

	static boolean runsOn(String days, long offset) {
		if (days.equals("*"))
			return true;
		for (String part : days.split(",")) {
			String[] ab = part.split("-");
			if (offset >= Long.parseLong(ab[0]) && offset <= Long.parseLong(ab[ab.length - 1]))
				return true;
		}
		return false;
	}

	static LocalDate parseDay(String s) {
		return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-M-d"));
	}

	/** Remaining seats (normal, bed, extra) of a bus on a day. */
	synchronized int[] remain(String[] bus, String day) {
		return seats.computeIfAbsent(day + "|" + bus[1], k -> new int[] { Integer.parseInt(bus[8]),
				Integer.parseInt(bus[11]), Integer.parseInt(bus[14]) });
	}

	/** The buses of a station to a destination on a day, by time; empty outside the window. */
	List<String[]> busesOf(String[] station, String dest, LocalDate day) {
		List<String[]> list = new ArrayList<>();
		long offset = ChronoUnit.DAYS.between(LocalDate.now(), day);
		if (offset < Integer.parseInt(station[7]) || offset > Integer.parseInt(station[8]))
			return list;
		for (String[] r : rows("route"))
			if (r[3].equals(station[1]) && r[4].equals(dest))
				for (String[] b : rows("bus"))
					if (b[2].equals(r[1]) && runsOn(b[5], offset)
							&& day.atTime(java.time.LocalTime.parse(b[3])).isAfter(LocalDateTime.now()))
						list.add(b);
		list.sort((a, b) -> a[3].compareTo(b[3]));
		return list;
	}

	String buses(List<String[]> form, LocalDate today) {
		String[] station = row("station", 1, get(form, "sellStationID"));
		LocalDate day;
		try {
			day = parseDay(get(form, "busDate"));
		} catch (Exception e) {
			return body("0", "日期格式错误");
		}
		if (station == null || !station[3].equals(get(form, "unitID")))
			return body("0", "上车站不存在");
		long offset = ChronoUnit.DAYS.between(today, day);
		if (offset < Integer.parseInt(station[7]) || offset > Integer.parseInt(station[8]))
			return body("0", day.format(DAY) + "不在预售期内");
		List<String[]> list = busesOf(station, get(form, "desStationID"), day);
		if (get(form, "returnMode").equals("0"))
			return body(String.valueOf(list.size()), "");
		int size = Math.max(1, parseInt(get(form, "pageSize"), 10));
		int page = Math.max(1, parseInt(get(form, "pageSerial"), 1));
		String[] dest = row("dest", 1, get(form, "desStationID"));
		StringBuilder sb = new StringBuilder("<root>");
		for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
			String[] b = list.get(i);
			String[] r = row("route", 1, b[2]);
			int[] left = remain(b, day.format(DAY));
			sb.append("<Bus3>").append(el("ID", b[1], "Time", day.format(DAY) + " " + b[3] + ":00", "RouteID", r[1],
					"RouteName", r[2], "SellStationID", station[1], "startStationName", station[2], "EndStationID", dest[1],
					"EndStationName", dest[2], "TypeID", r[5], "TypeName", r[6], "GuidePrice", b[6], "FullPrice", b[6],
					"HalfPrice", b[7], "BedFullPrice", b[9], "BedHalfPrice", b[10], "AdditionalFullPrice", b[12],
					"AdditionalHalfPrice", b[13], "Kind", b[4], "TransportCompanyName", r[10], "TransPortCompanyID", r[9],
					"CheckGate", r[8], "TotalSeat", Integer.parseInt(b[8]) + Integer.parseInt(b[11])
							+ Integer.parseInt(b[14]),
					"VehicleModel", r[7], "TakeChildrenQuantity", b[15], "SeatRemain", left[0], "BedRemain", left[1],
					"AdditionalRemain", left[2], "AddStatus", "0", "CanSell", left[0] + left[1] + left[2] > 0 ? "1" : "0",
					"SellStationName", station[2], "UnitID", station[3], "CanHalfQuantity", b[15], "CanChildrenQuantity",
					b[15])).append("</Bus3>");
		}
		return sb.append("</root>").toString();
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	synchronized String makeOrder(List<String[]> form, String[] partner) {
		String[] bus = row("bus", 1, get(form, "busID"));
		String[] route = bus == null ? null : row("route", 1, bus[2]);
		if (route == null || !route[4].equals(get(form, "endStationID"))
				|| !(get(form, "beginStationID").isEmpty() || route[3].equals(get(form, "beginStationID"))))
			return body("", "班次不存在");
		String[] station = row("station", 1, route[3]);
		LocalDate day;
		try {
			day = parseDay(get(form, "busDate"));
		} catch (Exception e) {
			return body("", "日期格式错误");
		}
		if (!busesOf(station, route[4], day).contains(bus))
			return body("", "该班次当天不售票或已发车");
		boolean hasCode = form.stream().anyMatch(p -> p[0].equals("p1"));
		if (hasCode && !vcodes.remove(partner[1] + "|" + get(form, "p1")))
			return body("", "验证码错误");
		int type = List.of(SEAT_CODES).indexOf(get(form, "seatTypeID"));
		if (type < 0)
			return body("", "座位类型错误");
		int full = parseInt(get(form, "fullTicketCount"), 0), half = parseInt(get(form, "halfTicketCount"), 0);
		int max = parseInt(partner[7], -1);
		if (full < 0 || half < 0 || full + half == 0)
			return body("", "购票数量错误");
		if (max >= 0 && full + half > max)
			return body("", "一次购票不能超过" + max + "张");
		double fullPrice = parseDouble(get(form, "fullTicketPrice")), halfPrice = parseDouble(get(form, "halfTicketPrice"));
		if (full > 0 && !priceOf(bus, fullPrice, 6) || half > 0 && !priceOf(bus, halfPrice, 7))
			return body("", "票价与班次不符");
		int[] left = remain(bus, day.format(DAY));
		if (left[type] < full + half)
			return body("", "余票不足");
		int total = Integer.parseInt(bus[8 + 3 * type]);
		StringBuilder numbers = new StringBuilder();
		for (int i = 0; i < full + half; i++)
			numbers.append(i > 0 ? "," : "").append(new String[] { "", "卧", "加" }[type]).append(total - left[type] + i + 1);
		left[type] -= full + half;
		Order o = new Order();
		o.number = day.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", ++sequence);
		o.password = String.format("%06d", random.nextInt(1000000));
		o.partner = partner[1];
		o.unit = station[3];
		o.station = station[1];
		o.dest = route[4];
		o.busId = bus[1];
		o.busDay = day.format(DAY);
		o.departure = day.atTime(java.time.LocalTime.parse(bus[3]));
		o.seatCode = SEAT_CODES[type];
		o.full = full;
		o.half = half;
		o.children = parseInt(get(form, "childerCount"), 0);
		o.fullPrice = fullPrice;
		o.halfPrice = halfPrice;
		o.idCard = get(form, "idCard");
		o.mobile = get(form, "mobile");
		o.names = get(form, "idCards");
		o.seatNumbers = numbers.toString();
		orders.put(o.number, o);
		return body(o.number + o.password, "");
	}

	static boolean priceOf(String[] bus, double price, int first) {
		for (int i = first; i <= first + 6; i += 3)
			if (parseDouble(bus[i]) > 0 && Math.abs(parseDouble(bus[i]) - price) < 0.005)
				return true;
		return false;
	}

	/** Moves an order along: paid through the gateway, voided when unpaid too long, done after departure. */
	Order refresh(Order o) {
		LocalDateTime now = LocalDateTime.now();
		if (o.status == 10 && o.trade != null && TicketServer.unionPayPaid)
			o.status = 8;
		if (o.status == 10 && (now.isAfter(o.created.plus(TicketServer.voidAfterMillis, ChronoUnit.MILLIS))
				|| now.isAfter(o.departure))) {
			o.status = 4;
			release(o);
		}
		if (o.status == 8 && now.isAfter(o.departure))
			o.status = 2;
		return o;
	}

	void release(Order o) {
		String[] bus = row("bus", 1, o.busId);
		remain(bus, o.busDay)[List.of(SEAT_CODES).indexOf(o.seatCode)] += o.full + o.half;
	}

	Order find(String id) {
		Order o = orders.get(id.length() > 14 ? id.substring(0, id.length() - 6) : id);
		return o == null ? null : refresh(o);
	}

	static double fee(Order o) {
		return Math.round(o.total() * 10) / 100.0;
	}

	String ticketOrder(Order o) {
		String[] dest = row("dest", 1, o.dest);
		String[] route = row("route", 1, row("bus", 1, o.busId)[2]);
		return "<TicketOrder>" + el("OrderID", o.number, "BusID", o.busId, "UnitID", o.unit, "RouteName", route[2],
				"FullTicketPrice", o.fullPrice, "FullTicketCount", o.full, "HalfTicketPrice", o.halfPrice,
				"HalfTicketCount", o.half, "StartStationID", o.station, "EndStationName", dest[2], "SeatNumber",
				o.seatNumbers, "CheckGate", route[8], "OrderStatus", o.status)
				+ (o.status == 8 ? el("IfReturn", "1") : "") + "</TicketOrder>";
	}

	String orderOp(String op, List<String[]> form) {
		String id = get(form, "orderID");
		Order o = id.isEmpty() ? null : find(id);
		switch (op) {
		case "getorderstatus":
			return body(o == null ? "0" : String.valueOf(o.status), "");
		case "payorder":
			return o == null ? body("", "未找到订单") : body(String.valueOf(o.status), "");
		case "getorder":
		case "gettickets": {
			String pass = get(form, "orderPassword");
			boolean ok = o != null && (pass.isEmpty() || pass.equals(o.password))
					&& (get(form, "idCard").isEmpty() || get(form, "idCard").equalsIgnoreCase(o.idCard));
			return "<root>" + (ok ? ticketOrder(o) : "") + "</root>";
		}
		case "getorderlist": {
			StringBuilder sb = new StringBuilder("<root>");
			for (Order each : orders.values())
				if (each.idCard.equalsIgnoreCase(get(form, "idCard")))
					sb.append(ticketOrder(refresh(each)));
			return sb.append("</root>").toString();
		}
		case "getreturnfee":
			if (o == null || o.status != 8)
				return body("", o == null ? "未找到订单" : "该订单不能退票");
			return body(money(fee(o)), "");
		case "returnorder2":
			if (o == null || !o.password.equals(get(form, "orderPassword")))
				return body("", "订单号或密码错误");
			if (o.status != 8)
				return body("", "该订单不能退票");
			if (Math.abs(parseDouble(get(form, "orderCharge")) - fee(o)) > 0.005)
				return body("", "退票手续费不符");
			o.status = 12;
			release(o);
			return body("1", "");
		case "queryorder2": {
			String card = get(form, "idCard").trim(), phone = "";
			for (String name : new String[] { "mobile", "telphone", "tel", "phone" })
				if (!get(form, name).isEmpty())
					phone = get(form, name).trim();
			StringBuilder sb = new StringBuilder();
			for (Order each : orders.values())
				if (!card.isEmpty() && each.mobile.equals(phone) && (each.idCard.equalsIgnoreCase(card)
						|| each.names.toUpperCase(Locale.ROOT).contains(card.toUpperCase(Locale.ROOT) + "=")))
					sb.append(sb.length() > 0 ? "," : "").append(each.number).append(each.password);
			return body(sb.toString(), sb.length() == 0 ? "未找到订单" : "");
		}
		}
		return null;
	}

	/** UnionPay gateway: a signed trade request for an unpaid order gets a trade number. */
	synchronized String trade(List<String[]> form) {
		String[] merchant = row("merchant", 1, get(form, "merId"));
		List<String[]> fields = new ArrayList<>();
		for (String[] p : form)
			if (!p[0].equals("signMethod") && !p[0].equals("signature"))
				fields.add(p);
		if (merchant == null || !md5(join(fields, false) + merchant[2]).equals(get(form, "signature")))
			return "respCode=01&respMsg=签名错误";
		Order o = find(get(form, "orderNumber"));
		if (o == null || o.status != 10)
			return "respCode=02&respMsg=订单不存在或不可支付";
		if (parseInt(get(form, "orderAmount"), 0) <= 0)
			return "respCode=03&respMsg=金额错误";
		o.trade = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.number.substring(8);
		return "respCode=00&respMsg=成功&tn=" + o.trade + "&orderNumber=" + o.number;
	}

	static Reader open(Class<?> owner) throws Exception {
		var in = owner.getResourceAsStream("data.txt");
		if (in == null) {
			String path = System.getProperty("stub.server.data", "stubs/server/stub/server/data.txt");
			in = new java.io.FileInputStream(path);
		}
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}
}
