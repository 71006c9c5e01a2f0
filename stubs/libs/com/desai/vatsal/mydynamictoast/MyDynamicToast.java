/*
 * Stand-in for the MyDynamicToast library, which no registry here serves: only the members the
 * app calls. Each message is a toast whose text carries the colour of its kind.
 */
package com.desai.vatsal.mydynamictoast;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

public class MyDynamicToast {

    public static void informationMessage(Context context, String message) {
        show(context, message, Color.rgb(0x15, 0x65, 0xC0));
    }

    public static void warningMessage(Context context, String message) {
        show(context, message, Color.rgb(0xEF, 0x6C, 0x00));
    }

    public static void successMessage(Context context, String message) {
        show(context, message, Color.rgb(0x2E, 0x7D, 0x32));
    }

    public static void errorMessage(Context context, String message) {
        show(context, message, Color.rgb(0xC6, 0x28, 0x28));
    }

    private static void show(Context context, String message, int color) {
        SpannableString text = new SpannableString(message);
        text.setSpan(new BackgroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
