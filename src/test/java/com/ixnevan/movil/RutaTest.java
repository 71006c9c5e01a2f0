/*
 * Tests the route screen from end to end. Each test seeds loans for carlos through the backend's
 * HTTP API, logs in, and waits for list_Clientes to receive its adapter. It then checks the row
 * order and fields, the visibility of the toolbar menu entries and the screen each entry opens,
 * and the ClientesAnt search, dial and loan renewal flow, including validation and the server's
 * date check.
 */
package com.ixnevan.movil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.ixnevan.movil.helper.SessionManager;
import com.ixnevan.movil.helper.Utilidades;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RutaTest extends PruebaApp {

    /**
     * Inflates a fresh row (null convertView) from the adapter and reads one TextView in it.
     */
    private static String texto(ListView lista, int fila, int id) {
        return texto(lista.getAdapter().getView(fila, null, lista), id);
    }

    @Test
    public void listaLosClientesConPrestamoEnOrdenDeRuta() throws Exception {
        String hoy = Utilidades.diaActual();
        // The loans are posted at positions 3, 1 and 2, so the assertions prove the rows are
        // sorted by position: row 0 is Pedro (position 1) and row 2 is Marta at Calle 3.
        prestamo("Marta Gil", "Semanal", hoy, 3, 100000);
        prestamo("Pedro Paz", "Semanal", hoy, 1, 100000);
        prestamo("Rosa Luna", "Semanal", hoy, 2, 100000);

        list_Clientes ruta = entrar("carlos", "cobro123");
        ListView lista = ruta.findViewById(R.id.listClientes);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(3, lista.getAdapter().getCount());
        assertEquals("Pedro Paz", texto(lista, 0, R.id.nombreCliente));
        assertEquals("2", texto(lista, 1, R.id.posicionCliente));
        assertEquals("Calle 3", texto(lista, 2, R.id.dirCliente));
        // With positions 1 to 3 taken, the next free position kept in the session is 4.
        assertEquals("4", SessionManager.getPosPrestamo());
    }

    @Test
    public void suMenuAbreCadaPantalla() throws Exception {
        prestamo("Marta Gil", "Semanal", Utilidades.diaActual(), 5, 100000);
        list_Clientes ruta = entrar("carlos", "cobro123");
        esperar(() -> ((ListView) ruta.findViewById(R.id.listClientes)).getAdapter() != null);
        Menu menu = ((Toolbar) ruta.findViewById(R.id.toolbar)).getMenu();
        // These three entries are hidden on this screen; the nine below must be visible.
        assertFalse(menu.findItem(R.id.loadCliente).isVisible());
        assertFalse(menu.findItem(R.id.menu_prestamo).isVisible());
        assertFalse(menu.findItem(R.id.loadCobrosHoy).isVisible());

        int[] items = {R.id.loadAllCl, R.id.loadPrestamosHoy, R.id.loadAllPrestamos, R.id.newRg, R.id.loadCaja,
                R.id.loadGastos, R.id.loadDebCobrar, R.id.newGt, R.id.newRt};
        Class<?>[] pantallas = {ClientesAnt.class, PrestamosHoy.class, list_Prestamos.class, NuevoPrestamo.class,
                ActivityCaja.class, GastosList.class, DatosDia.class, activity_gasto.class, NuevoRetiro.class};
        // For each entry, peek checks the launched class without consuming the intent.
        // abrirSiguiente then consumes it and builds the screen, so the next peek sees the new
        // launch.
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.findItem(items[i]).isVisible());
            shadowOf(ruta).clickMenuItem(items[i]);
            Intent intent = shadowOf(ruta).peekNextStartedActivity();
            assertEquals(pantallas[i].getName(), intent.getComponent().getClassName());
            abrirSiguiente(ruta);
        }
        shadowOf(ruta).clickMenuItem(R.id.newRg);
        NuevoPrestamo nuevo = abrirSiguiente(ruta);
        // The only loan sits at position 5, so the form proposes 6, one past the highest, not one
        // past the count (which would be 2).
        assertEquals("6", texto(nuevo, R.id.p_posicion));
        assertEquals("1", nuevo.IdRuta);
    }

    @Test
    public void clientesAntBuscaLlamaYRenuevaUnPrestamo() throws Exception {
        String hoy = Utilidades.diaActual();
        prestamo("Marta Gil", "Semanal", hoy, 1, 100000);
        prestamo("Pedro Paz", "Mensual", hoy, 2, 300000);
        list_Clientes ruta = entrar("carlos", "cobro123");
        esperar(() -> ((ListView) ruta.findViewById(R.id.listClientes)).getAdapter() != null);
        shadowOf(ruta).clickMenuItem(R.id.loadAllCl);
        ClientesAnt clientes = abrirSiguiente(ruta);
        ListView lista = clientes.findViewById(R.id.listClientesAnt);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(2, lista.getAdapter().getCount());

        // Typing filters the adapter at once and ignores case, so the adapter read right after
        // holds only Pedro's row.
        escribir(clientes, R.id.cl_ant_buscar, "PEDRO");
        ListAdapter adapter = lista.getAdapter();
        assertEquals(1, adapter.getCount());
        View fila = adapter.getView(0, null, lista);
        assertEquals("Pedro Paz", texto(fila, R.id.nombreClienteAnt));
        fila.findViewById(R.id.tel_cliente_ant).performClick();
        Intent llamada = shadowOf(clientes).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        // prestamo built Pedro's phone as "57300000000" + 2.
        assertEquals(Uri.fromParts("tel", "573000000002", null), llamada.getData());

        // Overriding getMenuInfo supplies the AdapterContextMenuInfo a long press would give,
        // pointing at row 0 of the filtered list.
        clientes.onContextItemSelected(new RoboMenuItem(R.id.newPrestamoAnt) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(fila, 0, 0);
            }
        });
        assertTrue(clientes.isFinishing());
        // Prefilled from the client's last loan, at the route's next free position
        NuevoPrestamoAnt renovar = abrirSiguiente(clientes);
        // Waits for Pedro's last loan to load: value 300,000, type Mensual and 10 cuotas are
        // carried over, and the position is 3, after 1 and 2.
        esperar(() -> "300,000".equals(texto(renovar, R.id.p_valorprestamo)));
        assertEquals("Mensual", renovar.spinnerAnt.getSelectedItem().toString());
        assertEquals("10", texto(renovar, R.id.p_numcuotas));
        assertEquals("3", texto(renovar, R.id.p_posicion));

        // Zero cuotas counts as missing, so a toast appears and the dialog count stays the same,
        // meaning no confirmation opened.
        escribir(renovar, R.id.p_numcuotas, "0");
        int dialogos = ShadowDialog.getShownDialogs().size();
        renovar.findViewById(R.id.btnRegisterPrestamoAnt).performClick();
        assertEquals("Ingrese todos los campos", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
        escribir(renovar, R.id.p_numcuotas, "10");
        renovar.findViewById(R.id.btnRegisterPrestamoAnt).performClick();
        Dialog confirmacion = ShadowDialog.getLatestDialog();
        // 360,000 is 1.2 times the 300,000 loan.
        assertEquals("360,000", texto(confirmacion, R.id.p_valortotal));
        // The dialog shows the date without the zero after each dash, for example month 03 as 3.
        assertEquals(hoy.replaceAll("-0", "-"), texto(confirmacion, R.id.v_fecha_inicio));
        // Moving the server's today into the past makes it reject the loan's fecha_hora. The
        // confirmation stays open, so after clearing the property the same button is pressed
        // again.
        System.setProperty("backend.hoy", "2020-01-01");
        confirmacion.findViewById(R.id.btnRegisterPrestamo).performClick();
        esperar(() -> "Fecha Incorrecta".equals(tituloDelAviso()));
        System.clearProperty("backend.hoy");
        confirmacion.findViewById(R.id.btnRegisterPrestamo).performClick();
        list_Clientes despues = abrirSiguiente(renovar);
        ListView filas = despues.findViewById(R.id.listClientes);
        esperar(() -> filas.getAdapter() != null);
        // Pedro's old loan keeps its balance and is still listed, so there are three rows, and the
        // renewal at position 3 is last.
        assertEquals(3, filas.getAdapter().getCount());
        assertEquals("Pedro Paz", texto(filas, 2, R.id.nombreCliente));
    }
}
