/*
 * Stands in for the app's deals server (the API behind the app_baseUrl string and
 * AppVariables.BASE_URL) and for the geocoder behind AppVariables.GEOCODE_API_URL, neither of
 * which can be had here. A plain JDK HTTP server: every answer is computed from deals.json (beside
 * this file, on the test class path) and from the request's own parameters, in the JSON the app's
 * parsers (com.allelix.core.parser) read. Test class path only; not part of the app.
 *
 * Requests come in the form com.allelix.core.url.Url builds: base + method + params, the params
 * path style (".../coupon/list/key1/value1/key2/value2") except the geocoder's query string
 * ("/geocode/json?sensor=true&address=Mill%20Road"). Every request is recorded with its decoded
 * params, so a test can see what arrived: start(port), recorded(method), clearRecorded().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class DealsServer implements HttpHandler {

	public static final int DEFAULT_PORT = 18089;
	/** The app's AppVariables.COUPONS_PER_REQUEST: one page of coupon-location pairs. */
	static final int COUPONS_PER_REQUEST = 12;
	static final double EARTH_RADIUS_MILES = 3958.8;
	/** Walking pace, 3 miles an hour. */
	static final double WALKING_MINUTES_PER_MILE = 20.0;
	static final List<String> ALL_CHANNELS = Arrays.asList("1", "4", "5", "6");

	private static volatile DealsServer running;
	private static final List<String> recordedMethods = new ArrayList<String>();
	private static final List<Map<String, String>> recordedParams = new ArrayList<Map<String, String>>();
	private static final AtomicInteger answered = new AtomicInteger();

	private final int port;
	private final Map<String, Object> categories;
	private final Map<String, Map<String, Object>> merchants = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> coupons;
	private final List<Map<String, Object>> places;
	private final String townName;
	private final double[] town;
	/** People booked through coupon/redeem, by "couponId|locationId|date|time". */
	private final Map<String, Integer> bookedSeats = new HashMap<String, Integer>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int nextInstanceId = 70001;
	private int nextBookingId = 100001;

	/**
	 * Starts the server on this port unless one already runs in this JVM, and returns the running
	 * one. Its threads are daemons, so it never keeps a finished test run alive.
	 */
	public static synchronized DealsServer start(int port) {
		try {
			if (running == null) {
				Class<?> home = home();
				if (home != null) {
					home.getMethod("start", int.class).invoke(null, port);
					// A copy here that serves nothing: the home copy holds the port.
					running = new DealsServer(port, loadData());
				} else {
					running = serve(port, true);
				}
			}
			return running;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** start() on the port of the system property deals.port, default 18089. */
	public static DealsServer start() {
		return start(Integer.getInteger("deals.port", DEFAULT_PORT));
	}

	/**
	 * The decoded params of each request made so far to this method, oldest first. The method is
	 * written without slashes at its ends, e.g. "coupon/view", "coupon/list", "geocode/json".
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> recorded(String method) {
		Class<?> home = home();
		if (home != null) {
			return (List<Map<String, String>>) callHome(home, "recorded", method);
		}
		String wanted = trimSlashes(method);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (recordedParams) {
			for (int i = 0; i < recordedMethods.size(); i++) {
				if (recordedMethods.get(i).equals(wanted)) {
					list.add(Collections.unmodifiableMap(new LinkedHashMap<String, String>(recordedParams.get(i))));
				}
			}
		}
		return list;
	}

	/**
	 * Forgets everything that has arrived: the recorded requests and the bookings they made, so
	 * the server answers as its data file stands.
	 */
	public static void clearRecorded() {
		Class<?> home = home();
		if (home != null) {
			callHome(home, "clearRecorded");
			return;
		}
		synchronized (recordedParams) {
			recordedMethods.clear();
			recordedParams.clear();
		}
		DealsServer server = running;
		if (server != null) {
			synchronized (server) {
				server.bookedSeats.clear();
			}
		}
	}

	/** How many requests have been answered since the server started (images included). */
	public static int requestCount() {
		Class<?> home = home();
		return home != null ? (Integer) callHome(home, "requestCount") : answered.get();
	}

	/**
	 * Robolectric loads test classes again in each of its sandboxes. The copy of this class the
	 * system class loader holds is the one that serves, so every copy shares one server and one
	 * record: this returns that copy when it is another than this one, else null.
	 */
	private static Class<?> home() {
		try {
			Class<?> home = Class.forName(DealsServer.class.getName(), true, ClassLoader.getSystemClassLoader());
			return home == DealsServer.class ? null : home;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static Object callHome(Class<?> home, String name, String... args) {
		try {
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			return home.getMethod(name, types).invoke(null, (Object[]) args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("deals.port", DEFAULT_PORT);
		// Started from the main thread, the server is no daemon and keeps running.
		DealsServer server = serve(port, false);
		String base = "http://localhost:" + port + "/";
		System.out.println("Deals server replacement for " + server.townName + ": " + server.coupons.size() + " deals from "
				+ server.merchants.size() + " merchants, " + server.places.size() + " places for the geocoder.");
		System.out.println("Serving on " + base + " :");
		for (String method : new String[] { "config/index/", "coupon/list/", "location/list/", "coupon/redeem/",
				"coupon/availability/", "coupon/view/", "coupon/interaction/", "coupon/redeemresult/",
				"consumer/register/", "device/pushtoken/" }) {
			System.out.println("  " + base + method + "key/value/...");
		}
		System.out.println("  " + base + "geocode/json?address=...  or  ?latlng=lat,lng");
		System.out.println("  " + base + "images/{merchants,coupons,featured,printable}/<id>.png");
	}

	private static DealsServer serve(int port, boolean daemon) throws IOException {
		DealsServer server = new DealsServer(port, loadData());
		final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", server);
		// The dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				http.start();
			}
		});
		starter.setDaemon(daemon);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return server;
	}

	public int port() {
		return port;
	}

	@SuppressWarnings("unchecked")
	DealsServer(int port, Map<String, Object> data) {
		this.port = port;
		Map<String, Object> townNode = (Map<String, Object>) data.get("town");
		townName = text(townNode.get("name"));
		town = new double[] { number(townNode.get("lat")), number(townNode.get("lng")) };
		categories = (Map<String, Object>) data.get("categories");
		for (Map<String, Object> merchant : (List<Map<String, Object>>) data.get("merchants")) {
			merchants.put(text(merchant.get("id")), merchant);
		}
		coupons = (List<Map<String, Object>>) data.get("coupons");
		places = (List<Map<String, Object>>) data.get("places");
	}

	/**
	 * Reads deals.json from the class path, else from the file named by the property deals.data,
	 * else from stubs/server/stubserver/deals.json under the working directory.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> loadData() throws IOException {
		InputStream in = DealsServer.class.getResourceAsStream("deals.json");
		if (in == null) {
			in = new FileInputStream(new File(System.getProperty("deals.data", "stubs/server/stubserver/deals.json")));
		}
		try {
			return new ObjectMapper().readValue(in, Map.class);
		} finally {
			in.close();
		}
	}

	/******************************************************/
	/*****************   Request handling   ***************/
	/******************************************************/

	public void handle(HttpExchange exchange) throws IOException {
		try {
			// The raw request target, as a doubled slash after the host would read as an authority.
			String target = exchange.getRequestURI().toString();
			String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
			String path = trimLeadingSlashes(target.contains("?") ? target.substring(0, target.indexOf('?')) : target);
			if (path.startsWith("images/")) {
				record(path.substring(0, Math.max(path.lastIndexOf('/'), 0)), Collections.singletonMap("name", path.substring(path.lastIndexOf('/') + 1)), false);
				byte[] png = image(path);
				send(exchange, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
				return;
			}
			// The method is the first two segments; what follows are the path-style params.
			String[] parts = path.split("/", 3);
			String method = parts.length >= 2 ? parts[0] + "/" + parts[1] : parts[0];
			Map<String, String> params = new LinkedHashMap<String, String>();
			if (parts.length == 3 && parts[2].length() > 0) {
				String[] segments = parts[2].split("/", -1);
				for (int i = 0; i < segments.length; i += 2) {
					params.put(decode(segments[i]), i + 1 < segments.length ? decode(segments[i + 1]) : "");
				}
			}
			if (query != null && query.length() > 0) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
			record(method, params, true);

			Object answer = answer(method, params, exchange.getRequestHeaders().getFirst("Host"));
			if (answer == null) {
				send(exchange, 404, "application/json; charset=utf-8",
						json(message("unknown.request", "Unknown request", "This server does not answer " + method + ".")));
			} else {
				send(exchange, 200, "application/json; charset=utf-8", json(answer));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", ("" + e).getBytes("UTF-8"));
		}
	}

	private synchronized Object answer(String method, Map<String, String> params, String host) {
		if (method.equals("config/index")) {
			return config(host);
		} else if (method.equals("coupon/list")) {
			return couponList(params);
		} else if (method.equals("location/list")) {
			return locationList(params);
		} else if (method.equals("coupon/redeem")) {
			return params.containsKey("date") || params.containsKey("time") ? book(params) : redeem(params);
		} else if (method.equals("coupon/availability")) {
			return availability(params);
		} else if (method.equals("geocode/json")) {
			return geocode(params);
		} else if (method.equals("coupon/view") || method.equals("coupon/interaction") || method.equals("coupon/redeemresult")
				|| method.equals("consumer/register") || method.equals("device/pushtoken")) {
			// Fire and forget: the app drops the answer; what arrived is in the record.
			Map<String, Object> api = new LinkedHashMap<String, Object>();
			api.put("status", "ok");
			api.put("messages", new LinkedHashMap<String, Object>());
			return map("api", api);
		}
		return null;
	}

	private static void record(String method, Map<String, String> params, boolean print) {
		synchronized (recordedParams) {
			recordedMethods.add(method);
			recordedParams.add(new LinkedHashMap<String, String>(params));
		}
		if (print) {
			System.out.println("[deals server] " + method + " " + params);
		}
	}

	/******************************************************/
	/*****************   config/index/   ******************/
	/******************************************************/

	/**
	 * The category table under database.coupon.cats and the image URLs under api.images, which
	 * point back at this server (JSONConfigParser).
	 */
	private Map<String, Object> config(String host) {
		String base = "http://" + (host != null && host.length() > 0 ? host : "localhost:" + port) + "/images/";
		Map<String, Object> images = new LinkedHashMap<String, Object>();
		images.put("merchantImages", imageUrl(base + "merchants/"));
		images.put("couponImages", imageUrl(base + "coupons/"));
		images.put("couponFeaturedImages", imageUrl(base + "featured/"));
		images.put("couponPrintableAdImages", imageUrl(base + "printable/"));
		Map<String, Object> api = new LinkedHashMap<String, Object>();
		api.put("images", images);
		api.put("messages", new LinkedHashMap<String, Object>());
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("database", map("coupon", map("cats", new LinkedHashMap<String, Object>(categories))));
		root.put("api", api);
		return root;
	}

	private static Map<String, Object> imageUrl(String url) {
		Map<String, Object> node = new LinkedHashMap<String, Object>();
		node.put("url", url);
		node.put("format", "png");
		return node;
	}

	/******************************************************/
	/*****************   coupon/list/   *******************/
	/******************************************************/

	/**
	 * One page of the coupon-location pairs matching the filters, nearest first, as "ms"
	 * merchants and "cs" coupons each with its "ls" locations (JSONCouponParser). Past the last
	 * page the answer has neither, which the parser turns into the no-more-deals message.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> couponList(Map<String, String> params) {
		double[] from = origin(params);
		List<Object[]> pairs = new ArrayList<Object[]>();
		for (Map<String, Object> coupon : coupons) {
			if (matches(coupon, params)) {
				for (Map<String, Object> location : (List<Map<String, Object>>) coupon.get("locations")) {
					pairs.add(new Object[] { coupon, location, miles(from, location) });
				}
			}
		}
		Collections.sort(pairs, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				int byDistance = Double.compare((Double) a[2], (Double) b[2]);
				if (byDistance != 0) {
					return byDistance;
				}
				int byCoupon = text(((Map<String, Object>) a[0]).get("id")).compareTo(text(((Map<String, Object>) b[0]).get("id")));
				return byCoupon != 0 ? byCoupon : text(((Map<String, Object>) a[1]).get("id")).compareTo(text(((Map<String, Object>) b[1]).get("id")));
			}
		});
		List<Object[]> page = page(pairs, params);
		if (page.isEmpty()) {
			return map("api", map("messages", new LinkedHashMap<String, Object>()));
		}

		Map<String, Object> ms = new LinkedHashMap<String, Object>();
		Map<String, Object> cs = new LinkedHashMap<String, Object>();
		for (Object[] pair : page) {
			Map<String, Object> coupon = (Map<String, Object>) pair[0];
			Map<String, Object> location = (Map<String, Object>) pair[1];
			String couponId = text(coupon.get("id"));
			String merchantId = text(coupon.get("merchant"));
			Map<String, Object> merchant = merchants.get(merchantId);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("n", text(merchant.get("name")));
			m.put("d", text(merchant.get("info")));
			m.put("web", text(merchant.get("web")));
			m.put("isNational", text(merchant.get("isNational")));
			ms.put(merchantId, m);

			Map<String, Object> c = (Map<String, Object>) cs.get(couponId);
			if (c == null) {
				c = new LinkedHashMap<String, Object>();
				c.put("title", text(coupon.get("title")));
				c.put("mId", merchantId);
				c.put("Dt", text(coupon.get("details")));
				c.put("tms", text(coupon.get("terms")));
				c.put("cats", texts(coupon.get("cats")));
				c.put("type", text(coupon.get("type")));
				c.put("SD", text(coupon.get("start")));
				c.put("ED", text(coupon.get("end")));
				c.put("avls", texts(coupon.get("notOnDays")));
				// chnlId lists the channels the deal does NOT offer.
				List<String> notOffered = new ArrayList<String>(ALL_CHANNELS);
				notOffered.removeAll(texts(coupon.get("channels")));
				c.put("chnlId", notOffered);
				c.put("url", text(coupon.get("url")));
				c.put("priority", text(coupon.get("priority")));
				c.put("locationBased", text(coupon.get("locationBased")));
				c.put("ls", new LinkedHashMap<String, Object>());
				cs.put(couponId, c);
			}
			double distance = (Double) pair[2];
			Map<String, Object> l = new LinkedHashMap<String, Object>();
			l.put("d", String.format(Locale.US, "%.2f", distance));
			l.put("dim", walkingMinutes(distance));
			l.put("lat", text(location.get("lat")));
			l.put("lng", text(location.get("lng")));
			l.put("A1", text(location.get("A1")));
			l.put("A2", text(location.get("A2")));
			l.put("A3", text(location.get("A3")));
			l.put("county", text(location.get("county")));
			l.put("city", text(location.get("city")));
			l.put("CCd", text(location.get("CC")));
			l.put("PC", text(location.get("PC")));
			l.put("PN", text(location.get("phone")));
			((Map<String, Object>) c.get("ls")).put(text(location.get("id")), l);
		}
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("api", map("messages", new LinkedHashMap<String, Object>()));
		root.put("ms", ms);
		root.put("cs", cs);
		return root;
	}

	/**
	 * type, channels (offered, any of), cats (any of; 0 is all), search (every word in title,
	 * merchant or details), featured, isNational, and nonLocationBased: "1" asks for the deals
	 * that are not location based, otherwise only location-based deals are listed.
	 */
	private boolean matches(Map<String, Object> coupon, Map<String, String> params) {
		List<String> types = numbers(params.get("type"));
		if (!types.isEmpty() && !types.contains(text(coupon.get("type")))) {
			return false;
		}
		List<String> channels = numbers(params.get("channels"));
		if (!channels.isEmpty() && Collections.disjoint(channels, texts(coupon.get("channels")))) {
			return false;
		}
		List<String> cats = numbers(params.get("cats"));
		cats.remove("0");
		if (!cats.isEmpty() && Collections.disjoint(cats, texts(coupon.get("cats")))) {
			return false;
		}
		if ("1".equals(params.get("featured")) && !"1".equals(text(coupon.get("featured")))) {
			return false;
		}
		Map<String, Object> merchant = merchants.get(text(coupon.get("merchant")));
		if ("1".equals(params.get("isNational")) && !"1".equals(text(merchant.get("isNational")))) {
			return false;
		}
		boolean locationBased = "1".equals(text(coupon.get("locationBased")));
		if ("1".equals(params.get("nonLocationBased")) == locationBased) {
			return false;
		}
		String search = params.get("search");
		if (search != null && search.trim().length() > 0) {
			String haystack = plain(text(coupon.get("title")) + " " + text(merchant.get("name")) + " " + text(coupon.get("details")));
			for (String word : plain(search).split("\\s+")) {
				if (word.length() > 0 && !haystack.contains(word)) {
					return false;
				}
			}
		}
		return true;
	}

	/******************************************************/
	/*****************   location/list/   *****************/
	/******************************************************/

	/**
	 * The stores of couponId, nearest first, one page at a time, as "ls" (JSONCouponLocationParser:
	 * every value a string, the country code under "C").
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> locationList(Map<String, String> params) {
		Map<String, Object> coupon = coupon(params.get("couponId"));
		if (coupon == null) {
			Map<String, Object> answer = message("coupon.unknown", "Deal not found", "This deal is no longer available.");
			answer.put("ls", new LinkedHashMap<String, Object>());
			return answer;
		}
		final double[] from = origin(params);
		List<Map<String, Object>> locations = new ArrayList<Map<String, Object>>((List<Map<String, Object>>) coupon.get("locations"));
		Collections.sort(locations, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(miles(from, a), miles(from, b));
			}
		});
		Map<String, Object> ls = new LinkedHashMap<String, Object>();
		for (Map<String, Object> location : page(locations, params)) {
			double distance = miles(from, location);
			Map<String, Object> l = new LinkedHashMap<String, Object>();
			l.put("dim", walkingMinutes(distance));
			l.put("d", String.format(Locale.US, "%.2f", distance));
			l.put("lat", text(location.get("lat")));
			l.put("lng", text(location.get("lng")));
			l.put("title", text(location.get("name")));
			l.put("A1", text(location.get("A1")));
			l.put("A2", text(location.get("A2")));
			l.put("A3", text(location.get("A3")));
			l.put("county", text(location.get("county")));
			l.put("city", text(location.get("city")));
			l.put("C", text(location.get("CC")));
			l.put("PC", text(location.get("PC")));
			l.put("PN", text(location.get("phone")));
			ls.put(text(location.get("id")), l);
		}
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("api", map("messages", new LinkedHashMap<String, Object>()));
		root.put("ls", ls);
		return root;
	}

	/******************************************************/
	/*****************   coupon/redeem/   *****************/
	/******************************************************/

	/**
	 * A new redemption code for couponId at locationId, with the deal's instructions, as
	 * "couponInstance" (JSONCouponRedemptionParser). Barcode deals (types 5 and 6) get a 13-digit
	 * number and the id of their barcode image.
	 */
	private Map<String, Object> redeem(Map<String, String> params) {
		Map<String, Object> coupon = coupon(params.get("couponId"));
		if (coupon == null) {
			return message("coupon.unknown", "Deal not found", "This deal is no longer available.");
		}
		if (location(coupon, params.get("locationId")) == null) {
			return message("location.unknown", "Not at this store", "This deal is not offered at that store.");
		}
		if (coupon.get("booking") != null) {
			return message("booking.incomplete", "Choose a time", "Choose a date and a time to book this deal.");
		}
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("api", map("messages", new LinkedHashMap<String, Object>()));
		root.put("couponInstance", instance(coupon));
		return root;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> instance(Map<String, Object> coupon) {
		String couponId = text(coupon.get("id"));
		String type = text(coupon.get("type"));
		int instanceId = nextInstanceId++;
		boolean barcode = type.equals("5") || type.equals("6");
		String code;
		if (coupon.containsKey("code")) {
			// Online deals carry the merchant's own promotion code, or none.
			code = text(coupon.get("code"));
		} else if (barcode) {
			code = ean13("50" + pad(couponId, 5) + pad("" + instanceId, 5));
		} else {
			code = initials(text(merchants.get(text(coupon.get("merchant"))).get("name"))) + "-" + instanceId;
		}
		Map<String, Object> node = new LinkedHashMap<String, Object>();
		node.put("code", code);
		node.put("instructions", instructions(coupon, barcode));
		if (barcode) {
			node.put("imageId", couponId);
		}
		return map("" + instanceId, node);
	}

	private String instructions(Map<String, Object> coupon, boolean barcode) {
		if (coupon.get("instructions") != null) {
			return text(coupon.get("instructions"));
		} else if (barcode) {
			return "Show this screen at the till and ask for the barcode to be scanned before you pay.";
		} else if (coupon.containsKey("code")) {
			return text(coupon.get("code")).length() > 0 ? "Enter this code at the checkout on the web site."
					: "No code is needed: the offer is taken off at the checkout on the web site.";
		} else if (texts(coupon.get("channels")).contains("1")) {
			return "Show this code to the staff before you pay.";
		}
		return "Call the store and quote this code when you order.";
	}

	/**
	 * Books the slot at date and time for numberOfPeople under nameOfBooking if it still has room,
	 * answering the code as "couponInstance" and the booking as "bk" (its id, noOfPeople,
	 * usageTime, value); otherwise the message the app shows.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> book(Map<String, String> params) {
		Map<String, Object> refused = bookingRefused(params);
		if (refused != null) {
			return refused;
		}
		Map<String, Object> coupon = coupon(params.get("couponId"));
		Map<String, Object> booking = (Map<String, Object>) coupon.get("booking");
		Map<String, Object> location = location(coupon, params.get("locationId"));
		LocalDate date = date(params.get("date"));
		String time = time(params.get("time"));
		Map<String, Object> slot = null;
		for (Map<String, Object> each : (List<Map<String, Object>>) booking.get("slots")) {
			if (text(each.get("time")).equals(time)) {
				slot = each;
			}
		}
		if (slot == null) {
			return message("booking.time", "Choose a time", "There is no table at " + (time.length() > 0 ? time : "that time") + ". Choose one of the times shown.");
		}
		int people = people(params);
		if (people < 1) {
			return message("booking.people", "How many people?", "Say how many people the table is for.");
		}
		String name = params.get("nameOfBooking");
		if (name == null || name.trim().length() == 0) {
			return message("booking.name", "Name needed", "Give the name the table is booked under.");
		}
		String key = text(coupon.get("id")) + "|" + text(location.get("id")) + "|" + date + "|" + time;
		if (freeSeats(slot, key) < people) {
			return message("booking.taken", "Table not available", "Sorry, there is no longer a table for " + people + " at " + time + " on "
					+ day(date) + ". Please choose another time.");
		}
		bookedSeats.put(key, seatsBookedHere(key) + people);

		Map<String, Object> bk = new LinkedHashMap<String, Object>();
		bk.put("noOfPeople", "" + people);
		bk.put("usageTime", date + " " + time);
		bk.put("value", text(coupon.get("value")));
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("api", map("messages", new LinkedHashMap<String, Object>()));
		root.put("couponInstance", instance(coupon));
		root.put("bk", map("B" + (nextBookingId++), bk));
		return root;
	}

	/******************************************************/
	/*****************   coupon/availability/   ***********/
	/******************************************************/

	/**
	 * The bookable deal's slots on date as "avls" (JSONBookingParser): "dateTime" as
	 * "yyyy-MM-dd HH:mm" and "isAvailable" "1" while the slot has room for numberOfPeople, else
	 * "0". A day it is closed, or a date past, answers no slots and says why.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> availability(Map<String, String> params) {
		Map<String, Object> refused = bookingRefused(params);
		if (refused != null) {
			refused.put("avls", new LinkedHashMap<String, Object>());
			return refused;
		}
		Map<String, Object> coupon = coupon(params.get("couponId"));
		Map<String, Object> booking = (Map<String, Object>) coupon.get("booking");
		Map<String, Object> location = location(coupon, params.get("locationId"));
		LocalDate date = date(params.get("date"));
		int people = Math.max(people(params), 1);
		Map<String, Object> avls = new LinkedHashMap<String, Object>();
		boolean any = false;
		int index = 0;
		for (Map<String, Object> slot : (List<Map<String, Object>>) booking.get("slots")) {
			String time = text(slot.get("time"));
			boolean free = freeSeats(slot, text(coupon.get("id")) + "|" + text(location.get("id")) + "|" + date + "|" + time) >= people;
			any |= free;
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("dateTime", date + " " + time);
			entry.put("isAvailable", free ? "1" : "0");
			avls.put("" + (index++), entry);
		}
		Map<String, Object> root = any ? map("api", map("messages", new LinkedHashMap<String, Object>()))
				: message("booking.full", "Fully booked", "There are no tables for " + people + " on " + day(date) + ".");
		root.put("avls", avls);
		return root;
	}

	/**
	 * The message answering a booking request for a deal, store or date that takes no booking, or
	 * null when it takes one.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> bookingRefused(Map<String, String> params) {
		Map<String, Object> coupon = coupon(params.get("couponId"));
		if (coupon == null) {
			return message("coupon.unknown", "Deal not found", "This deal is no longer available.");
		}
		Map<String, Object> booking = (Map<String, Object>) coupon.get("booking");
		if (booking == null) {
			return message("booking.none", "No bookings", "This deal does not take bookings.");
		}
		Map<String, Object> location = location(coupon, params.get("locationId"));
		if (location == null) {
			return message("location.unknown", "Not at this store", "This deal is not offered at that store.");
		}
		LocalDate date = date(params.get("date"));
		if (date == null) {
			return message("booking.date", "Choose a date", "Choose the date of your booking.");
		}
		String closed = closed(booking, date);
		if (closed != null) {
			return message("booking.date", "Closed", closed);
		}
		return null;
	}

	/** Why the deal takes no booking on date, or null when it does. */
	private String closed(Map<String, Object> booking, LocalDate date) {
		if (date.isBefore(LocalDate.now())) {
			return "That date has passed. Choose a later one.";
		}
		// Day ids as the app counts them: 1 is Sunday, 7 Saturday.
		String dayId = "" + (date.getDayOfWeek().getValue() % 7 + 1);
		if (texts(booking.get("closedOn")).contains(dayId)) {
			return "No tables can be booked on " + date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.UK) + "s.";
		}
		return null;
	}

	private int freeSeats(Map<String, Object> slot, String key) {
		return Integer.parseInt(text(slot.get("seats"))) - Integer.parseInt(text(slot.get("booked"))) - seatsBookedHere(key);
	}

	private int seatsBookedHere(String key) {
		Integer booked = bookedSeats.get(key);
		return booked == null ? 0 : booked;
	}

	/** numberOfPeople (AppVariables.NOP), or noOfPeople; 0 when neither is a number. */
	private static int people(Map<String, String> params) {
		String value = params.get("numberOfPeople") != null ? params.get("numberOfPeople") : params.get("noOfPeople");
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static LocalDate date(String value) {
		try {
			return LocalDate.parse(value.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** "7:30", "19:30" or "19:30:00" as "HH:mm". */
	private static String time(String value) {
		if (value == null) {
			return "";
		}
		String[] parts = value.trim().split(":");
		try {
			return String.format(Locale.US, "%02d:%02d", Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		} catch (Exception e) {
			return value.trim();
		}
	}

	private static String day(LocalDate date) {
		return date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.UK) + " " + date.getDayOfMonth() + " "
				+ date.getMonth().getDisplayName(TextStyle.FULL, Locale.UK);
	}

	/******************************************************/
	/*****************   geocode/json   *******************/
	/******************************************************/

	/**
	 * The places whose address holds every word of address, or the one nearest to latlng, as
	 * results[].formatted_address and geometry.location.lat/lng (JSONGeoCodeLocationParser).
	 */
	private Map<String, Object> geocode(Map<String, String> params) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		String address = params.get("address");
		String latlng = params.get("latlng");
		// Only the places listed in deals.json can be found, and only when their address contains
		// every word given, whereas a real geocoding service resolves any address.
		if (address != null && address.trim().length() > 0) {
			for (Map<String, Object> place : places) {
				boolean all = true;
				for (String word : plain(address).split("\\s+")) {
					all &= plain(text(place.get("address"))).contains(word);
				}
				if (all) {
					found.add(place);
				}
			}
		} else if (latlng != null && latlng.contains(",")) {
			try {
				String[] parts = latlng.split(",");
				double[] from = { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
				Map<String, Object> nearest = null;
				for (Map<String, Object> place : places) {
					if (nearest == null || miles(from, place) < miles(from, nearest)) {
						nearest = place;
					}
				}
				found.add(nearest);
			} catch (NumberFormatException e) {
			}
		}
		List<Object> results = new ArrayList<Object>();
		for (Map<String, Object> place : found) {
			Map<String, Object> location = new LinkedHashMap<String, Object>();
			location.put("lat", number(place.get("lat")));
			location.put("lng", number(place.get("lng")));
			// Each result holds only formatted_address and geometry.location, without the address
			// components, place id, types and viewport that a real geocoder result carries.
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("formatted_address", text(place.get("address")));
			result.put("geometry", map("location", location));
			results.add(result);
		}
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("results", results);
		// A request with neither address nor latlng also ends here with ZERO_RESULTS, whereas the
		// public geocoding API rejects it with INVALID_REQUEST.
		root.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
		return root;
	}

	/******************************************************/
	/*****************   images   *************************/
	/******************************************************/

	/**
	 * A placeholder PNG for images/{merchants,coupons,featured,printable}/<name>.png: a logo
	 * square, a barcode strip (coupons), a banner; its colours follow the name.
	 */
	private synchronized byte[] image(String path) throws IOException {
		byte[] png = images.get(path);
		if (png != null) {
			return png;
		}
		String[] parts = path.split("/");
		if (parts.length != 3 || parts[2].length() == 0) {
			return null;
		}
		String kind = parts[1];
		String name = parts[2].replaceAll("\\.[A-Za-z]+$", "");
		int hash = name.hashCode() * 31 + kind.hashCode();
		int colour = 0x404040 | ((hash & 0x7f) << 16) | (((hash >> 7) & 0x7f) << 8) | ((hash >> 14) & 0x7f);
		int width, height;
		int[] pixels;
		if (kind.equals("coupons")) {
			// Bars and gaps as wide as the digits of the name say, on white.
			width = 240;
			height = 80;
			pixels = new int[width * height];
			Arrays.fill(pixels, 0xffffff);
			String digits = name.replaceAll("[^0-9]", "") + "7";
			int x = 12;
			for (int i = 0; x < width - 16; i++) {
				int digit = digits.charAt(i % digits.length()) - '0';
				int bar = 2 + 2 * (digit % 3), gap = 2 + 2 * (digit / 3 % 3);
				for (int bx = x; bx < x + bar; bx++) {
					for (int y = 6; y < height - 6; y++) {
						pixels[y * width + bx] = 0x000000;
					}
				}
				x += bar + gap;
			}
		} else {
			boolean banner = kind.equals("featured") || kind.equals("printable");
			width = banner ? 320 : 96;
			height = banner ? 180 : 96;
			pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					boolean inner = x > width / 4 && x < width * 3 / 4 && y > height / 4 && y < height * 3 / 4;
					pixels[y * width + x] = inner ? 0xffffff : colour;
				}
			}
		}
		png = png(width, height, pixels);
		images.put(path, png);
		return png;
	}

	/** An 8-bit RGB PNG of these pixels (0xRRGGBB, row by row). */
	static byte[] png(int width, int height, int[] pixels) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				int rgb = pixels[y * width + x];
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] typeBytes = type.getBytes("US-ASCII");
		d.write(typeBytes);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/******************************************************/
	/*****************   Helpers   ************************/
	/******************************************************/

	private Map<String, Object> coupon(String id) {
		for (Map<String, Object> coupon : coupons) {
			if (text(coupon.get("id")).equals(id)) {
				return coupon;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> location(Map<String, Object> coupon, String id) {
		for (Map<String, Object> location : (List<Map<String, Object>>) coupon.get("locations")) {
			if (text(location.get("id")).equals(id)) {
				return location;
			}
		}
		return null;
	}

	/** targetLat/targetLng when both are numbers, else deviceLat/deviceLng, else the town centre. */
	private double[] origin(Map<String, String> params) {
		double[] target = point(params.get("targetLat"), params.get("targetLng"));
		if (target != null) {
			return target;
		}
		double[] device = point(params.get("deviceLat"), params.get("deviceLng"));
		return device != null ? device : town;
	}

	private static double[] point(String lat, String lng) {
		try {
			return new double[] { Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()) };
		} catch (Exception e) {
			return null;
		}
	}

	/** Great-circle distance in miles from a point to a location or place with lat and lng. */
	private static double miles(double[] from, Map<String, Object> to) {
		double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(number(to.get("lat")));
		double dLat = lat2 - lat1, dLng = Math.toRadians(number(to.get("lng")) - from[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static String walkingMinutes(double miles) {
		return "" + Math.round(miles * WALKING_MINUTES_PER_MILE);
	}

	/** The items on page (1 when missing) of COUPONS_PER_REQUEST each; empty past the last. */
	private static <T> List<T> page(List<T> items, Map<String, String> params) {
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(params.get("page").trim()));
		} catch (Exception e) {
		}
		int start = (page - 1) * COUPONS_PER_REQUEST;
		if (start >= items.size()) {
			return new ArrayList<T>();
		}
		return items.subList(start, Math.min(items.size(), start + COUPONS_PER_REQUEST));
	}

	/** An answer carrying one level "1" message, which the app shows (Parser.parseErrorData). */
	private static Map<String, Object> message(String id, String title, String details) {
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		message.put("id", id);
		message.put("level", "1");
		message.put("title", title);
		message.put("details", details);
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("api", map("messages", map("1", message)));
		return root;
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	private static double number(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text(value));
	}

	@SuppressWarnings("unchecked")
	private static List<String> texts(Object value) {
		List<String> list = new ArrayList<String>();
		if (value instanceof List) {
			for (Object item : (List<Object>) value) {
				list.add(text(item));
			}
		}
		return list;
	}

	/** The whole numbers in a comma-separated list such as "0,1,2"; others are left out. */
	private static List<String> numbers(String value) {
		List<String> list = new ArrayList<String>();
		if (value != null) {
			for (String item : value.split(",")) {
				if (item.trim().matches("[0-9]+")) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}

	/** Lower-case text with the data's HTML entities read and punctuation as spaces, for matching. */
	private static String plain(String value) {
		return value.replace("&amp;", "&").toLowerCase(Locale.UK).replaceAll("[^\\p{L}\\p{N}&£%]+", " ").trim();
	}

	private static String initials(String name) {
		StringBuilder initials = new StringBuilder();
		for (String word : name.replace("&amp;", "&").split("[^A-Za-z]+")) {
			if (word.length() > 0 && initials.length() < 3) {
				initials.append(Character.toUpperCase(word.charAt(0)));
			}
		}
		return initials.toString();
	}

	private static String pad(String digits, int length) {
		String value = digits.replaceAll("[^0-9]", "");
		while (value.length() < length) {
			value = "0" + value;
		}
		return value.substring(value.length() - length);
	}

	/** Twelve digits and their EAN-13 check digit. */
	private static String ean13(String twelve) {
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			sum += (twelve.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		}
		return twelve + (10 - sum % 10) % 10;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	private static String trimLeadingSlashes(String path) {
		int i = 0;
		while (i < path.length() && path.charAt(i) == '/') {
			i++;
		}
		return path.substring(i);
	}

	private static String trimSlashes(String method) {
		String trimmed = trimLeadingSlashes(method);
		while (trimmed.endsWith("/")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed;
	}

	private static byte[] json(Object answer) throws IOException {
		return new ObjectMapper().writeValueAsBytes(answer);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		answered.incrementAndGet();
	}
}
