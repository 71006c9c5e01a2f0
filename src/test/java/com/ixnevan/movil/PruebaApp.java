/*
 * Base class for the Robolectric tests. Before each test it clears the backend.hoy property, sets
 * the emulated device clock to the host clock and starts a local Backend; after each test it
 * clears the property and stops the server. Its static helpers drive the UI: esperar pumps the
 * main looper until a condition holds, so answers that come back asynchronously reach the
 * activities. abrirSiguiente builds whatever screen the previous one launched, and entrar chains
 * these steps into a login. post and prestamo seed data by calling the backend over HTTP directly,
 * bypassing the app, so they only work while the server runs.
 */
package com.ixnevan.movil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevan.movil.app.AppConfig;
import com.ixnevan.movil.backend.Backend;
import com.ixnevan.movil.helper.Utilidades;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the backend stand-in for each test and waits on the answers the main looper delivers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {
    /**
     * A fresh server for each test, so records posted in one test do not show up in the next.
     */
    private Backend backend;

    @Before
    public void iniciarBackend() throws Exception {
        // A test may have left a date override set; clearing it before start makes the server's
        // today the machine date again.
        System.clearProperty("backend.hoy");
        // The device's clock (DatePicker) at today's date
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Binds the host and port of AppConfig.URL_SERVIDOR, so the previous test's server must
        // already be stopped or the bind fails.
        backend = Backend.iniciar();
    }

    @After
    public void detenerBackend() {
        // Cleared here as well, in case a test failed after setting it.
        System.clearProperty("backend.hoy");
        backend.detener();
    }

    /**
     * Polls the condition until it holds. It fails after about 15 seconds of host time, not of the
     * emulated SystemClock.
     */
    static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("La respuesta no llegó");
            }
            // Runs the tasks queued on the main looper, which is where the app's callbacks run;
            // the short sleep then gives background threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Casts whatever view has the id to TextView, so a missing id throws NullPointerException and
     * a non-text widget throws ClassCastException.
     */
    static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so any view in the activity's window is found.
     */
    static String texto(Activity activity, int id) {
        return texto(activity.getWindow().getDecorView(), id);
    }

    static String texto(Dialog dialogo, int id) {
        return texto(dialogo.getWindow().getDecorView(), id);
    }

    /** Title of the last dialog shown, "" when it has none (a progress dialog). */
    static String tituloDelAviso() {
        // A dialog without a title view gives null here, which the instanceof check turns into "".
        View titulo = ShadowDialog.getLatestDialog().findViewById(android.R.id.title);
        return titulo instanceof TextView ? ((TextView) titulo).getText().toString() : "";
    }

    static void escribir(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** The screen that activity started last, built from that intent as the app starts it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T abrirSiguiente(Activity activity) throws Exception {
        // Waits because the launch often follows an asynchronous answer, as after login. peek
        // leaves the intent queued, and getNextStartedActivity then consumes it, so the next call
        // sees the following launch.
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The activity is built with the same intent, so the extras the previous screen put in
        // reach its onCreate. The unchecked cast only fails at the caller's assignment.
        Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Logs in through LoginActivity and returns the route's clients it opens. */
    static list_Clientes entrar(String usuario, String clave) throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        escribir(login, R.id.usuario, usuario);
        escribir(login, R.id.clave, clave);
        login.findViewById(R.id.btnLogin).performClick();
        // If the login is rejected, no screen starts and esperar fails after its timeout.
        return abrirSiguiente(login);
    }

    /** Test data sent straight to the backend. */
    static JSONObject post(String url, JSONObject cuerpo) throws Exception {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setRequestMethod("POST");
        conexion.setDoOutput(true);
        // Without this header the backend answers 401, and getInputStream then throws IOException.
        conexion.setRequestProperty("Autorizacion", AppConfig.Autorizacion);
        conexion.getOutputStream().write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(conexion.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A loan of carlos (route 1) for a new client, registered now; its id. */
    static String prestamo(String nombre, String tipo, String inicio, int posicion, int valor) throws Exception {
        // For example, posicion 3 and valor 100000 give identificacion "103", direccion "Calle 3",
        // telefono "573000000003", saldo 120000.0 and cuota 12000.0. fecha_hora is the device
        // time, which the backend compares with its own today.
        return post(AppConfig.URL_NUEVO_PRESTAMO, new JSONObject().put("nombre", nombre).put("identificacion", "10" + posicion)
                .put("direccion", "Calle " + posicion).put("telefono", "57300000000" + posicion).put("id_usuario", "1")
                .put("id_ruta", "1").put("posicion", posicion).put("tipo_prestamo", tipo).put("inicio_cobro", inicio)
                .put("dias_prestamo", "0,0,0,0,0,0,0").put("valor_prestamo", valor).put("saldo_prestamo", valor * 1.2)
                .put("valor_cuota", valor * 1.2 / 10).put("num_cuotas", 10).put("fecha_hora", Utilidades.dateTimeActual()))
                .getJSONObject("datos").getString("id");
    }
}
