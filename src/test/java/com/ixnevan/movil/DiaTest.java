/*
 * Exercises the day's screens: loans made today, expenses, withdrawals, backend date checks,
 * missing connectivity and logout from a screen's menu. Each test logs in as a collector, opens a
 * screen from the route menu and waits for the backend reply before asserting on the views or the
 * latest toast or dialog.
 */
package com.ixnevan.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.ixnevan.movil.helper.SessionManager;
import com.ixnevan.movil.helper.Utilidades;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DiaTest extends PruebaApp {

    @Test
    public void losPrestamosDeHoyConSuTotal() throws Exception {
        // Two loans today, 100,000 + 200,000, give the 300,000 total.
        prestamo("Ana Ruiz", "Semanal", Utilidades.diaActual(), 1, 100000);
        prestamo("Luis Mora", "Semanal", Utilidades.diaActual(), 2, 200000);
        list_Clientes ruta = entrar("carlos", "cobro123");
        shadowOf(ruta).clickMenuItem(R.id.loadPrestamosHoy);
        PrestamosHoy hoy = abrirSiguiente(ruta);
        ListView lista = hoy.findViewById(R.id.listPrestamosHoy);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("300,000", texto(hoy, R.id.total_prestado));

        // A lowercase query still finds "Luis Mora", so the filter ignores case.
        escribir(hoy, R.id.cl_ant_buscar, "luis");
        assertEquals(1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Luis Mora", texto(fila, R.id.nombreCliente));
        assertEquals("200,000", texto(fila, R.id.valor_prestamo));
        // Filtering changes only the rows; the total still covers every loan of the day.
        assertEquals("300,000", texto(hoy, R.id.total_prestado));
    }

    @Test
    public void unGastoRegistradoSaleEnLosGastosDeHoy() throws Exception {
        list_Clientes ruta = entrar("carlos", "cobro123");
        shadowOf(ruta).clickMenuItem(R.id.newGt);
        activity_gasto gasto = abrirSiguiente(ruta);
        // The two expenses add up to 12,500 + 7,500 = 20,000.
        String[][] gastos = {{"12500", "Almuerzo"}, {"7500", "Gasolina"}};
        for (String[] g : gastos) {
            escribir(gasto, R.id.valor_gasto, g[0]);
            escribir(gasto, R.id.concepto, g[1]);
            gasto.findViewById(R.id.btnRegisterGasto).performClick();
            // The form clears its fields on success, so an empty concept marks the end of each
            // round trip before the next entry.
            esperar(() -> texto(gasto, R.id.concepto).isEmpty());
            assertEquals("Gasto registrado", ShadowToast.getTextOfLatestToast());
            assertEquals("", texto(gasto, R.id.valor_gasto));
        }

        shadowOf(ruta).clickMenuItem(R.id.loadGastos);
        GastosList lista = abrirSiguiente(ruta);
        esperar(() -> lista.listDia.getAdapter() != null);
        assertEquals("20,000", texto(lista, R.id.total_dia));
        // Row zero is the first expense registered.
        View fila = lista.listDia.getAdapter().getView(0, null, lista.listDia);
        assertEquals("Almuerzo", texto(fila, R.id.concepto_gasto));
        assertEquals("12,500", texto(fila, R.id.valor_gasto));
    }

    @Test
    public void unRetiroRegistradoCierraLaPantalla() throws Exception {
        list_Clientes ruta = entrar("carlos", "cobro123");
        shadowOf(ruta).clickMenuItem(R.id.newRt);
        NuevoRetiro retiro = abrirSiguiente(ruta);
        // With both fields empty the form is rejected locally.
        retiro.findViewById(R.id.btnRegRetiro).performClick();
        assertEquals("Ingrese todos los campos", ShadowToast.getTextOfLatestToast());

        escribir(retiro, R.id.r_valor, "50000");
        // The amount field formats thousands while typing.
        assertEquals("50,000", texto(retiro, R.id.r_valor));
        escribir(retiro, R.id.r_descripcion, "Entrega a oficina");
        retiro.findViewById(R.id.btnRegRetiro).performClick();
        // A registered withdrawal closes the screen, which is the signal that the backend accepted
        // it.
        esperar(retiro::isFinishing);
        assertEquals("Retiro registrado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laFechaIncorrectaSeAvisa() throws Exception {
        list_Clientes ruta = entrar("carlos", "cobro123");
        // Setting backend.hoy to a past date makes the backend's date differ from the device's,
        // which the app reports as a wrong date.
        System.setProperty("backend.hoy", "2020-01-01");
        shadowOf(ruta).clickMenuItem(R.id.newGt);
        activity_gasto gasto = abrirSiguiente(ruta);
        escribir(gasto, R.id.valor_gasto, "12500");
        escribir(gasto, R.id.concepto, "Almuerzo");
        gasto.findViewById(R.id.btnRegisterGasto).performClick();
        esperar(() -> "Fecha Incorrecta".equals(tituloDelAviso()));
        // A refused expense keeps what the user typed.
        assertEquals("Almuerzo", texto(gasto, R.id.concepto));

        shadowOf(ruta).clickMenuItem(R.id.loadCaja);
        ActivityCaja caja = abrirSiguiente(ruta);
        // Earlier dialogs are cleared so the wait below can only pass on a new wrong-date notice
        // from the cash screen.
        ShadowDialog.reset();
        caja.findViewById(R.id.btnUpdateCaja).performClick();
        esperar(() -> "Fecha Incorrecta".equals(tituloDelAviso()));
        // The close button stays hidden when the consult is refused.
        assertEquals(View.GONE, caja.findViewById(R.id.btnCierreDia).getVisibility());
    }

    @Test
    public void sinConexionSeAvisaYNoSeEnvia() throws Exception {
        list_Clientes ruta = entrar("carlos", "cobro123");
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app must stop before sending anything.
        shadowOf(red).setActiveNetworkInfo(null);

        shadowOf(ruta).clickMenuItem(R.id.loadGastos);
        GastosList lista = abrirSiguiente(ruta);
        assertEquals("No hay conexión a Internet", ShadowToast.getTextOfLatestToast());
        // No progress dialog is left open when the request is never sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(ruta).clickMenuItem(R.id.newGt);
        activity_gasto gasto = abrirSiguiente(ruta);
        // Toasts are cleared so the check below sees the expense screen's own notice, not the one
        // from the list.
        ShadowToast.reset();
        escribir(gasto, R.id.valor_gasto, "12500");
        escribir(gasto, R.id.concepto, "Almuerzo");
        gasto.findViewById(R.id.btnRegisterGasto).performClick();
        assertEquals("No hay conexión a Internet", ShadowToast.getTextOfLatestToast());
        // The unsent expense keeps its input.
        assertEquals("Almuerzo", texto(gasto, R.id.concepto));
    }

    @Test
    public void cerrarSesionDesdeElMenu() throws Exception {
        list_Clientes ruta = entrar("carlos", "cobro123");
        shadowOf(ruta).clickMenuItem(R.id.newRt);
        NuevoRetiro retiro = abrirSiguiente(ruta);
        // The settings menu entry logs out from any screen.
        shadowOf(retiro).clickMenuItem(R.id.action_settings);
        assertEquals(LoginActivity.class.getName(), shadowOf(retiro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(retiro.isFinishing());
        assertFalse(new SessionManager(retiro).isLoggedIn());
        // Logout also resets the stored user id to "0".
        assertEquals("0", new SessionManager(retiro).getIdUser());
    }
}
