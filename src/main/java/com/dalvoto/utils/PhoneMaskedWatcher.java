/*
 * Formats phone input with a mask chosen from the current text length on every edit.
 */
package com.dalvoto.utils;

import android.text.Editable;
import android.widget.EditText;

public class PhoneMaskedWatcher extends MaskedWatcher {
    public PhoneMaskedWatcher(EditText edit) {
        super("*#-(###)-###-##-##", edit);
    }

    @Override
    public void afterTextChanged(Editable text) {
        // The mask is swapped before the parent handles the edit, so the parent applies the one
        // fitting the new length: the short mask under 4 characters, otherwise the full one.
        chooseMask(text.length());
        super.afterTextChanged(text);
    }

    private void chooseMask(int phoneLength){
        String mask;
        if (phoneLength < 4){
            mask = "(###";
        } else{
            mask = "(###) ###-##-##";
        }
        setMask(mask);
    }
}
