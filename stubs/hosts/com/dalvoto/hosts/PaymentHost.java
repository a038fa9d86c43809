package com.dalvoto.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

/**
 * Shared part of the payment hosts that stand in for what can't be had here (the QuasaVia and
 * Norroren card gateways and a card issuer's 3-D Secure ACS page): a plain HTTP server on a
 * loopback port. The gateways are billing services: a charge is declined (unpaid) unless a test's
 * own call to {@link #answerNext} has queued the next answers; each step of a payment takes one.
 */
public abstract class PaymentHost implements HttpHandler {

    /** What a gateway answers a payment step with; an empty queue means a decline. */
    public enum Answer { APPROVE, THREE_DS, SMS_CODE }

    private final ConcurrentLinkedQueue<Answer> answers = new ConcurrentLinkedQueue<>();
    private HttpServer server;

    /** Queues the answers to the next payment steps (a test's own call; nothing else sets them). */
    public void answerNext(Answer... next) {
        for (Answer a : next) {
            answers.add(a);
        }
    }

    /** Fresh state: no queued answers (the next step is declined), nothing kept. */
    public void reset() {
        answers.clear();
    }

    /** The answer to this payment step: null (decline) when no test has queued one. */
    protected Answer takeAnswer() {
        return answers.poll();
    }

    /** Starts serving (once) and returns the base URL, e.g. http://127.0.0.1:40123 */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            serve(exchange, exchange.getRequestURI().getPath(), body.toString("UTF-8"));
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", e.toString());
        } finally {
            exchange.close();
        }
    }

    protected abstract void serve(HttpExchange exchange, String path, String body) throws IOException;

    protected static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

    /** Fields of an application/x-www-form-urlencoded body or query string. */
    protected static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null) {
            return fields;
        }
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Luhn check of a digits-only card number. */
    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return digits.length() > 0 && sum % 10 == 0;
    }

    /** An MMYY expiry with a real month, not past. */
    static boolean validExpiry(String mmyy, java.util.Calendar now) {
        if (mmyy == null || !mmyy.matches("\\d{4}")) {
            return false;
        }
        int month = Integer.parseInt(mmyy.substring(0, 2));
        int year = 2000 + Integer.parseInt(mmyy.substring(2));
        int thisYear = now.get(java.util.Calendar.YEAR);
        return month >= 1 && month <= 12
                && (year > thisYear || year == thisYear && month > now.get(java.util.Calendar.MONTH));
    }
}
