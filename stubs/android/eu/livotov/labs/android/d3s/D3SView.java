// Stand-in for eu.livotov.labs.android.d3s.D3SView of LivotovLabs' 3DSView library (not served
// here): the 3-D Secure web view that D3SDialog shows. It POSTs MD, PaReq and TermUrl to the
// bank's ACS page and, when the page goes on to the postback URL, reads MD and PaRes from the
// page's HTML.
package eu.livotov.labs.android.d3s;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class D3SView extends WebView {

    static final String JS_INTERFACE_NAME = "D3SJS";

    private static final String READ_HTML = "javascript:window." + JS_INTERFACE_NAME
            + ".processHTML(document.getElementsByTagName('html')[0].innerHTML);";

    private static final Pattern INPUT_TAG = Pattern.compile("<input\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    private String postbackUrl;

    private boolean postbackReached;

    /**
     * Set once the listener has heard a result or a failure; it hears only one.
     */
    private boolean finished;

    private D3SDialog.D3SDialogListener listener;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public D3SView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), JS_INTERFACE_NAME);
        setWebViewClient(new Client());
    }

    /**
     * POSTs the form the ACS expects (application/x-www-form-urlencoded); the listener hears the
     * result on the main thread.
     */
    void authorize(String acsUrl, String md, String paReq, String postbackUrl,
                   D3SDialog.D3SDialogListener listener) {
        this.postbackUrl = postbackUrl;
        this.listener = listener;
        postbackReached = false;
        finished = false;
        String body = "MD=" + encode(md) + "&TermUrl=" + encode(postbackUrl) + "&PaReq=" + encode(paReq);
        try {
            postUrl(acsUrl, body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isPostback(String url) {
        return url != null && url.toLowerCase().contains(postbackUrl.toLowerCase());
    }

    /**
     * On the first navigation to the postback URL the page's HTML is handed to the bridge.
     */
    private boolean catchPostback(WebView view, String url) {
        if (!postbackReached && isPostback(url)) {
            postbackReached = true;
            view.loadUrl(READ_HTML);
            return true;
        }
        return false;
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return catchPostback(view, url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!catchPostback(view, url)) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The postback URL itself need not load: reaching it is the result.
            if (!finished && !isPostback(failingUrl)) {
                finished = true;
                listener.onAuthorizationFailed(errorCode, description, failingUrl);
            }
        }
    }

    /**
     * Called by page script on a binder thread; the result goes to the main thread.
     */
    class Bridge {
        @JavascriptInterface
        public void processHTML(String html) {
            final String md = findInputValue(html, "MD");
            final String paRes = findInputValue(html, "PaRes");
            post(new Runnable() {
                @Override
                public void run() {
                    if (finished) {
                        return;
                    }
                    finished = true;
                    if (md != null && paRes != null) {
                        listener.onAuthorizationCompleted(md, paRes);
                    } else {
                        listener.onAuthorizationFailed(WebViewClient.ERROR_UNKNOWN,
                                "MD or PaRes not found in the 3-D Secure result page", postbackUrl);
                    }
                }
            });
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String findInputValue(String html, String name) {
        if (html == null) {
            return null;
        }
        Matcher tags = INPUT_TAG.matcher(html);
        while (tags.find()) {
            String tag = tags.group();
            if (name.equalsIgnoreCase(attribute(tag, "name"))) {
                return attribute(tag, "value");
            }
        }
        return null;
    }

    private static String attribute(String tag, String attr) {
        Matcher m = Pattern.compile("\\s" + attr + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
                Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) {
            return null;
        }
        String value = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
        return value.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }
}
