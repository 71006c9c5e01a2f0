package com.ixnevan.movil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of today's rows from the backend with the total of one amount: GastosList and DatosDia.
 */
public abstract class ListaDelDia extends AppCompatActivity {
    private final String titulo, url, claveFecha;
    private final int fila;
    // Fields of a row as they fill the row's views; the second is the amount that is totalled
    private final String[] claves;
    private final int[] vistas;
    private final List<String> montos;
    private SessionManager session;
    private ProgressDialog pDialog;
    public ListView listDia;
    public TextView totalDia;

    protected ListaDelDia(String titulo, String url, String claveFecha, int fila, String[] claves, int[] vistas, String... montos) {
        this.titulo = titulo;
        this.url = url;
        this.claveFecha = claveFecha;
        this.fila = fila;
        this.claves = claves;
        this.vistas = vistas;
        this.montos = Arrays.asList(montos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_dia);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titulo);

        session = new SessionManager(getApplicationContext());
        listDia = (ListView) findViewById(R.id.listDia);
        totalDia = (TextView) findViewById(R.id.total_dia);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Consultando ...");

        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }
        showDialog();
        if (Utilidades.isOnline(getApplicationContext())) {
            listarDia();
        } else {
            MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
            hideDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Only the logout applies here
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(menu.getItem(i).getItemId() == R.id.action_settings);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            logoutUser();
            return true;
        }
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void logoutUser() {
        session.setLogin(false);
        SessionManager.deletePreferences();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void listarDia() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id_usuario", session.getIdUser());
            obj.put(claveFecha, Utilidades.diaActual());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, obj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("estado") == 1) {
                        JSONArray jsonArray = response.getJSONArray("datos");
                        ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();
                        double total = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            HashMap<String, String> registro = new HashMap<String, String>();
                            for (String clave : claves) {
                                String valor = json.getString(clave);
                                registro.put(clave, montos.contains(clave) ? Utilidades.formatNumber(valor) : valor);
                            }
                            arraylist.add(registro);
                            total = total + Double.parseDouble(json.getString(claves[1]));
                        }
                        listDia.setAdapter(new SimpleAdapter(getApplicationContext(), arraylist, fila, claves, vistas));
                        totalDia.setText(Utilidades.formatNumber(Double.toString(total)));
                    } else {
                        MyDynamicToast.informationMessage(getApplicationContext(), response.getString("mensaje"));
                    }
                    hideDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideDialog();
                    Log.i("Websocket", "Error " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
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
