/*
 * Shows a bank 3-D Secure page in a WebView and reports the outcome through NorrorenManager.
 * getStartIntent packs the ACS url, PaReq, MD and TermUrl into the intent, and onCreate reads them
 * back. If any of PaReq, MD or TermUrl is empty, onCreate simply loads the ACS url; otherwise it
 * POSTs those fields there as a URL-encoded form. It then watches navigation. When the page
 * reaches RETURN_URL, the activity sets the success frame, or shows an error and notifies the
 * shared event handler, and then finishes.
 */
package ru.norroren.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class Norroren3dsActivity extends Activity {


    /**
     * Intent extra names written by getStartIntent and read back in onCreate; both sides must use
     * the same keys for the values to arrive.
     */
    private static final String KEY_PAREQ = "PaReq";
    private static final String KEY_MD = "MD";
    private static final String KEY_ACSURL = "acsUrl";
    private static final String KEY_TERMURL = "TermUrl";
    /**
     * Navigation to any URL that starts with this prefix ends the activity; the check is a plain
     * string prefix match.
     */
    public static final String RETURN_URL = "https://sdk.payment-gateway.example/";
    private View mLoadingView;

    public static Intent getStartIntent(Context context, String acsUrl, String paReq, String md, String termUrl) {
        Intent intent = new Intent(context, Norroren3dsActivity.class);
        intent.putExtra(KEY_TERMURL, termUrl);
        intent.putExtra(KEY_PAREQ, paReq);
        intent.putExtra(KEY_MD, md);
        intent.putExtra(KEY_ACSURL, acsUrl);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3ds);
        mLoadingView = findViewById(R.id.loading);
        Intent intent = getIntent();
        final String paReq = intent.getStringExtra(KEY_PAREQ);
        final String md = intent.getStringExtra(KEY_MD);
        final String termUrl = intent.getStringExtra(KEY_TERMURL);
        final String acsUrl = intent.getStringExtra(KEY_ACSURL);

        final WebView webview = (WebView) findViewById(R.id.webview);
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean answer = false;
                // The loading view is hidden only when the requested URL equals the ACS url
                // exactly, and shown for any other navigation.
                mLoadingView.setVisibility(acsUrl.equals(url) ? View.GONE : View.VISIBLE);

                // The bank redirects back to the return URL once 3-D Secure is finished
                if (url.startsWith(RETURN_URL)) {
                    // Success is detected by the substring "?result=1" after the first character
                    // of the URL; any other URL under RETURN_URL takes the error path.
                    if (url.indexOf("?result=1") > 0)
                        NorrorenManager.get().setFrame(NorrorenManager.States.SUCCESS);
                    else {
                        // The whole URL is split, so the first pair's key holds everything before
                        // its "="; e.g. RETURN_URL + "?result=0&error=12004" maps "error" to
                        // "12004".
                        Map<String, String> params = getQueryMap(url);
                        // parseInt throws NumberFormatException when the error parameter is absent
                        // (null) or not a number.
                        int error = Integer.parseInt(params.get("error"));
                        List<Integer> codes = Collections.singletonList(error);
                        String message = Errors.getUserErrors(codes);
                        NorrorenManager.get().showError(message);
                        Log.d("NorrorenSDK", String.valueOf(error));
                        // The retry flag is computed from this single code; eventHandler is read
                        // as a static field of NorrorenManager.
                        NorrorenManager.eventHandler.onFail(message, Errors.errorNeedsNewTransactionID(codes));
                    }

                    // finish runs on both branches, and returning true stops the WebView from
                    // loading the return URL itself.
                    Norroren3dsActivity.this.finish();
                    answer = true;
                }
                return answer;
            }

        });
        // When any of the three fields is empty, the ACS url is opened with a plain GET instead of
        // the form post.
        if (TextUtils.isEmpty(paReq) ||
                TextUtils.isEmpty(md) ||
                TextUtils.isEmpty(termUrl)) {
            webview.loadUrl(acsUrl);
        } else {
            try {
                // Each value is URL-encoded so that characters such as "+", "=" or "&" inside
                // PaReq or MD cannot break the form body.
                String postData = "PaReq=" + URLEncoder.encode(paReq, "UTF-8") +
                        "&MD=" + URLEncoder.encode(md, "UTF-8") +
                        "&TermUrl=" + URLEncoder.encode(termUrl, "UTF-8");
                byte[] post = EncodingUtils.getBytes(postData, "UTF-8");
                webview.postUrl(acsUrl, post);
            } catch (UnsupportedEncodingException e) {
            }

        }
    }

    /**
     * Splits on "&", then on "="; a pair without "=" maps to an empty string, a later duplicate
     * key overwrites an earlier one, and values are not URL-decoded. For "a=b=c" only "b" is kept
     * as the value of "a".
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();

        for (String param : params) {
            String[] pair = param.split("=");
            String name = pair[0];
            String value = pair.length > 1 ? pair[1] : "";
            map.put(name, value);
        }
        return map;
    }
}
