package com.dalvoto.hosts;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a card issuer's 3-D Secure page (the bank's ACS, a web host): both payment
 * gateways send the cardholder's browser here with MD, PaReq and TermUrl (posted as a form, or in
 * the query of a GET). For a PaReq a gateway asked for, it answers a page whose form posts MD and
 * the PaRes it issues to the TermUrl; the gateway then checks that PaRes with {@link #confirms}.
 * An unknown PaReq gets an error page without the form.
 */
public class AcsPage extends PaymentHost {

    /** PaReq handed to a gateway -> the PaRes this page issued for it ("" until the page is shown). */
    private final Map<String, String> issued = new ConcurrentHashMap<>();

    /** A gateway's request for a cardholder authentication of one transaction: the PaReq to send. */
    public String challenge(String transaction) {
        String paReq = Base64.getEncoder().encodeToString(
                ("{\"Transaction\":\"" + transaction + "\",\"Nonce\":\"" + UUID.randomUUID() + "\"}")
                        .getBytes(StandardCharsets.UTF_8));
        issued.put(paReq, "");
        return paReq;
    }

    @Override
    public void reset() {
        super.reset();
        issued.clear();
    }

    /** True once for the PaRes this page issued for paReq. */
    public boolean confirms(String paReq, String paRes) {
        return paReq != null && paRes != null && !paRes.isEmpty() && issued.remove(paReq, paRes);
    }

    @Override
    protected void serve(HttpExchange exchange, String path, String body) throws IOException {
        Map<String, String> f = form("POST".equals(exchange.getRequestMethod()) ? body : exchange.getRequestURI().getRawQuery());
        String paReq = f.get("PaReq");
        String md = f.get("MD");
        String termUrl = f.get("TermUrl");
        if (paReq == null || md == null || termUrl == null || !issued.containsKey(paReq)) {
            reply(exchange, 400, "text/html", "<html><body><p>Unknown 3-D Secure request</p></body></html>");
            return;
        }
        // Any known PaReq is answered at once with Status Y and a form that submits on load. A
        // real issuer's page first asks the cardholder to authenticate and can refuse.
        String paRes = Base64.getEncoder().encodeToString(
                ("{\"MD\":\"" + md + "\",\"Status\":\"Y\",\"Nonce\":\"" + UUID.randomUUID() + "\"}")
                        .getBytes(StandardCharsets.UTF_8));
        issued.put(paReq, paRes);
        reply(exchange, 200, "text/html", "<html><head><title>3-D Secure</title></head>"
                + "<body onload=\"document.forms[0].submit()\"><p>Cardholder authenticated</p>"
                + "<form method=\"post\" action=\"" + html(termUrl) + "\">"
                + "<input type=\"hidden\" name=\"MD\" value=\"" + html(md) + "\">"
                + "<input type=\"hidden\" name=\"PaRes\" value=\"" + html(paRes) + "\">"
                + "</form></body></html>");
    }
}
