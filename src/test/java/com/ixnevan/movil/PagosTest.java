/*
 * Tests payment deletion from a loan's payment list. Payments are posted to the backend with
 * chosen dates; the list marks only today's payments as deletable, and deleting reloads both the
 * payment list and, through the activity result, the loan list's balance.
 */
package com.ixnevan.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnevan.movil.app.AppConfig;
import com.ixnevan.movil.helper.Utilidades;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PagosTest extends PruebaApp {

    /**
     * Every payment is 12,000; only the installment number varies.
     */
    private static void pagar(String idPrestamo, int cuota) throws Exception {
        post(AppConfig.NUEVO_PAGO, new JSONObject().put("valor_pago", 12000).put("num_cuota", cuota)
                .put("id_prestamo", idPrestamo).put("id_usuario", "1"));
    }

    private static String saldo(ListView lista) {
        // Reads the balance shown in the first row of the loan list.
        return texto(lista.getAdapter().getView(0, null, lista), R.id.saldo_prestamo);
    }

    @Test
    public void soloElUltimoPagoDeHoySeEliminaYLaListaSeRecarga() throws Exception {
        String id = prestamo("Ana Ruiz", "Lunes a Domingo", Utilidades.diaActual(), 1, 100000);
        // backend.hoy backdates the first payment to yesterday; clearing it dates the second
        // today.
        System.setProperty("backend.hoy", LocalDate.now().minusDays(1).toString());
        pagar(id, 1);
        System.clearProperty("backend.hoy");
        pagar(id, 2);

        list_Clientes ruta = entrar("carlos", "cobro123");
        shadowOf(ruta).clickMenuItem(R.id.loadAllPrestamos);
        list_Prestamos prestamos = abrirSiguiente(ruta);
        ListView lista = prestamos.findViewById(R.id.listPrestamos);
        esperar(() -> lista.getAdapter().getCount() == 1);
        // Two 12,000 payments are already taken off the balance.
        assertEquals("96,000", saldo(lista));

        lista.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult abierta = shadowOf(prestamos).getNextStartedActivityForResult();
        // The loan list starts the payments screen for a result; Robolectric records the intent,
        // so the screen is built from that intent by hand.
        PagosPrestamo pagos = Robolectric.buildActivity(PagosPrestamo.class, abierta.intent).setup().get();
        assertEquals("Ana Ruiz", pagos.getSupportActionBar().getTitle());
        ListView listaPagos = pagos.findViewById(R.id.listPagos);
        esperar(() -> listaPagos.getAdapter() != null);
        ListAdapter adapter = listaPagos.getAdapter();
        assertEquals(2, adapter.getCount());
        View ayer = adapter.getView(0, null, listaPagos).findViewById(R.id.eliminar_pago);
        View hoy = adapter.getView(1, null, listaPagos).findViewById(R.id.eliminar_pago);
        // Yesterday's payment is locked and only today's can be deleted, as shown by the button
        // tags.
        assertEquals("lock", ayer.getTag());
        assertEquals("eliminar", hoy.getTag());

        int dialogos = ShadowDialog.getShownDialogs().size();
        ayer.performClick();
        // Clicking a locked payment opens no dialog.
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());

        hoy.performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // After confirming, the list is reloaded with a new adapter, so a changed instance marks
        // the reload.
        esperar(() -> listaPagos.getAdapter() != adapter);
        assertEquals(1, listaPagos.getAdapter().getCount());
        assertEquals("lock", listaPagos.getAdapter().getView(0, null, listaPagos).findViewById(R.id.eliminar_pago).getTag());

        pagos.onBackPressed();
        // Leaving the screen reports the deletion in its result.
        assertEquals("true", shadowOf(pagos).getResultIntent().getStringExtra("pago_eliminado"));
        // Feeding that result back to the loan list makes it reload.
        shadowOf(prestamos).receiveResult(abierta.intent, Activity.RESULT_OK, shadowOf(pagos).getResultIntent());
        // The deleted 12,000 payment is added back: 96,000 + 12,000 = 108,000.
        esperar(() -> "108,000".equals(saldo(lista)));
    }

    @Test
    public void eliminarElUnicoPagoVaciaLaLista() throws Exception {
        String id = prestamo("Luis Mora", "Lunes a Domingo", Utilidades.diaActual(), 1, 100000);
        pagar(id, 1);
        entrar("carlos", "cobro123");
        // The payments screen needs only the loan id and client name as extras.
        Intent intent = new Intent().putExtra("id_prestamo", id).putExtra("nombre_cliente", "Luis Mora");
        PagosPrestamo pagos = Robolectric.buildActivity(PagosPrestamo.class, intent).setup().get();
        ListView listaPagos = pagos.findViewById(R.id.listPagos);
        esperar(() -> listaPagos.getAdapter() != null);
        listaPagos.getAdapter().getView(0, null, listaPagos).findViewById(R.id.eliminar_pago).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        esperar(() -> "Sin cuotas por cobrar".equals(ShadowToast.getTextOfLatestToast()));
        // When no payment remains the adapter is removed and a toast says there is nothing to
        // collect.
        assertNull(listaPagos.getAdapter());
    }
}
