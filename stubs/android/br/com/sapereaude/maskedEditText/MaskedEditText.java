// Stand-in for br.com.sapereaude.maskedEditText.MaskedEditText in the variant the Norroren SDK
// ships (it reads ru.norroren.sdk.R.styleable.MaskedEditText and has setAllowedChars and
// setCharVisualization), which is not served here: an EditText that keeps its text in the shape
// of a mask.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.norroren.sdk.R;

/**
 * In the mask each char_representation character (default '#') is a slot for one typed
 * character; every other mask character is shown as it is. The text is the whole mask with the
 * typed characters in its slots and the char visualization (default ' ') in the empty ones, or
 * empty (showing the hint) while nothing is typed. getText() returns that shown text. A typed
 * character is taken only if it is among the allowed characters (when set) and not among the
 * denied ones; setText takes raw characters or a text already in the mask's shape.
 */
public class MaskedEditText extends EditText {

    private String mask;
    private char charRepresentation = '#';
    private char charVisualization = ' ';
    private String allowedChars;
    private String deniedChars;

    /**
     * Set while the formatted text is written back, so that change is not formatted again.
     */
    private boolean selfChange;

    public MaskedEditText(Context context) {
        super(context);
        init(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = attributes.getString(R.styleable.MaskedEditText_mask);
        allowedChars = attributes.getString(R.styleable.MaskedEditText_allowed_chars);
        deniedChars = attributes.getString(R.styleable.MaskedEditText_denied_chars);
        String representation = attributes.getString(R.styleable.MaskedEditText_char_representation);
        if (representation != null && representation.length() > 0) {
            charRepresentation = representation.charAt(0);
        }
        attributes.recycle();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (selfChange || mask == null) {
                    return;
                }
                String raw = extractRaw(s);
                String formatted = render(raw);
                if (!formatted.contentEquals(s)) {
                    selfChange = true;
                    try {
                        s.replace(0, s.length(), formatted);
                    } finally {
                        selfChange = false;
                    }
                }
                setSelection(cursorAfter(raw.length()));
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The TextView constructor sets the text before the mask is read.
        if (mask == null || text == null) {
            super.setText(text, type);
            return;
        }
        String raw = extractRaw(text);
        selfChange = true;
        try {
            super.setText(render(raw), type);
        } finally {
            selfChange = false;
        }
        setSelection(cursorAfter(raw.length()));
    }

    public void setAllowedChars(String allowedChars) {
        this.allowedChars = allowedChars;
    }

    public void setCharVisualization(char charVisualization) {
        this.charVisualization = charVisualization;
    }

    /**
     * The typed characters of a text: a character equal to one of the mask literals before the
     * next slot is taken as that literal (so "79123456789" fills "+7 (###) ###-##-##" after its
     * "7"); any other character goes to the next slot if it is accepted and is dropped if not.
     */
    private String extractRaw(CharSequence text) {
        StringBuilder raw = new StringBuilder();
        int m = 0;
        for (int i = 0; i < text.length() && m < mask.length(); i++) {
            char c = text.charAt(i);
            // Literals up to the next slot: a character equal to one of them is that literal.
            int slot = m;
            while (slot < mask.length() && mask.charAt(slot) != charRepresentation
                    && mask.charAt(slot) != c) {
                slot++;
            }
            if (slot < mask.length() && mask.charAt(slot) != charRepresentation) {
                m = slot + 1;
                continue;
            }
            if (slot < mask.length() && isAccepted(c)) {
                raw.append(c);
                m = slot + 1;
            }
        }
        return raw.toString();
    }

    private boolean isAccepted(char c) {
        if (deniedChars != null && deniedChars.indexOf(c) >= 0) {
            return false;
        }
        if (allowedChars != null) {
            return allowedChars.indexOf(c) >= 0;
        }
        // Without a list of allowed characters the empty-slot character is never input.
        return c != charVisualization;
    }

    private String render(String raw) {
        if (raw.length() == 0) {
            return "";
        }
        StringBuilder shown = new StringBuilder(mask.length());
        int r = 0;
        for (int m = 0; m < mask.length(); m++) {
            char maskChar = mask.charAt(m);
            if (maskChar == charRepresentation) {
                shown.append(r < raw.length() ? raw.charAt(r++) : charVisualization);
            } else {
                shown.append(maskChar);
            }
        }
        return shown.toString();
    }

    /**
     * The position just after the slot of the last typed character, where the next one goes.
     */
    private int cursorAfter(int typed) {
        if (typed == 0) {
            return 0;
        }
        int seen = 0;
        for (int m = 0; m < mask.length(); m++) {
            if (mask.charAt(m) == charRepresentation && ++seen == typed) {
                return Math.min(m + 1, length());
            }
        }
        return length();
    }
}
