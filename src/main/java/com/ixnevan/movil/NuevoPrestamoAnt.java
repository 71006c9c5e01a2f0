/*
 * Registers a new loan for a client inside a route, starting from the server's data on that
 * client's earlier loan. onCreate reads the route and client ids from the intent extras and the
 * rate and maximum from SessionManager, wires the form, and calls datosPrestamo to prefill the
 * loan type, amount, instalment count and position. The register button checks the maximum and the
 * required fields, then computes interest, total and instalment and opens a confirmation dialog.
 * That dialog's own button builds the JSON body for registrarprestamo. The click handlers read
 * state set earlier: the weekday flags written by onCheckboxClicked and the g_int_activo value set
 * in consultaTasaInteresAnt.
 */
package com.ixnevan.movil;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.refactor.lib.colordialog.PromptDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.desai.vatsal.mydynamictoast.MyDynamicToast;
import com.ixnevan.movil.app.AppConfig;
import com.ixnevan.movil.app.AppController;
import com.ixnevan.movil.helper.NumberTextWatcherForThousand;
import com.ixnevan.movil.helper.SessionManager;
import com.ixnevan.movil.helper.Utilidades;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because the anonymous listeners created in onCreate and the Volley
 * callbacks read it after onCreate has returned.
 */
public class NuevoPrestamoAnt extends AppCompatActivity {
    private EditText p_posicionAnt, p_valorprestamoAnt, p_numcuotasAnt, p_valorinteresAnt;
    private Button btnNPrestamoAnt;
    public Spinner spinnerAnt;
    /**
     * IdRuta and nombre_ruta come from the "id_ruta" and "name_ruta" extras and are passed back
     * unchanged whenever this screen returns to list_Clientes, so that list opens on the same
     * route.
     */
    public String IdRuta, nombre_ruta, posicion_g;
    private TextView text_int;
    /**
     * Holds the session's interest flag. With "0" the register click uses the session rate
     * g_t_interes; with any other value it reads the interest typed in p_valorinteresAnt.
     */
    public String g_int_activo;
    /**
     * Both are kept as strings from SessionManager and parsed only when used: g_t_interes as the
     * percentage rate and g_t_max, through Float.parseFloat, as the upper bound on the loan
     * amount.
     */
    public String g_t_interes, g_t_max;
    private ProgressDialog pDialog;
    private SessionManager session;
    /**
     * Client id from the "cliente_id" extra; datosPrestamo appends it to the info URL, and
     * registration sends it as "id_cliente".
     */
    public String cliente_id;
    public Menu menu;
    /**
     * Container of the seven weekday checkboxes, visible only while "Personalizado" is the
     * selected loan type.
     */
    public LinearLayout div_checkboxesAnt;
    // Para los Checks
    public String Lunes_var, Martes_var, Miercoles_var, Jueves_var, Viernes_var, Sabado_var, Domingo_var;
    /**
     * The picked date becomes the start date only for loan types other than the three weekday
     * ranges; those three replace it with the value of Utilidades.diaSiguiente().
     */
    public DatePicker dataPickerAnt;
    public TextView labelDate;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_prestamo_ant);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        session = new SessionManager(getApplicationContext());
        // These session values must be loaded before any click, because the register handler
        // parses g_t_max and may fall back to g_t_interes.
        g_t_interes = SessionManager.getPrefIntRuta();
        g_t_max = SessionManager.getPrefMaxPrestamo();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Nuevo Prestamo");
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        Bundle bundle = getIntent().getExtras();
        // getExtras() is used directly, so the activity expects to be started with an Intent
        // carrying "id_ruta", "name_ruta" and "cliente_id".
        IdRuta = bundle.getString("id_ruta");
        nombre_ruta = bundle.getString("name_ruta");
        cliente_id = bundle.getString("cliente_id");
        // All seven day flags start at "0". onCheckboxClicked switches them between "0" and "1",
        // and the register step joins them in Monday-to-Sunday order.
        Lunes_var = "0";
        Martes_var = "0";
        Miercoles_var = "0";
        Jueves_var = "0";
        Viernes_var = "0";
        Sabado_var = "0";
        Domingo_var = "0";
        div_checkboxesAnt = findViewById(R.id.div_checkbox);
        spinnerAnt = findViewById(R.id.p_tipoprestamo);
        btnNPrestamoAnt = findViewById(R.id.btnRegisterPrestamoAnt);
        p_posicionAnt = findViewById(R.id.p_posicion);
        p_valorprestamoAnt = findViewById(R.id.p_valorprestamo);
        // The click handler removes every comma from this field's text before parsing, so a
        // displayed "100,000" is read as 100000, whether it was typed or written by datosPrestamo.
        p_valorprestamoAnt.addTextChangedListener(new NumberTextWatcherForThousand(p_valorprestamoAnt));
        p_numcuotasAnt = findViewById(R.id.p_numcuotas);
        p_valorinteresAnt = findViewById(R.id.p_valorinteresAnt);
        dataPickerAnt = findViewById(R.id.datePicker);
        labelDate = findViewById(R.id.labelDate);
        text_int = findViewById(R.id.text_int);
        // Must run before the button can be pressed, since it sets g_int_activo, which the click
        // handler reads on every press.
        consultaTasaInteresAnt();
        // The spinner entries come from the tipo_prestamo array resource. The handlers compare the
        // selected text with literals such as "Personalizado" and "Lunes a Viernes", so those
        // entries and the literals must stay identical.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_prestamo, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAnt.setAdapter(adapter);
        // The form is read at press time, and on each valid press the confirmation dialog, its
        // values and its listeners are built anew.
        btnNPrestamoAnt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String numcuotas_s = p_numcuotasAnt.getText().toString().trim();
                final String tipo_prestamo_s = spinnerAnt.getSelectedItem().toString();
                final String posicion_s = p_posicionAnt.getText().toString();
                // replaceAll removes every comma, so "1,250,000" becomes "1250000" before
                // Float.parseFloat sees it.
                final String valor_s = p_valorprestamoAnt.getText().toString().replaceAll("\\,", "");
                // The interest is a percentage string. When g_int_activo is "0" the session rate
                // is used even if the field holds text.
                final String interes_s = g_int_activo.equals("0") ? g_t_interes : p_valorinteresAnt.getText().toString().trim();

                // The maximum check runs before the empty-field check and only when an amount was
                // typed. For example, "150000" against a g_t_max of "100000" shows the error
                // dialog, and nothing is computed.
                if (!valor_s.isEmpty() && Float.parseFloat(valor_s) > Float.parseFloat(g_t_max)) {
                    new PromptDialog(NuevoPrestamoAnt.this)
                            .setDialogType(PromptDialog.DIALOG_TYPE_WRONG)
                            .setAnimationEnable(true)
                            .setTitleText("No se puede registrar!")
                            .setContentText("El total a prestar excede el maximo permitido.")
                            .setPositiveListener(getString(R.string.ok), new PromptDialog.OnPositiveListener() {
                                @Override
                                public void onClick(PromptDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    // The && chain stops at the first empty field, so Integer.parseInt only sees a
                    // non-empty count, and a count of 0 is rejected here before the division.
                    if (!posicion_s.isEmpty() && !interes_s.isEmpty() && !valor_s.isEmpty() && !numcuotas_s.isEmpty() && Integer.parseInt(numcuotas_s) > 0) {
                        final Dialog dialogInfo = new Dialog(NuevoPrestamoAnt.this);
                        dialogInfo.setContentView(R.layout.prestamo_view);
                        dialogInfo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialogInfo.setTitle("Validar Prestamo");
                        // Worked example: an amount of 100000 at rate 20 gives interest 100000 *
                        // 20 / 100 = 20000 and a total of 120000. With 24 instalments, each
                        // instalment is 5000.
                        final float valorinteres_s = Float.parseFloat(valor_s) * Float.parseFloat(interes_s) / 100;
                        final float valortotal_s = Float.parseFloat(valor_s) + valorinteres_s;
                        // Integer division is avoided because valortotal_s is a float, so 120000 /
                        // 7 gives about 17142.857. An instalment count of 0 is refused with the
                        // empty fields.
                        final float valorcuota_s = valortotal_s / Integer.parseInt(numcuotas_s);

                        final TextView tvValorPrestado = dialogInfo.findViewById(R.id.p_valorprestado);
                        final TextView tvValorTotal = dialogInfo.findViewById(R.id.p_valortotal);
                        final TextView tvValorCuota = dialogInfo.findViewById(R.id.p_valorcuota);
                        final TextView tvNumCuota = dialogInfo.findViewById(R.id.v_num_cuota);
                        final TextView tvFechaInicio = dialogInfo.findViewById(R.id.v_fecha_inicio);
                        final Button btnCancelar = dialogInfo.findViewById(R.id.btnCancelar);
                        final Button btnRegistrar = dialogInfo.findViewById(R.id.btnRegisterPrestamo);

                        // datos diligenciados
                        tvValorTotal.setText("" + Utilidades.formatNumberInt(Float.toString(valortotal_s)));
                        // The total and the loaned amount go through formatNumberInt and the
                        // instalment through formatNumber. These strings are only shown; the
                        // register step sends the raw floats.
                        tvValorCuota.setText("" + Utilidades.formatNumber(Float.toString(valorcuota_s)));
                        tvNumCuota.setText(numcuotas_s);
                        tvValorPrestado.setText("" + Utilidades.formatNumberInt(valor_s));
                        // DatePicker months are zero-based, hence the + 1. The parts are not
                        // zero-padded, so a month index of 2 and a day of 5 end in "-3-5".
                        String fecha_prestamo = dataPickerAnt.getYear() + "-" + (dataPickerAnt.getMonth() + 1) + "-" + dataPickerAnt.getDayOfMonth();
                        // For the three weekday-range types, the preview shows what
                        // Utilidades.diaSiguiente() returns rather than the picker, which the
                        // spinner listener hides for them.
                        if (tipo_prestamo_s.equals("Lunes a Viernes")) {
                            fecha_prestamo = Utilidades.diaSiguiente();
                        }
                        if (tipo_prestamo_s.equals("Lunes a Sabado")) {
                            fecha_prestamo = Utilidades.diaSiguiente();
                        }
                        if (tipo_prestamo_s.equals("Lunes a Domingo")) {
                            fecha_prestamo = Utilidades.diaSiguiente();
                        }
                        tvFechaInicio.setText(fecha_prestamo);

                        btnCancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogInfo.dismiss();
                            }
                        });

                        // A "Personalizado" loan needs at least one weekday flag at "1". With all
                        // seven at "0" a warning toast appears and the dialog stays closed; other
                        // types open the dialog directly.
                        if (tipo_prestamo_s.equals("Personalizado")) {
                            if (Lunes_var.equals("0") && Martes_var.equals("0") && Miercoles_var.equals("0")
                                    && Jueves_var.equals("0") && Viernes_var.equals("0") && Sabado_var.equals("0")
                                    && Domingo_var.equals("0")) {
                                MyDynamicToast.warningMessage(NuevoPrestamoAnt.this, "Seleccione un dia para su prestamo personalizado!");
                            } else {
                                dialogInfo.show();
                            }
                        } else {
                            dialogInfo.show();
                        }

                        // The listener is attached after show() but before control returns to the
                        // event loop, so it is in place before any press. It rebuilds the start
                        // date at press time using the same rules as the preview.
                        btnRegistrar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The flags are joined in Monday-to-Sunday order, so checking
                                // Monday and Wednesday gives "1,0,1,0,0,0,0". The string is sent
                                // for every loan type, not only "Personalizado".
                                String cadena_dias = Lunes_var + "," + Martes_var + "," + Miercoles_var + ","
                                        + Jueves_var + "," + Viernes_var + "," + Sabado_var + "," + Domingo_var;

                                String fecha_prestamo = dataPickerAnt.getYear() + "-" + (dataPickerAnt.getMonth() + 1) + "-" + dataPickerAnt.getDayOfMonth();
                                if (tipo_prestamo_s.equals("Lunes a Viernes")) {
                                    fecha_prestamo = Utilidades.diaSiguiente();
                                }
                                if (tipo_prestamo_s.equals("Lunes a Sabado")) {
                                    fecha_prestamo = Utilidades.diaSiguiente();
                                }
                                if (tipo_prestamo_s.equals("Lunes a Domingo")) {
                                    fecha_prestamo = Utilidades.diaSiguiente();
                                }
                                // Amount, rate, instalment count and position are sent as the
                                // strings read from the form. Interest, total, balance and
                                // instalment are sent as the computed floats, and the starting
                                // balance equals the total.
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("posicion", posicion_s);
                                    params.put("inicio_cobro", fecha_prestamo);
                                    params.put("id_cliente", cliente_id);
                                    params.put("id_usuario", session.getIdUser());
                                    params.put("valor_prestamo", valor_s);
                                    params.put("tasa_interes", interes_s);
                                    params.put("valor_interes", valorinteres_s);
                                    params.put("tipo_prestamo", tipo_prestamo_s);
                                    params.put("valor_total", valortotal_s);
                                    params.put("saldo_prestamo", valortotal_s);
                                    params.put("num_cuotas", numcuotas_s);
                                    params.put("dias_prestamo", cadena_dias);
                                    params.put("id_ruta", IdRuta);
                                    params.put("valor_cuota", valorcuota_s);
                                    params.put("fecha_hora", Utilidades.dateTimeActual());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.e("JSON ENVIADO", params.toString());
                                // When offline, only a toast is shown and the confirmation dialog
                                // stays open so the user can press again. hideDialog does nothing
                                // if the progress dialog is not showing.
                                if (Utilidades.isOnline(getApplicationContext())) {
                                    registrarprestamo(params);
                                } else {
                                    MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
                                    hideDialog();
                                }

                            }
                        });

                    } else {
                        MyDynamicToast.warningMessage(NuevoPrestamoAnt.this, "Ingrese todos los campos");
                    }
                }
            }
        });

        // The first if/else sets the checkbox panel, and shows the picker only for
        // "Personalizado". The later checks override only the picker and label: they are shown for
        // "Quincenal", "Mensual", "Semanal" and "Dominical" and stay hidden for the three weekday
        // ranges. This listener can also run when datosPrestamo applies the server's type through
        // setSelection.
        spinnerAnt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (spinnerAnt.getSelectedItem().toString().equals("Personalizado")) {
                    div_checkboxesAnt.setVisibility(View.VISIBLE);
                    dataPickerAnt.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);
                } else {
                    div_checkboxesAnt.setVisibility(View.GONE);
                    dataPickerAnt.setVisibility(View.GONE);
                    labelDate.setVisibility(View.GONE);
                }
                if (spinnerAnt.getSelectedItem().toString().equals("Lunes a Viernes")) {
                    dataPickerAnt.setVisibility(View.GONE);
                    labelDate.setVisibility(View.GONE);
                }
                if (spinnerAnt.getSelectedItem().toString().equals("Lunes a Sabado")) {
                    dataPickerAnt.setVisibility(View.GONE);
                    labelDate.setVisibility(View.GONE);
                }
                if (spinnerAnt.getSelectedItem().toString().equals("Lunes a Domingo")) {
                    dataPickerAnt.setVisibility(View.GONE);
                    labelDate.setVisibility(View.GONE);
                }
                if (spinnerAnt.getSelectedItem().toString().equals("Quincenal")) {
                    dataPickerAnt.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);
                }
                if (spinnerAnt.getSelectedItem().toString().equals("Mensual")) {
                    dataPickerAnt.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);
                }
                if (spinnerAnt.getSelectedItem().toString().equals("Semanal")) {
                    dataPickerAnt.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);
                }
                if (spinnerAnt.getSelectedItem().toString().equals("Dominical")) {
                    dataPickerAnt.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // A second ProgressDialog replaces the one made above. It is shown before the prefill
        // request, and every outcome of datosPrestamo closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Consultando ...");
        showDialog();
        // When offline, the prefill is skipped, the form stays empty and the progress dialog is
        // closed at once.
        if (Utilidades.isOnline(getApplicationContext())) {
            datosPrestamo(cliente_id);
        } else {
            MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
            hideDialog();
        }

    }

    /**
     * Called by the weekday checkboxes through the onClick attribute in the layout.
     * Each one keeps its day's "0"/"1" flag in step with the checked state.
     */
    public void onCheckboxClicked(View view) {
        // The cast assumes the method is wired only to CheckBox views. Any other id leaves every
        // flag unchanged, because the switch has no default.
        boolean checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.checkbox_lunes:
                if (checked) {
                    Lunes_var = "1";
                } else {
                    Lunes_var = "0";
                }
                break;
            case R.id.checkbox_martes:
                if (checked) {
                    Martes_var = "1";
                } else {
                    Martes_var = "0";
                }
                break;
            case R.id.checkbox_miercoles:
                if (checked) {
                    Miercoles_var = "1";
                } else {
                    Miercoles_var = "0";
                }
                break;
            case R.id.checkbox_jueves:
                if (checked) {
                    Jueves_var = "1";
                } else {
                    Jueves_var = "0";
                }
                break;
            case R.id.checkbox_viernes:
                if (checked) {
                    Viernes_var = "1";
                } else {
                    Viernes_var = "0";
                }
                break;
            case R.id.checkbox_sabado:
                if (checked) {
                    Sabado_var = "1";
                } else {
                    Sabado_var = "0";
                }
                break;
            case R.id.checkbox_domingo:
                if (checked) {
                    Domingo_var = "1";
                } else {
                    Domingo_var = "0";
                }
                break;
        }
    }

    /**
     * Reuses the shared main menu and hides six of its items. Among the ones left, settings works
     * as logout and newGt opens the expense screen.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.loadCliente).setVisible(false);
        menu.findItem(R.id.newRg).setVisible(false);
        menu.findItem(R.id.newRt).setVisible(false);
        menu.findItem(R.id.menu_prestamo).setVisible(false);
        menu.findItem(R.id.loadCobrosHoy).setVisible(false);
        menu.findItem(R.id.loadAllPrestamos).setVisible(false);
        return true;
    }

    /**
     * action_settings logs out and returns at once, and newGt opens activity_gasto and then falls
     * through to super. Home returns to list_Clientes with the route extras and finishes this
     * screen, so Back does not reopen the form.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            logoutUser();
            return true;
        }
        if (id == R.id.newGt) {
            startActivity(new Intent(this, activity_gasto.class));
        }
        if (id == android.R.id.home) {
            Intent intent = new Intent(NuevoPrestamoAnt.this, list_Clientes.class);
            Bundle bundle = new Bundle();
            bundle.putString("name_ruta", nombre_ruta);
            bundle.putString("id_ruta", IdRuta);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The session preferences are deleted before LoginActivity starts, and finish() removes this
     * screen from the back stack.
     */
    private void logoutUser() {
        SessionManager.deletePreferences();
        Intent intent = new Intent(NuevoPrestamoAnt.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the progress dialog, then posts params to AppConfig.URL_NUEVO_PRESTAMO_ANT. Every
     * response path and the error path call hideDialog.
     */
    private void registrarprestamo(JSONObject params) {

        pDialog.setMessage("Consultando ...");
        showDialog();

        JsonObjectRequest rtObj = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_NUEVO_PRESTAMO_ANT, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideDialog();
                        try {
                            // The server's "estado" selects the outcome. With 1 the loan is
                            // confirmed and the client list of the same route opens, 19 warns
                            // about the device date, and 18 reports a blocked user and logs out on
                            // OK. Any other value shows the server's "mensaje".
                            int estado = response.getInt("estado");
                            if (estado == 1) {
                                MyDynamicToast.successMessage(NuevoPrestamoAnt.this, "Prestamo registrado");
                                Intent intent = new Intent(NuevoPrestamoAnt.this, list_Clientes.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("name_ruta", nombre_ruta);
                                bundle.putString("id_ruta", IdRuta);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();

                            } else if (estado == 19) {
                                new PromptDialog(NuevoPrestamoAnt.this)
                                        .setDialogType(PromptDialog.DIALOG_TYPE_WARNING)
                                        .setAnimationEnable(true)
                                        .setTitleText("Fecha Incorrecta")
                                        .setContentText("Por favor verifique la fecha de su dispositivo")
                                        .setPositiveListener(getString(R.string.ok), new PromptDialog.OnPositiveListener() {
                                            @Override
                                            public void onClick(PromptDialog dialog) {
                                                dialog.dismiss();

                                            }
                                        }).show();
                            } else if (estado == 18) {
                                new PromptDialog(NuevoPrestamoAnt.this)
                                        .setDialogType(PromptDialog.DIALOG_TYPE_WARNING)
                                        .setAnimationEnable(true)
                                        .setTitleText("Usuario Bloqueado")
                                        .setContentText("Por favor contacte el administrador")
                                        .setPositiveListener(getString(R.string.ok), new PromptDialog.OnPositiveListener() {
                                            @Override
                                            public void onClick(PromptDialog dialog) {
                                                dialog.dismiss();
                                                logoutUser();
                                            }
                                        }).show();

                            } else {
                                MyDynamicToast.errorMessage(NuevoPrestamoAnt.this, response.getString("mensaje"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body without "estado", or without "mensaje" for codes other than
                            // 1, 18 and 19, ends here, and the exception text is appended to the
                            // toast.
                            MyDynamicToast.errorMessage(NuevoPrestamoAnt.this, "Intentelo nuevamente" + e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a timeout, is reported to the user as no connection.
                MyDynamicToast.errorMessage(NuevoPrestamoAnt.this, "Sin conexión");
                hideDialog();
            }
        }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map params = new HashMap();
                params.put("Autorizacion", AppConfig.Autorizacion);
                return params;
            }
        };


        // With zero retries, Volley sends this POST once. After the default timeout the request
        // goes to the error listener instead of being resent.
        rtObj.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(rtObj);
    }

    /**
     * Both helpers check isShowing first, so repeated show or hide calls, as in the offline
     * branches, have no effect.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void consultaTasaInteresAnt() {

        // Any value other than "1" leaves the interest label and field at their layout visibility.
        // The register click then uses the session rate only when the value is exactly "0".
        g_int_activo = SessionManager.getPrefIntActivo();

        if (g_int_activo.equals("1")) {
            text_int.setVisibility(View.VISIBLE);
            p_valorinteresAnt.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends a GET for the client's loan info by appending the client id to
     * AppConfig.URL_INFO_PRESTAMO. When "estado" is 1, it copies the first element of "datos" into
     * the form.
     */
    private void datosPrestamo(final String cliente) {
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET,
                AppConfig.URL_INFO_PRESTAMO + cliente, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int estado = response.getInt("estado");
                            if (estado == 1) {
                                JSONArray jsonArray = response.getJSONArray("datos");
                                // Only index 0 of "datos" is used. An empty array throws
                                // JSONException, which closes the progress dialog and is only
                                // logged.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);

                                // getPosition matches the server's "tipo_prestamo" text against
                                // the spinner entries and returns -1 when the text differs from
                                // every entry in the array resource.
                                int spinnerPosition = ((ArrayAdapter<String>) spinnerAnt.getAdapter()).getPosition(jsonObject.getString("tipo_prestamo"));
                                spinnerAnt.setSelection(spinnerPosition);
                                // The amount passes through the thousands watcher attached in
                                // onCreate, and the register click removes the commas again before
                                // parsing.
                                p_valorprestamoAnt.setText(jsonObject.getString("valor_prestamo"));
                                p_numcuotasAnt.setText(jsonObject.getString("num_cuotas"));
                                // The position comes from SessionManager.getPosPrestamo(), not
                                // from the server response.
                                p_posicionAnt.setText(SessionManager.getPosPrestamo());

                                hideDialog();
                            } else {
                                MyDynamicToast.informationMessage(getApplicationContext(), response.getString("mensaje"));
                                hideDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();
                            Log.i("Websocket", "Error " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged and the dialog is closed, leaving the form for
                // manual entry.
                Log.i("Websocket", "Error " + error.getMessage());
                hideDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(objectRequest);
    }

}
