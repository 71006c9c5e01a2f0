/*
 * Screen that lists every client of one route, fetched from the server, with a live name search
 * and a long-press menu for starting a loan for the chosen client. onCreate reads the route id and
 * name from the launching intent, shows a blocking progress dialog and, when a network is up,
 * starts the request in listarClientesAll. The response fills the activity's arraylist, which is
 * then handed to CustomAdapterClientesAll without copying. Because the adapter filters that same
 * list in place, list positions, the adapter's rows and arraylist indexes stay aligned, which the
 * context menu relies on.
 */
package com.ixnevan.movil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toolbar actions open other screens or log out. Several shared menu items are hidden here because
 * they belong to other screens.
 */
public class ClientesAnt extends AppCompatActivity {
    public Context mContext;
    private SessionManager session;
    private ProgressDialog pDialog;
    /**
     * Filled in parallel with arraylist by listarClientesAll but not read anywhere in this class.
     */
    public ObjectClientesAnt[] ObjectItemDataAnt = null;
    /**
     * Shared by reference with the adapter as its displayed list, so after a search it holds only
     * the matching clients, not the full route.
     */
    ArrayList<ObjectClientesAnt> arraylist = new ArrayList<ObjectClientesAnt>();
    public EditText editsearch;
    public String IdRuta, nombre_ruta;
    public Menu menu;
    public ListView listClientesAnt;
    public CustomAdapterClientesAll cus;
    /**
     * Requires extras "id_ruta" and "name_ruta"; without extras getExtras returns null and the
     * first getString call fails. The dialog is shown before the online check, so both branches
     * must hide it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_ant);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        session = new SessionManager(getApplicationContext());
        mContext = getApplicationContext();
        editsearch = (EditText) findViewById(R.id.cl_ant_buscar);
        listClientesAnt = (ListView)findViewById(R.id.listClientesAnt);
        Bundle bundle = getIntent().getExtras();
        IdRuta = bundle.getString("id_ruta");
        nombre_ruta = bundle.getString("name_ruta");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(bundle.getString("name_ruta"));
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Consultando ...");
        showDialog();
        if (isOnline(getApplicationContext())) {
            listarClientesAll(IdRuta);
        } else {
            MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
            hideDialog();
        }

        // Long-pressing a row opens the menu built in onCreateContextMenu, whose handler maps the
        // row position into arraylist.
        registerForContextMenu(listClientesAnt);

        editsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the device locale; filter lowercases again the same way, so
                // doing it twice is harmless.
                String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter only exists once the client list has loaded
                if (cus != null) {
                    cus.filter(text);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            logoutUser();
            return true;
        }
        // This item is hidden in onCreateOptionsMenu, but it is still handled here. It opens a new
        // loan with position "0" for this route and closes the screen.
        if (id == R.id.newRg) {
            Intent activityChangeIntent = new Intent(this, NuevoPrestamo.class);
            Bundle b = new Bundle();
            b.putString("posicion", "0");
            b.putString("id_ruta", IdRuta);
            b.putString("name_ruta", nombre_ruta);
            activityChangeIntent.putExtras(b);
            startActivity(activityChangeIntent);
            finish();
        }
        if (id == R.id.newGt) {
            startActivity(new Intent(this, activity_gasto.class));
        }
        if (id == R.id.newRt) {
            startActivity(new Intent(this, NuevoRetiro.class));
        }
        if (id == android.R.id.home) {
            finish();
        }
        // Handled items also fall through to the superclass, so its return value, not true, is
        // what the caller sees.
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // menu_main is shared, so items that don't apply to this screen are hidden after inflation
        // instead of being removed from the resource.
        menu.findItem(R.id.loadCliente).setVisible(false);
        menu.findItem(R.id.menu_prestamo).setVisible(false);
        menu.findItem(R.id.newRg).setVisible(false);
        menu.findItem(R.id.loadAllCl).setVisible(false);
        menu.findItem(R.id.loadCobrosHoy).setVisible(false);
        menu.findItem(R.id.loadAllPrestamos).setVisible(false);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_context, menu);
        menu.findItem(R.id.newPrestamo).setVisible(false);
        menu.findItem(R.id.updatePosicion).setVisible(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the position in the list as it is currently shown. This matches
        // arraylist only because the adapter filters that same list object in place.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.newPrestamoAnt:
                Intent activityChangeIntent = new Intent(this, NuevoPrestamoAnt.class);
                Bundle b = new Bundle();
                b.putString("id_ruta", IdRuta);
                b.putString("name_ruta", nombre_ruta);
                // Only the client id is passed; the next screen gets the route from id_ruta and
                // name_ruta.
                b.putString("cliente_id", arraylist.get(info.position).id.toString());
                activityChangeIntent.putExtras(b);
                startActivity(activityChangeIntent);
                // Finishing here means going back from the loan screen will not return to this
                // list.
                finish();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void logoutUser() {
        // The session flag is cleared before the login screen starts, and finish removes this
        // screen from the back stack.
        session.setLogin(false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void listarClientesAll(final String id_ruta) {
        // The route id is appended directly to the base URL, so the URL constant must end where an
        // id can follow. Volley delivers both callbacks on the main thread, so they can touch
        // views directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.URL_CLIENTES_ALL_RUTA + id_ruta, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only estado 1 counts as success. Any other value shows the server's
                    // "mensaje" text to the user.
                    int estado = response.getInt("estado");
                    if (estado == 1) {
                        JSONArray jsonArray = response.getJSONArray("datos");
                        // Clients are appended to arraylist without clearing it first, so each
                        // successful response adds to what is already there.
                        ObjectItemDataAnt = new ObjectClientesAnt[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            Log.e("JSON", "JSON " + obj.toString());
                            // Every client needs all five fields as strings. If any one is
                            // missing, getString throws, the loop stops, no adapter is set and the
                            // JSONException branch hides the dialog.
                            ObjectItemDataAnt[i] = new ObjectClientesAnt(
                                    obj.getString("nombre"),
                                    obj.getString("id"),
                                    obj.getString("direccion"),
                                    obj.getString("telefono"),
                                    obj.getString("identificacion")
                            );
                            ObjectClientesAnt cliente = new ObjectClientesAnt(
                                    obj.getString("nombre"),
                                    obj.getString("id"),
                                    obj.getString("direccion"),
                                    obj.getString("telefono"),
                                    obj.getString("identificacion")
                            );
                            arraylist.add(cliente);
                        }

                        // After this point cus is non-null and the search watcher starts
                        // filtering. Typing before the response arrives is ignored.
                        cus = new CustomAdapterClientesAll(getApplicationContext(), arraylist);
                        listClientesAnt.setAdapter(cus);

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
                // Network and HTTP failures are only logged. The dialog closes and the list stays
                // empty, with no message to the user.
                Log.i("Websocket", "Error " + error.getMessage());
                hideDialog();
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map getHeaders() throws AuthFailureError {
                // Each request sends the fixed AppConfig.Autorizacion value under the
                // "Autorizacion" header.
                HashMap headers = new HashMap();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Plain holder for one client row as received from the server. All fields are strings,
     * including the id.
     */
    public class ObjectClientesAnt {
        public String nombre;
        public String id;
        public String direccion;
        public String telefono;
        public String identificacion;
        public ObjectClientesAnt (String nombre, String id, String direccion, String telefono, String identificacion) {
            this.nombre = nombre;
            this.id = id;
            this.direccion = direccion;
            this.telefono = telefono;
            this.identificacion = identificacion;
        }
    }

    /**
     * Caches a row's four TextViews in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView tvName;
        TextView tvId;
        TextView tvTel;
        TextView tvDir;
    }

    /**
     * Shows arraylist2, the caller's list, which is changed in place by filter. The private
     * arraylist keeps a separate copy of all clients to filter from.
     */
    public class CustomAdapterClientesAll extends BaseAdapter {
        LayoutInflater mInflater;
        private List<ObjectClientesAnt> arraylist2 = null;
        private ArrayList<ObjectClientesAnt> arraylist;

        public CustomAdapterClientesAll(Context context, List<ObjectClientesAnt> data) {
            mInflater = LayoutInflater.from(context);
            arraylist2 = data;
            // This copy is made once at construction, so it is the fixed full set that every
            // search starts from.
            this.arraylist = new ArrayList<ObjectClientesAnt>();
            arraylist.addAll(arraylist2);
        }
        @Override
        public int getCount() {
            // Counts the filtered list. After a search that matches nothing, the count is 0 and
            // the list is empty.
            return arraylist2.size();

        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not a client. Client data is read from arraylist2 or
            // the activity's arraylist by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();
            // A row is inflated only when there is no recycled view. Otherwise the holder stored
            // in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.cliente_ant_row, parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.nombreClienteAnt);
                holder.tvId = (TextView) convertView.findViewById(R.id.identificacionAnt);
                holder.tvTel = (TextView) convertView.findViewById(R.id.tel_cliente_ant);
                holder.tvDir = (TextView) convertView.findViewById(R.id.dir_cliente_ant);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The phone number is wrapped in <u> tags so Html.fromHtml shows it underlined, as a
            // tappable number.
            String aux = "<u>" + arraylist2.get(position).telefono + "</u>";
            Log.e("JSON", "Posicion"+position);
            holder.tvName.setText(arraylist2.get(position).nombre);
            holder.tvId.setText(arraylist2.get(position).identificacion);
            holder.tvTel.setText(Html.fromHtml(aux));
            holder.tvDir.setText(arraylist2.get(position).direccion);
            holder.tvDir.setTag(arraylist2.get(position).direccion);

            // A new listener is set on every bind, so a recycled row dials the client now shown at
            // this position. ACTION_DIAL only opens the dialer with the number filled in and does
            // not place the call.
            holder.tvTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.fromParts("tel", arraylist2.get(position).telefono, null));
                    startActivity(callIntent);
                }
            });

            return convertView;
        }

        // Filters the list by client name
        public void filter(String charText) {
            // An empty query restores the full copy. Otherwise a client is kept when its
            // lowercased name contains the query anywhere, so "ana" matches "Mariana" but not
            // "Juan".
            charText = charText.toLowerCase(Locale.getDefault());
            arraylist2.clear();
            if (charText.length() == 0) {
                arraylist2.addAll(arraylist);
            } else {
                for (ObjectClientesAnt wp : arraylist) {
                    if (wp.nombre.toLowerCase(Locale.getDefault()).contains(charText)) {
                        arraylist2.add(wp);
                    }
                }
            }
            // This notifies through the activity's cus field, which is this adapter once
            // listarClientesAll has set it.
            cus.notifyDataSetChanged();
            listClientesAnt.invalidateViews();
        }
    }

    private void hideDialog() {
        // Both helpers check isShowing first, so calling hide twice, as both response branches
        // can, or show while already visible does nothing.
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void showDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. The null check comes first,
        // then the network must be both available and connected to count as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
