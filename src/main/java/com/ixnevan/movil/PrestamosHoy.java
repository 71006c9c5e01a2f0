/*
 * Shows the loans that the signed-in user registered today, with a running total and a name
 * search. onCreate reads the route extras and shows a progress dialog. If a network is up, it
 * posts one request. The response handler fills both ObjectItemData and arraylist with one row per
 * loan, sums the amounts, and only then builds the adapter. From then on, each edit to the search
 * box calls the adapter's filter. The adapter keeps its own full copy of the rows but displays the
 * activity's arraylist instance, so filtering rewrites that shared list in place.
 */
package com.ixnevan.movil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrestamosHoy extends AppCompatActivity {
    public Menu menu;
    private SessionManager session;
    private ProgressDialog pDialog;
    /**
     * Holds the rows in server order. The context-menu handler indexes it by list position; it is
     * null until a successful response arrives.
     */
    public ObjectPrestamosHoy[] ObjectItemData = null;
    public String IdRuta;
    public String nombre_ruta;
    public CustomAdapterPrestamosHoy cus;
    public EditText editsearch;
    /**
     * This exact instance is passed to the adapter as its displayed list. After that, filter
     * clears it and refills it, so its contents follow the search text rather than the full
     * result.
     */
    ArrayList<ObjectPrestamosHoy> arraylist =new ArrayList<ObjectPrestamosHoy>();
    public ListView listPrestamosHoy;
    public TextView TotalPrestamos;
    public Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prestamos_hoy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        session = new SessionManager(getApplicationContext());
        mContext = getApplicationContext();
        editsearch = (EditText)findViewById(R.id.cl_ant_buscar);
        listPrestamosHoy = (ListView) findViewById(R.id.listPrestamosHoy);
        TotalPrestamos = (TextView) findViewById(R.id.total_prestado);
        // getExtras returns null when the launching intent carries no extras. Callers must supply
        // both "id_ruta" and "name_ruta" or the next lines fail.
        Bundle extras = getIntent().getExtras();
        IdRuta = extras.getString("id_ruta");
        nombre_ruta = extras.getString("name_ruta");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(extras.getString("name_ruta"));
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Consultando ...");
        // The dialog goes up before the connectivity check. Every branch that follows dismisses
        // it: the offline branch here, or the success, server-message, JSON-error and
        // network-error paths of the request.
        showDialog();
        if(isOnline(getApplicationContext())){
            listPrestamosHoy(IdRuta);
        }else{
            MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
            hideDialog();
        }


        // The listener runs on every edit. Typing before the response arrives does nothing,
        // because the adapter does not exist yet.
        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter only exists once the list has been loaded
                if (cus != null) {
                    cus.filter(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The settings item doubles as logout here.
        if (id == R.id.action_settings) {
            logoutUser();
            return true;
        }

        // Passes position "0" with the route. It then finishes this screen so that back navigation
        // does not return to it. onCreateOptionsMenu hides this item.
        if(id == R.id.newRg) {
            Intent i = new Intent(PrestamosHoy.this, NuevoPrestamo.class);
            Bundle b = new Bundle();
            b.putString("posicion", "0");
            b.putString("id_ruta", IdRuta);
            b.putString("name_ruta", nombre_ruta);
            i.putExtras(b);
            startActivity(i);
            finish();
        }

        if(id == R.id.newGt) {
            Intent i = new Intent(PrestamosHoy.this, activity_gasto.class);
            startActivity(i);
        }

        if(id == R.id.newRt){
            Intent i = new Intent(PrestamosHoy.this, NuevoRetiro.class);
            startActivity(i);
        }

        if(id == android.R.id.home){
            finish();
        }
        // Only the logout branch returns early. Every other matched item still falls through to
        // the superclass call.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The shared menu_main layout is inflated and then trimmed. These six items are hidden on
        // this screen, leaving the others visible.
        menu.findItem(R.id.loadCliente).setVisible(false);
        menu.findItem(R.id.menu_prestamo).setVisible(false);
        menu.findItem(R.id.newRg).setVisible(false);
        menu.findItem(R.id.loadAllCl).setVisible(false);
        menu.findItem(R.id.loadCobrosHoy).setVisible(false);
        menu.findItem(R.id.loadAllPrestamos).setVisible(false);
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row's position in the ListView as currently displayed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int id = item.getItemId();
        if ( id == R.id.newPrestamoAnt) {
            Intent i = new Intent(PrestamosHoy.this, NuevoPrestamoAnt.class);
            Bundle b = new Bundle();
            b.putString("id_ruta", IdRuta);
            b.putString("name_ruta", nombre_ruta);
            b.putString("cliente_id",ObjectItemData[info.position].id.toString());
            i.putExtras(b);
            startActivity(i);
            finish();
            return true;
        }else{
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Clears the login flag in the session, opens the login screen, and closes this activity.
     */
    private void logoutUser() {
        session.setLogin(false);
        startActivity(new Intent(PrestamosHoy.this, LoginActivity.class));
        finish();
    }

    /**
     * The body carries the session user id and today's date from Utilidades. The id_ruta argument
     * is not added to it.
     */
    private void listPrestamosHoy(final String id_ruta){
        JSONObject obj=new JSONObject();

        try {
            obj.put("id_usuario",session.getIdUser());
            obj.put("fecha_dia", Utilidades.diaActual());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                AppConfig.URL_PRESTAMOS_HOY, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // estado 1 means success with a "datos" array. Any other value shows
                            // the server's "mensaje" and leaves the list empty.
                            if(response.getInt("estado") == 1){
                                double totalPrestamo = 0 ;
                                JSONArray consultaPrestamos=response.getJSONArray("datos");
                                // The array is sized to the response. Each row is built twice:
                                // once for this array and once for arraylist, as separate objects
                                // with equal field values.
                                ObjectItemData= new ObjectPrestamosHoy[consultaPrestamos.length()];
                                for(int i=0; i < consultaPrestamos.length(); i++){
                                    JSONObject json = consultaPrestamos.getJSONObject(i);
                                    Log.e("JSON" , "JSON " +json.toString());
                                    ObjectItemData[i] = new ObjectPrestamosHoy(json.getString("nombre"), json.getString("tipo_prestamo"), json.getString("valor_prestamo"), json.getString("hora"));
                                    ObjectPrestamosHoy prestamo =  new ObjectPrestamosHoy(json.getString("nombre"), json.getString("tipo_prestamo"), json.getString("valor_prestamo"), json.getString("hora"));
                                    arraylist.add(prestamo);
                                    // Sums the raw "valor_prestamo" strings as doubles. A value
                                    // with a thousands separator or other non-numeric text throws
                                    // NumberFormatException, which the JSONException handler below
                                    // does not catch. For example, "1500" and "250.5" give 1750.5.
                                    totalPrestamo = totalPrestamo + Double.parseDouble(json.getString("valor_prestamo"));
                                }
                                // The adapter is created after the loop so its constructor copies
                                // every row into its unfiltered backup list.
                                cus= new CustomAdapterPrestamosHoy(getApplicationContext(), arraylist);
                                listPrestamosHoy.setAdapter(cus);
                                // The total passes through Double.toString before formatting. For
                                // example, a sum of 1750.5 is handed over as "1750.5".
                                TotalPrestamos.setText(Utilidades.formatNumber(Double.toString(totalPrestamo)));
                                hideDialog();
                            }else{
                                MyDynamicToast.informationMessage(getApplicationContext(), response.getString("mensaje"));
                                hideDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideDialog();
                            Log.i("Websocket" , "Error "+e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and HTTP failures are only logged. The dialog is dismissed and the list
            // stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Websocket" , "Error "+error.getMessage());
                hideDialog();
            }
        }) {
            @Override
            public Map getHeaders() throws AuthFailureError {
                Map headers = new HashMap();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * The isShowing check makes this harmless to call when the dialog is already gone.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The isShowing check avoids showing the same dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Display model for one loan row. The constructor sets only the four display fields.
     */
    public class ObjectPrestamosHoy{
        public String id;
        public String nombre;
        public String tipo_prestamo;
        public String valor_prestamo;
        public String hora;

        public ObjectPrestamosHoy(String nombre, String tipo_prestamo, String valor_prestamo, String hora) {
            this.nombre = nombre;
            this.tipo_prestamo = tipo_prestamo;
            this.valor_prestamo = valor_prestamo;
            this.hora = hora;
        }

    }

    /**
     * Caches a row's four TextViews in the row view's tag so recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView tvNombre;
        TextView tvtipoPrestamo;
        TextView tvValorPrestamo;
        TextView tvHora;
    }

    /**
     * arraylist2 is the list that is shown, and it is the same instance as the activity's
     * arraylist. This class's own arraylist field shadows the outer one and keeps the full,
     * unfiltered copy.
     */
    public class CustomAdapterPrestamosHoy extends BaseAdapter {

        LayoutInflater mInflater;
        private List<ObjectPrestamosHoy> arraylist2 = null;
        private ArrayList<ObjectPrestamosHoy> arraylist;

        /**
         * Takes the caller's list as the displayed list, then copies it once into the backup that
         * filter restores from.
         */
        public CustomAdapterPrestamosHoy(Context context, List<ObjectPrestamosHoy> data){
            mInflater = LayoutInflater.from(context);
            this.arraylist2 = data;
            this.arraylist = new ArrayList<ObjectPrestamosHoy>();
            this.arraylist.addAll(arraylist2);
        }

        @Override
        public int getCount() {
            // The count follows the filtered list, so it shrinks and grows with the search.
            return arraylist2.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row must be inflated and its holder attached.
            // Otherwise the tagged holder is reused.
            if(convertView==null){
                holder=new ViewHolder();
                convertView=mInflater.inflate(R.layout.prestamo_hoy_row,parent, false );
                holder.tvNombre=(TextView) convertView.findViewById(R.id.nombreCliente);
                holder.tvtipoPrestamo=(TextView) convertView.findViewById(R.id.tipoPrestamo);
                holder.tvValorPrestamo=(TextView) convertView.findViewById(R.id.valor_prestamo);
                holder.tvHora=(TextView) convertView.findViewById(R.id.hora_prestamo);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            Log.e("JSON" , "Posicion"+ position);
            holder.tvNombre.setText(arraylist2.get(position).nombre);
            holder.tvtipoPrestamo.setText(arraylist2.get(position).tipo_prestamo);
            // The raw value string goes to formatNumber, while the total above passes a
            // Double.toString result.
            holder.tvValorPrestamo.setText(Utilidades.formatNumber(arraylist2.get(position).valor_prestamo));
            holder.tvHora.setText(arraylist2.get(position).hora);
            return convertView;
        }

        // Filters the list by client name
        public void filter(String charText) {
            // Lowercasing here matches the lowercasing of each nombre below, so the match ignores
            // case.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing here also empties the activity's arraylist, since both names point to the
            // same list.
            arraylist2.clear();
            // An empty query restores every row from the backup. A query such as "ro" keeps each
            // row whose lowercased nombre contains "ro", in original order.
            if (charText.length() == 0) {
                arraylist2.addAll(arraylist);
            }
            else
            {
                for (ObjectPrestamosHoy wp : arraylist)
                {
                    if (wp.nombre.toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        arraylist2.add(wp);
                    }
                }
            }
            // cus is the activity field that holds this adapter once the response has set it.
            // Notifying it and invalidating the views redraws the filtered rows.
            cus.notifyDataSetChanged();
            listPrestamosHoy.invalidateViews();
        }
    }

    /**
     * Returns true only when there is an active network that is both available and connected. A
     * null NetworkInfo, meaning no active network, gives false.
     */
    public static boolean isOnline(Context con) {

        ConnectivityManager cm =
                (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


}
