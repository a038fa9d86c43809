/*
 * Compound view around the card number EditText. It inflates its layout into itself after XML
 * inflation and attaches a watcher that groups digits with spaces. getValue returns the text
 * without those spaces, so "1234 5678" gives "12345678".
 */
package ru.quasavia.sdk.view.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.quasavia.sdk.R;

public class CardNumberEditView extends LinearLayout {

    public CardNumberEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getValue() {
        EditText textField = (EditText) this.findViewById(R.id.cardNumber);
        return textField.getText().toString().replace(" ", ""); //removes all spaces
    }

    public void setError(String errorMessage) {
        EditText textField = (EditText) this.findViewById(R.id.cardNumber);
        textField.setError(errorMessage);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An Activity context is required. The layout is inflated before the watcher is bound so
        // the field can be found by id.
        Activity activity = ((Activity) getContext());
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.card_number_view, this);
        bindTextWatcher();
    }

    private void bindTextWatcher() {
        EditText textField = (EditText) this.findViewById(R.id.cardNumber);

        CardNumberWatcher watcher = new CardNumberWatcher(this, textField);

        textField.addTextChangedListener(watcher);
    }
}
