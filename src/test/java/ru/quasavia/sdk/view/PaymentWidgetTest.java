/*
 * Drives the payment activity and ChargeFactory against the gateway host in PaymentHosts, using
 * queued answers to choose approve, 3-D Secure or decline. A shared listener, placed in the static
 * PaymentWidget.listener, writes every callback into one slot, outcome. Each test waits with
 * idleUntil until that slot is filled and then checks the host's record of the last charge. The
 * 3-D Secure tests first wait for the dialog and for its web view to start loading, then either
 * finish the ACS step or give it a certificate error. Saving the expiry across a restart is
 * checked with a real Parcel round trip.
 */
package ru.quasavia.sdk.view;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.widget.TextView;

import com.dalvoto.hosts.PaymentHost.Answer;
import com.dalvoto.hosts.PaymentHosts;
import com.dalvoto.payment.PaymentTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.Callable;

import ru.quasavia.sdk.Card;
import ru.quasavia.sdk.ChargeFactory;
import ru.quasavia.sdk.PaymentWidget;
import ru.quasavia.sdk.R;
import ru.quasavia.sdk.business.domain.model.BaseResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QuasaVia SDK's own flow: PaymentWidget's form and ChargeFactory against the gateway stand-in. */
public class PaymentWidgetTest extends PaymentTestSupport {
    /**
     * Two-digit expiry year: the current year plus two, kept as its last two digits, so the card
     * never reads as expired.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2).substring(2);
    /**
     * One-element array so the anonymous listener can write the result, and tests can set it back
     * to null between charges.
     */
    private final BaseResponse[] outcome = new BaseResponse[1];
    private final ChargeTaskListener listener = new ChargeTaskListener() {
        public void success(BaseResponse r) { outcome[0] = r; }
        public void error(BaseResponse r) { outcome[0] = r; }
        // A cancel becomes a failed response with the message cancel, so waiting on outcome also
        // ends on a cancel.
        public void cancel() { outcome[0] = new BaseResponse(false, "cancel"); }
    };

    @Before
    public void setUp() {
        // Set before each test so every widget and charge reports to this test's listener.
        PaymentWidget.listener = listener;
    }

    /**
     * Starts the widget with the full set of charge extras; a non-null state is passed to setup to
     * act like a restored activity.
     */
    private ActivityController<PaymentWidget> widget(Bundle state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentWidget.class)
                .putExtra("publicId", "pk_dalvoto").putExtra("currency", "RUB").putExtra("amount", 1500.0)
                .putExtra("desc", "Brake pads").putExtra("accountId", "user-7").putExtra("invoiceId", "inv-1")
                .putExtra("termUrl", "https://shop.example/3ds");
        ActivityController<PaymentWidget> c = Robolectric.buildActivity(PaymentWidget.class, intent);
        return state == null ? c.setup() : c.setup(state);
    }

    /**
     * The chooser opens a dialog of radio buttons tagged by value; idling the main looper lets the
     * click's result reach the form before the next step.
     */
    private void choose(PaymentWidget w, int chooser, String value) {
        w.findViewById(chooser).performClick();
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radiobuttons);
        options.findViewWithTag(value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill(PaymentWidget w, String number) {
        ((TextView) w.findViewById(R.id.cardNumber)).setText(number);
        choose(w, R.id.expMonth, "12");
        choose(w, R.id.expYear, YEAR);
        ((TextView) w.findViewById(R.id.cvv)).setText("123");
        ((TextView) w.findViewById(R.id.cardHolderName)).setText("IVAN PETROV");
    }

    /** Presses each key of keys on the field: digits, and '\b' for delete. */
    private static void press(TextView field, String keys) {
        for (char c : keys.toCharArray()) {
            // Digit keycodes are consecutive from KEYCODE_0, so '7' gives KEYCODE_0 + 7; only
            // digits and backspace are mapped.
            int key = c == '\b' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + c - '0';
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    /** The 3-D Secure dialog, once its page load to the ACS has started. */
    private ThreeDsDialog threeDsDialog() {
        // Waits for the dialog to appear, then for its web view to exist and carry the expected
        // term URL.
        idleUntil("3-D Secure dialog", new Callable<Boolean>() {
            public Boolean call() { return ShadowDialog.getLatestDialog() instanceof ThreeDsDialog; }
        });
        final ThreeDsDialog d = (ThreeDsDialog) ShadowDialog.getLatestDialog();
        idleUntil("page load", new Callable<Boolean>() {
            public Boolean call() { return d.webView != null && "https://shop.example/3ds".equals(d.webView.termUrl); }
        });
        return d;
    }

    @Test
    public void widgetPaysThrough3DSecure() throws Exception {
        PaymentWidget w = widget(null).get();
        // An amount of 1500.0 has to show as 1 500,00.
        assertTrue(((TextView) w.findViewById(R.id.amountView)).getText().toString().contains("1 500,00"));
        fill(w, "4111 1111 1111 1111");
        // The first charge request gets a 3-D Secure challenge and the next gets approval.
        PaymentHosts.quasaVia.answerNext(Answer.THREE_DS, Answer.APPROVE);
        w.findViewById(R.id.btnPay).performClick();
        ThreeDsDialog d = threeDsDialog();
        // Loads the ACS page with the MD, TermUrl and PaReq values the dialog holds, which
        // completes the challenge.
        open(d.webView, d.acsUrl, "MD", d.transactionId, "TermUrl", d.termUrl, "PaReq", d.paReq);
        idleUntil("outcome", new Callable<Boolean>() {
            public Boolean call() { return outcome[0] != null; }
        });
        assertTrue(outcome[0].success);
        assertTrue(w.isFinishing());
        assertEquals("Completed", PaymentHosts.quasaVia.last.status);
        assertEquals("1111", PaymentHosts.quasaVia.last.cardLastFour);
        assertEquals("IVAN PETROV", PaymentHosts.quasaVia.last.name);
        assertEquals(1500.0, PaymentHosts.quasaVia.last.amount, 0);
    }

    @Test
    public void widgetChecksTheFormAndIsDeclinedUnlessApproved() throws Exception {
        PaymentWidget w = widget(null).get();
        TextView number = (TextView) w.findViewById(R.id.cardNumber);
        // After the two deletes and the keys that follow, the field holds the nine digits
        // 123456789, grouped in fours.
        press(number, "12345678\b\b89");
        assertEquals("1234 5678 9", number.getText().toString());
        // An eight-digit number is turned down as incomplete before anything is sent.
        number.setText("4111 1111");
        w.findViewById(R.id.btnPay).performClick();
        assertEquals(w.getString(R.string.enter_card_number), ShadowToast.getTextOfLatestToast());
        // A full-length number that differs in its last digit from the valid one above fails the
        // number check.
        fill(w, "4111 1111 1111 1112");
        w.findViewById(R.id.btnPay).performClick();
        assertEquals(w.getString(R.string.card_number_wrong), ShadowToast.getTextOfLatestToast());
        // No answer is queued here, and the host declines with no message.
        fill(w, "5555 5555 5555 4444");
        w.findViewById(R.id.btnPay).performClick();
        idleUntil("outcome", new Callable<Boolean>() {
            public Boolean call() { return outcome[0] != null; }
        });
        assertTrue(!outcome[0].success && outcome[0].message == null);
        assertEquals("Declined", PaymentHosts.quasaVia.last.status);
    }

    @Test
    public void chosenExpiryOutlivesTheProcess() {
        ActivityController<PaymentWidget> first = widget(null);
        choose(first.get(), R.id.expMonth, "07");
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        // Writing the state to a Parcel and reading it back works like a process restart and not a
        // same-process restore.
        Parcel p = Parcel.obtain();
        saved.writeToParcel(p, 0);
        p.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(p);
        // The class loader lets any of the widget's own types in the bundle be read back.
        restored.setClassLoader(PaymentWidget.class.getClassLoader());
        PaymentWidget again = widget(restored).get();
        assertEquals("07", ((TextView) again.findViewById(R.id.expMonth)).getText().toString());
    }

    @Test
    public void chargeFactoryChargesACryptogram() throws Exception {
        PaymentWidget host = widget(null).get();
        PaymentHosts.quasaVia.answerNext(Answer.APPROVE);
        // Cryptogram built from the number, an MMYY expiry of December YEAR and the CVV, tied to
        // the public id.
        String packet = new Card("4111111111111111", "12" + YEAR, "123").cardCryptogram("pk_dalvoto");
        // A null last argument gives a charge with no term URL, where approval needs no dialog.
        ChargeFactory.create(host, "pk_dalvoto", "user-7", "inv-2", packet, "IVAN PETROV", 700, "RUB", "Oil", null)
                .run(listener);
        idleUntil("outcome", new Callable<Boolean>() {
            public Boolean call() { return outcome[0] != null; }
        });
        assertTrue(outcome[0].success);
        assertNull(outcome[0].message);
        assertEquals("inv-2", PaymentHosts.quasaVia.last.invoiceId);

        // an ACS page whose certificate fails validation: its load is cancelled and the charge fails
        outcome[0] = null;
        PaymentHosts.quasaVia.answerNext(Answer.THREE_DS);
        ChargeFactory.create(host, "pk_dalvoto", "user-7", "inv-3", packet, "IVAN PETROV", 700, "RUB", "Oil",
                "https://shop.example/3ds").run(listener);
        ThreeDsDialog d = threeDsDialog();
        final boolean[] cancelled = new boolean[1];
        // Calls the web view client's certificate-error hook directly, with an untrusted
        // certificate for the ACS URL and a handler that records cancel.
        shadowOf(d.webView).getWebViewClient().onReceivedSslError(d.webView, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("acs.bank.example", "Unknown CA", "", ""), d.acsUrl));
        idleUntil("outcome", new Callable<Boolean>() {
            public Boolean call() { return outcome[0] != null; }
        });
        // The handler was cancelled, the charge failed, and the dialog is gone.
        assertTrue(cancelled[0] && !outcome[0].success && !d.isShowing());
    }
}
