/*
 * Records a new retiro for the logged-in user by posting it to the server. The button handler
 * checks that both fields are filled and builds a JSON body with today's date, the amount, the
 * description and the session's user id. It sends the request only when the device is online. The
 * progress dialog opens before the request and closes in both Volley callbacks, and a reply with
 * estado 1 closes the screen. A missing session, or the settings menu item, clears preferences and
 * returns to login.
 */
package com.ixnevan.movil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import org.json.JSONException;
import org.json.JSONObject;

public class NuevoRetiro extends AppCompatActivity {

    private Button btnRetiro;
    private ProgressDialog pDialog;
    private SessionManager session;
    private EditText r_valor, r_descripcion;
    public Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_retiro);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Nuevo Retiro");
        session = new SessionManager(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        r_descripcion = (EditText) findViewById(R.id.r_descripcion);
        r_valor = (EditText) findViewById(R.id.r_valor);
        // The watcher may put commas into the amount, which is why the click handler strips them
        // again before sending.
        r_valor.addTextChangedListener(new NumberTextWatcherForThousand(r_valor));
        btnRetiro = (Button) findViewById(R.id.btnRegRetiro);

        // onCreate still goes on to wire the button after this, but logoutUser finishes the
        // activity, so the form is never used without a session.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        btnRetiro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String descripcion = r_descripcion.getText().toString().trim();
                // Removes every comma so the server gets a plain number, for example "1,250,000"
                // becomes "1250000".
                String valor = r_valor.getText().toString().replaceAll("\\,", "");
                if (!descripcion.isEmpty() && !valor.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    // A JSONException here is only printed, and the request is still sent with
                    // whichever keys were already put.
                    try {
                        jsonObject.put("fecha", Utilidades.diaActual());
                        jsonObject.put("valor", valor);
                        jsonObject.put("concepto", descripcion);
                        jsonObject.put("id_usuario", session.getIdUser());
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    if (Utilidades.isOnline(getApplicationContext())) {
                        registrarRetiro(jsonObject);
                    } else {
                        MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
                        // The dialog has not been shown at this point, and hideDialog checks
                        // isShowing, so this call does nothing.
                        hideDialog();
                    }
                } else {
                    MyDynamicToast.warningMessage(NuevoRetiro.this, "Ingrese todos los campos");
                }
            }
        });

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the inflated menu in a public field so it can be reached after creation.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The shared main menu is reused, so items that open other screens are hidden here while
        // the rest stay visible.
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
        int id = item.getItemId();

        // In this activity the settings item logs the user out instead of opening settings.
        if (id == R.id.action_settings) {
            logoutUser();
            return true;
        }

        // After starting the gasto screen this falls through to the home check and then to the
        // superclass handler.
        if (id == R.id.newGt) {
            Intent intent = new Intent(this, activity_gasto.class);
            startActivity(intent);
        }


        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * deletePreferences is static and clears the stored session. finish removes this screen so
     * back navigation cannot return to it.
     */
    private void logoutUser() {
        SessionManager.deletePreferences();
        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    private void registrarRetiro(JSONObject json) {
        pDialog.setMessage("Consultando ...");
        showDialog();
        // Sends a POST with the JSON body to the configured retiro endpoint, and the response is
        // parsed as a JSONObject.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_REG_RETIRO, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        hideDialog();
                        try {
                            // The reply must carry an integer "estado". If it is missing or not a
                            // number, the catch below shows a retry message with the exception
                            // text appended.
                            int estado = response.getInt("estado");

                            // Verifica el estado del registro.
                            if (estado == 1) {
                                MyDynamicToast.successMessage(NuevoRetiro.this, "Retiro registrado");
                                finish();
                            } else {
                                // For any estado other than 1, the server's "mensaje" text is
                                // shown and the form stays open so the user can try again.
                                MyDynamicToast.errorMessage(NuevoRetiro.this, response.getString("mensaje"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyDynamicToast.errorMessage(NuevoRetiro.this, "Intentelo nuevamente" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an HTTP error status, shows the same
                // message.
                MyDynamicToast.errorMessage(NuevoRetiro.this, "Sin conexión");
                hideDialog();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map getHeaders() throws AuthFailureError {

                HashMap headers = new HashMap();
                // Every request carries the "Autorizacion" header, whose value comes from
                // AppConfig.
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        };

        // Adding request to request queue
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above sets zero retries, so a timeout reports an error instead of
        // sending the same retiro again.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    private void showDialog() {
        // This guard keeps a second show from stacking on a dialog that is already open.
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void hideDialog() {
        // This guard makes hideDialog safe to call from the offline branch and from both
        // callbacks.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
