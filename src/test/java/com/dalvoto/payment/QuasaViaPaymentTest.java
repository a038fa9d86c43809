/*
 * Exercises the card form of PaymentActivity under Robolectric with billing mode 1, asserting on
 * both what the screen shows and what the gateway received. Each test calls open to build the
 * activity from paymentIntent, then fill to type the four card fields and press the main button.
 * It then checks a field error, a toast, or which result panel (error, retry or success) appears.
 * The QuasaViaGateway from PaymentHosts keeps the last transaction it received in gateway.last,
 * and answerNext queues the answers it gives. The decline test queues nothing and still expects
 * "Insufficient funds", so it relies on the gateway's answer when nothing is queued.
 */
package com.dalvoto.payment;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvoto.R;
import com.dalvoto.activities.PaymentActivity;
import com.dalvoto.activities.StationRatingActivity;
import com.dalvoto.hosts.PaymentHost.Answer;
import com.dalvoto.hosts.PaymentHosts;
import com.dalvoto.hosts.QuasaViaGateway;
import com.dalvoto.local.UserDataManager;
import com.dalvoto.model.BillingInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

/** J25: paying by card through QuasaViaFragment (billing mode 1) and HttpQuasaViaService against the gateway stand-in. */
public class QuasaViaPaymentTest extends PaymentTestSupport {
    /**
     * An expiry always two years ahead of the running year: substring(2) of the four-digit year
     * keeps its last two digits, so the card is never reported expired whenever the tests run.
     */
    private static final String EXPIRY = "12/" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2).substring(2);
    private QuasaViaGateway gateway;
    /**
     * Replaced by every call to open, so view and awaitShown always look in the most recently
     * built activity.
     */
    private PaymentActivity activity;

    @Before
    public void setUp() {
        // The gateway is a shared object from PaymentHosts, so gateway.last may still hold a
        // transaction from earlier work; tests compare against it or capture it first.
        gateway = PaymentHosts.quasaVia;
    }

    /**
     * Sets the currency on the billing object read from the intent before the activity is built,
     * and returns it so a test can compare its transaction id with the gateway's invoice id;
     * passing null is how the retry case is reached.
     */
    private BillingInfo open(String currency) {
        Intent intent = paymentIntent(1, "79160000000");
        BillingInfo billing = (BillingInfo) intent.getSerializableExtra(PaymentActivity.BUNDLE_BILLING_INFO);
        billing.setCurrency(currency);
        activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        return billing;
    }

    /**
     * Casting to TextView also serves the main button, since a Button is a TextView.
     */
    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * All four fields are set on every call, so each form check runs with a full form in which
     * only the value under test is wrong.
     */
    private void fill(String card, String expiry, String cvv, String name) {
        view(R.id.cardEditText).setText(card);
        view(R.id.expireEditText).setText(expiry);
        view(R.id.cvvEditText).setText(cvv);
        view(R.id.nameEditText).setText(name);
        view(R.id.mainButton).performClick();
    }

    /**
     * Resolves the panel id in the current activity and hands the view to the inherited
     * awaitShown.
     */
    private void awaitShown(int panel) {
        awaitShown(activity.findViewById(panel));
    }

    @Test
    public void eachFormCheckGivesItsError() {
        open("RUB");
        assertEquals("Brake pads replacement", view(R.id.description).getText().toString());
        assertTrue(view(R.id.price).getText().toString().contains("500"));
        // A 12-digit number fails the length check before any other field is looked at.
        fill("4111 1111 1111", EXPIRY, "123", "IVAN PETROV");
        assertEquals("Incorrect card number", view(R.id.cardEditText).getError().toString());
        // "125" has no slash, so the expiry is rejected as malformed rather than as expired.
        fill("4111 1111 1111 1111", "125", "123", "IVAN PETROV");
        assertEquals("Incorrect expire date", view(R.id.expireEditText).getError().toString());
        // Month 13 is well formed but out of range, giving the same malformed-date error.
        fill("4111 1111 1111 1111", "13/30", "123", "IVAN PETROV");
        assertEquals("Incorrect expire date", view(R.id.expireEditText).getError().toString());
        // A past month and year gives the separate expired error.
        fill("4111 1111 1111 1111", "01/20", "123", "IVAN PETROV");
        assertEquals("Expired validity period", view(R.id.expireEditText).getError().toString());
        fill("4111 1111 1111 1111", EXPIRY, "12", "IVAN PETROV");
        assertEquals("Incorrect CVC/CVV", view(R.id.cvvEditText).getError().toString());
        fill("4111 1111 1111 1111", EXPIRY, "123", "");
        assertEquals("Incorrect cardholder name", view(R.id.nameEditText).getError().toString());
        // Captured so the last step can show that no transaction reached the gateway.
        QuasaViaGateway.Transaction before = gateway.last;
        // A 16-digit number that passes the form's checks but is rejected as invalid: the result
        // is a toast, and gateway.last is still the same object.
        fill("4111 1111 1111 1112", EXPIRY, "123", "IVAN PETROV");
        assertEquals("CardNumber is not valid", ShadowToast.getTextOfLatestToast());
        assertSame(before, gateway.last);
    }

    @Test
    public void declineShowsTheErrorPanelAndABadRequestTheRetryPanel() throws Exception {
        BillingInfo billing = open("RUB");
        fill("4111 1111 1111 1111", EXPIRY, "123", "IVAN PETROV");
        awaitShown(R.id.errorLinearLayout);
        assertEquals("Insufficient funds", view(R.id.errorText).getText().toString());
        assertEquals(billing.getTransactionId(), gateway.last.invoiceId);
        assertEquals("42", gateway.last.accountId);
        assertEquals("pk_dalvoto", gateway.last.publicId);
        assertEquals(500.0, gateway.last.amount, 0);
        assertEquals("1111", gateway.last.cardLastFour);
        // After a decline the main button becomes the retry action, and pressing it brings back
        // the form with the card number still filled in.
        assertEquals(activity.getString(R.string.text_cloud_payments_fr_retry), view(R.id.mainButton).getText().toString());
        view(R.id.mainButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentScroll).getVisibility());
        assertEquals("4111 1111 1111 1111", view(R.id.cardEditText).getText().toString());

        // A second activity built with no currency, which the gateway answers with the retry panel
        // and its message instead of the error panel.
        open(null);
        fill("4111 1111 1111 1111", EXPIRY, "123", "IVAN PETROV");
        awaitShown(R.id.retryLinearLayout);
        assertEquals("Currency is required", view(R.id.retryText).getText().toString());
    }

    @Test
    public void successShowsTheSuccessPanelThenTheRatingScreen() throws Exception {
        open("RUB");
        // One approval is queued so this payment completes instead of being declined.
        gateway.answerNext(Answer.APPROVE);
        fill("5555 5555 5555 4444", EXPIRY, "123", "IVAN PETROV");
        awaitShown(R.id.successLinearLayout);
        assertEquals("Completed", gateway.last.status);
        // A completed payment flags the timeline for a refresh.
        assertTrue(UserDataManager.getInstance().isNeedUpdateTimeLine());
        assertEquals(activity.getString(R.string.text_cloud_payments_fr_next), view(R.id.mainButton).getText().toString());
        view(R.id.mainButton).performClick();
        Intent rating = nextStarted();
        assertEquals(StationRatingActivity.class.getName(), rating.getComponent().getClassName());
        // Pressing "next" starts the rating screen and finishes the payment activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeDSecureDialogPostsTheConfirmationAndShowsItsAnswer() throws Exception {
        open("RUB");
        // Two answers are queued: the first asks for 3-D Secure, the second approves the payment
        // once it is confirmed.
        gateway.answerNext(Answer.THREE_DS, Answer.APPROVE);
        fill("4111 1111 1111 1111", EXPIRY, "123", "IVAN PETROV");
        idleUntil("3-D Secure dialog", new Callable<Boolean>() {
            public Boolean call() { return activity.getSupportFragmentManager().findFragmentByTag("d3sdialog") != null; }
        });
        DialogFragment d3s = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("d3sdialog");
        // The dialog's md field must carry the gateway transaction's id, which is how the
        // confirmation is tied back to that transaction.
        assertEquals(String.valueOf(gateway.last.id), getField(d3s, "md"));
        // Posts the dialog's MD, TermUrl and PaReq values to its ACS URL inside the dialog's own
        // WebView, as a card issuer's page would, so the app sees the postback and finishes the
        // payment.
        open((WebView) d3s.getView(), (String) getField(d3s, "acsUrl"), "MD", (String) getField(d3s, "md"),
                "TermUrl", (String) getField(d3s, "postbackUrl"), "PaReq", (String) getField(d3s, "paReq"));
        awaitShown(R.id.successLinearLayout);
        assertEquals("Completed", gateway.last.status);
        // On success the 3-D Secure dialog is dismissed and removed from the fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("d3sdialog"));
    }
}
