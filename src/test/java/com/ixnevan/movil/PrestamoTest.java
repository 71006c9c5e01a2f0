/*
 * Tests loan registration through the new-loan form that the route menu opens. A helper fills the
 * client fields; each test then clicks register, which either stops on a validation rule or opens
 * a confirmation dialog with the computed totals, and confirming posts the loan and opens the loan
 * list. The tests also cover a custom interest rate, custom payment days, a backend date mismatch
 * and a blocked collector.
 */
package com.ixnevan.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixnevan.movil.app.AppConfig;
import com.ixnevan.movil.helper.SessionManager;
import com.ixnevan.movil.helper.Utilidades;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PrestamoTest extends PruebaApp {

    /** NuevoPrestamo as list_Clientes' menu opens it, with the new client's fields filled. */
    private static NuevoPrestamo nuevoPrestamo(String usuario, String clave, String valor) throws Exception {
        list_Clientes ruta = entrar(usuario, clave);
        shadowOf(ruta).clickMenuItem(R.id.newRg);
        NuevoPrestamo nuevo = abrirSiguiente(ruta);
        escribir(nuevo, R.id.p_nombre_cliente, "Ana Ruiz");
        escribir(nuevo, R.id.p_clienteId, "52123456");
        escribir(nuevo, R.id.p_telefono, "3001234567");
        escribir(nuevo, R.id.p_direccion, "Carrera 7 # 12-30");
        escribir(nuevo, R.id.p_valorprestamo, valor);
        // 24 installments is the count the totals below are checked against.
        escribir(nuevo, R.id.p_numcuotas, "24");
        return nuevo;
    }

    @Test
    public void registraUnPrestamoParaUnClienteNuevo() throws Exception {
        NuevoPrestamo nuevo = nuevoPrestamo("carlos", "cobro123", "100000");
        assertEquals("100,000", texto(nuevo, R.id.p_valorprestamo));
        // carlos gets no interest field, while lucia gets one in the next test, so the field
        // depends on the logged-in collector.
        assertEquals(View.GONE, nuevo.findViewById(R.id.p_valorinteres).getVisibility());

        nuevo.findViewById(R.id.btnRegisterPrestamo).performClick();
        Dialog confirmacion = ShadowDialog.getLatestDialog();
        assertTrue(confirmacion.isShowing());
        assertEquals("100,000", texto(confirmacion, R.id.p_valorprestado));
        // With the default rate, 100,000 lent gives 120,000 to repay, and 120,000 / 24
        // installments = 5,000.
        assertEquals("120,000", texto(confirmacion, R.id.p_valortotal));
        assertEquals("5,000", texto(confirmacion, R.id.p_valorcuota));
        // Collection starts the day after the loan.
        assertEquals(Utilidades.diaSiguiente(), texto(confirmacion, R.id.v_fecha_inicio));

        confirmacion.findViewById(R.id.btnRegisterPrestamo).performClick();
        list_Prestamos prestamos = abrirSiguiente(nuevo);
        // Confirming opens the loan list and closes the form.
        assertTrue(nuevo.isFinishing());
        ListView lista = prestamos.findViewById(R.id.listPrestamos);
        esperar(() -> lista.getAdapter().getCount() == 1);
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("Ana Ruiz", texto(fila, R.id.nombreCliente));
        // With the plan left untouched the loan is saved as "Lunes a Viernes".
        assertEquals("Lunes a Viernes", texto(fila, R.id.tipoPrestamo));
        assertEquals("120,000", texto(fila, R.id.saldo_prestamo));
    }

    @Test
    public void elInteresPersonalizadoUsaLaTasaEscrita() throws Exception {
        NuevoPrestamo nuevo = nuevoPrestamo("lucia", "norte456", "100000");
        assertEquals(View.VISIBLE, nuevo.findViewById(R.id.p_valorinteres).getVisibility());
        escribir(nuevo, R.id.p_valorinteres, "10");
        escribir(nuevo, R.id.p_numcuotas, "7");
        nuevo.findViewById(R.id.btnRegisterPrestamo).performClick();
        assertEquals("110,000", texto(ShadowDialog.getLatestDialog(), R.id.p_valortotal));
        // At 10% the total is 110,000, and 110,000 / 7 = 15,714.2857…, shown rounded to two
        // decimals.
        assertEquals("15,714.29", texto(ShadowDialog.getLatestDialog(), R.id.p_valorcuota));
    }

    @Test
    public void lasReglasDelFormularioDetienenElRegistro() throws Exception {
        // 1,000,001 is over carlos's loan limit, so registration is refused with a dialog; 500,000
        // then passes that check.
        NuevoPrestamo nuevo = nuevoPrestamo("carlos", "cobro123", "1000001");
        nuevo.findViewById(R.id.btnRegisterPrestamo).performClick();
        assertEquals("No se puede registrar!", tituloDelAviso());

        escribir(nuevo, R.id.p_valorprestamo, "500000");
        escribir(nuevo, R.id.p_direccion, "");
        nuevo.findViewById(R.id.btnRegisterPrestamo).performClick();
        assertEquals("Ingrese todos los campos", ShadowToast.getTextOfLatestToast());

        escribir(nuevo, R.id.p_direccion, "Carrera 7");
        escribir(nuevo, R.id.p_numcuotas, "0");
        int dialogos = ShadowDialog.getShownDialogs().size();
        nuevo.findViewById(R.id.btnRegisterPrestamo).performClick();
        // Zero installments stops registration without opening the confirmation dialog.
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());

        escribir(nuevo, R.id.p_numcuotas, "24");
        Spinner tipo = nuevo.findViewById(R.id.p_tipoprestamo);
        // Plan position 3 is the custom plan, which shows the day checkboxes.
        tipo.setSelection(3);
        esperar(() -> nuevo.findViewById(R.id.div_checkbox).getVisibility() == View.VISIBLE);
        nuevo.findViewById(R.id.btnRegisterPrestamo).performClick();
        // A custom plan with no day checked is refused before confirmation.
        assertEquals("Seleccione un dia para su prestamo personalizado!", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());

        // Today's day checked: the loan is due today, as the days are sent Monday first
        int[] dias = {R.id.checkbox_lunes, R.id.checkbox_martes, R.id.checkbox_miercoles, R.id.checkbox_jueves,
                R.id.checkbox_viernes, R.id.checkbox_sabado, R.id.checkbox_domingo};
        // getValue gives 1 for Monday, so subtracting one indexes this array.
        nuevo.findViewById(dias[LocalDate.now().getDayOfWeek().getValue() - 1]).performClick();
        nuevo.findViewById(R.id.btnRegisterPrestamo).performClick();
        Dialog confirmacion = ShadowDialog.getLatestDialog();
        assertTrue(confirmacion.isShowing());
        confirmacion.findViewById(R.id.btnRegisterPrestamo).performClick();
        abrirSiguiente(nuevo);
        // The backend's due list for today must contain the new custom loan.
        JSONObject datos = post(AppConfig.URL_DATOS_DIA, new JSONObject().put("id_usuario", "1").put("fecha_dia", Utilidades.diaActual()));
        assertEquals(1, datos.getJSONArray("datos").length());
    }

    @Test
    public void fechaIncorrectaYUsuarioBloqueado() throws Exception {
        NuevoPrestamo nuevo = nuevoPrestamo("carlos", "cobro123", "100000");
        // With the backend's date moved to the past, confirming the loan is refused and the form
        // stays open.
        System.setProperty("backend.hoy", "2020-01-01");
        nuevo.findViewById(R.id.btnRegisterPrestamo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRegisterPrestamo).performClick();
        esperar(() -> "Fecha Incorrecta".equals(tituloDelAviso()));
        assertFalse(nuevo.isFinishing());

        System.clearProperty("backend.hoy");
        // The collector is blocked directly on the backend, so the next confirmation is refused
        // for that reason.
        post(AppConfig.URL_BLOQUEO_USUARIO, new JSONObject().put("id_usuario", "1"));
        nuevo.findViewById(R.id.btnRegisterPrestamo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRegisterPrestamo).performClick();
        esperar(() -> "Usuario Bloqueado".equals(tituloDelAviso()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(nuevo).getNextStartedActivity().getComponent().getClassName());
        // Confirming the block notice opens login and clears the session.
        assertFalse(new SessionManager(nuevo).isLoggedIn());

        // A blocked collector can't log in
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        escribir(login, R.id.usuario, "carlos");
        escribir(login, R.id.clave, "cobro123");
        login.findViewById(R.id.btnLogin).performClick();
        // Login then fails with a toast instead of the dialog shown inside the app.
        esperar(() -> "Usuario bloqueado".equals(ShadowToast.getTextOfLatestToast()));
    }
}
