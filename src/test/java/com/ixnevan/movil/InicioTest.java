/*
 * Covers the way into the app: the access-code dialog of the launcher activity, a successful login
 * that fills the session and opens the route, and rejected logins. The launcher is found through
 * the package manager, so the test does not depend on which activity class is the launcher.
 */
package com.ixnevan.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ixnevan.movil.app.AppConfig;
import com.ixnevan.movil.helper.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InicioTest extends PruebaApp {

    @Test
    public void elCodigoDeAccesoAbreElLogin() throws Exception {
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixnevan.movil");
        @SuppressWarnings("unchecked")
        Class<Activity> clase = (Class<Activity>) Class.forName(lanzador.getComponent().getClassName());
        // setup runs the activity to resumed, so the code dialog is already shown.
        Activity inicio = Robolectric.buildActivity(clase, lanzador).setup().get();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        EditText codigo = (EditText) shadowOf(dialogo).getView();

        codigo.setText("0000");
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong code shows a toast, keeps the dialog open and starts nothing.
        assertEquals("Codigo Incorrecto", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.isShowing());
        assertNull(shadowOf(inicio).getNextStartedActivity());

        codigo.setText(AppConfig.CODE);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elLoginGuardaLaSesionYAbreLaRuta() throws Exception {
        // lucia's login returns route 2, whose name becomes the action bar title.
        list_Clientes ruta = entrar("lucia", "norte456");
        assertEquals("2", ruta.IdRuta);
        assertEquals("Ruta Norte", ruta.getSupportActionBar().getTitle());
        SessionManager session = new SessionManager(ruta);
        assertTrue(session.isLoggedIn());
        assertEquals("2", session.getIdUser());
        // The route id, maximum loan and active flag are read from static preferences that the
        // login filled.
        assertEquals("15", SessionManager.getPrefIntRuta());
        assertEquals("2000000", SessionManager.getPrefMaxPrestamo());
        assertEquals("1", SessionManager.getPrefIntActivo());
    }

    @Test
    public void elLoginRechazadoMuestraElMensaje() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        // Empty fields are rejected before any request.
        assertEquals("Ingrese todos los campos", ShadowToast.getTextOfLatestToast());

        escribir(login, R.id.usuario, "carlos");
        escribir(login, R.id.clave, "otra");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password starts no activity and stores no session.
        esperar(() -> "Usuario o clave incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionManager(login).isLoggedIn());
    }
}
