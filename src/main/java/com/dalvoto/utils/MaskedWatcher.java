package com.dalvoto.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats the text of an EditText by a mask while it is typed. In the mask '#' takes a digit,
 * 'U' a letter (shown upper case) and '*' any character; every other mask character is a literal
 * that is put in front of the next accepted character, so "U ### UU ###" turns "a123" into
 * "A 123". Characters a position does not accept are dropped, and the text ends with the mask.
 */
public class MaskedWatcher implements TextWatcher {

    private String mMask;

    private final EditText mEdit;

    /**
     * Set while this watcher writes the formatted text back, so that change is not formatted again.
     */
    private boolean mSelfChange = false;

    public MaskedWatcher(String mask, EditText edit) {
        this.mMask = mask;
        this.mEdit = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace below fires afterTextChanged again on this watcher. The flag stops that nested
        // call from formatting once more.
        if (mSelfChange) {
            return;
        }
        String text = s.toString();
        String formatted = applyMask(text);
        // Only a changed text is written back. An equal text written again would only move the
        // cursor.
        if (!formatted.equals(text)) {
            mSelfChange = true;
            // The finally resets the flag even if replace throws, so later edits are still
            // formatted.
            try {
                s.replace(0, s.length(), formatted);
            } finally {
                mSelfChange = false;
            }
            // The cursor goes after the last character, where the next one is typed.
            if (mEdit != null && mEdit.getText() == s) {
                mEdit.setSelection(s.length());
            }
        }
    }

    /**
     * The mask character that the next typed character must match: the first non-literal mask
     * position at or after the end of the text, or '\0' when the mask is full.
     */
    public char getNextMaskChar(Editable s) {
        // Text length is used as the mask position. This holds because formatted text has one
        // character per mask position. For "U ### UU ###" and text "A", position 1 is ' ', so the
        // answer is '#'.
        int pos = s.length();
        while (pos < mMask.length() && !isSlot(mMask.charAt(pos))) {
            pos++;
        }
        return pos < mMask.length() ? mMask.charAt(pos) : '\0';
    }

    /**
     * The current text is not reformatted until it changes next.
     */
    public void setMask(String mask) {
        this.mMask = mask;
    }

    private String applyMask(String text) {
        String mask = mMask;
        StringBuilder result = new StringBuilder();
        int m = 0;
        // The loop stops once the mask is used up, so any further characters are dropped.
        for (int i = 0; i < text.length() && m < mask.length(); i++) {
            char c = text.charAt(i);
            char maskChar = mask.charAt(m);
            // A literal typed (or already shown) at its own place is kept.
            if (!isSlot(maskChar) && c == maskChar) {
                result.append(c);
                m++;
                continue;
            }
            // Literals between m and the next slot are written only when an accepted character
            // follows. "A" therefore stays "A", not "A ".
            int slot = m;
            while (slot < mask.length() && !isSlot(mask.charAt(slot))) {
                slot++;
            }
            // A rejected character is skipped and m stays put, so the next character tries the
            // same slot.
            if (slot < mask.length() && accepts(mask.charAt(slot), c)) {
                result.append(mask, m, slot);
                result.append(mask.charAt(slot) == 'U' ? Character.toUpperCase(c) : c);
                m = slot + 1;
            }
        }
        return result.toString();
    }

    private static boolean isSlot(char maskChar) {
        return maskChar == '#' || maskChar == 'U' || maskChar == '*';
    }

    private static boolean accepts(char maskChar, char c) {
        switch (maskChar) {
            case '#':
                return Character.isDigit(c);
            case 'U':
                return Character.isLetter(c);
            default:
                return true;
        }
    }
}
