/*
 * Opens the payment screen in mode 0 with a freshly built billing intent and drives the Norroren
 * SDK's embedded card form against the gateway. The gateway's replies are queued with answerNext
 * before each payment. Tests fill the form by setting text on its fields, press the main button
 * and wait for the code, error or success panel to show. The 3-D Secure path builds the SDK's 3-D
 * Secure activity from the intent the form starts and plays its page through the WebView's client.
 * The log is cleared before each test because opening the form and counting frames both read the
 * SDK's log lines.
 */
package com.dalvoto.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvoto.activities.PaymentActivity;
import com.dalvoto.activities.StationRatingActivity;
import com.dalvoto.hosts.NorrorenGateway;
import com.dalvoto.hosts.PaymentHost.Answer;
import com.dalvoto.hosts.PaymentHosts;
import com.dalvoto.model.BillingInfo;
import com.dalvoto.model.Station;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.Calendar;
import java.util.concurrent.Callable;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import ru.norroren.sdk.Norroren3dsActivity;
import ru.norroren.sdk.R;
import ru.norroren.sdk.ScanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: paying through the Norroren SDK's embedded form (billing mode 0) against the gateway stand-in. */
public class NorrorenPaymentTest extends PaymentTestSupport {
    /**
     * "12/" plus the last two digits of the year two years ahead, so the expiry is valid whenever
     * the test runs; substring(2) expects a four-digit year.
     */
    private static final String EXPIRY = "12/" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2).substring(2);
    /**
     * The profile's number, and also the key under which the gateway keeps SMS codes and saved
     * cards.
     */
    private final String phone = "79161234567";
    private NorrorenGateway gateway;
    private ActivityController<PaymentActivity> screen;
    private PaymentActivity activity;

    @Before
    public void setUp() {
        gateway = PaymentHosts.norroren;
        ShadowLog.clear();
    }

    private void open(String profilePhone) {
        // setup() takes the activity through create, start and resume, so the form is shown before
        // it returns.
        screen = Robolectric.buildActivity(PaymentActivity.class, paymentIntent(0, profilePhone)).setup();
        activity = screen.get();
        // With a profile phone the form looks up a saved card, so the test waits for the SDK's
        // "getCard: " log line before filling fields the lookup may fill itself.
        if (profilePhone != null) {
            idleUntil("saved-card check", new Callable<Boolean>() {
                public Boolean call() { return ShadowLog.getLogsForTag("NorrorenSDK").toString().contains("getCard: "); }
            });
        }
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void type(int id, String text) {
        // Sets the text directly instead of sending key events.
        view(id).setText(text);
    }

    private void payAndAwait(int shown) {
        view(R.id.mainButton).performClick();
        // Clicks, then idles the main looper until the given panel is visible.
        awaitShown(activity.findViewById(shown));
    }

    @Test
    public void formWithProfilePhonePaysAfterTheSmsCodeAndClosesIntoRating() throws Exception {
        open(phone);
        // The description is shown in upper case, and the 500 price with two decimals and the
        // ruble sign.
        assertEquals("BRAKE PADS REPLACEMENT", view(R.id.merchandise).getText().toString());
        assertEquals("500.00₽", view(R.id.amountText).getText().toString());
        // The profile phone is shown formatted and cannot be edited.
        assertEquals("+7 (916) 123-45-67", view(R.id.phoneEditText).getText().toString());
        assertFalse(view(R.id.phoneEditText).isEnabled());
        type(R.id.cardEditText, "4111111111111111");
        type(R.id.expireEditText, EXPIRY);
        type(R.id.cvvEditText, "123");
        // Two answers are queued: the first asks for an SMS code and the second approves.
        gateway.answerNext(Answer.SMS_CODE, Answer.APPROVE);
        payAndAwait(R.id.codeLinearLayout);
        assertEquals("Подтвердить", view(R.id.mainButton).getText().toString());
        String code = gateway.sms.get(phone);
        // Swaps the code's first digit (9 becomes 0, any other becomes 9), so the code keeps its
        // length but is wrong.
        type(R.id.codeEditText, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
        payAndAwait(R.id.errorLinearLayout);
        // Back from this error returns to the code panel, not to the card form.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.codeLinearLayout).getVisibility());
        type(R.id.codeEditText, code);
        payAndAwait(R.id.successLinearLayout);
        assertEquals("Закрыть", view(R.id.mainButton).getText().toString());

        view(R.id.tvInvoice).performClick();
        Intent invoice = nextStarted();
        assertEquals(Intent.ACTION_VIEW, invoice.getAction());
        String id = ((BillingInfo) activity.getIntent().getSerializableExtra(PaymentActivity.BUNDLE_BILLING_INFO)).getTransactionId();
        // The invoice URL is the gateway's URL, then "/invoice/?transaction=", then the
        // transaction id Base64-encoded and URL-encoded, since Base64 output can hold '+', '/' and
        // '='.
        assertEquals(gateway.url() + "/invoice/?transaction=" + URLEncoder.encode(
                Base64.getEncoder().encodeToString(id.getBytes("UTF-8")), "UTF-8"), invoice.getDataString());
        // The page is fetched over plain HTTP, as the app hands the link to a browser; it must
        // show the payment as paid with the card's last four digits.
        String[] page = http(invoice.getDataString(), null);
        assertEquals("200", page[0]);
        assertTrue(page[2].contains("Paid") && page[2].contains("card *1111"));

        view(R.id.mainButton).performClick();
        // Closing the success panel starts the rating screen for the billed station and finishes
        // the payment screen.
        Intent rating = nextStarted();
        assertEquals(StationRatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("st-1", ((Station) rating.getSerializableExtra("StationRatingFragment:STATION")).getId());
        assertTrue(activity.isFinishing());
        StationRatingActivity rate = Robolectric.buildActivity(StationRatingActivity.class, rating).setup().get(); // a station without a photo
        assertEquals("Garage One", ((TextView) rate.findViewById(com.dalvoto.R.id.station_rating_fr_name)).getText().toString());
    }

    @Test
    public void eachFieldIsCheckedAndADeclineGoesBackToTheForm() throws Exception {
        open(null);
        // recreate() destroys and rebuilds the activity, as a rotation would.
        activity = screen.recreate().get();
        // turned: the restored form is resumed, and only the screen's new fragment starts one
        assertEquals(2, ShadowLog.getLogsForTag("NorrorenSDK").toString().split("executeFrame called").length - 1);
        // Four bad values at once: a short phone, a card number ending in 2 instead of 1, month 13
        // and a two-digit code; one click sets an error on each field.
        type(R.id.phoneEditText, "7916123");
        type(R.id.cardEditText, "4111111111111112");
        type(R.id.expireEditText, "13/30");
        type(R.id.cvvEditText, "12");
        view(R.id.mainButton).performClick();
        assertEquals("Неверный номер телефона", view(R.id.phoneEditText).getError().toString());
        assertEquals("Неверный номер карты", view(R.id.cardEditText).getError().toString());
        assertEquals("Неверный срок действия", view(R.id.expireEditText).getError().toString());
        assertEquals("Неверный код", view(R.id.cvvEditText).getError().toString());
        // A well-formed but past expiry gets the expired error instead.
        type(R.id.expireEditText, "01/20");
        view(R.id.mainButton).performClick();
        assertEquals("Истекший срок действия", view(R.id.expireEditText).getError().toString());

        type(R.id.phoneEditText, phone);
        type(R.id.cardEditText, "4111111111111111");
        type(R.id.expireEditText, EXPIRY);
        type(R.id.cvvEditText, "123");
        // No answer is queued here, and the gateway declines the payment.
        payAndAwait(R.id.errorLinearLayout);
        assertEquals("Платеж отклонен", view(R.id.errorText).getText().toString());
        assertEquals("Назад", view(R.id.mainButton).getText().toString());
        // Back from the decline shows the form again and hides the error, without finishing the
        // screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLinearLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.errorLinearLayout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    private void payWith3DSecure(Answer... answers) throws Exception {
        open(phone);
        type(R.id.cardEditText, "5555555555554444");
        type(R.id.expireEditText, EXPIRY);
        type(R.id.cvvEditText, "123");
        gateway.answerNext(answers);
        view(R.id.mainButton).performClick();
        // The form starts the 3-D Secure activity, whose intent carries the ACS URL and the PaReq,
        // MD and TermUrl values posted to it.
        idleUntil("3-D Secure activity", new Callable<Boolean>() {
            public Boolean call() { return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null; }
        });
        Intent intent = nextStarted();
        Activity acs = Robolectric.buildActivity(Norroren3dsActivity.class, intent).setup().get();
        // The ACS page is fetched and its form followed through the WebView's client, which hands
        // the final page to the SDK's JavaScript interface.
        open((WebView) acs.findViewById(R.id.webview), intent.getStringExtra("acsUrl"),
                "PaReq", intent.getStringExtra("PaReq"), "MD", intent.getStringExtra("MD"),
                "TermUrl", intent.getStringExtra("TermUrl"));
        // The 3-D Secure activity finishes once the result page reaches the SDK.
        assertTrue(acs.isFinishing());
    }

    @Test
    public void threeDSecureReturnsSuccess() throws Exception {
        // THREE_DS and then APPROVE: the check passes and the payment is approved.
        payWith3DSecure(Answer.THREE_DS, Answer.APPROVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.successLinearLayout).getVisibility());
    }

    @Test
    public void threeDSecureReturnsTheError() throws Exception {
        // Only THREE_DS is queued, so the check is not followed by an approval and the decline
        // shows.
        payWith3DSecure(Answer.THREE_DS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLinearLayout).getVisibility());
        assertEquals("Платеж отклонен", view(R.id.errorText).getText().toString());
    }

    @Test
    public void savedCardOfThePhonePays() throws Exception {
        // The gateway keeps a card for this phone; the form shows it masked to its last four
        // digits, and paying needs no card fields.
        gateway.savedCards.put(phone, "5555555555554444");
        open(phone);
        assertEquals("**** **** **** 4444", view(R.id.cardEditText).getText().toString());
        gateway.answerNext(Answer.APPROVE);
        payAndAwait(R.id.successLinearLayout);
    }

    @Test
    public void scannedCardFillsTheFields() throws Exception {
        open(null);
        // The camera icon shows the loading overlay and starts the SDK's ScanActivity, which
        // starts card.io for a result.
        activity.findViewById(R.id.ivCamera).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingFrameLayout).getVisibility());
        Activity scan = Robolectric.buildActivity(ScanActivity.class, nextStarted()).setup().get();
        Intent cardIo = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), cardIo.getComponent().getClassName());
        // The scan screen receives a card.io result holding a number, expiry month 7, a four-digit
        // year and a code.
        shadowOf(scan).receiveResult(cardIo, Activity.RESULT_OK, new Intent().putExtra(
                "io.card.payment.scanResult", new CreditCard("4111111111111111", 7, 2031, "321", null, null)));
        assertEquals("4111 1111 1111 1111", view(R.id.cardEditText).getText().toString());
        // Month 7 is padded to "07" and the year keeps its last two digits; the number is split
        // into groups of four.
        assertEquals("07/31", view(R.id.expireEditText).getText().toString());
        assertEquals("321", view(R.id.cvvEditText).getText().toString());
        // Once the fields are filled, the overlay hides and the scan screen finishes.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingFrameLayout).getVisibility());
        assertTrue(scan.isFinishing());
    }
}
