package com.ixnevan.movil.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.util.Locale;

/**
 * Rewrites an amount with comma thousands as it is typed: "1250000" shows "1,250,000". The screens
 * strip the commas before sending.
 */
public class NumberTextWatcherForThousand implements TextWatcher {

    private final EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String valor = s.toString().replaceAll(",", "");
        int punto = valor.indexOf('.');
        String entero = punto < 0 ? valor : valor.substring(0, punto);
        if (!entero.matches("\\d+")) {
            return;
        }
        String decimales = punto < 0 ? "" : valor.substring(punto);
        String conComas = String.format(Locale.US, "%,d", new BigInteger(entero)) + decimales;
        if (!conComas.equals(s.toString())) {
            // Removed while it writes, so its own change does not call it again
            editText.removeTextChangedListener(this);
            editText.setText(conComas);
            editText.setSelection(conComas.length());
            editText.addTextChangedListener(this);
        }
    }
}
