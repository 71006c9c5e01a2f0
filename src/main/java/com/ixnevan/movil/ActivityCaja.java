/*
 * Lets a logged-in user load the day's cash-box totals from a server, register the outgoing base
 * amount, and close the day by saving a one-page PDF summary and asking the server to lock the
 * account. Each server call posts a JSON body that carries the session's user id and sends an
 * Autorizacion header. Each call goes through the app-wide Volley queue, and its handler branches
 * on an integer estado field, where 1 takes the success branch. One ProgressDialog is shared by
 * all the calls. The raw saldo_actual string that UpdateCaja fetches is kept in saldo_actual_g for
 * the base dialog and the base registration. The base and day-close buttons are set visible only
 * in UpdateCaja's success branch, after the totals and saldo_actual_g they rely on have been
 * filled.
 */
package com.ixnevan.movil;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.refactor.lib.colordialog.PromptDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.desai.vatsal.mydynamictoast.MyDynamicToast;
import com.ixnevan.movil.app.AppConfig;
import com.ixnevan.movil.app.AppController;
import com.ixnevan.movil.helper.NumberTextWatcherForThousand;
import com.ixnevan.movil.helper.SQLiteHandler;
import com.ixnevan.movil.helper.SessionManager;
import com.ixnevan.movil.helper.Utilidades;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCaja extends AppCompatActivity {

    /**
     * Header label holding "FECHA CAJA: " plus the date-time; createPdf copies its text into the
     * PDF title bar.
     */
    public TextView fecha_caja_m;
    public Menu menu;
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * One progress dialog for every request; showDialog and hideDialog check isShowing, so
     * overlapping calls neither show it twice nor dismiss it when it is already closed.
     */
    private ProgressDialog pDialog;
    /**
     * Application context, used by the click handlers for the connectivity check and toasts; the
     * prompt dialogs use the activity instead, since a dialog needs an activity window.
     */
    public Context mContext;
    public DatePicker dateCaja;
    private Button btnCaja;
    /**
     * Filled only with formatted text, from UpdateCaja and, for c_cobrar_hoy, from debidoCobrar;
     * createPdf reads their text back as it is.
     */
    private TextView   c_saldo_anterior, c_recibido, c_total_cobros, c_total_prestamos,
            c_total_gastos, c_total_entregado, c_saldo_actual, c_cobrar_hoy;
    /**
     * Raw saldo_actual string from the server, written by UpdateCaja and again by showDialogBase
     * when a stored base is returned; the base dialog's watcher parses it as a double, and
     * ingresarBase sends it unchanged.
     */
    public String saldo_actual_g;
    /**
     * Opens the base dialog; made visible in UpdateCaja's success branch.
     */
    private Button btnRBase;
    /**
     * Day-close button: writes the PDF, then asks the server to lock the user; made visible
     * together with btnRBase.
     */
    private Button btnCierre;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caja);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runtime permissions exist from API 23 on, so on those versions write access to external
        // storage is requested here; createPdf writes into the public Download folder.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }


        // getSupportActionBar is non-null because setSupportActionBar ran just above; the Up arrow
        // is handled by the android.R.id.home case in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Actualizar Caja");


        session = new SessionManager(getApplicationContext());
        btnCaja = (Button) findViewById(R.id.btnUpdateCaja);
        dateCaja = (DatePicker) findViewById(R.id.datePickerCaja);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        mContext = getApplicationContext();


        c_saldo_anterior = (TextView) findViewById(R.id.c_saldo_anterior);
        c_recibido = (TextView) findViewById(R.id.c_recibido);
        c_total_cobros = (TextView) findViewById(R.id.c_total_cobros);
        c_total_gastos = (TextView) findViewById(R.id.c_total_gastos);
        c_total_entregado = (TextView) findViewById(R.id.c_total_entregado);
        c_total_prestamos = (TextView) findViewById(R.id.c_total_prestamos);
        c_saldo_actual = (TextView) findViewById(R.id.c_saldo_actual);
        c_cobrar_hoy = (TextView) findViewById(R.id.c_cobrar_hoy);
        fecha_caja_m = (TextView) findViewById(R.id.fecha_caja_m);
        // The time is taken once, when the screen is created, and is not refreshed on each update,
        // so the PDF title shows when this screen was opened.
        fecha_caja_m.setText("FECHA CAJA: " + Utilidades.dateTimeActual());
        btnRBase = (Button) findViewById(R.id.btnRegBase);


        btnRBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No progress dialog is up yet at this point; showDialogBase shows it itself, so
                // hideDialog in the offline branch has nothing to dismiss.
                if(isOnline(mContext)) {
                    showDialogBase();
                }else{
                    MyDynamicToast.informationMessage(mContext,"No hay conexi\u00f3n a Internet");
                    hideDialog();
                }
            }
        });
        btnCierre = (Button) findViewById(R.id.btnCierreDia);

        // finish() inside logoutUser does not stop onCreate, so the listeners below are still
        // attached to the finishing activity.
        if (!session.isLoggedIn()) {
            logoutUser();
        }


        btnCaja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the connectivity check, so the offline branch must
                // dismiss it again; when online, it stays up until UpdateCaja's callback hides it.
                pDialog.setMessage("Consultando ...");
                showDialog();
                if(isOnline(mContext)) {
                    UpdateCaja();
                }else{
                    MyDynamicToast.informationMessage(mContext,"No hay conexi\u00f3n a Internet");
                    hideDialog();
                }

            }
        });

        btnCierre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOnline(mContext)) {
                    // createPdf runs synchronously, so the PDF is written from the totals on
                    // screen before the lock request is queued.
                    createPdf("Prueba del PDF");
                    bloqueoUsuario();
                }else{
                    MyDynamicToast.informationMessage(mContext,"No hay conexi\u00f3n a Internet");
                    hideDialog();
                }
            }
        });
    }

    /**
     * Only action_settings returns early; every other id runs its action and then still falls
     * through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // This id logs the user out on this screen.
            logoutUser();
            return true;
        }
        if(id == R.id.newRg)
        {
            // Shows a toast only; no screen is opened for this entry.
            MyDynamicToast.informationMessage(ActivityCaja.this,"Nueva Ruta");
        }
        if(id == R.id.loadGastos)
        {
            Intent intent = new Intent(ActivityCaja.this, GastosList.class);
            startActivity(intent);
        }
        if(id == R.id.newGt)
        {
            Intent intent = new Intent(ActivityCaja.this, activity_gasto.class);
            startActivity(intent);
        }
        if(id == R.id.loadDebCobrar)
        {
            Intent intent = new Intent(ActivityCaja.this, DatosDia.class);
            startActivity(intent);
        }
        // Closes this screen and returns to whatever started it.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Clears stored preferences through the static SessionManager.deletePreferences, opens
     * LoginActivity, then finishes, so Back cannot return to this screen.
     */
    private void logoutUser() {
        SessionManager.deletePreferences();
        Intent intent = new Intent(ActivityCaja.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_main holds entries for other screens too, so each entry this screen does not offer
        // is hidden one by one; returning true lets the menu display.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.loadCliente).setVisible(false);
        menu.findItem(R.id.newRg).setVisible(false);
        menu.findItem(R.id.menu_prestamo).setVisible(false);
        menu.findItem(R.id.loadAllCl).setVisible(false);
        menu.findItem(R.id.loadGastos).setVisible(false);
        menu.findItem(R.id.loadCaja).setVisible(false);
        menu.findItem(R.id.newGt).setVisible(false);
        menu.findItem(R.id.newRt).setVisible(false);
        menu.findItem(R.id.loadCobrosHoy).setVisible(false);
        menu.findItem(R.id.loadAllPrestamos).setVisible(false);
        menu.findItem(R.id.loadPrestamosHoy).setVisible(false);
        return true;
    }
    /**
     * Posts the user id and today's date to URL_CAJA. On estado 1 it fills the totals from the
     * first element of datos, reveals the base and close buttons, and chains debidoCobrar. Estado
     * 19 warns about the device date, 18 reports a blocked user and logs out once acknowledged,
     * and any other value shows the server's mensaje. The progress dialog is hidden on every path,
     * including JSON and network errors.
     */
    private void UpdateCaja() {

        JSONObject objUC = new JSONObject();

        try {

            objUC.put("id", session.getIdUser());
            objUC.put("fecha", Utilidades.diaActual());

        } catch (JSONException e) {
            e.printStackTrace();
        }



        // The request body sends the device's current day from Utilidades.diaActual(), not the
        // DatePicker value, so changing the picker does not change which day the server reports.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_CAJA, objUC, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {


                    // getInt throws JSONException when estado is missing; the catch below logs it
                    // and hides the dialog.
                    int estado = response.getInt("estado");

                    if (estado == 1) {
                        JSONArray data = response.getJSONArray("datos");
                        // An empty datos array makes getJSONObject(0) throw JSONException, which
                        // is caught and logged, and the totals stay unchanged.
                        JSONObject datos = data.getJSONObject(0);

                        c_saldo_anterior.setText(Utilidades.formatNumber(datos.getString("saldo_anterior")));
                        c_recibido.setText(Utilidades.formatNumber(datos.getString("recibido")));
                        c_total_cobros.setText(Utilidades.formatNumber(datos.getString("cobros")));
                        c_total_prestamos.setText(Utilidades.formatNumber(datos.getString("prestamos")));
                        c_total_gastos.setText(Utilidades.formatNumber(datos.getString("gastos")));
                        c_total_entregado.setText(Utilidades.formatNumber(datos.getString("entregado")));
                        c_saldo_actual.setText(Utilidades.formatNumber(datos.getString("saldo_actual")));
                        // The raw, unformatted saldo_actual is kept because showDialogBase parses
                        // it with Double.parseDouble; the formatted text in c_saldo_actual cannot be
                        // parsed back.
                        saldo_actual_g = datos.getString("saldo_actual");
                        hideDialog();
                        btnRBase.setVisibility(Button.VISIBLE);
                        btnCierre.setVisibility(Button.VISIBLE);
                        // Chained only after a successful totals load; the dialog is already
                        // hidden by then, so this second request runs without it.
                        debidoCobrar(datos.getString("cobros"));

                    }else if (estado == 19){
                        hideDialog();
                        new PromptDialog(ActivityCaja.this)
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
                    }
                    else  if (estado == 18){
                        hideDialog();
                        new PromptDialog(ActivityCaja.this)
                                .setDialogType(PromptDialog.DIALOG_TYPE_WARNING)
                                .setAnimationEnable(true)
                                .setTitleText("Usuario Bloqueado")
                                .setContentText("Por favor contacte el administrador")
                                .setPositiveListener(getString(R.string.ok), new PromptDialog.OnPositiveListener() {
                                    @Override
                                    public void onClick(PromptDialog dialog) {
                                        dialog.dismiss();
                                        // The dialog is dismissed first, then the session is
                                        // cleared and login opened, so the blocked user must
                                        // acknowledge the warning before being sent out.
                                        logoutUser();
                                    }
                                }).show();
                    }
                    else
                    {
                        // getString throws when mensaje is absent; that lands in the catch, which
                        // still hides the dialog.
                        MyDynamicToast.informationMessage(ActivityCaja.this,response.getString("mensaje"));
                        hideDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Log.i("Ver","Error " +e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Websocket","Error " +error.getMessage());
                hideDialog();
            }
        }){

            // Every request in this class sends this same Autorizacion header from AppConfig;
            // Volley calls this method while preparing the request.
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        };
        // Added to the app-wide Volley queue; Volley delivers listener callbacks on the main
        // thread by default, so they can update views directly.
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Guarded, so a chained request cannot show an already visible dialog a second time.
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
     * Static, so any context can use it. getActiveNetworkInfo returns null when there is no
     * default network, which counts as offline; otherwise the network must be both available and
     * connected.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected());
    }

    /**
     * Builds the base dialog, wires its register button to ingresarBase, then asks
     * URL_CONSULTA_BASE for a base already stored for today. The dialog is shown only on estado 1;
     * on any other answer or error the progress dialog is hidden and no form appears.
     */
    private void showDialogBase(){
        showDialog();
        final Dialog dialogBase = new Dialog(ActivityCaja.this);
        dialogBase.setContentView(R.layout.base_view);
        // Dialog windows wrap their content by default; this stretches the form to the screen
        // width.
        dialogBase.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogBase.setTitle("Registrar Base");
        final TextView b_saldo_ant = (TextView) dialogBase.findViewById(R.id.b_saldo_ant);
        final TextView b_base_seg = (TextView) dialogBase.findViewById(R.id.b_base_seg);
        final EditText b_base_salida = (EditText) dialogBase.findViewById(R.id.b_base_salida);
        // Attached once, when the dialog is built; the difference watcher is added later, after
        // the prefill.
        b_base_salida.addTextChangedListener(new NumberTextWatcherForThousand(b_base_salida));
        Button btnRegistrarBase = (Button) dialogBase.findViewById(R.id.btnRegistrarBase);
        btnRegistrarBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commas are stripped from the typed and computed amounts before sending, e.g.
                // "1,500,000" goes out as "1500000"; the balance sent is saldo_actual_g as it
                // stands at click time.
                ingresarBase(saldo_actual_g, b_base_salida.getText().toString().replaceAll("\\,", ""),
                        b_base_seg.getText().toString().replaceAll("\\,", ""), dialogBase);
            }
        });

        JSONObject objBase = new JSONObject();
        try {
            objBase.put("id_usuario", session.getIdUser());
            objBase.put("fecha_caja", Utilidades.diaActual());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_CONSULTA_BASE, objBase, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                try {
                    int estado = response.getInt("estado");

                    if (estado == 1) {

                        JSONArray datos = response.getJSONArray("datos");
                        // A non-empty array holds the record stored for this date: its values
                        // prefill the form and its saldo_actual replaces saldo_actual_g. Otherwise
                        // the balance from UpdateCaja is shown and the second base starts at "0".
                        if(datos.length() > 0){
                            JSONObject data = datos.getJSONObject(0);
                            saldo_actual_g = data.getString("saldo_actual");
                            b_saldo_ant.setText("" + Utilidades.formatNumberInt(data.getString("saldo_actual")));
                            // Set before the difference watcher is attached, so this prefill does
                            // not recompute and overwrite the stored valor_home written on the
                            // next line.
                            b_base_salida.setText(data.getString("valor_sale"));
                            b_base_seg.setText("" + Utilidades.formatNumberInt(data.getString("valor_home")));
                        }else{
                            b_saldo_ant.setText("" + Utilidades.formatNumberInt((saldo_actual_g)));
                            b_base_seg.setText("0");
                        }

                        // Added on a successful response; each response belongs to a freshly built
                        // dialog, so each form's EditText gets one of these.
                        b_base_salida.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                if (!editable.equals("")) {

                                    // Only commas are removed, e.g. "1,500,000" becomes "1500000".
                                    // Any other non-numeric character makes parseDouble throw
                                    // NumberFormatException, which nothing here catches.
                                    String conStr = editable.toString().trim().replaceAll("\\,", "");

                                    if (conStr != "" && !conStr.isEmpty()) {
                                        // The second base is balance minus the amount that leaves.
                                        // For example, a balance of 2000000 and an outgoing
                                        // 1500000 give 500000.
                                        double diff = Double.parseDouble(saldo_actual_g) - Double.parseDouble(conStr);
                                        b_base_seg.setText("" + Utilidades.formatNumberInt(Double.toString(diff)));
                                    }else
                                    {
                                        // Input that is empty after trimming shows the whole
                                        // balance as the second base, as if nothing leaves.
                                        b_base_seg.setText("" + Utilidades.formatNumberInt(saldo_actual_g));
                                    }
                                }
                            }
                        });

                        // The form appears only here, after the server's answer has filled it.
                        dialogBase.show();
                        hideDialog();

                    } else {
                        MyDynamicToast.informationMessage(ActivityCaja.this,response.getString("mensaje"));
                        hideDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Log.i("Ver","Error " +e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Websocket","Error " +error.getMessage());
                hideDialog();
            }
        }){

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Posts the balance, the outgoing amount and the second base, all as strings, to URL_REG_BASE.
     * Only on estado 1 is the passed-in form dialog closed and a success prompt shown. On any
     * other answer or error the form stays open with the user's input, showing the server's
     * mensaje when there is one.
     */
    private void ingresarBase(String saldo_actual,String valor_sale, String valor_home, final Dialog db){
        // Shows the shared progress dialog over the form while the request runs.
        showDialog();

        JSONObject object = new JSONObject();

        try{
            object.put("id_usuario",session.getIdUser());
            object.put("fecha_caja",Utilidades.diaActual());
            object.put("saldo_actual",saldo_actual);
            object.put("valor_sale",valor_sale);
            object.put("valor_home",valor_home);
        }catch (JSONException e){
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_REG_BASE, object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                try {
                    int estado = response.getInt("estado");

                    if (estado == 1) {

                        db.dismiss();
                        new PromptDialog(ActivityCaja.this)
                                .setDialogType(PromptDialog.DIALOG_TYPE_SUCCESS)
                                .setAnimationEnable(true)
                                .setTitleText("Informaci\u00f3n registrada.")
                                .setContentText("La informaci\u00f3n se registro con exito.")
                                .setPositiveListener(getString(R.string.ok), new PromptDialog.OnPositiveListener() {
                                    @Override
                                    public void onClick(PromptDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).show();

                        hideDialog();

                    } else {
                        MyDynamicToast.informationMessage(ActivityCaja.this,response.getString("mensaje"));
                        hideDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Log.i("Ver","Error " +e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Websocket","Error " +error.getMessage());
                hideDialog();
            }
        }){

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Posts the user id and today's date to URL_DEBIDO_COBRAR and writes the returned total into
     * c_cobrar_hoy. Unlike UpdateCaja's response, datos here is read as a single object, not an
     * array.
     */
    private void debidoCobrar(final String total_cobrado) {
        JSONObject object = new JSONObject();

        try {

            object.put("id_usuario", session.getIdUser());
            object.put("fecha_dia",Utilidades.diaActual());

        } catch (JSONException e) {
            e.printStackTrace();
        }



        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_DEBIDO_COBRAR, object, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {


                    int estado = response.getInt("estado");
                    if (estado == 1) {
                        JSONObject data = response.getJSONObject("datos");
                        c_cobrar_hoy.setText(Utilidades.formatNumber(data.getString("total")));
                        hideDialog();

                    }else {
                        MyDynamicToast.informationMessage(ActivityCaja.this,response.getString("mensaje"));
                        hideDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Log.i("Ver","Error " +e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Websocket","Error " +error.getMessage());
                hideDialog();
            }
        }){

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);



    }

    /**
     * Sends only the user id. On estado 1 it shows the server message and marks the session logged
     * out, so the isLoggedIn check in onCreate sends the user to login the next time this screen
     * is created; the current screen stays open.
     */
    private void bloqueoUsuario(){
        JSONObject objBloqueo = new JSONObject();

        try{
            objBloqueo.put("id_usuario",session.getIdUser());
        }catch (JSONException e){
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_BLOQUEO_USUARIO, objBloqueo, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    int estado = response.getInt("estado");

                    if (estado == 1) {
                        MyDynamicToast.informationMessage(ActivityCaja.this,response.getString("mensaje"));
                        session.setLogin(false);

                    }else {
                        MyDynamicToast.informationMessage(ActivityCaja.this,response.getString("mensaje"));
                        hideDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Log.i("Ver","Error " +e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("Websocket","Error " +error.getMessage());
                hideDialog();
            }
        }){

            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Draws one 350 by 600 point page: a primary-coloured title bar with the screen's date, then
     * seven label and value rows copied from the current TextView text. It writes the page to
     * Download/caja_ottimo_movil.pdf and then offers the file through a share chooser. The
     * document is closed after the try, so also when writing throws IOException.
     */
    private void createPdf(String sometext){
        // create a new document
        PdfDocument document = new PdfDocument();
        // create a page description
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(350, 600, 1).create();
        // start a page
        PdfDocument.Page page = document.startPage(pageInfo);



        Canvas canvas = page.getCanvas();

        Paint paint = new Paint();

        // One background colour for all rows; for each row the paint colour is switched to it for
        // the box and back to black for the text.
        int colorFila = ContextCompat.getColor(getApplicationContext(), R.color.divider);

        paint.setColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
        // Title bar spans y 15 to 40 and x 20 to 300, with its white text baseline at y 30.
        canvas.drawRect(20,15,300,40,paint);

        paint.setColor(Color.WHITE);
        canvas.drawText(fecha_caja_m.getText().toString(), 30,30,paint);


        // Row n, counting from 0, spans y 50+35n to 75+35n, with labels at x 30, values at x 220
        // and text at y 65+35n. For example SALDO ACTUAL is n=6: 260 to 285, with text at 275.
        paint.setColor(colorFila); canvas.drawRect(20,50,300,75,paint);

        paint.setColor(Color.BLACK);
        canvas.drawText("SALDO ANTERIOR:", 30,65,paint);
        // Values are the formatted strings already shown, so the PDF matches the screen, including
        // whatever the views held if UpdateCaja has not succeeded.
        canvas.drawText(c_saldo_anterior.getText().toString(), 220,65,paint);


        paint.setColor(colorFila); canvas.drawRect(20,85,300,110,paint);

        paint.setColor(Color.BLACK);
        canvas.drawText("TOTAL RECIBIDO:", 30,100,paint);
        canvas.drawText(c_recibido.getText().toString(), 220,100,paint);


        paint.setColor(colorFila); canvas.drawRect(20,120,300,145,paint);


        paint.setColor(Color.BLACK);
        canvas.drawText("TOTAL COBROS:", 30,135,paint);
        canvas.drawText(c_total_cobros.getText().toString(), 220,135,paint);


        paint.setColor(colorFila); canvas.drawRect(20,155,300,180,paint);

        paint.setColor(Color.BLACK);
        canvas.drawText("TOTAL PRESTAMOS:", 30,170,paint);
        canvas.drawText(c_total_prestamos.getText().toString(), 220,170,paint);


        paint.setColor(colorFila); canvas.drawRect(20,190,300,215,paint);


        paint.setColor(Color.BLACK);
        canvas.drawText("TOTAL GASTOS:", 30,205,paint);
        canvas.drawText(c_total_gastos.getText().toString(), 220,205,paint);


        paint.setColor(colorFila); canvas.drawRect(20,225,300,250,paint);

        paint.setColor(Color.BLACK);
        canvas.drawText("TOTAL ENTREGADO:", 30,240,paint);
        canvas.drawText(c_total_entregado.getText().toString(), 220,240,paint);


        paint.setColor(colorFila); canvas.drawRect(20,260,300,285,paint);

        paint.setColor(Color.BLACK);
        canvas.drawText("SALDO ACTUAL:", 30,275,paint);
        canvas.drawText(c_saldo_actual.getText().toString(), 220,275,paint);


        // finishPage must come before writeTo; PdfDocument will not write while a page is still
        // open.
        document.finishPage(page);

        String targetPDF = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
        File filePath = new File(targetPDF);
        // mkdirs also creates missing parent folders; its result is not checked, so a failure
        // shows up as the IOException from FileOutputStream below.
        if(!filePath.exists()){
            filePath.mkdirs();
        }

        // Fixed name, so each day close replaces the previous PDF; FileOutputStream truncates an
        // existing file.
        String file_name = "caja_ottimo_movil.pdf";
        targetPDF = targetPDF + file_name;
        File file = new File(targetPDF);



        // try-with-resources closes the stream before document.close runs, both on success and on
        // IOException.
        try (FileOutputStream salida = new FileOutputStream(file)) {
            document.writeTo(salida);

            Toast.makeText(this,"Documento guardado exitosamente",Toast.LENGTH_LONG).show();
            // The share intent is built only after writeTo has returned, so the chooser is offered
            // a fully written file.
            Intent i = new Intent(Intent.ACTION_SEND );
            // Sharing goes through a FileProvider with authority "com.ixnevan.movil.provider"; that
            // authority and its path configuration must cover the Download directory, or
            // getUriForFile throws IllegalArgumentException.
            if (file.exists() ) {
                i.setType( "application/pdf" );
                i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ActivityCaja.this,
                        "com.ixnevan.movil.provider",file));
                i.putExtra( Intent.EXTRA_SUBJECT, "Sharing File..." );
                i.putExtra( Intent. EXTRA_TEXT, "Sharing File..." );
                // createChooser shows the app picker every time instead of using a remembered
                // default app.
                startActivity(Intent.createChooser(i,"Share File"));
            }

        }catch(IOException e){
            Log.e("main", "error "+e.toString());
            // On failure the user sees the exception text and no share chooser opens.
            Toast.makeText(this,"Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
        }
        // close the document
        document.close();
    }
}
