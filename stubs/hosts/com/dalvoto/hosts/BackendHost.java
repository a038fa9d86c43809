/*
 * Runs an in-memory HTTP backend on a loopback port that the OS picks. One handler turns each
 * request into a "METHOD path" string, and route matches it against patterns, finds the signed-in
 * user from the apiKey header, and turns a thrown Fault, IllegalStateException or
 * IllegalArgumentException into a 4xx error body. Sign-in runs register, which puts a code in the
 * SMS outbox, then confirm, which issues a new api key. Orders go from WaitForProposal through
 * operator proposals, accept, operator Process and Done, then billing and payment, to Paid and
 * Closed. Routing holds the instance lock that the operator methods also take, and reset reloads
 * backend.json with {base} replaced by the base URL.
 */
package com.dalvoto.hosts;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for a web host: the app's backend, both the validation host (GET /api/info, whose
 * answer gives the API's base URL, its own) and that API. A small HTTP server on a loopback port
 * chosen by the OS, serving every call of the app's Retrofit interfaces in
 * com.dalvoto.api.http.retrofit but the QuasaVia gateway's. It works in memory: users by phone,
 * sign-in codes sent to an SMS outbox, api keys (the "apiKey" header), profiles, orders and the
 * stations' proposals; the dictionaries, stations, support phone and FAQ come from backend.json
 * beside this file (read from the project root). Wrong input answers a 4xx with
 * {"err":[{"message":"..."}]}. What a real station does, and the host's settings, are operator
 * calls: the Java methods under "Operator", and the same over HTTP under /operator/.
 */
public class BackendHost {
    private static final File DIR = new File("stubs/hosts/com/dalvoto/hosts");
    /** The app's rule: at most this many sign-in codes per phone and day. */
    public static final int MAX_CODES_A_DAY = 9;

    /** An SMS the host has sent. */
    public static class Sms {
        public final String phone;
        public final String text;

        Sms(String phone, String text) {
            this.phone = phone;
            this.text = text;
        }

        /** The code the message carries. */
        public String code() {
            return text.replaceAll("\\D", "");
        }
    }

    /** A station's proposal for an order, as the station fills it in; also the operator call's JSON body. */
    public static class Offer {
        public String stationId;
        public Map<String, Double> jobs = new LinkedHashMap<>();
        public Map<String, Double> parts = new LinkedHashMap<>();
        public int workDuration;
        public List<String> visitDates = new ArrayList<>();
        public String comment;

        Offer() {
        }

        public Offer(String stationId) {
            this.stationId = stationId;
        }

        /** A job of the catalogue (by id) and what the station charges for it. */
        public Offer job(String jobId, double cost) {
            jobs.put(jobId, cost);
            return this;
        }

        public Offer part(String name, double price) {
            parts.put(name, price);
            return this;
        }

        /** A visit window, yyyy-MM-dd'T'HH:mm:ss. */
        public Offer visit(String date) {
            visitDates.add(date);
            return this;
        }

        public Offer duration(int workDuration) {
            this.workDuration = workDuration;
            return this;
        }

        public Offer comment(String comment) {
            this.comment = comment;
            return this;
        }
    }

    private static class Fault extends RuntimeException {
        final int status;

        Fault(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final String baseUrl;
    private final Random random = new Random();

    private boolean valid;
    private boolean reachable;
    private int billingMode;
    private JsonObject data;
    private Date dataDate;
    private int lastId;
    private final Map<String, JsonObject> users = new HashMap<>();          // phone -> profile
    private final Map<String, String> keys = new HashMap<>();               // api key -> phone
    private final Map<String, String> codes = new HashMap<>();              // phone -> code to confirm
    private final Map<String, List<String>> codeDays = new HashMap<>();     // phone -> days of its code requests
    private final List<Sms> outbox = new ArrayList<>();
    private final Map<String, Map<String, String>> pushTokens = new HashMap<>(); // phone -> device -> token
    private final List<JsonObject> orders = new ArrayList<>();              // newest first
    private final Map<String, List<JsonObject>> proposals = new HashMap<>(); // order id -> proposals
    private final Map<String, String> transactions = new HashMap<>();       // billing transaction -> order id
    private final Map<String, byte[]> photos = new HashMap<>();             // uploaded photos by name

    private BackendHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        reset();
        server.start();
    }

    /** Starts a host on a free loopback port. */
    public static BackendHost start() throws IOException {
        return new BackendHost();
    }

    public void stop() {
        server.stop(0);
    }

    /** The API's base URL, which is also the validation endpoint (GET {base}/api/info). */
    public String baseUrl() {
        return baseUrl;
    }

    // ===== Operator =====

    /** Fresh state: no users, sessions, codes, orders; data reloaded; valid and reachable API; billing mode 1. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(new File(DIR, "backend.json").toPath()), "UTF-8");
            data = new JsonParser().parse(text.replace("{base}", baseUrl)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend.json not readable (run from the project root)", e);
        }
        dataDate = date(str(data, "date"));
        valid = true;
        reachable = true;
        billingMode = 1;
        for (Map<?, ?> map : new Map<?, ?>[]{users, keys, codes, codeDays, pushTokens, proposals, transactions, photos}) {
            map.clear();
        }
        outbox.clear();
        orders.clear();
    }

    /** What the validation call answers in "valid". */
    public synchronized void setValid(boolean valid) {
        this.valid = valid;
    }

    /** Unreachable, the host drops every call but the operator's unanswered, as a server out of reach. */
    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** The "mode" of billing info: 0 Norroren, else QuasaVia. */
    public synchronized void setBillingMode(int mode) {
        billingMode = mode;
    }

    public synchronized List<Sms> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The push tokens the phone's user has registered, by device number. */
    public synchronized Map<String, String> pushTokens(String phone) {
        Map<String, String> tokens = pushTokens.get(phone);
        return tokens == null ? new HashMap<String, String>() : new HashMap<>(tokens);
    }

    /** A station answers an order that waits for proposals; gives the proposal's id. */
    public synchronized String sendProposal(String orderId, Offer offer) {
        JsonObject order = order(orderId);
        if (!"WaitForProposal".equals(str(order, "status"))) {
            throw new IllegalStateException("Order " + orderId + " takes no proposals: it is " + str(order, "status"));
        }
        JsonObject station = find(data.getAsJsonArray("stations"), "id", offer.stationId);
        if (station == null || offer.jobs == null || offer.jobs.isEmpty()) {
            throw new IllegalArgumentException("A proposal needs a known station and at least one job");
        }
        if (!order.getAsJsonArray("station_types").contains(station.get("type"))) {
            throw new IllegalStateException("Order " + orderId + " asks for no " + str(station, "type") + " station");
        }
        String id = "p" + (++lastId);
        JsonArray jobs = new JsonArray();
        double repairPrice = 0;
        for (Map.Entry<String, Double> e : offer.jobs.entrySet()) {
            JsonObject job = new JsonObject();
            job.add("job", job(e.getKey()));
            job.addProperty("cost", e.getValue());
            jobs.add(job);
            repairPrice += e.getValue();
        }
        JsonArray parts = new JsonArray();
        double partsPrice = 0;
        if (offer.parts != null) {
            for (Map.Entry<String, Double> e : offer.parts.entrySet()) {
                JsonObject part = new JsonObject();
                part.addProperty("name", e.getKey());
                part.addProperty("price", e.getValue());
                parts.add(part);
                partsPrice += e.getValue();
            }
        }
        JsonArray visits = new JsonArray();
        if (offer.visitDates != null) {
            for (String visit : offer.visitDates) {
                visits.add(new JsonPrimitive(fmt(date(visit))));
            }
        }
        JsonObject details = new JsonObject();
        details.addProperty("id", id);
        details.addProperty("request_id", orderId);
        details.addProperty("station_id", offer.stationId);
        details.addProperty("repair_price", repairPrice);
        details.addProperty("parts_price", partsPrice);
        details.add("repair_jobs", jobs);
        details.add("repair_parts", parts);
        details.addProperty("additional_accepted", false);
        JsonObject proposal = new JsonObject();
        proposal.addProperty("id", id);
        proposal.addProperty("request_id", orderId);
        proposal.addProperty("station_id", offer.stationId);
        proposal.add("station", station);
        proposal.add("details", details);
        proposal.addProperty("work_duration", offer.workDuration);
        proposal.addProperty("comment", offer.comment);
        proposal.add("visit_dates", visits);
        proposals.get(orderId).add(proposal);
        touch(order);
        return id;
    }

    /** The station moves an order on: Accepted to Process, Process to Done, Done or Paid to Closed. */
    public synchronized void moveOrder(String orderId, String status) {
        JsonObject order = order(orderId);
        String from = str(order, "status");
        boolean allowed = "Process".equals(status) ? "Accepted".equals(from)
                : "Done".equals(status) ? "Process".equals(from)
                : "Closed".equals(status) && ("Done".equals(from) || "Paid".equals(from));
        if (!allowed) {
            throw new IllegalStateException("Order " + orderId + " can't go from " + from + " to " + status);
        }
        order.addProperty("status", status);
        touch(order);
    }

    // ===== HTTP =====

    private void answer(HttpExchange exchange) throws IOException {
        synchronized (this) {
            if (!reachable && !exchange.getRequestURI().getPath().startsWith("/operator/")) {
                exchange.close();
                return;
            }
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object result;
            synchronized (this) {
                result = route(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), exchange);
            }
            if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "image/" + exchange.getRequestURI().getPath().replaceAll(".*\\.", "");
            } else {
                out = result.toString().getBytes("UTF-8");
            }
        } catch (RuntimeException e) {
            status = e instanceof Fault ? ((Fault) e).status : e instanceof IllegalStateException ? 409
                    : e instanceof IllegalArgumentException ? 400 : 500;
            JsonObject error = new JsonObject();
            error.addProperty("message", status == 500 ? e.toString() : e.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject body = new JsonObject();
            body.add("err", errors);
            out = body.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private Object route(String call, HttpExchange ex) throws IOException {
        String key = ex.getRequestHeaders().getFirst("apiKey");
        String[] at;
        if (match(call, "GET /api/info") != null) {
            JsonObject info = new JsonObject();
            info.addProperty("valid", valid);
            info.addProperty("url", baseUrl);
            return info;
        } else if (match(call, "GET /countries") != null) {
            return list(data.getAsJsonArray("countries"));
        } else if (match(call, "POST /users/register") != null) {
            return register(body(ex));
        } else if (match(call, "POST /users/confirm") != null) {
            return confirm(body(ex));
        } else if ((at = match(call, "GET /photos/*")) != null) {
            return photo(at[0]);
        } else if (call.startsWith("GET /operator/") || call.startsWith("POST /operator/")) {
            return operator(call, ex);
        } else if (match(call, "GET /users/me") != null) {
            return user(key);
        } else if (match(call, "PUT /users/me") != null) {
            return updateProfile(user(key), body(ex));
        } else if (match(call, "PUT /users/me/country") != null) {
            user(key).addProperty("country_id", country(str(body(ex), "id")));
            return "{}";
        } else if (match(call, "POST /users/push-token") != null) {
            return pushToken(user(key), body(ex));
        } else if (match(call, "POST /photos/upload") != null) {
            return upload(user(key), ex);
        } else if (match(call, "GET /support") != null) {
            user(key);
            return data.get("support");
        } else if (match(call, "GET /help") != null) {
            user(key);
            return list(data.getAsJsonArray("faq"));
        } else if ((at = match(call, "GET /catalog/*")) != null) {
            user(key);
            return dictionary(at[0], query(ex, "since"));
        } else if (match(call, "POST /orders") != null) {
            return createOrder(user(key), body(ex));
        } else if (match(call, "GET /orders") != null) {
            return orders(user(key));
        } else if ((at = match(call, "GET /orders/*/proposals")) != null) {
            JsonArray list = new JsonArray();
            for (JsonObject proposal : proposals.get(str(ownOrder(user(key), at[0]), "id"))) {
                list.add(proposal);
            }
            return list(list);
        } else if (match(call, "POST /proposals/accept") != null) {
            return accept(user(key), body(ex));
        } else if ((at = match(call, "POST /proposals/*/approve")) != null) {
            return approve(user(key), at[0]);
        } else if ((at = match(call, "GET /orders/*/billing")) != null) {
            return billing(user(key), at[0]);
        } else if (match(call, "POST /payments/request") != null) {
            transaction(user(key), body(ex));
            return "true";
        } else if (match(call, "POST /payments/confirm") != null) {
            return paymentConfirm(user(key), body(ex));
        } else if (match(call, "GET /stations/visits") != null) {
            return visits(user(key), ex);
        } else if (match(call, "POST /ratings") != null) {
            return rate(user(key), body(ex));
        }
        throw new Fault(404, "No such call: " + call);
    }

    private Object operator(String call, HttpExchange ex) throws IOException {
        String[] at;
        JsonObject done = new JsonObject();
        if (match(call, "GET /operator/outbox") != null) {
            JsonArray sent = new JsonArray();
            for (Sms sms : outbox) {
                JsonObject o = new JsonObject();
                o.addProperty("phone", sms.phone);
                o.addProperty("text", sms.text);
                sent.add(o);
            }
            return list(sent);
        } else if ((at = match(call, "POST /operator/orders/*/proposals")) != null) {
            Offer offer = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(body(ex), Offer.class);
            done.addProperty("id", sendProposal(at[0], offer));
        } else if ((at = match(call, "POST /operator/orders/*/status")) != null) {
            moveOrder(at[0], str(body(ex), "status"));
        } else if (match(call, "POST /operator/valid") != null) {
            setValid(body(ex).get("valid").getAsBoolean());
        } else if (match(call, "POST /operator/reachable") != null) {
            setReachable(body(ex).get("reachable").getAsBoolean());
        } else if (match(call, "POST /operator/billing-mode") != null) {
            setBillingMode(body(ex).get("mode").getAsInt());
        } else if (match(call, "POST /operator/reset") != null) {
            reset();
        } else {
            throw new Fault(404, "No such operator call: " + call);
        }
        return done;
    }

    // ===== The calls =====

    private Object register(JsonObject body) {
        String phone = phone(body);
        if (str(body, "country_id") != null) {
            country(str(body, "country_id"));
        }
        String today = fmt(new Date()).substring(0, 10);
        List<String> days = codeDays.get(phone);
        if (days == null) {
            days = new ArrayList<>();
            codeDays.put(phone, days);
        }
        int sentToday = 0;
        for (String day : days) {
            sentToday += day.equals(today) ? 1 : 0;
        }
        if (sentToday >= MAX_CODES_A_DAY) {
            throw new Fault(429, "No more codes for this phone today, try again tomorrow");
        }
        days.add(today);
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        outbox.add(new Sms(phone, "Your Dalvoto code: " + code));
        return "{}";
    }

    private Object confirm(JsonObject body) {
        String phone = phone(body);
        String code = str(body, "confirm_code");
        if (code == null || !code.equals(codes.get(phone))) {
            throw new Fault(400, "Wrong confirmation code");
        }
        codes.remove(phone);
        JsonObject user = users.get(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", "u" + (++lastId));
            user.addProperty("phone", phone);
            user.addProperty("confirmed", true);
            user.add("cars", new JsonArray());
            users.put(phone, user);
        }
        if (str(body, "country_id") != null) {
            user.addProperty("country_id", country(str(body, "country_id")));
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, phone);
        JsonObject confirmation = new JsonObject();
        confirmation.addProperty("api_key", key);
        return confirmation;
    }

    private JsonObject user(String key) {
        String phone = key == null ? null : keys.get(key);
        if (phone == null) {
            throw new Fault(401, "Not signed in: unknown key");
        }
        return users.get(phone);
    }

    /** Keeps what the client sends; the server owns id and phone, and numbers new cars. */
    private Object updateProfile(JsonObject user, JsonObject body) {
        JsonElement cars = body.get("cars");
        if (cars != null && cars.isJsonArray()) {
            for (JsonElement e : cars.getAsJsonArray()) {
                JsonObject car = e.getAsJsonObject();
                String brand = str(car, "brand_id");
                String model = str(car, "model_id");
                if (brand != null && find(data.getAsJsonArray("brands"), "id", brand) == null || model != null && model(model) == null) {
                    throw new Fault(400, "Unknown car brand or model");
                }
                if (str(car, "id") == null) {
                    car.addProperty("id", "car" + (++lastId));
                }
            }
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("phone")) {
                user.add(e.getKey(), e.getValue());
            }
        }
        return "{}";
    }

    private Object pushToken(JsonObject user, JsonObject body) {
        String device = str(body, "device_number");
        if (device == null) {
            throw new Fault(400, "No device number");
        }
        String phone = str(user, "phone");
        if (!pushTokens.containsKey(phone)) {
            pushTokens.put(phone, new HashMap<String, String>());
        }
        String token = str(body, "push_token");
        if (token == null || token.isEmpty()) {
            pushTokens.get(phone).remove(device);
        } else {
            pushTokens.get(phone).put(device, token);
        }
        return "{}";
    }

    private Object upload(JsonObject user, HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("image/")) {
            throw new Fault(400, "Not an image");
        }
        String name = str(user, "id") + "-" + (++lastId) + "." + type.substring(6).replaceAll(";.*", "");
        photos.put(name, read(ex.getRequestBody()));
        JsonObject image = new JsonObject();
        image.addProperty("url", baseUrl + "/photos/" + name);
        return image;
    }

    private Object photo(String name) throws IOException {
        if (photos.containsKey(name)) {
            return photos.get(name);
        } else if (name.equals("station.png")) {
            return Files.readAllBytes(new File(DIR, name).toPath());
        }
        throw new Fault(404, "No such photo");
    }

    /** The whole dictionary when it changed after "since", else an empty list. */
    private Object dictionary(String name, String since) {
        if (!name.equals("brands") && !name.equals("jobs") && !name.equals("obd")) {
            throw new Fault(404, "No such dictionary: " + name);
        }
        return list(date(since).before(dataDate) ? data.getAsJsonArray(name) : new JsonArray());
    }

    private Object createOrder(JsonObject user, JsonObject body) {
        if (str(body, "vehicle_id") == null || find(user.getAsJsonArray("cars"), "id", str(body, "vehicle_id")) == null) {
            throw new Fault(400, "Unknown vehicle");
        }
        JsonArray jobs = new JsonArray();
        if (body.get("catalog_jobs") != null && body.get("catalog_jobs").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("catalog_jobs")) {
                jobs.add(job(str(e.getAsJsonObject(), "id")));
            }
        }
        JsonElement types = body.get("station_types");
        if (jobs.size() == 0 || types == null || !types.isJsonArray() || types.getAsJsonArray().size() == 0) {
            throw new Fault(400, "Choose at least one job and one station type");
        }
        JsonObject order = new JsonObject();
        for (String k : new String[]{"address", "station_types", "client_comment", "visit_date", "vehicle_photos", "obd_codes"}) {
            if (body.get(k) != null) {
                order.add(k, body.get(k));
            }
        }
        String id = String.valueOf(1000 + (++lastId));
        order.addProperty("id", id);
        order.addProperty("code", "DV-" + id);
        order.addProperty("user_id", str(user, "id"));
        order.addProperty("vehicle_id", str(body, "vehicle_id"));
        order.addProperty("status", "WaitForProposal");
        order.add("catalog_jobs", jobs);
        order.addProperty("with_parts", body.get("with_parts") != null && body.get("with_parts").getAsBoolean());
        order.addProperty("work_duration", 0);
        order.addProperty("paid", false);
        touch(order);
        orders.add(0, order);
        proposals.put(id, new ArrayList<JsonObject>());
        return "{}";
    }

    /** The user's orders, each with one short entry (price, station location) per proposal. */
    private Object orders(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject order : orders) {
            if (str(order, "user_id").equals(str(user, "id"))) {
                JsonArray shorts = new JsonArray();
                for (JsonObject proposal : proposals.get(str(order, "id"))) {
                    JsonObject address = proposal.getAsJsonObject("station").getAsJsonObject("address");
                    JsonObject location = new JsonObject();
                    location.add("lat", address.get("lat"));
                    location.add("lon", address.get("lon"));
                    JsonObject info = new JsonObject();
                    info.add("id", proposal.get("id"));
                    info.addProperty("price", price(proposal));
                    info.add("location", location);
                    shorts.add(info);
                }
                order.add("proposals_info", shorts);
                list.add(order);
            }
        }
        return list(list);
    }

    private Object accept(JsonObject user, JsonObject body) {
        JsonObject proposal = ownProposal(user, str(body, "id"));
        JsonObject order = order(str(proposal, "request_id"));
        if (!"WaitForProposal".equals(str(order, "status"))) {
            throw new Fault(409, "The order has an accepted proposal already");
        }
        String visit = fmt(date(str(body, "visit_date")));
        boolean inWindow = false;
        for (JsonElement window : proposal.getAsJsonArray("visit_dates")) {
            inWindow |= window.getAsString().startsWith(visit.substring(0, 10));
        }
        if (!inWindow) {
            throw new Fault(400, "The station has no visit window that day");
        }
        proposal.addProperty("visit_date", visit);
        proposal.add("details_history", new JsonParser().parse(proposal.get("details").toString())); // the offer as accepted
        order.add("proposal", proposal);
        order.addProperty("visit_date", visit);
        order.addProperty("work_duration", proposal.get("work_duration").getAsInt());
        order.addProperty("status", "Accepted");
        touch(order);
        return "{}";
    }

    /** The user agrees to the additional work of the order's accepted proposal. */
    private Object approve(JsonObject user, String proposalId) {
        JsonObject proposal = ownProposal(user, proposalId);
        if (proposal != order(str(proposal, "request_id")).get("proposal")) {
            throw new Fault(409, "The proposal is not the accepted one");
        }
        proposal.getAsJsonObject("details").addProperty("additional_accepted", true);
        touch(order(str(proposal, "request_id")));
        return "{}";
    }

    private Object billing(JsonObject user, String orderId) {
        JsonObject order = ownOrder(user, orderId);
        if (!"Done".equals(str(order, "status")) || order.get("paid").getAsBoolean()) {
            throw new Fault(409, "The order is not done or is paid already");
        }
        JsonObject proposal = order.getAsJsonObject("proposal");
        String countryId = str(user, "country_id");
        JsonObject country = find(data.getAsJsonArray("countries"), "id", countryId == null ? "1" : countryId);
        String transaction = UUID.randomUUID().toString();
        transactions.put(transaction, orderId);
        JsonObject merchant = data.getAsJsonObject("merchant");
        JsonObject info = new JsonObject();
        info.addProperty("request_id", orderId);
        info.addProperty("price", Math.round(price(proposal)));
        info.addProperty("merchandise", str(proposal.getAsJsonObject("station"), "name"));
        info.addProperty("description", "Payment for order " + str(order, "code"));
        info.addProperty("phone", str(user, "phone").substring(1));
        info.addProperty("currency", Currency.getInstance(Locale.forLanguageTag(str(country, "currency"))).getCurrencyCode());
        info.add("api_key", merchant.get("api_key"));
        info.add("api_pwd", merchant.get("api_pwd"));
        info.addProperty("transaction_guid", transaction);
        info.addProperty("mode", billingMode);
        return info;
    }

    private JsonObject transaction(JsonObject user, JsonObject body) {
        String orderId = transactions.get(String.valueOf(str(body, "transaction")));
        if (orderId == null) {
            throw new Fault(404, "No such transaction");
        }
        return ownOrder(user, orderId);
    }

    /** The gateway's outcome as the client reports it: approved or deposited marks the order paid. */
    private Object paymentConfirm(JsonObject user, JsonObject body) {
        JsonObject order = transaction(user, body);
        if ("declined".equals(str(body, "status"))) {
            return "false";
        } else if (!"approved".equals(str(body, "status")) && !"deposited".equals(str(body, "status"))) {
            throw new Fault(400, "Unknown payment status");
        }
        order.addProperty("paid", true);
        order.addProperty("status", "Paid");
        touch(order);
        return "true";
    }

    /** The visits of the user's accepted orders (a bare array), filtered by from, till and visited when given. */
    private Object visits(JsonObject user, HttpExchange ex) throws IOException {
        SimpleDateFormat asSent = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        JsonArray visits = new JsonArray();
        try {
            for (JsonObject order : orders) {
                if (!str(order, "user_id").equals(str(user, "id")) || !order.has("proposal")) {
                    continue;
                }
                Date when = date(str(order, "visit_date"));
                boolean visited = "Done Paid Closed".contains(str(order, "status"));
                if (query(ex, "from") != null && when.before(asSent.parse(query(ex, "from")))
                        || query(ex, "till") != null && when.after(asSent.parse(query(ex, "till")))
                        || query(ex, "visited") != null && visited != Boolean.parseBoolean(query(ex, "visited"))) {
                    continue;
                }
                JsonObject visit = new JsonObject();
                visit.addProperty("id", "v" + str(order, "id"));
                visit.add("request_id", order.get("id"));
                visit.add("request", order);
                visit.add("station_id", order.getAsJsonObject("proposal").get("station_id"));
                visit.add("visit_date", order.get("visit_date"));
                visit.addProperty("visited", visited);
                visits.add(visit);
            }
        } catch (ParseException e) {
            throw new Fault(400, "Bad date: " + e.getMessage());
        }
        return visits;
    }

    /** Adds the user's scores (0 to 5) to the station's averages and count. */
    private Object rate(JsonObject user, JsonObject body) {
        JsonObject station = find(data.getAsJsonArray("stations"), "id", str(body, "station_id"));
        if (station == null) {
            throw new Fault(404, "No such station");
        }
        JsonObject rating = station.getAsJsonObject("rating");
        int count = rating.get("rating_count").getAsInt();
        double sum = 0;
        for (String k : new String[]{"price", "interior", "service"}) {
            double score = body.get(k) == null ? -1 : body.get(k).getAsDouble();
            if (score < 0 || score > 5) {
                throw new Fault(400, "Scores go from 0 to 5");
            }
            double average = (rating.get(k).getAsDouble() * count + score) / (count + 1);
            rating.addProperty(k, average);
            sum += average;
        }
        rating.addProperty("rating_count", count + 1);
        rating.addProperty("average", sum / 3);
        return "{}";
    }

    // ===== Helpers =====

    private static double price(JsonObject proposal) {
        JsonObject details = proposal.getAsJsonObject("details");
        double price = details.get("repair_price").getAsDouble() + details.get("parts_price").getAsDouble();
        if (details.get("additional_accepted").getAsBoolean() && details.has("additional_repair_price")) {
            price += details.get("additional_repair_price").getAsDouble() + details.get("additional_parts_price").getAsDouble();
        }
        return price;
    }

    private JsonObject order(String id) {
        for (JsonObject order : orders) {
            if (str(order, "id").equals(id)) {
                return order;
            }
        }
        throw new IllegalArgumentException("No such order: " + id);
    }

    private JsonObject ownOrder(JsonObject user, String id) {
        for (JsonObject order : orders) {
            if (str(order, "id").equals(id) && str(order, "user_id").equals(str(user, "id"))) {
                return order;
            }
        }
        throw new Fault(404, "No such order");
    }

    private JsonObject ownProposal(JsonObject user, String id) {
        for (List<JsonObject> list : proposals.values()) {
            for (JsonObject proposal : list) {
                if (str(proposal, "id").equals(id)) {
                    ownOrder(user, str(proposal, "request_id"));
                    return proposal;
                }
            }
        }
        throw new Fault(404, "No such proposal");
    }

    private JsonObject job(String id) {
        for (JsonElement system : data.getAsJsonArray("jobs")) {
            for (JsonElement node : system.getAsJsonObject().getAsJsonArray("catalog_jobnodes")) {
                for (JsonElement kind : node.getAsJsonObject().getAsJsonArray("catalog_jobkinds")) {
                    JsonObject job = find(kind.getAsJsonObject().getAsJsonArray("catalog_jobs"), "id", id);
                    if (job != null) {
                        return job;
                    }
                }
            }
        }
        throw new IllegalArgumentException("Unknown job: " + id);
    }

    private JsonObject model(String id) {
        for (JsonElement brand : data.getAsJsonArray("brands")) {
            for (JsonElement clazz : brand.getAsJsonObject().getAsJsonArray("catalog_class")) {
                JsonObject model = find(clazz.getAsJsonObject().getAsJsonArray("catalog_model"), "id", id);
                if (model != null) {
                    return model;
                }
            }
        }
        return null;
    }

    private String country(String id) {
        if (find(data.getAsJsonArray("countries"), "id", id) == null) {
            throw new Fault(400, "Unknown country");
        }
        return id;
    }

    private static String phone(JsonObject body) {
        String phone = str(body, "login_phone");
        if (phone == null || !phone.matches("\\+?\\d{9,15}")) {
            throw new Fault(400, "Incorrect phone number");
        }
        return phone.startsWith("+") ? phone : "+" + phone;
    }

    private void touch(JsonObject order) {
        order.addProperty("date_upd", fmt(new Date()));
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject list(JsonArray items) {
        JsonObject list = new JsonObject();
        list.add("datas", items);
        return list;
    }

    private static String fmt(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(String.valueOf(text));
        } catch (ParseException e) {
            throw new Fault(400, "Bad date: " + text);
        }
    }

    private static String query(HttpExchange ex, String name) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try {
            JsonElement body = new JsonParser().parse(new String(read(ex.getRequestBody()), "UTF-8"));
            if (body.isJsonObject()) {
                return body.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // answered below
        }
        throw new Fault(400, "The request body is not a JSON object");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The path segments at the pattern's "*", or null when the call doesn't match the pattern. */
    private static String[] match(String call, String pattern) {
        String[] c = call.split("/", -1);
        String[] p = pattern.split("/", -1);
        if (c.length != p.length) {
            return null;
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) {
                found.add(c[i]);
            } else if (!p[i].equals(c[i])) {
                return null;
            }
        }
        return found.toArray(new String[0]);
    }
}
