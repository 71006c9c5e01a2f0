/*
 * Shows the payment history of one loan, fetched from a web service through Volley, in a list
 * where only the newest payment can carry a delete icon, and only when its date matches today.
 * onCreate reads the loan id and the client name from the launching intent, shows a blocking
 * progress dialog and, when online, calls listarPagos. Deletion runs from the row icon to a
 * confirmation ColorDialog, then eliminarPago, then listarPagosUpdate, which reloads the list.
 * ObjectItemData holds the rows the adapter draws, and pago_eliminado records whether a deletion
 * succeeded so terminarActividad can hand it back to the caller.
 */
package com.ixnevan.movil;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.refactor.lib.colordialog.ColorDialog;
import cn.refactor.lib.colordialog.PromptDialog;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagosPrestamo extends AppCompatActivity {

    ListView listPagos;
    public CustomAdapterPagos cus;
    /**
     * Rows from the last non-empty response; each load builds a new array and passes it to a new
     * adapter, so the adapter always draws the array it was created with.
     */
    ObjectPagos[] ObjectItemData = null;
    /**
     * One progress dialog shared by every request; showDialog and hideDialog check isShowing
     * first, so calling either twice in a row is harmless.
     */
    private ProgressDialog pDialog;
    private SessionManager session;
    public Menu menu;
    /**
     * Kept as the text "true" or "false" because it is returned as a string extra; it becomes
     * "true" after the first successful deletion and is not set back.
     */
    public String pago_eliminado = "false";
    public Context mContext;
    public Dialog dialogPago;
    /**
     * Loan id taken from the "id_prestamo" extra in onCreate and reused by eliminarPago to reload
     * the list after a deletion.
     */
    public String ID_PRESTAMO_G;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because initView looks up the toolbar inside
        // the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagos);
        initView();

        listPagos = (ListView)findViewById(R.id.listPagos);
        session = new SessionManager(getApplicationContext());
        mContext = getApplicationContext();

        // The launching intent must carry extras with "id_prestamo" and "nombre_cliente";
        // getExtras returns null when there are none, and the calls below would then throw.
        Bundle extras = getIntent().getExtras();
        ID_PRESTAMO_G = extras.getString("id_prestamo");

        // getSupportActionBar returns the toolbar here only because initView installed it as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(extras.getString("nombre_cliente"));

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("Consultando ...");
        // The dialog is shown before the connectivity check, so the offline branch has to hide it
        // again; when online, the request callbacks hide it.
        showDialog();

        if (Utilidades.isOnline(getApplicationContext())){
            listarPagos(ID_PRESTAMO_G);
        }else{
            MyDynamicToast.informationMessage(getApplicationContext(), "No hay conexión a Internet");
            hideDialog();
        }

        // Logs today's value from diaActual and what StringToDate produces for a sample timestamp,
        // the same two helpers whose outputs are compared to decide which row can be deleted.
        Log.e("FECHA HOY",Utilidades.diaActual());
        Log.e("FECHA ENVIADA",Utilidades.StringToDate("2017-05-12 14:49:58"));
    }


    /**
     * Installs the layout's toolbar as the action bar; it needs the content view to be set
     * already.
     */
    private void initView() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // The settings item acts as logout on this screen.
        if (id == R.id.action_settings) {
            logoutUser();
            return true;
        }

        if (id == android.R.id.home) {

            // The up arrow ends the screen through terminarActividad, so it returns the same
            // result extra as the back key; the call then falls through to super.
            terminarActividad();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        // Inflates the menu shared with other screens and hides the nine items that do not apply
        // to a payment list; action_settings is not hidden here, which keeps logout reachable.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        menu.findItem(R.id.newRg).setVisible(false);
        menu.findItem(R.id.newRt).setVisible(false);
        menu.findItem(R.id.loadCliente).setVisible(false);
        menu.findItem(R.id.menu_prestamo).setVisible(false);
        menu.findItem(R.id.loadCaja).setVisible(false);
        menu.findItem(R.id.loadGastos).setVisible(false);
        menu.findItem(R.id.loadAllCl).setVisible(false);
        menu.findItem(R.id.loadCobrosHoy).setVisible(false);
        menu.findItem(R.id.loadAllPrestamos).setVisible(false);
        return true;
    }


    private void logoutUser() {
        // Clears the stored login flag before opening LoginActivity; finish removes this screen,
        // so back from the login screen does not return here.
        session.setLogin(false);

        Intent intent = new Intent(PagosPrestamo.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Repeats the listarPagos request after a deletion. It differs in two ways: an empty "datos"
     * clears the adapter, and it sets no item click listener. It never shows the progress dialog
     * itself, but it hides it on every outcome.
     */
    private void listarPagosUpdate(final String id_prestamo){
        
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.URL_PAGOS_PRESTAMO+id_prestamo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Only "estado" equal to 1 counts as success; any other value shows the
                    // server's "mensaje" text.
                    if (response.getInt("estado") == 1) {

                        JSONArray jsonArray = response.getJSONArray("datos");

                        // When "datos" is empty the list is cleared, so deleting the only
                        // payment leaves no row.
                        if (jsonArray.length() > 0){

                            ObjectItemData = null;
                            ObjectItemData = new ObjectPagos[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Only the last element can be marked "eliminar", so the server's
                                // ordering decides which payment is deletable. Example: with three
                                // payments, indexes 0 and 1 get "lock", and index 2 gets
                                // "eliminar" only if its date matches today.
                                if((i+1) == jsonArray.length()){
                                    //controlar eliminacion de pagos del dia
                                    if (Utilidades.diaActual().equals(Utilidades.StringToDate(jsonObject.getString("fecha_pago")))){
                                        ObjectItemData[i] = new ObjectPagos(jsonObject.getString("id"),
                                                jsonObject.getString("num_cuota"),
                                                jsonObject.getString("valor_pago"),
                                                jsonObject.getString("fecha_pago"),
                                                jsonObject.getString("nombre"),
                                                "eliminar");
                                    }else {

                                        ObjectItemData[i] = new ObjectPagos(jsonObject.getString("id"),
                                                jsonObject.getString("num_cuota"),
                                                jsonObject.getString("valor_pago"),
                                                jsonObject.getString("fecha_pago"),
                                                jsonObject.getString("nombre"),
                                                "lock");
                                    }
                                }else{
                                    ObjectItemData[i] = new ObjectPagos(jsonObject.getString("id"),
                                            jsonObject.getString("num_cuota"),
                                            jsonObject.getString("valor_pago"),
                                            jsonObject.getString("fecha_pago"),
                                            jsonObject.getString("nombre"),
                                            "lock");
                                }
                            }

                            // A new adapter is built on every reload, and the inflater is taken
                            // from the application context.
                            cus = new CustomAdapterPagos(PagosPrestamo.this.getApplicationContext(), ObjectItemData);
                            listPagos.setAdapter(cus);
                            cus.notifyDataSetChanged();
                            listPagos.invalidateViews();

                        }else{
                            listPagos.setAdapter(null);
                            MyDynamicToast.informationMessage(PagosPrestamo.this.getApplicationContext(), "Sin cuotas por cobrar");
                        }

                        hideDialog();
                    } else {

                        MyDynamicToast.informationMessage(PagosPrestamo.this.getApplicationContext(), response.getString("mensaje"));
                        hideDialog();
                    }

                } catch (JSONException e) {
                    // A missing key or a wrong type in the response ends up here; the dialog is
                    // hidden and the list keeps whatever it showed before.
                    e.printStackTrace();
                    hideDialog();
                    Log.i("Websocket", "Error " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP error the list is left unchanged and only the dialog is
                // closed.
                Log.i("Websocket", "Error " + error.getMessage());
                hideDialog();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The server expects this custom header name on each of the four requests in this
                // class, with the value held in AppConfig.
                headers.put("Autorizacion", AppConfig.Autorizacion);

                return headers;
            }
        };

        // Queued on the app-wide Volley queue; Volley delivers the callbacks on the main thread,
        // so they can touch the ListView directly.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    
    /**
     * First load, called from onCreate. On an empty "datos" it only shows a toast and leaves the
     * ListView without an adapter.
     */
    private void listarPagos(final String id_prestamo){

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.URL_PAGOS_PRESTAMO+id_prestamo, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getInt("estado") == 1) {

                        JSONArray jsonArray = response.getJSONArray("datos");

                        if (jsonArray.length() > 0){

                            ObjectItemData = new ObjectPagos[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Same rule as in listarPagosUpdate: only the final payment, dated
                                // today, gets the delete icon.
                                if((i+1) == jsonArray.length()){
                                    //controlar eliminacion de pagos del dia
                                    if (Utilidades.diaActual().equals(Utilidades.StringToDate(jsonObject.getString("fecha_pago")))){
                                        ObjectItemData[i] = new ObjectPagos(jsonObject.getString("id"),
                                                jsonObject.getString("num_cuota"),
                                                jsonObject.getString("valor_pago"),
                                                jsonObject.getString("fecha_pago"),
                                                jsonObject.getString("nombre"),
                                                "eliminar");
                                    }else {

                                        ObjectItemData[i] = new ObjectPagos(jsonObject.getString("id"),
                                                jsonObject.getString("num_cuota"),
                                                jsonObject.getString("valor_pago"),
                                                jsonObject.getString("fecha_pago"),
                                                jsonObject.getString("nombre"),
                                                "lock");
                                    }
                                }else{
                                    ObjectItemData[i] = new ObjectPagos(jsonObject.getString("id"),
                                            jsonObject.getString("num_cuota"),
                                            jsonObject.getString("valor_pago"),
                                            jsonObject.getString("fecha_pago"),
                                            jsonObject.getString("nombre"),
                                            "lock");
                                }
                            }

                            Log.e("JSON","total "+ObjectItemData.length);

                            cus = new CustomAdapterPagos(PagosPrestamo.this.getApplicationContext(), ObjectItemData);
                            listPagos.setAdapter(cus);

                            // Tapping a row does nothing; a deletion can start only from the row's
                            // icon.
                            listPagos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                                }
                            });

                        }else{
                            MyDynamicToast.informationMessage(PagosPrestamo.this.getApplicationContext(), "Sin cuotas por cobrar");
                        }

                        hideDialog();
                    } else {

                        MyDynamicToast.informationMessage(PagosPrestamo.this.getApplicationContext(), response.getString("mensaje"));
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

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Sends a new payment to AppConfig.NUEVO_PAGO. It needs dialogPago to be assigned before a
     * successful response arrives, since the success branch dismisses it.
     */
    private void registrarPago(final String valor_pago, final String num_cuota,final String id_prestamo,final int position){

        // Changes the shared dialog's text; the new message stays for any later showDialog call.
        pDialog.setMessage("Enviando ...");
        showDialog();

        JSONObject parametros = new JSONObject();
        // If a put fails, the exception is only printed and the request is still sent with
        // whatever keys were added.
        try {
            parametros.put("valor_pago",valor_pago);
            parametros.put("num_cuota",num_cuota);
            parametros.put("id_prestamo",id_prestamo);
            // The user id comes from the session, not from the intent.
            parametros.put("id_usuario",  session.getIdUser());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.NUEVO_PAGO, parametros, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden before parsing, so the dialog closes whether the server accepts or
                // rejects the payment.
                hideDialog();
                try {
                    
                    if (response.getInt("estado") == 1) {

                        MyDynamicToast.successMessage(PagosPrestamo.this, "Pago registrado");

                        dialogPago.dismiss();
                        showDialog();
                    }else{

                        MyDynamicToast.errorMessage(PagosPrestamo.this, response.getString("mensaje"));
                    }
                                        
                } catch (JSONException e) {

                    e.printStackTrace();
                    MyDynamicToast.errorMessage(PagosPrestamo.this, "Intentelo nuevamente"+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                
                MyDynamicToast.errorMessage(PagosPrestamo.this, error.getMessage());
                hideDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Autorizacion", AppConfig.Autorizacion);
                // Logs only the header names, not the authorization value.
                Log.e("aut",headers.keySet().toString());
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Caches a row's five views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView txv_num_cuota;
        TextView txv_valor;
        TextView txv_fecha;
        TextView txv_cobrador;
        ImageView ImV_eliminar;
    }

    //clase para los objetos de pagos
    public class ObjectPagos {
        public String id_pago;
        public String num_cuota;
        public String valor;
        public String fecha_pago;
        public String cobrador;
        /**
         * Either "lock" or "eliminar"; it picks the row icon and decides whether tapping the icon
         * opens the delete confirmation.
         */
        public String op_eliminar;

        public ObjectPagos(final String id_pagop, final String num_cuotap, final String valorp, final String fecha_pagop, final String cobradorp, final String op_eliminarp) {
            this.id_pago = id_pagop;
            this.num_cuota = num_cuotap;
            this.valor = valorp;
            this.fecha_pago = fecha_pagop;
            this.cobrador = cobradorp;
            this.op_eliminar = op_eliminarp;
        }

    }

    //adaptador para el listado de pagos
    public class CustomAdapterPagos extends BaseAdapter {

        LayoutInflater mInflater;
        /**
         * The array this adapter draws; it is not copied, so it is the same ObjectItemData array
         * passed in at construction.
         */
        ObjectPagos[] data = null;

        public CustomAdapterPagos(Context context, ObjectPagos[] data) {
            mInflater = LayoutInflater.from(context);
            this.data = data;
        }

        @Override
        public int getCount() {
            // Adapters are only created inside the non-empty branches, so data is never null or
            // empty here.
            return  data.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer rather than the ObjectPagos row, so callers of
            // getItem get no payment data.
            return  position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            View vi=convertView;
            // A null convertView means a fresh row that needs inflating and a new holder;
            // otherwise the recycled row's holder is reused.
            if(convertView==null) {
                holder=new ViewHolder();
                vi=mInflater.inflate(R.layout.pago_row, parent, false);
                holder.txv_num_cuota = (TextView)vi.findViewById(R.id.p_num_cuota);
                holder.txv_valor = (TextView)vi.findViewById(R.id.p_valor);
                holder.txv_fecha = (TextView)vi.findViewById(R.id.p_fecha);
                holder.txv_cobrador = (TextView)vi.findViewById(R.id.p_cobrador);
                holder.ImV_eliminar = (ImageView)vi.findViewById(R.id.eliminar_pago);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            ObjectPagos item = data[position];
            Log.e("JSON", "Posicion" + position);
            holder.txv_num_cuota.setText(item.num_cuota);
            // The payment id rides on the cuota TextView's tag, so the delete click reads the id
            // of the row bound now, not of the row the view was first built for.
            holder.txv_num_cuota.setTag(item.id_pago);
            // valor stays a string in the model and is formatted only for display.
            holder.txv_valor.setText(Utilidades.formatNumber(item.valor));
            holder.txv_fecha.setText(item.fecha_pago);
            holder.txv_cobrador.setText(item.cobrador);
            holder.txv_num_cuota.setTag(item.id_pago);
            
            // Any value other than exactly "lock" gets the delete icon and the "eliminar" tag.
            if (item.op_eliminar.equals("lock")){
                holder.ImV_eliminar.setImageResource(R.drawable.ic_lock);
                holder.ImV_eliminar.setTag("lock");
            }else{
                holder.ImV_eliminar.setImageResource(R.drawable.ic_delete_forever);
                holder.ImV_eliminar.setTag("eliminar");
            }
            
            // A new listener replaces the old one on each bind; it reads the holder's tags when
            // clicked, so recycled views act on their current row.
            holder.ImV_eliminar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clicks on a locked icon are ignored.
                    if (holder.ImV_eliminar.getTag().equals("eliminar")){

                        final ColorDialog dialog = new ColorDialog(PagosPrestamo.this);
                        dialog.setTitle("¿Eliminar pago?");
                        dialog.setContentText("Si lo eliminas cambias los datos del prestamo!");
                        dialog.setPositiveListener(getString(R.string.ok), new ColorDialog.OnPositiveListener() {
                            @Override
                            public void onClick(ColorDialog colorDialog) {
                                dialog.dismiss();
                                // The dialog is dismissed first, then the id stored at bind time
                                // is sent for deletion.
                                eliminarPago(holder.txv_num_cuota.getTag().toString());
                            }
                        }).setNegativeListener("Cancelar", new ColorDialog.OnNegativeListener() {
                            @Override
                            public void onClick(ColorDialog colorDialog) {
                                dialog.dismiss();
                            }
                        }).show();

                    }
                }
            });

            return vi;
        }
    }



    private void hideDialog() {
        // Guarded so hiding an already closed dialog does nothing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void showDialog() {
        // Guarded so overlapping requests do not show the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Posts the payment id along with the current date and time from dateTimeActual. It does not
     * show the progress dialog itself; after a success, listarPagosUpdate closes it on completion.
     */
    private void eliminarPago(String idpago){

        JSONObject parametros = new JSONObject();
        try {
            parametros.put("id",    idpago);
            parametros.put("fecha_hora",     Utilidades.dateTimeActual());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.URL_ELIMINAR_PAGO, parametros, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    if (response.getInt("estado") == 1) {

                        new PromptDialog(PagosPrestamo.this)
                                .setDialogType(PromptDialog.DIALOG_TYPE_SUCCESS)
                                .setAnimationEnable(true)
                                .setTitleText("Pago eliminado")
                                .setContentText("El pago se elimino con exito!")
                                .setPositiveListener(getString(R.string.ok), new PromptDialog.OnPositiveListener() {
                                    @Override
                                    public void onClick(PromptDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                        // Reloading is needed because the row before the deleted one becomes last.
                        // Example: after deleting cuota 3, cuota 2 gets the delete icon if its
                        // date is today.
                        listarPagosUpdate(ID_PRESTAMO_G);
                        // Recorded so the caller learns through terminarActividad that the loan's
                        // data changed.
                        pago_eliminado = "true";
                    }else{
                        // Any "estado" other than 1 shows a fixed message; the server's "mensaje"
                        // is not shown here.
                        MyDynamicToast.informationMessage(PagosPrestamo.this.getApplicationContext(), "No eliminado");
                    }

                } catch (JSONException e) {
                    // A JSON error in the response is only printed and the dialog is hidden; the
                    // list and pago_eliminado are left unchanged.
                    e.printStackTrace();
                    hideDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error leaves the row in place and pago_eliminado unchanged; only the
                // dialog is closed.
                Log.i("Error", "Error " + error.getMessage());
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

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Always finishes with RESULT_OK and the "pago_eliminado" extra, whether the user leaves by
     * back key, back press or up arrow.
     */
    public void terminarActividad() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("pago_eliminado", pago_eliminado);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back key event goes to onBackPressed; repeats and other keys fall through
        // to the default handling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back behaviour so the result is set before the screen finishes.
        terminarActividad();
    }
}
