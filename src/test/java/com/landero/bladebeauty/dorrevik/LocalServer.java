/*
 * Starts an embedded JDK HTTP server on a free loopback port as soon as it is constructed and
 * routes every path to handle. handle records each request and replies with the body set through
 * answer for that exact path, or with no body. Tests read requests in arrival order, may change
 * status before a call, and must call stop to release the port.
 */
package com.landero.bladebeauty.dorrevik;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helper: an HTTP server on 127.0.0.1 that answers each path with a set body and keeps each request as "METHOD uri\nbody". */
public class LocalServer implements HttpHandler {
	/**
	 * Thread-safe collections are used because handle runs on the server's dispatcher thread while
	 * tests read and write from the test thread.
	 */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	public volatile int status = 200;
	private final HttpServer server;

	public LocalServer() throws IOException {
		// Port 0 makes the OS choose a free port, and url reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public LocalServer answer(String path, String body) {
		answers.put(path, body);
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + body.toString("UTF-8"));
		// The lookup uses the path without the query, so a request to /post?x=1 gets the answer
		// set for /post.
		String answer = answers.get(exchange.getRequestURI().getPath());
		byte[] bytes = (answer == null ? "" : answer).getBytes("UTF-8");
		// A length of -1 sends no body at all, whereas 0 would announce a chunked body of unknown
		// length.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
