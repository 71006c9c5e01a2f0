/*
 * Records an expense for the signed-in user. onCreate wires the amount field to a
 * number-formatting watcher and sends logged-out users to login. The register button strips commas
 * from the amount and requires both fields before posting. The response handler clears the form on
 * success, warns about the device clock on status 19, and otherwise shows the server message. The
 * request is sent with zero retries.
 */
package com.ixnevan.movil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import org.json.JSONException;
import org.json.JSONObject;

public class activity_gasto extends AppCompatActivity {
    private Button btnRegisterG;
    private EditText inputValorG;
    private EditText concepto;
    private SessionManager session;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gasto);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Registrar Gasto");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inputValorG = (EditText) findViewById(R.id.valor_gasto);
        // The watcher is given the field itself so it can rewrite its text as the user types.
        inputValorG.addTextChangedListener(new NumberTextWatcherForThousand(inputValorG));
        concepto = (EditText) findViewById(R.id.concepto);

        btnRegisterG = (Button) findViewById(R.id.btnRegisterGasto);

        session = new SessionManager(getApplicationContext());

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        // Send the user back to login if the session is not active
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        btnRegisterG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every comma before sending. For example, "12,500" becomes "12500".
                String valorgasto = inputValorG.getText().toString().trim().replaceAll("\\,", "");
                String conceptoGasto = concepto.getText().toString().trim();
                // Check for empty data in the form
                if (!valorgasto.isEmpty() && !conceptoGasto.isEmpty()) {
                    if(Utilidades.isOnline(getApplicationContext())){
                        registrarGasto(valorgasto, conceptoGasto);
                    }else{
                        MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
                    hideDialog();
                }

                } else {
                    MyDynamicToast.informationMessage(activity_gasto.this, "Ingrese todos los campos");
                }
            }
        });
    }


    /**
     * Shows the progress dialog, then posts the amount, concept, session user id and the current
     * date-time from Utilidades.
     */
    private void registrarGasto(final String valor, final String tipogasto){
        pDialog.setMessage("Consultando ...");
        showDialog();
        JSONObject obj=new JSONObject();

        try {
            obj.put("valor", valor);
            obj.put("concepto", tipogasto);
            obj.put("id_usuario", session.getIdUser());
            obj.put("fecha_hora", Utilidades.dateTimeActual());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.NUEVO_GASTO, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed first, so every outcome below leaves it closed.
                        hideDialog();
                        try {
                            int estado = response.getInt("estado");
                            // Status 1 clears both fields so the same expense is not sent again by
                            // accident.
                            if(estado== 1) {
                                MyDynamicToast.successMessage(activity_gasto.this, "Gasto registrado");
                                inputValorG.setText("");
                                concepto.setText("");
                            }else if(estado == 19){
                                new PromptDialog(activity_gasto.this)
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
                            else{
                                MyDynamicToast.errorMessage(activity_gasto.this, response.getString("mensaje"));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            MyDynamicToast.errorMessage(activity_gasto.this, "Intentelo nuevamente"+e.getMessage());
                        }
                    }
                }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                MyDynamicToast.errorMessage(activity_gasto.this, "Sin conexión");
                hideDialog();
            }
        }){
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                Log.e("aut" , headers.keySet().toString());

                return headers;
            }


        };
        // The default timeout and backoff are kept, but with zero retries a timed-out POST is not
        // sent again.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
         AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Unlike a plain flag change, this also deletes the stored session preferences before opening
     * login and closing this screen.
     */
    private void logoutUser() {
        session.setLogin(false);

        SessionManager.deletePreferences();

        // Launching the login activity
        Intent intent = new Intent(activity_gasto.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
