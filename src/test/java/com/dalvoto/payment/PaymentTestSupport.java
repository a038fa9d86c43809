package com.dalvoto.payment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.dalvoto.AppTestSupport;
import com.dalvoto.activities.PaymentActivity;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.BillingInfo;
import com.dalvoto.model.CountryInfo;
import com.dalvoto.model.Station;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Support of the payment tests (over AppTestSupport, which starts the payment stand-ins with the
 * backend): the payment screen's intent, plain HTTP for pages the app hands to a browser, and the
 * pages of a 3-D Secure WebView (Robolectric's WebView loads none) played through the app's own
 * WebViewClient and JavaScript interface.
 */
public abstract class PaymentTestSupport extends AppTestSupport {

    /** Idles the main looper until the view is shown. */
    protected void awaitShown(final View view) {
        idleUntil("shown view", new Callable<Boolean>() {
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The next activity the app started (the intent), or null. */
    protected static Intent nextStarted() {
        // Takes the intent off the queue, so a second call returns the start after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent OrderReadyAcceptFragment starts the payment screen with, for a fresh transaction. */
    public static Intent paymentIntent(int mode, String phone) {
        // Sets the shared user country on every call, so each screen starts from the same Russian
        // locale and currency.
        UserDataManager.getInstance().setCountry(new Gson().fromJson(
                "{\"id\":\"1\",\"name\":\"Russia\",\"short_name\":\"RU\",\"currency\":\"ru-RU\",\"language\":\"ru-RU\"}", CountryInfo.class));
        BillingInfo b = new BillingInfo();
        b.setMode(mode);
        // The gateway records the request id as its account id ("42") and the api key as its
        // public id.
        b.setRequestId("42");
        b.setPrice(500);
        b.setDescription("Brake pads replacement");
        b.setCurrency("RUB");
        b.setApiKey("pk_dalvoto");
        b.setPassword("sk_dalvoto");
        // A new transaction id per intent, so each test pays a fresh transaction and gets its own
        // invoice id.
        b.setTransactionId(UUID.randomUUID().toString());
        b.setPhone(phone);
        Station s = new Station();
        s.setId("st-1");
        s.setName("Garage One");
        return new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class)
                .putExtra(PaymentActivity.BUNDLE_MODE, mode).putExtra(PaymentActivity.BUNDLE_BILLING_INFO, b)
                .putExtra(PaymentActivity.BUNDLE_STATION, s);
    }

    /** [status, Location header, body] of a GET (post == null) or a form POST. */
    public static String[] http(String url, String post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so open() sees each 3xx and can offer its Location to the
        // app's WebViewClient.
        c.setInstanceFollowRedirects(false);
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(post.getBytes("UTF-8"));
            out.close();
        }
        int status = c.getResponseCode();
        // Statuses of 400 and above carry their body in the error stream, since getInputStream
        // would throw. A null stream gives an empty body.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        // The Location slot is null when the response has no such header.
        return new String[]{String.valueOf(status), c.getHeaderField("Location"), body.toString("UTF-8")};
    }

    /**
     * Loads url in the view as a browser would (POSTing the given name/value pairs, if any):
     * redirects go through the client's shouldOverrideUrlLoading; a page's form is submitted, the
     * client told of the navigation in onPageStarted, and a javascript: URL it then loads to read
     * the page gets the page's HTML through the named JavaScript interface.
     */
    public static void open(WebView view, String url, String... fields) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // No fields means a GET. Otherwise pairs are joined as name=value with '&', and only
        // values are URL-encoded. An odd number of fields throws at fields[i + 1].
        String post = fields.length == 0 ? null : "";
        for (int i = 0; i < fields.length; i += 2) {
            post += (i == 0 ? "" : "&") + fields[i] + "=" + URLEncoder.encode(fields[i + 1], "UTF-8");
        }
        // At most five requests. After that the method returns without the client hearing of the
        // last page.
        for (int hops = 0; hops < 5; hops++) {
            String[] page = http(url, post);
            if (page[0].startsWith("3")) {
                url = page[1];
                // A redirect is followed with a GET, as a browser does after a form POST.
                post = null;
                // A client that takes the URL, such as the term URL, ends the navigation there.
                if (client.shouldOverrideUrlLoading(view, url)) {
                    return;
                }
                continue;
            }
            Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page[2]);
            if (!form.find()) {
                return;
            }
            // onPageStarted may make the client load a javascript: URL. Comparing the last loaded
            // URL before and after tells whether it did.
            String before = shadowOf(view).getLastLoadedUrl();
            url = unescape(form.group(1));
            client.onPageStarted(view, url, null);
            String js = shadowOf(view).getLastLoadedUrl();
            if (js != null && !js.equals(before) && js.startsWith("javascript:window.")) {
                // 18 is the length of "javascript:window.". The interface name runs from there to
                // ".processHTML", so "javascript:window.HTMLOUT.processHTML(...)" gives "HTMLOUT".
                Object bridge = shadowOf(view).getJavascriptInterface(js.substring(18, js.indexOf(".processHTML")));
                Method process = bridge.getClass().getMethod("processHTML", String.class);
                // Needed when the interface's class is not public, where invoking even a public
                // method would fail.
                process.setAccessible(true);
                // The client is handed the HTML of the page holding the form, the one it saw
                // starting.
                process.invoke(bridge, page[2]);
                return;
            }
            // Only inputs with name before value are matched. Others are left out of the POST to
            // the form's action on the next pass.
            Matcher input = Pattern.compile("<input[^>]*name=\"([^\"]*)\"[^>]*value=\"([^\"]*)\"").matcher(page[2]);
            post = "";
            while (input.find()) {
                post += (post.isEmpty() ? "" : "&") + input.group(1) + "=" + URLEncoder.encode(unescape(input.group(2)), "UTF-8");
            }
        }
    }

    private static String unescape(String s) {
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
