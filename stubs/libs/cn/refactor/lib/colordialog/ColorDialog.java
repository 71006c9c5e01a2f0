/*
 * Stand-in for the ColorDialog library's ColorDialog, which no registry here serves: only the
 * members the app calls. A PromptDialog with a second, negative button.
 */
package cn.refactor.lib.colordialog;

import android.content.Context;

public class ColorDialog extends PromptDialog {

    public ColorDialog(Context context) {
        super(context);
    }

    public ColorDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        addButton(android.R.id.button1, text, v -> listener.onClick(this));
        return this;
    }

    public ColorDialog setNegativeListener(CharSequence text, final OnNegativeListener listener) {
        addButton(android.R.id.button2, text, v -> listener.onClick(this));
        return this;
    }

    public interface OnPositiveListener {
        void onClick(ColorDialog dialog);
    }

    public interface OnNegativeListener {
        void onClick(ColorDialog dialog);
    }
}
