/*
 * Drives the cash-box screens end to end against the backend the PruebaApp base provides. Loans,
 * payments, expenses and withdrawals are posted straight to the backend, then a collector logs in,
 * opens a screen from the route menu and the test waits for the asynchronous reply before checking
 * the shown totals. The tests cover the day's totals, registering a base, the day close (PDF,
 * share intent and blocking of the collector) and the list of loans due today under each payment
 * plan.
 */
package com.ixnevan.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnevan.movil.app.AppConfig;
import com.ixnevan.movil.helper.SessionManager;
import com.ixnevan.movil.helper.Utilidades;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CajaTest extends PruebaApp {

    /** A day of carlos: yesterday's base, a loan, a payment, an expense and a withdrawal today. */
    private ActivityCaja cajaActualizada() throws Exception {
        // The base is dated yesterday, so its home value becomes today's previous balance while
        // everything below counts as today's movement.
        String ayer = LocalDate.now().minusDays(1).toString();
        // valor_home is 300,000; the previous balance asserted later is taken from this figure,
        // not from saldo_actual.
        post(AppConfig.URL_REG_BASE, new JSONObject().put("id_usuario", "1").put("fecha_caja", ayer)
                .put("saldo_actual", 400000).put("valor_sale", 100000).put("valor_home", 300000));
        String id = prestamo("Ana Ruiz", "Semanal", Utilidades.diaActual(), 1, 100000);
        // One 12,000 payment on the new loan, which is the only collection of the day.
        post(AppConfig.NUEVO_PAGO, new JSONObject().put("valor_pago", 12000).put("num_cuota", 1)
                .put("id_prestamo", id).put("id_usuario", "1"));
        post(AppConfig.NUEVO_GASTO, new JSONObject().put("valor", "5000").put("concepto", "Almuerzo")
                .put("id_usuario", "1").put("fecha_hora", Utilidades.dateTimeActual()));
        post(AppConfig.URL_REG_RETIRO, new JSONObject().put("fecha", Utilidades.diaActual()).put("valor", "50000")
                .put("concepto", "Entrega").put("id_usuario", "1"));

        // The routes screen is the entry point for every menu action, so the cash screen is
        // reached through it, as a user would.
        list_Clientes ruta = entrar("carlos", "cobro123");
        shadowOf(ruta).clickMenuItem(R.id.loadCaja);
        ActivityCaja caja = abrirSiguiente(ruta);
        caja.findViewById(R.id.btnUpdateCaja).performClick();
        // The totals arrive asynchronously; an empty collect-today field means the reply has not
        // been applied yet.
        esperar(() -> !texto(caja, R.id.c_cobrar_hoy).isEmpty());
        return caja;
    }

    @Test
    public void actualizarCajaMuestraLosTotalesDelDia() throws Exception {
        ActivityCaja caja = cajaActualizada();
        assertEquals("300,000", texto(caja, R.id.c_saldo_anterior));
        assertEquals("0", texto(caja, R.id.c_recibido));
        assertEquals("12,000", texto(caja, R.id.c_total_cobros));
        assertEquals("100,000", texto(caja, R.id.c_total_prestamos));
        assertEquals("5,000", texto(caja, R.id.c_total_gastos));
        assertEquals("50,000", texto(caja, R.id.c_total_entregado));
        // The balance is 300,000 + 0 received + 12,000 collected − 100,000 lent − 5,000 spent −
        // 50,000 delivered = 157,000.
        assertEquals("157,000", texto(caja, R.id.c_saldo_actual));
        assertEquals("12,000", texto(caja, R.id.c_cobrar_hoy));
        assertEquals(View.VISIBLE, caja.findViewById(R.id.btnRegBase).getVisibility());
        assertEquals(View.VISIBLE, caja.findViewById(R.id.btnCierreDia).getVisibility());
    }

    /** The base dialog, once the consult has filled it. */
    private static Dialog dialogoBase(ActivityCaja caja, Dialog anterior) {
        caja.findViewById(R.id.btnRegBase).performClick();
        // Comparing with anterior keeps a second call from returning the previous, already
        // dismissed dialog, and the field check waits until the dialog has its layout.
        esperar(() -> ShadowDialog.getLatestDialog() != anterior && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.b_base_salida) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void laBaseRegistradaSeEncuentraEnLaSiguienteConsulta() throws Exception {
        ActivityCaja caja = cajaActualizada();
        Dialog base = dialogoBase(caja, null);
        // The dialog starts from the cash balance computed above.
        assertEquals("157,000", texto(base, R.id.b_saldo_ant));
        assertEquals("0", texto(base, R.id.b_base_seg));
        ((EditText) base.findViewById(R.id.b_base_salida)).setText("57000");
        assertEquals("57,000", texto(base, R.id.b_base_salida));
        // The remaining base is the balance minus what leaves: 157,000 − 57,000 = 100,000. It is
        // recomputed as soon as the outgoing value is typed.
        assertEquals("100,000", texto(base, R.id.b_base_seg));

        base.findViewById(R.id.btnRegistrarBase).performClick();
        esperar(() -> "Información registrada.".equals(tituloDelAviso()));
        // A successful registration closes the dialog.
        assertFalse(base.isShowing());

        Dialog consulta = dialogoBase(caja, base);
        // A fresh consult must return the stored outgoing value and the derived base, proving they
        // were saved and not only shown.
        assertEquals("57,000", texto(consulta, R.id.b_base_salida));
        assertEquals("100,000", texto(consulta, R.id.b_base_seg));
    }

    @Test
    public void elCierreDejaElArchivoLoComparteYBloqueaAlCobrador() throws Exception {
        ActivityCaja caja = cajaActualizada();
        caja.findViewById(R.id.btnCierreDia).performClick();

        // The close writes exactly one file into the shared Download folder.
        File[] archivos = new File(Environment.getExternalStorageDirectory(), "Download").listFiles();
        assertEquals(1, archivos.length);
        assertTrue(archivos[0].getName().endsWith(".pdf"));
        // The PDF bytes are read as text, so labels and values can be searched as plain strings.
        String contenido = new String(Files.readAllBytes(archivos[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(contenido.contains("SALDO ACTUAL:\n157,000"));
        assertTrue(contenido.contains("TOTAL COBROS:\n12,000"));
        // Sharing goes through a chooser that wraps the send intent, so the attached stream sits
        // one level down.
        Intent selector = shadowOf(caja).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Uri uri = selector.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared through a content URI from the app's provider authority, not as a
        // file path.
        assertEquals("com.ixnevan.movil.provider", uri.getAuthority());

        // After the close the collector is blocked and the local session is cleared.
        esperar(() -> "Caja cerrada, usuario bloqueado".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new SessionManager(caja).isLoggedIn());
        // A further consult is refused by the backend, and confirming the notice sends the user
        // back to login.
        caja.findViewById(R.id.btnUpdateCaja).performClick();
        esperar(() -> "Usuario Bloqueado".equals(tituloDelAviso()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(caja).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cobrarHoyListaLosPrestamosQueVencenHoySegunSuPlan() throws Exception {
        LocalDate hoy = LocalDate.now();
        // The eight loans cover each plan with a start date where a payment is due today and one
        // where it is not. Four are due: daily from yesterday, weekly from seven days ago,
        // biweekly from fifteen days ago and monthly from today.
        prestamo("Diario desde ayer", "Lunes a Domingo", hoy.minusDays(1).toString(), 1, 100000);
        prestamo("Diario desde manana", "Lunes a Domingo", hoy.plusDays(1).toString(), 2, 100000);
        prestamo("Semana cumplida", "Semanal", hoy.minusDays(7).toString(), 3, 200000);
        prestamo("Semana a medias", "Semanal", hoy.minusDays(3).toString(), 4, 200000);
        prestamo("Quincena cumplida", "Quincenal", hoy.minusDays(15).toString(), 5, 300000);
        prestamo("Quincena a medias", "Quincenal", hoy.minusDays(5).toString(), 6, 300000);
        prestamo("Mes desde hoy", "Mensual", hoy.toString(), 7, 400000);
        prestamo("Mes desde ayer", "Mensual", hoy.minusDays(1).toString(), 8, 400000);

        list_Clientes ruta = entrar("carlos", "cobro123");
        shadowOf(ruta).clickMenuItem(R.id.loadDebCobrar);
        DatosDia datos = abrirSiguiente(ruta);
        ListView lista = datos.listDia;
        esperar(() -> lista.getAdapter() != null);
        // The screen's total is the sum of the four due installments.
        assertEquals("120,000", texto(datos, R.id.total_dia));
        Set<String> nombres = new HashSet<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each row is inflated through the adapter, so the names are read as the list would
            // show them.
            nombres.add(texto(lista.getAdapter().getView(i, null, lista), R.id.nombreCliente));
        }
        assertEquals(4, lista.getAdapter().getCount());
        assertTrue(nombres.contains("Diario desde ayer") && nombres.contains("Semana cumplida")
                && nombres.contains("Quincena cumplida") && nombres.contains("Mes desde hoy"));

        // The cash screen's collect-today figure must agree with the due list.
        shadowOf(ruta).clickMenuItem(R.id.loadCaja);
        ActivityCaja caja = abrirSiguiente(ruta);
        caja.findViewById(R.id.btnUpdateCaja).performClick();
        esperar(() -> "120,000".equals(texto(caja, R.id.c_cobrar_hoy)));
    }
}
