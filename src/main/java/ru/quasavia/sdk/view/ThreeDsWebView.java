package ru.quasavia.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web view of the 3-D Secure step. loadAuthPage POSTs MD, PaReq and TermUrl to the bank's ACS
 * page. When the ACS page goes on to the term URL, ThreeDsWebViewClient hands the page's HTML to
 * JavascriptBridge, and handleHtml reads the MD and PaRes form inputs from it.
 */
class ThreeDsWebView extends WebView {
    /**
     * Page JavaScript reaches JavascriptBridge under this global name.
     */
    static final String JS_INTERFACE_NAME = "QuasaViaThreeDs";

    /**
     * Term URL of the three-argument loadAuthPage. It is only watched for, never loaded: the
     * client catches the navigation to it.
     */
    static final String DEFAULT_TERM_URL = "https://3ds-term.payment-gateway.example/";

    /**
     * A tag ends at its first '>', so a '>' inside a quoted value cuts it short. \b keeps names
     * like "<inputx" from matching.
     */
    private static final Pattern INPUT_TAG = Pattern.compile("<input\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    DialogListener listener;
    String termUrl = DEFAULT_TERM_URL;
    /**
     * Both flags are cleared by every loadAuthPage call, so each ACS page starts fresh.
     */
    boolean pageHandled;
    boolean termUrlReached;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    ThreeDsWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JavascriptBridge(this), JS_INTERFACE_NAME);
        setWebViewClient(new ThreeDsWebViewClient(this));
        setWebChromeClient(new ThreeDsChromeClient(this));
    }

    void setListener(DialogListener listener) {
        this.listener = listener;
    }

    void loadAuthPage(String acsUrl, String md, String paReq) {
        loadAuthPage(acsUrl, md, paReq, DEFAULT_TERM_URL);
    }

    /**
     * Tells the listener that the web view is in use, then POSTs the form the ACS expects
     * (application/x-www-form-urlencoded).
     */
    void loadAuthPage(String acsUrl, String md, String paReq, String termUrl) {
        // State is reset before posting, so a result from an earlier page cannot count for this
        // one.
        this.termUrl = termUrl;
        pageHandled = false;
        termUrlReached = false;
        if (listener != null) {
            // The listener gets the view before the ACS page starts loading.
            listener.onWebViewCreated(this);
        }
        // Each value is URL-encoded on its own. A null md, paReq or termUrl throws
        // NullPointerException from URLEncoder.
        String body = "MD=" + encode(md) + "&TermUrl=" + encode(termUrl) + "&PaReq=" + encode(paReq);
        try {
            // UTF-8 is always supported by the Java platform, so this catch is never taken.
            postUrl(acsUrl, body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Called by the JavaScript bridge with the page's HTML. MD and PaRes come from the page's form
     * inputs of those names; a page without them is reported as an error.
     */
    void handleHtml(String html) {
        String md = findInputValue(html, "MD");
        String paRes = findInputValue(html, "PaRes");
        if (listener != null) {
            // Both values are needed; one without the other is reported as an error.
            if (md != null && paRes != null) {
                listener.onResult(md, paRes);
            } else {
                listener.onError(WebViewClient.ERROR_UNKNOWN, "MD or PaRes not found in the 3-D Secure result page", termUrl);
            }
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first input whose name matches ignoring case wins, and later duplicates are ignored. A
     * matching input without a value gives null.
     */
    private static String findInputValue(String html, String name) {
        if (html == null) {
            return null;
        }
        Matcher tags = INPUT_TAG.matcher(html);
        while (tags.find()) {
            String tag = tags.group();
            // A tag without a name gives null, and equalsIgnoreCase returns false for it.
            if (name.equalsIgnoreCase(attribute(tag, "name"))) {
                return attribute(tag, "value");
            }
        }
        return null;
    }

    /**
     * The value of a quoted or unquoted attribute of one tag, with the entities HTML writes in
     * attribute values decoded; null when the tag lacks it.
     */
    private static String attribute(String tag, String attr) {
        // The whitespace required before the name keeps "data-md" from matching "md". The name
        // goes into the regex as is, so it must hold no regex characters.
        Matcher m = Pattern.compile("\\s" + attr + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
                Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) {
            return null;
        }
        // Group 1 holds a double-quoted value, group 2 a single-quoted one, and group 3 an
        // unquoted one.
        String value = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
        // &amp; is decoded last. "&amp;lt;" therefore yields "&lt;", not "<".
        return value.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&amp;", "&");
    }
}
