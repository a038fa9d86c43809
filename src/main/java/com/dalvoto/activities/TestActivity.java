/*
 * Manual test screen that opens a D3SDialog authentication flow as soon as it is created. It
 * passes a fixed ACS URL, transaction id, encoded request payload and return URL, and only logs
 * the outcome.
 */
package com.dalvoto.activities;

import android.os.Bundle;
import android.util.Log;

import com.dalvoto.R;

import eu.livotov.labs.android.d3s.D3SDialog;

public class TestActivity extends LanguageInjectActivity {
    /**
     * On success it logs md and paRes; on failure it logs only the message, and the code and
     * failedUrl are not used.
     */
    D3SDialog.D3SDialogListener secureListener = new D3SDialog.D3SDialogListener() {

        @Override
        public void onAuthorizationCompleted(final String md, final String paRes) {
            Log.d("QuasaVia", "Success " + md + " " + paRes);
        }

        @Override
        public void onAuthorizationFailed(final int code, final String message,
                                          final String failedUrl) {
            Log.e("QuasaVia", "Error " + message);
        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_fr);
        final String acsUrl = "https://demo.quasavia.ru/acs";
        final String paReq = "eyJNZXJjaGFudE5hbWUiOm51bGwsIkZpcnN0U2l4IjoiNDAxMjg4IiwiTGFz" +
                "dEZvdXIiOiIxODgxIiwiQW1vdW50Ijo4LjAsIkN1cnJlbmN5" +
                "Q29kZSI6IlVTRCIsIkRhdGUiOiIyMDE2LTAyLTEyVDAwOjAw" +
                "OjAwKzAzOjAwIiwiQ3VzdG9tZXJOYW1lIjpudWxsLCJDdWx0" +
                "dXJlTmFtZSI6InJ1LVJVIn0=";
        final String transactionId = "2347495";
        // Arguments go in the order acsUrl, transactionId, paReq, return URL, then listener;
        // showDialogAndAuthenticate hosts the dialog in this activity.
        D3SDialog dialog = D3SDialog.newInstance(acsUrl, transactionId, paReq, "http://app.example/", secureListener);
        dialog.showDialogAndAuthenticate(this);
    }
}
