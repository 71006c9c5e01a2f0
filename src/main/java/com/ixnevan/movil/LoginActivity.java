package com.ixnevan.movil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.desai.vatsal.mydynamictoast.MyDynamicToast;
import com.ixnevan.movil.app.AppConfig;
import com.ixnevan.movil.app.AppController;
import com.ixnevan.movil.helper.SessionManager;
import com.ixnevan.movil.helper.Utilidades;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the collector in, stores the session and opens the clients of the collector's route.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText inputUsuario;
    private EditText inputClave;
    private SessionManager session;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        inputUsuario = (EditText) findViewById(R.id.usuario);
        inputClave = (EditText) findViewById(R.id.clave);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);

        session = new SessionManager(getApplicationContext());
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String usuario = inputUsuario.getText().toString().trim();
                String clave = inputClave.getText().toString().trim();
                if (!usuario.isEmpty() && !clave.isEmpty()) {
                    if (Utilidades.isOnline(getApplicationContext())) {
                        checkLogin(usuario, clave);
                    } else {
                        MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
                    }
                } else {
                    MyDynamicToast.warningMessage(LoginActivity.this, "Ingrese todos los campos");
                }
            }
        });
    }

    private void checkLogin(final String usuario, final String clave) {
        pDialog.setMessage("Ingresando ...");
        showDialog();
        JSONObject obj = new JSONObject();
        try {
            obj.put("usuario", usuario);
            obj.put("clave", clave);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_LOGIN, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideDialog();
                        try {
                            if (response.getInt("estado") == 1) {
                                JSONObject datos = response.getJSONObject("datos");
                                session.setLogin(true);
                                session.setIdUser(datos.getString("id"));
                                session.setDatosRuta(datos.getString("tasa_interes"),
                                        datos.getString("max_prestamo"), datos.getString("interes_activo"));

                                Intent intent = new Intent(LoginActivity.this, list_Clientes.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("id_ruta", datos.getString("id_ruta"));
                                bundle.putString("name_ruta", datos.getString("nombre_ruta"));
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            } else {
                                MyDynamicToast.errorMessage(LoginActivity.this, response.getString("mensaje"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MyDynamicToast.errorMessage(LoginActivity.this, "Intentelo nuevamente" + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyDynamicToast.errorMessage(LoginActivity.this, "Sin conexión");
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
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
