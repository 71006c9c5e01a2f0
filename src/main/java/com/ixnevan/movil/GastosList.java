package com.ixnevan.movil;

import com.ixnevan.movil.app.AppConfig;

/**
 * The collector's expenses of today: concept, amount and time, and their total.
 */
public class GastosList extends ListaDelDia {

    public GastosList() {
        super("Gastos de hoy", AppConfig.URL_GASTOS, "fecha", R.layout.gasto_row,
                new String[]{"concepto", "valor", "hora"},
                new int[]{R.id.concepto_gasto, R.id.valor_gasto, R.id.hora_gasto}, "valor");
    }
}
