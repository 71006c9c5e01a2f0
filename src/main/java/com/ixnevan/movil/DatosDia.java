package com.ixnevan.movil;

import com.ixnevan.movil.app.AppConfig;

/**
 * The route's loans with an instalment due today: client, instalment and balance, and the total
 * due, the figure ActivityCaja shows as "cobrar hoy".
 */
public class DatosDia extends ListaDelDia {

    public DatosDia() {
        super("Cobrar hoy", AppConfig.URL_DATOS_DIA, "fecha_dia", R.layout.dato_dia_row,
                new String[]{"nombre", "valor_cuota", "saldo_prestamo"},
                new int[]{R.id.nombreCliente, R.id.valor_cuota, R.id.saldo_prestamo}, "valor_cuota", "saldo_prestamo");
    }
}
