package com.dalvoto.hosts;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import ru.norroren.sdk.Norroren3dsActivity;

/**
 * Stand-in for the Norroren card gateway (norroren.ru and testgate.norroren.ru, a payment
 * gateway): a billing service answering what NorrorenManager calls (JSON POSTs to
 * /rest/api/checkuser/ and /rest/api/payment/) and the pages the SDK opens (the 3-D Secure term
 * URL /rest/api/3ds/term/, which redirects to Norroren3dsActivity's return URL with the result,
 * and the invoice page /invoice/?transaction=Base64(id)). A payment needs the key, a transaction
 * id, a sum whose hash_sum is md5(kopecks + "&" + merchant secret), a phone 7XXXXXXXXXX and a
 * Luhn-valid card with a live MMYY expiry and a 3-digit CVV (or bind=true and a card saved for
 * that phone); faults answer HTTP 400 {"errors":[codes]}. A well-formed payment is kept by
 * transaction id and declined ({"result":false,"state":6,"errors":[94004]}) unless a test queued
 * answers with {@link #answerNext}: SMS_CODE (state 2; the code goes to {@link #sms}; a wrong code
 * answers 400 with 11002), THREE_DS (state 3 with acsUrl, paReq, MD, termUrl) or APPROVE
 * (state 6, and the card is saved for the phone).
 */
public class NorrorenGateway extends PaymentHost {

    static final int SMS_CODE_INVALID = 11002, HASH_INVALID = 14002, AMOUNT_REQUIRED = 17001,
            PAYMENT_ERROR = 12004, PAYMENT_PAYED = 12009, TRANSACTION_REQUIRED = 22001,
            TRANSACTION_INVALID = 22002, LOGIN_INVALID = 30001, PHONE_INVALID = 31002,
            PAN_INVALID = 41002, EXPIRE_INVALID = 42002, CVS_INVALID = 43002,
            CARD_NOT_EXIST = 49004, DECLINED = 94004;

    /** A payment as the gateway keeps it; state as in the replies (2 SMS, 3 3-D Secure, 6 finished). */
    public static class Transaction {
        public String id, key, sum, description, phone, pan, smsCode;
        public int state;
        public boolean paid;
        String paReq;
    }

    private final AcsPage acs;
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();
    /** Cards kept per phone after a paid payment (or saved by a test): phone -> card number. */
    public final Map<String, String> savedCards = new ConcurrentHashMap<>();
    /** SMS codes sent, per phone (the latest). */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    /** The merchant's secret key the hash sum is checked with; null as NorrorenManager.init(key, null) signs. */
    public volatile String secret;

    public NorrorenGateway(AcsPage acs) {
        this.acs = acs;
    }

    @Override
    public void reset() {
        super.reset();
        transactions.clear();
        savedCards.clear();
        sms.clear();
    }

    @Override
    protected void serve(HttpExchange exchange, String path, String body) throws IOException {
        if (path.equals("/invoice/")) {
            Transaction t = null;
            try {
                String q = form(exchange.getRequestURI().getRawQuery()).get("transaction");
                t = transactions.get(new String(Base64.getDecoder().decode(q), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                // not a transaction
            }
            reply(exchange, t == null ? 404 : 200, "text/html", t == null ? "<html><body>No such invoice</body></html>"
                    : "<html><body><h1>Invoice " + html(t.id) + "</h1><p>" + html(String.valueOf(t.description))
                    + "</p><p>" + html(t.sum) + " RUB, card *" + t.pan.substring(t.pan.length() - 4)
                    + "</p><p>" + (t.paid ? "Paid" : "Not paid") + "</p></body></html>");
            return;
        }
        if (path.equals("/rest/api/3ds/term/")) {
            Map<String, String> f = form(body);
            Transaction t = transactions.get(String.valueOf(f.get("MD")));
            String result;
            if (t == null || t.state != 3) {
                result = "?result=0&error=" + TRANSACTION_INVALID;
            } else if (!acs.confirms(t.paReq, f.get("PaRes"))) {
                t.state = 6;
                result = "?result=0&error=" + PAYMENT_ERROR;
            } else {
                proceed(t, takeAnswer());
                result = t.paid ? "?result=1" : "?result=0&error=" + DECLINED;
            }
            exchange.getResponseHeaders().set("Location", Norroren3dsActivity.RETURN_URL + result);
            reply(exchange, 302, "text/html", "");
            return;
        }
        JsonObject req = new JsonParser().parse(body.isEmpty() ? "{}" : body).getAsJsonObject();
        Map<String, Object> answer;
        if (path.equals("/rest/api/checkuser/")) {
            String pan = savedCards.get(text(req, "mobile_phone"));
            answer = new LinkedHashMap<>();
            answer.put("result", text(req, "key") != null && pan != null);
            if (text(req, "key") != null && pan != null) {
                answer.put("pan", "************" + pan.substring(pan.length() - 4));
            }
        } else if (path.equals("/rest/api/payment/")) {
            answer = payment(req);
        } else {
            reply(exchange, 404, "text/plain", "Not found");
            return;
        }
        boolean fault = answer.containsKey("errors") && !answer.containsKey("result");
        reply(exchange, fault ? 400 : 200, "application/json", new Gson().toJson(answer));
    }

    private Map<String, Object> payment(JsonObject req) {
        String id = text(req, "transaction");
        if (text(req, "key") == null) {
            return fault(0, LOGIN_INVALID);
        } else if (id == null || id.isEmpty()) {
            return fault(0, TRANSACTION_REQUIRED);
        }
        Transaction t = transactions.get(id);
        if ("true".equals(text(req, "sms_code_mode"))) {
            if (t == null || t.state != 2 || !t.key.equals(text(req, "key"))) {
                return fault(0, TRANSACTION_INVALID);
            }
            String code = text(req, "c1") + text(req, "c2") + text(req, "c3") + text(req, "c4");
            return code.equals(t.smsCode) ? proceed(t, takeAnswer()) : fault(2, SMS_CODE_INVALID);
        }
        if (t != null && t.paid) {
            return fault(6, PAYMENT_PAYED);
        }
        String sum = text(req, "sum");
        float amount = sum != null && sum.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(sum) : 0;
        if (amount <= 0) {
            return fault(0, AMOUNT_REQUIRED);
        } else if (!md5(Math.round(amount * 100) + "&" + secret).equals(text(req, "hash_sum"))) {
            return fault(0, HASH_INVALID);
        }
        String phone = text(req, "mobile_phone");
        List<Integer> errors = new ArrayList<>();
        if (phone == null || !phone.matches("7\\d{10}")) {
            errors.add(PHONE_INVALID);
        }
        String pan = text(req, "pan");
        if ("true".equals(text(req, "bind"))) {
            pan = phone == null ? null : savedCards.get(phone);
            if (pan == null) {
                errors.add(CARD_NOT_EXIST);
            }
        } else {
            if (pan == null || !pan.matches("\\d{16,19}") || !luhn(pan)) {
                errors.add(PAN_INVALID);
            }
            if (!validExpiry(text(req, "expire"), Calendar.getInstance())) {
                errors.add(EXPIRE_INVALID);
            }
            if (text(req, "cvs") == null || !text(req, "cvs").matches("\\d{3}")) {
                errors.add(CVS_INVALID);
            }
        }
        if (!errors.isEmpty()) {
            return fault(0, errors.toArray(new Integer[0]));
        }
        t = new Transaction();
        t.id = id;
        t.key = text(req, "key");
        t.sum = sum;
        t.description = text(req, "description");
        t.phone = phone;
        t.pan = pan;
        transactions.put(id, t);
        Answer a = takeAnswer();
        if (a == Answer.SMS_CODE) {
            t.state = 2;
            t.smsCode = String.format("%04d", new Random().nextInt(10000));
            sms.put(phone, t.smsCode);
            return state(true, 2);
        }
        return proceed(t, a);
    }

    private Map<String, Object> proceed(Transaction t, Answer a) {
        if (a == Answer.THREE_DS) {
            t.state = 3;
            t.paReq = acs.challenge("NR" + t.id);
            Map<String, Object> r = state(true, 3);
            r.put("acsUrl", acs.url() + "/acs");
            r.put("paReq", t.paReq);
            r.put("MD", t.id);
            r.put("termUrl", url() + "/rest/api/3ds/term/");
            return r;
        }
        t.state = 6;
        t.paid = a == Answer.APPROVE;
        if (t.paid) {
            savedCards.put(t.phone, t.pan);
            return state(true, 6);
        }
        Map<String, Object> r = state(false, 6);
        r.put("errors", Arrays.asList(DECLINED));
        return r;
    }

    private static Map<String, Object> state(boolean result, int state) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("result", result);
        r.put("state", state);
        return r;
    }

    private static Map<String, Object> fault(int state, Integer... errors) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errors", Arrays.asList(errors));
        r.put("state", state);
        return r;
    }

    private static String text(JsonObject o, String key) {
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
