/*
 * Stand-in for the ColorDialog library's PromptDialog, which no registry here serves: only the
 * members the app calls. It shows a title in the colour of its type, the content and one button
 * whose click runs the listener.
 */
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Collects the title, the colour for its type, the content and the buttons through chained
 * setters, then builds the view on the first show and reuses it on later shows.
 */
public class PromptDialog extends Dialog {

    public static final int DIALOG_TYPE_WRONG = 2;
    public static final int DIALOG_TYPE_SUCCESS = 3;
    public static final int DIALOG_TYPE_WARNING = 4;

    private int color = Color.rgb(0x15, 0x65, 0xC0);
    private CharSequence title = "";
    private CharSequence content = "";
    protected final LinearLayout buttons;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buttons = new LinearLayout(context);
    }

    public PromptDialog setDialogType(int type) {
        if (type == DIALOG_TYPE_WRONG) {
            color = Color.rgb(0xC6, 0x28, 0x28);
        } else if (type == DIALOG_TYPE_SUCCESS) {
            color = Color.rgb(0x2E, 0x7D, 0x32);
        } else if (type == DIALOG_TYPE_WARNING) {
            color = Color.rgb(0xEF, 0x6C, 0x00);
        }
        return this;
    }

    /**
     * The argument is ignored in this stub, while the library's PromptDialog uses it to turn its
     * show and dismiss animations on or off.
     */
    public PromptDialog setAnimationEnable(boolean enable) {
        return this;
    }

    public PromptDialog setTitleText(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public PromptDialog setContentText(CharSequence content) {
        this.content = content;
        return this;
    }

    public PromptDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        addButton(android.R.id.button1, text, v -> listener.onClick(this));
        return this;
    }

    protected void addButton(int id, CharSequence text, android.view.View.OnClickListener click) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(click);
        buttons.addView(button);
    }

    @Override
    public void show() {
        if (buttons.getParent() == null) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(getContext());
            titleView.setId(android.R.id.title);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            titleView.setBackgroundColor(color);
            titleView.setPadding(32, 32, 32, 32);
            TextView contentView = new TextView(getContext());
            contentView.setId(android.R.id.message);
            contentView.setText(content);
            contentView.setPadding(32, 32, 32, 32);
            box.addView(titleView);
            box.addView(contentView);
            box.addView(buttons);
            setContentView(box);
        }
        super.show();
    }

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }
}
