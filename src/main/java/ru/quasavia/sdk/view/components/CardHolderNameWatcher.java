/*
 * Limits the card holder name to Latin letters, spaces, dots and hyphens, and stops it from
 * starting with a space, dot or hyphen. Each correction calls setText, which fires this watcher
 * again, so the checks run once more on the rewritten text until it passes.
 */
package ru.quasavia.sdk.view.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.quasavia.sdk.R;
import ru.quasavia.sdk.utils.UiUtils;

class CardHolderNameWatcher implements TextWatcher {

    final CardHolderNameEditView view;
    final EditText editText;

    CardHolderNameWatcher(CardHolderNameEditView view, EditText editText) {
        this.view = view;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Empty text needs no checks, and this also ends the re-entry caused by clearing the
        // field.
        if(editable.length()==0)
            return;

        // A lone separator is cleared and a message is shown. For example, "." becomes empty, and
        // the re-entered call returns at once.
        if(editable.length()==1 && editable.toString().matches("[ .-]+")){
            editText.getText().clear();
            UiUtils.showMessage(view.getContext(), view.getContext().getString(R.string.card_holder_name_cannot_start_with));
            return;

        }

        String name = editable.toString();

        if(name.matches("[a-zA-Z .-]+")) {
            // Only one leading character is dropped per pass. For example, "- A" becomes " A", and
            // the re-entered watcher strips that to "A".
            if(name.startsWith(" ") || name.startsWith("-") || name.startsWith(".")) {
                name = name.substring(1);
                editText.setText(name);
                editText.setSelection(editText.getText().length());
                UiUtils.showMessage(view.getContext(), view.getContext().getString(R.string.card_holder_name_cannot_start_with));
            }
        }
        else{
            // Removes every disallowed run. For example, "AB1 CD" becomes "AB CD", and the cursor
            // moves to the end.
            name = name.replaceAll("[^a-zA-Z .-]+","");
            editText.setText(name);
            editText.setSelection(editText.getText().length());
            UiUtils.showMessage(view.getContext(), view.getContext().getString(R.string.card_holder_name_message));
        }
    }
}
