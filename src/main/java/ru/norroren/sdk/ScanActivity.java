/*
 * Opens the card.io scanner as soon as it is created. It turns the scanned card into number, MM/YY
 * expiry and CVV strings, passes them to the shared NorrorenManager, hides its loading state and
 * closes itself.
 */
package ru.norroren.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class ScanActivity extends Activity {

    private int SCAN_REQUEST_CODE = 100;
    final NorrorenManager norrorenManager = NorrorenManager.get();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent scanIntent = new Intent(this, CardIOActivity.class);
        // The scanner is not asked for expiry, CVV or postal code, so those values may be missing;
        // they default to empty strings below.
        scanIntent.putExtra("io.card.payment.requireExpiry", false);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        scanIntent.putExtra("io.card.payment.suppressManual", false);
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", false);
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
        startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If no scan result comes back, no card data is set, but loading is still hidden and the
        // activity still finishes.
        if (data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");

            String cardNumber = scanResult.cardNumber;
            String expire = "";
            String cvv = "";

            if(scanResult.isExpiryValid()){
                expire = String.valueOf(scanResult.expiryMonth) + "/";

                // Month 3 gives "3/", which has length 2 and so is padded to "03/". Month 12 gives
                // "12/" and is left unchanged.
                if(expire.length() == 2){
                    expire = "0" + expire;
                }

                String year = String.valueOf(scanResult.expiryYear);
                // A four-digit year keeps only its last two digits, so the expiry ends up as
                // "MM/YY".
                if(year.length() > 2){
                    year = year.substring(2);
                }

                expire += year;
            }

            if(scanResult.cvv != null){
                cvv = scanResult.cvv;
            }

            norrorenManager.setCardData(cardNumber, expire, cvv);
        }
        // Runs on every result, so the manager's loading state is cleared before this activity
        // closes.
        norrorenManager.showLoading(false);
        finish();
    }
}
