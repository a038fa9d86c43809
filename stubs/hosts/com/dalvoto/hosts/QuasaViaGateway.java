package com.dalvoto.hosts;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the QuasaVia card gateway (api.quasavia.ru, a payment gateway): a billing service
 * answering the app's HttpQuasaViaService (JSON charge, form-encoded 3-D Secure confirmation,
 * Basic auth sent up front) and the SDK's BillingConnector (JSON charge and confirmation, Basic
 * auth sent after a 401 challenge) on POST /payments/mobile/cards/auth and .../post3ds, with
 * replies of the shape {"Success":..,"Message":..,"Model":{..}}. A charge needs Basic auth whose
 * user is the public id, an amount and currency, and a card cryptogram packet (Base64 JSON of
 * PublicId, CardNumber, ExpDate MMYY, Cvv) with that public id, a Luhn-valid number, a live
 * expiry and a CVV; else it gets {"Success":false,"Message":why}. A well-formed charge is kept by
 * transaction id and declined (unpaid) unless a test queued APPROVE or THREE_DS with
 * {@link #answerNext}; THREE_DS answers AcsUrl and PaReq, and post3ds then checks that the PaRes
 * is the one the ACS page issued before taking the next answer.
 */
public class QuasaViaGateway extends PaymentHost {

    /** A charge as the gateway keeps it. */
    public static class Transaction {
        public int id;
        public String publicId, accountId, invoiceId, description, currency, name, cardLastFour, status;
        public double amount;
        String paReq;
    }

    private final AcsPage acs;
    private final AtomicInteger ids = new AtomicInteger(504);
    private final Map<Integer, Transaction> transactions = new ConcurrentHashMap<>();
    /** The latest charge (for tests to read what the app sent). */
    public volatile Transaction last;

    public QuasaViaGateway(AcsPage acs) {
        this.acs = acs;
    }

    @Override
    public void reset() {
        super.reset();
        transactions.clear();
        last = null;
    }

    @Override
    protected void serve(HttpExchange exchange, String path, String body) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = null;
        if (auth != null && auth.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            user = pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : null;
        }
        if (user == null || user.isEmpty()) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"QuasaVia\"");
            reply(exchange, 401, "text/plain", "Authorization required");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject req;
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            req = new Gson().toJsonTree(form(body)).getAsJsonObject();
        } else {
            JsonElement parsed = new JsonParser().parse(body.isEmpty() ? "{}" : body);
            req = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        Map<String, Object> answer;
        if (path.equals("/payments/mobile/cards/auth")) {
            answer = charge(user, req);
        } else if (path.equals("/payments/mobile/cards/post3ds")) {
            answer = post3ds(user, req);
        } else {
            reply(exchange, 404, "text/plain", "Not found");
            return;
        }
        reply(exchange, 200, "application/json", new Gson().toJson(answer));
    }

    private Map<String, Object> charge(String user, JsonObject req) {
        String packet = text(req, "CardCryptogramPacket");
        JsonObject card = null;
        try {
            card = new JsonParser().parse(new String(Base64.getDecoder().decode(packet), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            // not a packet
        }
        double amount = req.has("Amount") ? req.get("Amount").getAsDouble() : 0;
        String number = card == null ? null : text(card, "CardNumber");
        if (amount <= 0) {
            return refusal("Amount is required");
        } else if (text(req, "Currency") == null) {
            return refusal("Currency is required");
        } else if (card == null || !user.equals(text(card, "PublicId"))
                || (text(req, "PublicId") != null && !user.equals(text(req, "PublicId")))) {
            return refusal("Invalid CardCryptogramPacket");
        } else if (number == null || !number.matches("\\d{13,19}") || !luhn(number)) {
            return refusal("Invalid card number");
        } else if (!validExpiry(text(card, "ExpDate"), Calendar.getInstance())) {
            return refusal("Invalid card expiration date");
        } else if (text(card, "Cvv") == null || !text(card, "Cvv").matches("\\d{3,4}")) {
            return refusal("Invalid CVV");
        }
        Transaction t = new Transaction();
        t.id = ids.incrementAndGet();
        t.publicId = user;
        t.amount = amount;
        t.currency = text(req, "Currency");
        t.accountId = text(req, "AccountId");
        t.invoiceId = text(req, "InvoiceId");
        t.description = text(req, "Description");
        t.name = text(req, "Name");
        t.cardLastFour = number.substring(number.length() - 4);
        transactions.put(t.id, t);
        last = t;
        Answer a = takeAnswer();
        if (a == Answer.THREE_DS) {
            t.status = "AwaitingAuthentication";
            t.paReq = acs.challenge("QV" + t.id);
            Map<String, Object> model = model(t);
            model.put("PaReq", t.paReq);
            model.put("AcsUrl", acs.url() + "/acs");
            return reply(false, null, model);
        }
        return settle(t, a == Answer.APPROVE, "Insufficient funds");
    }

    private Map<String, Object> post3ds(String user, JsonObject req) {
        String id = text(req, "TransactionId");
        Transaction t = id != null && id.matches("\\d+") ? transactions.get(Integer.valueOf(id)) : null;
        if (t == null || !user.equals(t.publicId) || !"AwaitingAuthentication".equals(t.status)) {
            return refusal("Transaction is not awaiting 3-D Secure");
        }
        if (!acs.confirms(t.paReq, text(req, "PaRes"))) {
            return settle(t, false, "3-D Secure authentication failed");
        }
        return settle(t, takeAnswer() == Answer.APPROVE, "Insufficient funds");
    }

    private Map<String, Object> settle(Transaction t, boolean approved, String reason) {
        t.status = approved ? "Completed" : "Declined";
        Map<String, Object> model = model(t);
        model.put("Status", t.status);
        model.put("StatusCode", approved ? 3 : 5);
        model.put("Reason", approved ? "Approved" : reason);
        if (approved) {
            model.put("AuthCode", String.format("%06d", t.id * 7919 % 1000000));
            model.put("ConfirmDate", "/Date(" + System.currentTimeMillis() + ")/");
            model.put("Token", "tk_" + Integer.toHexString(t.cardLastFour.hashCode() ^ t.publicId.hashCode()));
        } else {
            model.put("CardHolderMessage", reason);
        }
        return reply(approved, null, model);
    }

    private static Map<String, Object> model(Transaction t) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("TransactionId", t.id);
        model.put("Amount", t.amount);
        model.put("Currency", t.currency);
        model.put("InvoiceId", t.invoiceId);
        model.put("AccountId", t.accountId);
        model.put("CardLastFour", t.cardLastFour);
        return model;
    }

    private static Map<String, Object> refusal(String message) {
        return reply(false, message, null);
    }

    private static Map<String, Object> reply(boolean success, String message, Map<String, Object> model) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("Success", success);
        r.put("Message", message);
        r.put("Model", model);
        return r;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
