package com.ixnevan.movil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The route's clients with an active loan, in route order. Its menu opens every other screen.
 */
public class list_Clientes extends AppCompatActivity {
    private SessionManager session;
    private ProgressDialog pDialog;
    public String IdRuta, nombre_ruta;
    // Last position in the route, "0" while it has no loans
    public String ultimaPosicion = "0";
    public ListView listClientes;
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_clientes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(getApplicationContext());
        listClientes = (ListView) findViewById(R.id.listClientes);
        Bundle bundle = getIntent().getExtras();
        IdRuta = bundle.getString("id_ruta");
        nombre_ruta = bundle.getString("name_ruta");
        getSupportActionBar().setTitle(nombre_ruta);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Consultando ...");

        if (!session.isLoggedIn()) {
            logoutUser();
            return;
        }
        showDialog();
        if (Utilidades.isOnline(getApplicationContext())) {
            listarClientes(IdRuta);
        } else {
            MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
            hideDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // No screen exists for these entries
        menu.findItem(R.id.loadCliente).setVisible(false);
        menu.findItem(R.id.menu_prestamo).setVisible(false);
        menu.findItem(R.id.loadCobrosHoy).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            logoutUser();
            return true;
        }
        Class<?> pantalla = null;
        if (id == R.id.loadAllCl) {
            pantalla = ClientesAnt.class;
        } else if (id == R.id.loadPrestamosHoy) {
            pantalla = PrestamosHoy.class;
        } else if (id == R.id.loadAllPrestamos) {
            pantalla = list_Prestamos.class;
        } else if (id == R.id.newRg) {
            pantalla = NuevoPrestamo.class;
        } else if (id == R.id.loadCaja) {
            pantalla = ActivityCaja.class;
        } else if (id == R.id.loadGastos) {
            pantalla = GastosList.class;
        } else if (id == R.id.loadDebCobrar) {
            pantalla = DatosDia.class;
        } else if (id == R.id.newGt) {
            pantalla = activity_gasto.class;
        } else if (id == R.id.newRt) {
            pantalla = NuevoRetiro.class;
        }
        if (pantalla != null) {
            Intent intent = new Intent(this, pantalla);
            Bundle b = new Bundle();
            b.putString("id_ruta", IdRuta);
            b.putString("name_ruta", nombre_ruta);
            b.putString("posicion", ultimaPosicion);
            intent.putExtras(b);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void logoutUser() {
        session.setLogin(false);
        SessionManager.deletePreferences();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void listarClientes(final String id_ruta) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.URL_PRESTAMOS_RUTA + id_ruta, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("estado") == 1) {
                        JSONArray jsonArray = response.getJSONArray("datos");
                        int maxPosicion = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            HashMap<String, String> fila = new HashMap<String, String>();
                            fila.put("posicion", obj.getString("posicion"));
                            fila.put("nombre", obj.getString("nombre"));
                            fila.put("direccion", obj.getString("direccion"));
                            arraylist.add(fila);
                            maxPosicion = Math.max(maxPosicion, obj.getInt("posicion"));
                        }
                        ultimaPosicion = String.valueOf(maxPosicion);
                        // NuevoPrestamoAnt places a renewed loan at the next free position
                        session.setPosPrestamo(String.valueOf(maxPosicion + 1));
                        listClientes.setAdapter(new SimpleAdapter(getApplicationContext(), arraylist, R.layout.cliente_row,
                                new String[]{"posicion", "nombre", "direccion"},
                                new int[]{R.id.posicionCliente, R.id.nombreCliente, R.id.dirCliente}));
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
