package com.ixnevan.movil.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session of the logged-in collector, kept in SharedPreferences: the login flag, the user id
 * and the route's interest rate, maximum loan, custom-interest flag and next free position.
 */
public class SessionManager {
    private static final String PREF_NAME = "SesionCobros";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_ID_USER = "id_usuario";
    private static final String KEY_INT_RUTA = "tasa_interes";
    private static final String KEY_MAX_PRESTAMO = "max_prestamo";
    private static final String KEY_INT_ACTIVO = "interes_activo";
    private static final String KEY_POS_PRESTAMO = "pos_prestamo";

    // The screens read the route's values on the class, so the preferences are shared
    private static SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setIdUser(String idUser) {
        pref.edit().putString(KEY_ID_USER, idUser).apply();
    }

    public String getIdUser() {
        return pref.getString(KEY_ID_USER, "0");
    }

    public void setDatosRuta(String tasaInteres, String maxPrestamo, String interesActivo) {
        pref.edit().putString(KEY_INT_RUTA, tasaInteres).putString(KEY_MAX_PRESTAMO, maxPrestamo)
                .putString(KEY_INT_ACTIVO, interesActivo).apply();
    }

    public static String getPrefIntRuta() {
        return pref.getString(KEY_INT_RUTA, "0");
    }

    public static String getPrefMaxPrestamo() {
        return pref.getString(KEY_MAX_PRESTAMO, "0");
    }

    public static String getPrefIntActivo() {
        return pref.getString(KEY_INT_ACTIVO, "0");
    }

    public void setPosPrestamo(String posicion) {
        pref.edit().putString(KEY_POS_PRESTAMO, posicion).apply();
    }

    public static String getPosPrestamo() {
        return pref.getString(KEY_POS_PRESTAMO, "0");
    }

    /**
     * Clears the whole session, the login flag included.
     */
    public static void deletePreferences() {
        pref.edit().clear().apply();
    }
}
