package com.ixnevan.movil.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: connectivity, the dates the backend expects and the amounts
 * as they are shown.
 */
public class Utilidades {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String diaActual() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Tomorrow as yyyy-MM-dd: the first collection day of the weekday plans.
     */
    public static String diaSiguiente() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss.
     */
    public static String dateTimeActual() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * The day of a date and time: "2017-05-12 14:49:58" gives "2017-05-12".
     */
    public static String StringToDate(String fechaHora) {
        SimpleDateFormat dia = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            return dia.format(dia.parse(fechaHora));
        } catch (ParseException e) {
            return fechaHora;
        }
    }

    /**
     * Comma thousands and up to two decimals: "1500" gives "1,500", "17142.857" gives "17,142.86".
     */
    public static String formatNumber(String numero) {
        return formato("#,##0.##", numero);
    }

    /**
     * Comma thousands, no decimals: "120000.0" gives "120,000".
     */
    public static String formatNumberInt(String numero) {
        return formato("#,##0", numero);
    }

    private static String formato(String patron, String numero) {
        DecimalFormat format = new DecimalFormat(patron, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(new BigDecimal(numero.trim()));
    }
}
