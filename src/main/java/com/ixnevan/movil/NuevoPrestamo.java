/*
 * Collects a new loan for a route, shows a confirmation with the computed interest, total and
 * per-installment amount, and posts the loan as JSON to the server. onCreate reads the route id,
 * route name and last position from the intent extras, and the route rate, the maximum and the
 * interest flag from SessionManager. It then binds the form and installs the register and spinner
 * listeners. The register click checks the maximum and the required fields and builds a
 * confirmation dialog; that dialog's own button assembles the request and passes it to
 * registrarprestamo, which sends it through the shared Volley queue. Weekday choices live in seven
 * "0"/"1" string fields that onCheckboxClicked updates and the request joins.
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
import com.hbb20.CountryCodePicker;
import com.ixnevan.movil.app.AppConfig;
import com.ixnevan.movil.app.AppController;
import com.ixnevan.movil.helper.NumberTextWatcherForThousand;
import com.ixnevan.movil.helper.SessionManager;
import com.ixnevan.movil.helper.Utilidades;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that reads the extras id_ruta, name_ruta and posicion; the route id and name are passed
 * on to whichever list screen it opens next.
 */
public class NuevoPrestamo extends AppCompatActivity {

    /**
     * Form inputs; p_valorprestamo can hold commas added while typing, and the click handler
     * removes them before parsing.
     */
    private EditText p_nombrecliente,p_valorinteres,p_valorprestamo,p_numcuotas,p_direccion,p_clienteId,p_posicion, p_telefono;
    private Button  btnNPrestamo;
    private TextView text_int;
    private ProgressDialog pDialog;
    private SessionManager session;

    /**
     * State shared between the listeners: the route identity from the intent, seven weekday flags
     * each "0" or "1", the interest-enabled flag, the route rate and maximum loan from the
     * session, and the incoming position.
     */
    public String IdRuta,nombre_ruta,Lunes_var,Martes_var,Miercoles_var,Jueves_var,Viernes_var,Sabado_var,Domingo_var,g_int_activo,g_t_interes,g_t_max,posicion_g;
    public LinearLayout div_checkboxes;
    public Spinner spinner;
    public TextView labelDate;
    public Menu menu;

    /**
     * Start-date picker; its value is used only for loan types that do not replace the date with
     * Utilidades.diaSiguiente().
     */
    public DatePicker dataPicker;

    CountryCodePicker ccp;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_prestamo);

        Toolbar mitoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mitoolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Nuevo Prestamo");




        // Session manager
        session = new SessionManager(getApplicationContext());

        // Both are strings from the session; g_t_max is parsed as a float on every register click,
        // and g_t_interes is the rate used when the custom interest field is off.
        g_t_interes = session.getPrefIntRuta();
        g_t_max = session.getPrefMaxPrestamo();


        // Progress dialog
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss the progress indicator while the POST is in
        // flight.
        pDialog.setCancelable(false);

        Bundle bundle = this.getIntent().getExtras();
        IdRuta = bundle.getString("id_ruta");
        nombre_ruta = bundle.getString("name_ruta");
        posicion_g = bundle.getString("posicion");

        // All days start unchecked and change only through onCheckboxClicked.
        Lunes_var = "0";
        Martes_var = "0";
        Miercoles_var = "0";
        Jueves_var = "0";
        Viernes_var = "0";
        Sabado_var = "0";
        Domingo_var = "0";

        div_checkboxes = (LinearLayout) findViewById(R.id.div_checkbox);
        spinner = (Spinner) findViewById(R.id.p_tipoprestamo);
        btnNPrestamo = (Button) findViewById(R.id.btnRegisterPrestamo);
        p_posicion = (EditText) findViewById(R.id.p_posicion);
        p_nombrecliente = (EditText) findViewById(R.id.p_nombre_cliente);
        p_clienteId = (EditText) findViewById(R.id.p_clienteId);
        p_telefono = (EditText) findViewById(R.id.p_telefono);

        ccp = (CountryCodePicker) findViewById(R.id.ccp);

        p_direccion = (EditText) findViewById(R.id.p_direccion);
        p_valorprestamo = (EditText) findViewById(R.id.p_valorprestamo);
        // The watcher reformats the amount as the user types, which is why commas are stripped
        // before Float.parseFloat.
        p_valorprestamo.addTextChangedListener(new NumberTextWatcherForThousand(p_valorprestamo));
        p_numcuotas = (EditText) findViewById(R.id.p_numcuotas);
        p_valorinteres = (EditText) findViewById(R.id.p_valorinteres);

        dataPicker = (DatePicker)findViewById(R.id.datePicker);
        labelDate = (TextView)findViewById(R.id.labelDate);
        text_int = (TextView)findViewById(R.id.text_int);

        // Links the phone box to the picker so getFullNumber() returns the country code joined
        // with the typed number.
        ccp.registerCarrierNumberEditText(p_telefono);

        // Must run after text_int and p_valorinteres are bound, because it toggles their
        // visibility; it also sets g_int_activo, which the register click reads.
        consultaTasaInteres();


        // The new loan takes the position after the one passed in, e.g. "7" becomes 8; the field
        // stays editable and its text is what gets sent.
        int siguientePosicion = Integer.parseInt(posicion_g)+1;

        p_posicion.setText(""+siguientePosicion);


        //Especificamos el Array con los elementos del combo
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_prestamo, android.R.layout.simple_spinner_item);

        //Especificamos el layout que se utilizara al momento de mostrar el combo
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Asignamos el Adaptador
        spinner.setAdapter(adapter);




        // Register button: check the maximum first, then the required fields, then open a
        // confirmation dialog whose own button sends the request.
        btnNPrestamo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {



                final String nombre = p_nombrecliente.getText().toString().trim();
                final String fullNumber = ccp.getFullNumber();
                final String direccion = p_direccion.getText().toString().trim();
                // For example "1,500,000" becomes "1500000".
                final String valor_s = p_valorprestamo.getText().toString().trim().replaceAll("\\,","");
                final String numcuotas_s = p_numcuotas.getText().toString().trim();
                final String clienteId = p_clienteId.getText().toString().trim();
                // The spinner text is both the tipo_prestamo value sent to the server and the key
                // for the date and weekday rules below.
                final String tipo_prestamo_s = spinner.getSelectedItem().toString();
                final String posicion = p_posicion.getText().toString();


                String tasaInteres;

                // Flag "0" selects the route rate from the session; any other value takes the rate
                // typed in p_valorinteres.
                if (g_int_activo.equals("0")) {
                    tasaInteres =  g_t_interes;
                } else {
                    tasaInteres =  p_valorinteres.getText().toString().trim();
                }

                Log.e("FECHA ENVIADA", Utilidades.diaSiguiente());

                float valor_cheq, maximo;
                // An empty amount is reported by the field check below
                valor_cheq =  valor_s.isEmpty() ? 0 : Float.parseFloat(valor_s);
                // For example, with a maximum of "500000", an amount of 600000 opens the refusal
                // dialog and nothing else runs.
                maximo = Float.parseFloat(g_t_max);

                // The maximum is checked before the required fields, so an amount over the limit
                // is refused even when other fields are empty.
                if (valor_cheq > maximo) {

                    new PromptDialog(NuevoPrestamo.this)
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


                    // Every field must be non-empty, and the installment count above zero, before
                    // the confirmation dialog is built.
                    // fullNumber comes from the country picker, so its emptiness depends on that
                    // library rather than on the raw text box.
                    if (!posicion.isEmpty() && !tasaInteres.isEmpty() && !clienteId.isEmpty() && !nombre.isEmpty() && !fullNumber.isEmpty() && !direccion.isEmpty() && !valor_s.isEmpty() && !numcuotas_s.isEmpty() && Integer.parseInt(numcuotas_s) > 0) {


                        final Dialog dialogInfo = new Dialog(NuevoPrestamo.this);
                        dialogInfo.setContentView(R.layout.prestamo_view);
                        // Full screen width, with the height fitted to the content.
                        dialogInfo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialogInfo.setTitle("Validar Prestamo");




                        // Flat interest on the principal: an amount of 100000 at rate 20 gives
                        // interest 20000 and a total of 120000; with 24 installments each one is
                        // 5000.
                        final float valorinteres_s = Float.parseFloat(valor_s) * Float.parseFloat(tasaInteres) / 100;
                        final float valortotal_s = Float.parseFloat(valor_s) + valorinteres_s;
                        // A count of "0" is refused with the empty fields above, so this never
                        // divides by zero.
                        final float valorcuota_s = valortotal_s / Integer.parseInt(numcuotas_s);




                        TextView p_valorprestado = (TextView) dialogInfo.findViewById(R.id.p_valorprestado);
                        // Copied into a final local so the inner register listener can capture it.
                        final String valor_int=tasaInteres;
                        TextView p_valortotal = (TextView) dialogInfo.findViewById(R.id.p_valortotal);
                        TextView p_valorcuota = (TextView) dialogInfo.findViewById(R.id.p_valorcuota);
                        TextView v_num_cuota = (TextView) dialogInfo.findViewById(R.id.v_num_cuota);
                        TextView v_fecha_inicio = (TextView) dialogInfo.findViewById(R.id.v_fecha_inicio);
                        Button btnCancelar = (Button) dialogInfo.findViewById(R.id.btnCancelar);
                        Button btnRegistrar = (Button)dialogInfo.findViewById(R.id.btnRegisterPrestamo);

                        // The total and the lent amount go through formatNumberInt, and the
                        // installment goes through formatNumber.
                        p_valortotal.setText(""+ Utilidades.formatNumberInt(Float.toString(valortotal_s)));

                        p_valorcuota.setText(""+Utilidades.formatNumber(Float.toString(valorcuota_s)));

                        v_num_cuota.setText(numcuotas_s);

                        p_valorprestado.setText(""+Utilidades.formatNumberInt(valor_s));

                        // DatePicker months are zero-based, hence the +1; the month and day are
                        // not zero-padded.
                        String vdateFinal = dataPicker.getYear() + "-" + (dataPicker.getMonth()+1) + "-" + dataPicker.getDayOfMonth();

                        // For the three weekday-range types the picker is hidden, and the date
                        // shown comes from Utilidades.diaSiguiente() instead.
                        if (tipo_prestamo_s.equals("Lunes a Viernes")) {
                            vdateFinal = Utilidades.diaSiguiente();

                        }

                        if (tipo_prestamo_s.equals("Lunes a Sabado")) {
                            vdateFinal = Utilidades.diaSiguiente();

                        }

                        if (tipo_prestamo_s.equals("Lunes a Domingo")) {
                            vdateFinal = Utilidades.diaSiguiente();

                        }

                        v_fecha_inicio.setText(vdateFinal);

                        btnCancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialogInfo.dismiss();
                            }
                        });

                        // A custom plan needs at least one weekday; if none is checked a warning
                        // appears and the already-built dialog is never shown.
                        if (tipo_prestamo_s.equals("Personalizado")) {


                            if (Lunes_var.equals("0") && Martes_var.equals("0") && Miercoles_var.equals("0") && Jueves_var.equals("0") && Viernes_var.equals("0") && Sabado_var.equals("0") && Domingo_var.equals("0")) {
                                MyDynamicToast.warningMessage(NuevoPrestamo.this, "Seleccione un dia para su prestamo personalizado!");
                            }else {
                                dialogInfo.show();
                            }
                        } else {
                            dialogInfo.show();
                        }



                        // The amounts computed above are captured when the dialog is built, but
                        // the weekday flags and the picker date are read again when this button is
                        // clicked.
                        btnRegistrar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // Ordered Monday first, e.g. Monday and Wednesday checked gives
                                // "1,0,1,0,0,0,0".
                                String dias_prestamo = Lunes_var+","+Martes_var+","+Miercoles_var+","+Jueves_var+","+Viernes_var+","+Sabado_var+","+Domingo_var;
                                // Recomputed here with the same rule as the start date shown in
                                // the dialog.
                                String dateFinal = dataPicker.getYear() + "-" + (dataPicker.getMonth()+1) + "-" + dataPicker.getDayOfMonth();

                                if (tipo_prestamo_s.equals("Lunes a Viernes")) {
                                    dateFinal = Utilidades.diaSiguiente();

                                }

                                if (tipo_prestamo_s.equals("Lunes a Sabado")) {
                                    dateFinal = Utilidades.diaSiguiente();

                                }

                                if (tipo_prestamo_s.equals("Lunes a Domingo")) {
                                    dateFinal = Utilidades.diaSiguiente();

                                }


                                // A failed put is only logged, so the request is still sent with
                                // whatever keys were added before it.
                                JSONObject request = new JSONObject();

                                //Try para introducir datos y construir el JSON que se enviará al servidor
                                try {


                                    request.put("posicion",posicion);
                                    request.put("inicio_cobro",dateFinal);
                                    request.put("nombre",nombre);
                                    request.put("identificacion",clienteId);
                                    request.put("id_usuario",session.getIdUser());
                                    request.put("direccion",direccion);
                                    request.put("telefono",fullNumber);
                                    request.put("valor_prestamo",valor_s);
                                    request.put("tasa_interes",valor_int);
                                    request.put("valor_interes",valorinteres_s);
                                    request.put("tipo_prestamo",tipo_prestamo_s);
                                    request.put("valor_total",valortotal_s);
                                    // The outstanding balance starts equal to the full total,
                                    // interest included.
                                    request.put("saldo_prestamo",valortotal_s);
                                    request.put("num_cuotas",numcuotas_s);
                                    request.put("dias_prestamo",dias_prestamo);
                                    request.put("id_ruta",IdRuta);
                                    request.put("valor_cuota",valorcuota_s);
                                    // Amounts computed as floats are sent as JSON numbers, while
                                    // valor_prestamo and num_cuotas are sent as the typed strings.
                                    request.put("fecha_hora",Utilidades.dateTimeActual());


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Logs the whole payload under the tag JSON ENVIADO.
                                Log.e("JSON ENVIADO", request.toString());

                                // Sends only when Utilidades.isOnline reports a connection;
                                // otherwise the confirmation dialog stays open, so the user can
                                // press register again.
                                if (Utilidades.isOnline(getApplicationContext())) {

                                    registrarprestamo(request);

                                } else {
                                    MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
                                    hideDialog();
                                }

                            }
                        });

                    } else {
                        MyDynamicToast.warningMessage(NuevoPrestamo.this, "Ingrese todos los campos");
                    }

                }




            }
        });


        // Decides which inputs fit the chosen plan: only Personalizado shows the weekday
        // checkboxes, and the date picker shows for Personalizado, Quincenal, Mensual, Semanal and
        // Dominical.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // This first branch hides everything for every non-custom type; the checks below
                // then show the picker again for the periodic types, while the checkboxes stay
                // hidden.
                if (spinner.getSelectedItem().toString().equals("Personalizado")) {
                    div_checkboxes.setVisibility(View.VISIBLE);

                    dataPicker.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);


                } else {

                    div_checkboxes.setVisibility(View.GONE);
                    dataPicker.setVisibility(View.GONE);
                    labelDate.setVisibility(View.GONE);


                }

                // These weekday-range types take their start date from Utilidades.diaSiguiente(),
                // so they need no date input.
                if (spinner.getSelectedItem().toString().equals("Lunes a Viernes")) {
                    dataPicker.setVisibility(View.GONE);
                    labelDate.setVisibility(View.GONE);
                }

                if (spinner.getSelectedItem().toString().equals("Lunes a Sabado")) {
                    dataPicker.setVisibility(View.GONE);
                    labelDate.setVisibility(View.GONE);
                }

                if (spinner.getSelectedItem().toString().equals("Lunes a Domingo")) {
                    dataPicker.setVisibility(View.GONE);
                    labelDate.setVisibility(View.GONE);
                }

                if (spinner.getSelectedItem().toString().equals("Quincenal")) {
                    dataPicker.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);
                }
                if (spinner.getSelectedItem().toString().equals("Mensual")) {
                    dataPicker.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);
                }
                if (spinner.getSelectedItem().toString().equals("Semanal")) {
                    dataPicker.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);
                }
                if (spinner.getSelectedItem().toString().equals("Dominical")) {
                    dataPicker.setVisibility(View.VISIBLE);
                    labelDate.setVisibility(View.VISIBLE);
                }




            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }



    /**
     * Maps each weekday checkbox to its flag, "1" when checked and "0" when not; a view with any
     * other id changes nothing. The flags survive spinner changes, so days checked under
     * Personalizado are still sent if another type is chosen later.
     */
    public void onCheckboxClicked(View view) {
    // Is the view now checked?
    boolean checked = ((CheckBox) view).isChecked();

    // Check which checkbox was clicked
        switch(view.getId()) {
        case R.id.checkbox_lunes:
        if (checked){
            Lunes_var="1";

        } else {
            Lunes_var="0";

        }
        break;
        case R.id.checkbox_martes:
        if (checked){
            Martes_var="1";

        } else {
            Martes_var="0";

        }
        break;
        case R.id.checkbox_miercoles:
        if (checked){
            Miercoles_var="1";

        } else {
            Miercoles_var="0";

        }
        break;
        case R.id.checkbox_jueves:
        if (checked){
            Jueves_var="1";

        } else {
            Jueves_var="0";

        }
        break;
        case R.id.checkbox_viernes:
        if (checked){
            Viernes_var="1";

        } else {
            Viernes_var="0";

        }
        break;
        case R.id.checkbox_sabado:
        if (checked){
            Sabado_var="1";

        } else {
            Sabado_var="0";

        }
        break;
        case R.id.checkbox_domingo:
        if (checked){
            Domingo_var="1";

        } else {
            Domingo_var="0";
        }
        break;
    }
}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Keeps the menu in a field, then hides six items of the shared main menu on this screen.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.loadCliente).setVisible(false);
        menu.findItem(R.id.newRg).setVisible(false);
        menu.findItem(R.id.newRt).setVisible(false);
        menu.findItem(R.id.menu_prestamo).setVisible(false);
        menu.findItem(R.id.loadCobrosHoy).setVisible(false);
        menu.findItem(R.id.loadAllPrestamos).setVisible(false);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item logs the user out rather than opening a settings screen.
            logoutUser();
            return true;
        }

        // Opens the expense screen without finishing this one, and unlike logout it still falls
        // through to the superclass call.
        if (id == R.id.newGt) {
            Intent i = new Intent(this, activity_gasto.class);
            startActivity(i);
        }

        // Up navigation reopens the route's client list with the route name and id, then finishes
        // so this form is not left on the back stack.
        if (id==android.R.id.home){


            Intent intent = new Intent(this, list_Clientes.class);

            //Creo el Bundle
            Bundle bundle = new Bundle();
            bundle.putString("name_ruta",nombre_ruta);
            bundle.putString("id_ruta",IdRuta);

            //Añado el Bundle al intent
            intent.putExtras(bundle);
            startActivity(intent);

            finish();

        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Logs out the user, clearing the stored preferences
     * */
    private void logoutUser() {

        // Clearing the preferences removes the session data, and finish() closes this form so Back
        // does not return to it.
        session.deletePreferences();
        // Launching the login activity
        Intent intent = new Intent(NuevoPrestamo.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the prepared loan JSON to AppConfig.URL_NUEVO_PRESTAMO, with the progress dialog shown
     * until a response or an error arrives. The reply's integer "estado" picks the outcome: 1
     * means success, 19 means the device date was rejected, 18 means the user is blocked, and any
     * other value shows the server's "mensaje".
     */
    private void registrarprestamo(JSONObject prestamo) {

        pDialog.setMessage("Consultando ...");
        showDialog();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_NUEVO_PRESTAMO,prestamo,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Hidden first, so every response branch, a parse failure included, leaves
                        // the progress dialog closed.
                        hideDialog();

                        try {

                            // Throws JSONException if "estado" is missing or not numeric, and that
                            // lands in the catch below.
                            int estado = response.getInt("estado");

                            if (estado == 1) {

                                MyDynamicToast.successMessage(NuevoPrestamo.this,"Prestamo registrado");
                                // On success the user goes to the route's loan list and this form
                                // finishes.
                                Intent intent = new Intent(NuevoPrestamo.this, list_Prestamos.class);
                                //Creo el Bundle
                                Bundle bundle = new Bundle();
                                bundle.putString("name_ruta",nombre_ruta);
                                bundle.putString("id_ruta",IdRuta);

                                //Añado el Bundle al intent
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }else if (estado == 19) {
                                new PromptDialog(NuevoPrestamo.this)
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

                            }else if (estado == 18) {
                                new PromptDialog(NuevoPrestamo.this)
                                        .setDialogType(PromptDialog.DIALOG_TYPE_WARNING)
                                        .setAnimationEnable(true)
                                        .setTitleText("Usuario Bloqueado")
                                        .setContentText("Por favor contacte el administrador")
                                        .setPositiveListener(getString(R.string.ok), new PromptDialog.OnPositiveListener() {
                                            @Override
                                            public void onClick(PromptDialog dialog) {
                                                dialog.dismiss();
                                                // A blocked user is logged out once the warning is
                                                // acknowledged.
                                                logoutUser();
                                            }
                                        }).show();
                            }else {

                                // getString also throws if "mensaje" is absent, and that too falls
                                // into the catch.
                                MyDynamicToast.errorMessage(NuevoPrestamo.this, response.getString("mensaje"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyDynamicToast.errorMessage(NuevoPrestamo.this, "Intentelo nuevamente"+e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Any network or HTTP error, timeouts included, shows the same message.
                MyDynamicToast.errorMessage(NuevoPrestamo.this, "Sin conexión");
                hideDialog();
            }
        }

        ) {
            @Override
            public Map getHeaders() throws AuthFailureError{
                HashMap headers = new HashMap();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        }

        ;

        // Adding request to request queue
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, // timeout in ms
                0, // no retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); // backoff multiplier

        // Queued on the app-wide request queue; with the zero-retry policy above, a timeout is
        // reported once through onErrorResponse instead of the POST being resent.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * The isShowing guards make show and dismiss safe to call repeatedly from several paths.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Reads the interest-enabled flag from the session; when it is "1" the rate label and the
     * custom rate field become visible, and otherwise they keep their layout visibility.
     */
    private void consultaTasaInteres() {



        g_int_activo = session.getPrefIntActivo();

        if (g_int_activo.equals("1")){

            text_int.setVisibility(View.VISIBLE);
            p_valorinteres.setVisibility(View.VISIBLE);

        }

    }
}
