/*
 * Starts an HTTP server on a free local port before each test and stops it after. Url fetches are
 * sent to it, and the outcome the Url's delegate reports is read from a queue. The server echoes
 * each request's path and query as the body, so the assertions see exactly what Url built from its
 * base, method, params and separators.
 */
package com.allelix.core.url;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The request form every Broker request rests on, checked by what a server on this machine
 * receives: it answers each request with its own address, and "/broken" with an error.
 */
public class UrlTest {

	private HttpServer server;
	private String base;
	private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/broken") ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void pathFormJoinsTheSlashAndSendsTheMergedParamsOnEveryFetch() throws Exception {
		Url url = url(base, "/coupon/redeem/");
		url.addParams(param("applicationId", "K"));
		// A null value is sent as an empty segment, which gives the double slash after couponId.
		url.addParams(param("couponId", null));
		url.addParams(param("cats", "3"));
		// A repeated key replaces the value but keeps its first place, so applicationId is sent
		// once, first, with L.
		url.addParams(param("applicationId", "L"));
		url.addParams(param("page", "1"));
		url.fetch();
		assertEquals("complete /coupon/redeem/applicationId/L/couponId//cats/3/page/1", outcome());
		assertEquals("3", url.getCategory());

		// Params persist between fetches: only page changes, and everything else is sent again.
		url.addParams(param("page", "2"));
		url.fetch();
		assertEquals("complete /coupon/redeem/applicationId/L/couponId//cats/3/page/2", outcome());
	}

	@Test
	public void geocodeSeparatorsGiveAQueryString() throws Exception {
		Url url = url(base + "geocode/json", "");
		url.setParamStart("?");
		url.setParamSeparator("&");
		url.setParamKeyValueSeparator("=");
		url.addParams(param("sensor", "true"));
		url.addParams(param("address", "Mill%20Road"));
		url.fetch();
		assertEquals("complete /geocode/json?sensor=true&address=Mill%20Road", outcome());
	}

	@Test
	public void anErrorStatusOrNoServerReachesDidFail() throws Exception {
		url(base, "broken/").fetch();
		assertEquals("fail", outcome());
		// A local address with no server listening must end in didFail as well.
		url("http://localhost:1/", "config/index/").fetch();
		assertEquals("fail", outcome());
	}

	private Url url(String baseUrl, String method) {
		final Url url = new Url();
		url.setBaseUrl(baseUrl);
		url.setMethod(method);
		url.setDelegate(new UrlDelegate() {
			public void didComplete(Url from, String body) {
				// The delegate checks that it is handed the same Url instance that was fetched.
				outcomes.add(from == url ? "complete " + body : "wrong url");
			}

			public void didFail(Url from) {
				outcomes.add(from == url ? "fail" : "wrong url");
			}
		});
		return url;
	}

	private String outcome() throws InterruptedException {
		// poll returns null after the wait, so a callback that never comes fails the assertion
		// instead of hanging.
		return outcomes.poll(20, TimeUnit.SECONDS);
	}

	private static HashMap<String, String> param(String key, String value) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		return params;
	}
}
