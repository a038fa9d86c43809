/*
 * Runs the card entry screen for one payment, using Intent extras as its input. onCreate rejects
 * the launch if "publicId" or "currency" is missing, "amount" is zero or absent, or "desc" is null
 * or empty, and otherwise shows the amount and description. onPay checks the form, builds a Card
 * and its cryptogram, and starts a ChargeTask with this activity as its listener. Every outcome
 * (cancel, error, success) is passed to the static listener and then closes the activity.
 */
package ru.quasavia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.quasavia.sdk.business.domain.model.BaseResponse;
import ru.quasavia.sdk.utils.Logger;
import ru.quasavia.sdk.utils.PaymentUtils;
import ru.quasavia.sdk.utils.Toaster;
import ru.quasavia.sdk.view.ChargeTask;
import ru.quasavia.sdk.view.ChargeTaskListener;
import ru.quasavia.sdk.view.components.CardHolderNameEditView;
import ru.quasavia.sdk.view.components.CardNumberEditView;
import ru.quasavia.sdk.view.components.MonthChooser;
import ru.quasavia.sdk.view.components.YearChooser;

/**
 * Виджет для ввода карточных данных
 */
public class PaymentWidget extends Activity implements ChargeTaskListener {

    /**
     * Static, so all widget instances share it and it must be set before launch for results to
     * arrive. Each forwarding method checks it for null, so when it is unset outcomes are dropped
     * but the activity still finishes.
     */
    public static ChargeTaskListener listener;
    /**
     * Becomes true in onDestroy, before super.onDestroy runs.
     */
    public boolean isDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("PaymentWidget.onCreate");
        setContentView(R.layout.widget);

        // Проверка на обязательные параметры
        if (!getIntent().hasExtra("publicId")) {
            error(new BaseResponse(false, getString(R.string.cannot_found_public_id)));
            finish();
            return;
        }
        if (!getIntent().hasExtra("currency")) {
            error(new BaseResponse(false, getString(R.string.cannot_found_currency)));
            finish();
            return;
        }
        // A missing extra defaults to 0.00, so "absent" and "zero" fail the same way. Negative
        // amounts pass this check.
        Double amount = getIntent().getDoubleExtra("amount", 0.00);
        if (amount == 0.00) {
            error(new BaseResponse(false, getString(R.string.enter_amount)));
            finish();
            return;
        }
        String description = getIntent().getStringExtra("desc");
        if (description == null || description.length() == 0) {
            error(new BaseResponse(false, getString(R.string.enter_desc)));
            finish();
            return;
        }

        String presText = "<b><big>" + PaymentUtils.formatAmount(amount) + " " + getString(R.string.r) + "</big></b> <small>" + description + "</small>";
        TextView tvAmount = (TextView) findViewById(R.id.amountView);
        tvAmount.setText(Html.fromHtml(presText), TextView.BufferType.SPANNABLE);

        Button btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setText(getString(R.string.pay) + " " + PaymentUtils.formatAmount(amount) + " " + getString(R.string.r));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back notifies the listener and finishes through cancel(). The event is still passed to
        // super afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancel();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Обработчик нажатия кнопки "Оплатить"
     *
     * @param view нажатая кнопка
     */
    public void onPay(View view) {
        // Номер карты банковской карты
        CardNumberEditView etCardNumber = (CardNumberEditView) findViewById(R.id.cardNumberView);
        // A quick length gate before the full number check: 12 characters are rejected, while 13
        // go on to Card.isValidNumber below.
        if (etCardNumber.getValue().length() < 13) {
            etCardNumber.requestFocus();
            Toaster.show(getApplicationContext(), getString(R.string.enter_card_number));
            return;
        }

        // Месяц истечения срока действия банковской карты
        MonthChooser chooserMonth = (MonthChooser) findViewById(R.id.month);
        if (chooserMonth.getValue() == null) {
            Toaster.show(getApplicationContext(), getString(R.string.enter_exp_month));
            return;
        }
        // Год истечения срока действия банковской карты
        YearChooser chooserYear = (YearChooser) findViewById(R.id.year);
        if (chooserYear.getValue() == null) {
            Toaster.show(getApplicationContext(), getString(R.string.enter_exp_year));
            return;
        }

        // Защитный код CVV/CVV2
        EditText etCVV = (EditText) findViewById(R.id.cvv);
        // Compares the text length: "12" is rejected and "123" passes. There is no upper limit
        // here.
        if (etCVV.length() < 3) {
            etCVV.requestFocus();
            Toaster.show(getApplicationContext(), getString(R.string.enter_cvv));
            return;
        }

        // Имя владельца банковской карты
        CardHolderNameEditView etCardHolderName = (CardHolderNameEditView) findViewById(R.id.cardHolderNameView);
        if (etCardHolderName.getValue().length() < 2) {
            etCardHolderName.focusInput();
            Toaster.show(getApplicationContext(), getString(R.string.enter_card_holder_name));
            return;
        }

        // Валидация банковской карты
        final Card card = new Card(etCardNumber.getValue(), chooserMonth.getValue() + chooserYear.getValue(), etCVV.getText().toString());
        // The Card is built first, but it is only used once the number passes this check.
        if (!Card.isValidNumber(etCardNumber.getValue())) {
            etCardNumber.requestFocus();
            Toaster.show(getApplicationContext(), getString(R.string.card_number_wrong));
            return;
        }

        // Exceptions from the cryptogram or task creation go straight to the static listener
        // rather than through error(), so the widget stays open for another try.
        try {

            // Получить параметры платежа
            String publicId = getIntent().getStringExtra("publicId");
            String accountId = getIntent().getStringExtra("accountId");
            String invoiceId = getIntent().getStringExtra("invoiceId");
            // Read again from the Intent rather than kept from onCreate. Its value is the same one
            // onCreate already checked as non-zero.
            Double amount = getIntent().getDoubleExtra("amount", 0.00);
            String currency = getIntent().getStringExtra("currency");
            String description = getIntent().getStringExtra("desc");
            String termUrl = getIntent().getStringExtra("termUrl");

            // This activity serves as both the context and the listener, so the task's result
            // comes back through success/error/cancel below.
            ChargeTask task = new ChargeTask(this, publicId, accountId, invoiceId, card.cardCryptogram(publicId), etCardHolderName.getValue(), amount, currency, description, termUrl, this);
            task.execute();

        } catch (Exception ex){
            if (listener != null) {
                listener.error(new BaseResponse(false, ex.getMessage()));
            }
        }
    }

    @Override
    protected void onStop() {
        Logger.log("PaymentWidget.onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        Logger.log("PaymentWidget.onDestroy");
        super.onDestroy();
    }

    @Override
    public void cancel() {
        if (listener != null) {
            listener.cancel();
        }
        finish();
    }

    @Override
    public void error(BaseResponse error) {
        if (listener != null) {
            listener.error(error);
        }
        finish();
    }

    @Override
    public void success(BaseResponse result) {
        if (listener != null) {
            listener.success(result);
        }
        finish();
    }
}
