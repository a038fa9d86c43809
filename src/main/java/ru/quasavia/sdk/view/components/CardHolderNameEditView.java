/*
 * Compound view around one card holder name EditText. The view inflates its layout into itself
 * when XML inflation finishes, and a watcher is attached to filter typing. Each accessor looks the
 * field up by id, so it works only after that inflation.
 */
package ru.quasavia.sdk.view.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import ru.quasavia.sdk.R;

public class CardHolderNameEditView extends LinearLayout {

    public CardHolderNameEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void focusInput() {
        EditText textField = (EditText) this.findViewById(R.id.cardHolderName);
        textField.requestFocus();
    }

    public String getValue() {
        EditText textField = (EditText) this.findViewById(R.id.cardHolderName);
        return textField.getText().toString();
    }

    public void setError(String errorMessage) {
        EditText textField = (EditText) this.findViewById(R.id.cardHolderName);
        textField.setError(errorMessage);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The context must be an Activity, or this cast throws.
        Activity activity = ((Activity) getContext());
        LayoutInflater inflater = activity.getLayoutInflater();
        // The field exists only after this inflate, so the watcher is bound after it.
        inflater.inflate(R.layout.card_holder_view, this);
        bindTextWatcher();
    }

    private void bindTextWatcher() {
        EditText textField = (EditText) this.findViewById(R.id.cardHolderName);
        CardHolderNameWatcher watcher = new CardHolderNameWatcher(this, textField);
        textField.addTextChangedListener(watcher);
    }
}
