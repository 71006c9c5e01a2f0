/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine
 * that serves AppConfig's URLs with the data it keeps in memory, seeded from stubs/backend/datos.json
 * (the collectors, their routes and the money the office hands them on a day).
 * Settings: backend.datos (the data file) and backend.hoy (yyyy-MM-dd, the server's today;
 * the machine's date when unset). Start it alone with the command in the README.
 */
package com.ixnevan.movil.backend;

import com.ixnevan.movil.app.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    interface Endpoint {
        // The answer's datos, or a String that is its mensaje
        Object atender(JSONObject cuerpo, String id) throws JSONException;
    }

    static class Fallo extends RuntimeException {
        final int estado;

        Fallo(int estado, String mensaje) {
            super(mensaje);
            this.estado = estado;
        }
    }

    private static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final HttpServer server;
    private final Map<String, Endpoint> rutas = new LinkedHashMap<>();
    private final JSONObject seed;
    private final List<JSONObject> clientes = new ArrayList<>(), prestamos = new ArrayList<>(), pagos = new ArrayList<>(),
            gastos = new ArrayList<>(), retiros = new ArrayList<>(), bases = new ArrayList<>();
    private final Set<String> bloqueados = new HashSet<>();
    private int secuencia;

    public static void main(String[] args) throws Exception {
        iniciar();
        System.out.println("Backend en " + AppConfig.URL_SERVIDOR + " (hoy " + hoy() + ")");
    }

    public static Backend iniciar() throws IOException, JSONException {
        return new Backend();
    }

    private Backend() throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("backend.datos", "stubs/backend/datos.json"))), StandardCharsets.UTF_8));
        rutas.put(AppConfig.URL_LOGIN, this::login);
        rutas.put(AppConfig.URL_CLIENTES_ALL_RUTA, this::clientesRuta);
        rutas.put(AppConfig.URL_PRESTAMOS_RUTA, this::prestamosRuta);
        rutas.put(AppConfig.URL_INFO_PRESTAMO, this::infoPrestamo);
        rutas.put(AppConfig.URL_PAGOS_PRESTAMO, this::pagosPrestamo);
        rutas.put(AppConfig.URL_NUEVO_PRESTAMO, this::nuevoPrestamo);
        rutas.put(AppConfig.URL_NUEVO_PRESTAMO_ANT, this::renovarPrestamo);
        rutas.put(AppConfig.URL_PRESTAMOS_HOY, this::prestamosHoy);
        rutas.put(AppConfig.NUEVO_PAGO, this::nuevoPago);
        rutas.put(AppConfig.URL_ELIMINAR_PAGO, this::eliminarPago);
        rutas.put(AppConfig.NUEVO_GASTO, this::nuevoGasto);
        rutas.put(AppConfig.URL_GASTOS, (b, id) -> delDia(gastos, b.getString("id_usuario"), dia(b.getString("fecha")), "concepto", "valor", "hora"));
        rutas.put(AppConfig.URL_REG_RETIRO, this::nuevoRetiro);
        rutas.put(AppConfig.URL_CAJA, this::caja);
        rutas.put(AppConfig.URL_DEBIDO_COBRAR, this::debidoCobrar);
        rutas.put(AppConfig.URL_DATOS_DIA, (b, id) -> debidos(b.getString("id_usuario"), dia(b.getString("fecha_dia"))));
        rutas.put(AppConfig.URL_CONSULTA_BASE, this::consultaBase);
        rutas.put(AppConfig.URL_REG_BASE, this::registrarBase);
        rutas.put(AppConfig.URL_BLOQUEO_USUARIO, this::bloquear);
        URI servidor = URI.create(AppConfig.URL_SERVIDOR);
        server = HttpServer.create(new InetSocketAddress(servidor.getHost(), servidor.getPort()), 0);
        server.createContext("/", this::responder);
        server.start();
    }

    public void detener() {
        server.stop(0);
    }

    private synchronized void responder(HttpExchange exchange) throws IOException {
        int codigo = 200;
        JSONObject respuesta = new JSONObject();
        try {
            if (!AppConfig.Autorizacion.equals(exchange.getRequestHeaders().getFirst("Autorizacion"))) {
                codigo = 401;
                throw new Fallo(401, "No autorizado");
            }
            String path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, Endpoint> ruta : rutas.entrySet()) {
                String esperado = URI.create(ruta.getKey()).getPath();
                boolean conId = esperado.endsWith("/");
                if (conId ? path.startsWith(esperado) : path.equals(esperado)) {
                    String texto = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    Object datos = ruta.getValue().atender(texto.isEmpty() ? new JSONObject() : new JSONObject(texto),
                            path.substring(esperado.length()));
                    respuesta.put("estado", 1).put(datos instanceof String ? "mensaje" : "datos", datos);
                    break;
                }
            }
            if (respuesta.length() == 0) {
                codigo = 404;
                throw new Fallo(404, "Recurso no encontrado");
            }
        } catch (Fallo f) {
            respuesta = mensaje(f.estado, f.getMessage());
        } catch (JSONException | RuntimeException e) {
            respuesta = mensaje(3, "Solicitud incorrecta: " + e.getMessage());
        }
        byte[] cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private static JSONObject mensaje(int estado, String mensaje) {
        try {
            return new JSONObject().put("estado", estado).put("mensaje", mensaje);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static LocalDate hoy() {
        String hoy = System.getProperty("backend.hoy");
        return hoy == null || hoy.isEmpty() ? LocalDate.now() : dia(hoy);
    }

    // yyyy-MM-dd, yyyy-M-d or yyyy-MM-dd HH:mm:ss
    static LocalDate dia(String fecha) {
        return LocalDate.parse(fecha.trim().split(" ")[0], DIA);
    }

    private static String id(JSONObject o) throws JSONException {
        return o.getString("id");
    }

    private String nuevoId() {
        return String.valueOf(++secuencia);
    }

    private static JSONObject buscar(JSONArray lista, String campo, String valor) throws JSONException {
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).getString(campo).equals(valor)) {
                return lista.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject buscar(List<JSONObject> lista, String id) throws JSONException {
        for (JSONObject o : lista) {
            if (id(o).equals(id)) {
                return o;
            }
        }
        throw new Fallo(2, "Registro no encontrado");
    }

    private JSONObject usuario(String idUsuario) throws JSONException {
        JSONObject usuario = buscar(seed.getJSONArray("usuarios"), "id", idUsuario);
        if (usuario == null) {
            throw new Fallo(2, "Usuario no encontrado");
        }
        return usuario;
    }

    private void habilitado(String idUsuario) {
        if (bloqueados.contains(idUsuario)) {
            throw new Fallo(18, "Usuario bloqueado");
        }
    }

    private static void fechaDeHoy(String fecha) {
        if (!dia(fecha).equals(hoy())) {
            throw new Fallo(19, "La fecha del dispositivo no es la del servidor");
        }
    }

    private static JSONObject copia(JSONObject o, String... campos) throws JSONException {
        JSONObject copia = new JSONObject();
        for (String campo : campos) {
            copia.put(campo, o.get(campo));
        }
        return copia;
    }

    private Object login(JSONObject b, String id) throws JSONException {
        JSONObject usuario = buscar(seed.getJSONArray("usuarios"), "usuario", b.getString("usuario"));
        if (usuario == null || !usuario.getString("clave").equals(b.getString("clave"))) {
            throw new Fallo(2, "Usuario o clave incorrectos");
        }
        habilitado(id(usuario));
        JSONObject ruta = buscar(seed.getJSONArray("rutas"), "id", usuario.getString("id_ruta"));
        return copia(usuario, "id", "nombre", "id_ruta").put("nombre_ruta", ruta.getString("nombre"))
                .put("tasa_interes", ruta.getString("tasa_interes")).put("max_prestamo", ruta.getString("max_prestamo"))
                .put("interes_activo", ruta.getString("interes_activo"));
    }

    private Object clientesRuta(JSONObject b, String idRuta) throws JSONException {
        JSONArray datos = new JSONArray();
        for (JSONObject c : clientes) {
            if (c.getString("id_ruta").equals(idRuta)) {
                datos.put(copia(c, "id", "nombre", "direccion", "telefono", "identificacion"));
            }
        }
        return datos;
    }

    // The route's active loans in route order
    private List<JSONObject> activos(String idRuta) throws JSONException {
        List<JSONObject> activos = new ArrayList<>();
        for (JSONObject p : prestamos) {
            if (p.getString("id_ruta").equals(idRuta) && p.getDouble("saldo_prestamo") > 0) {
                activos.add(p);
            }
        }
        activos.sort(Comparator.comparingInt(p -> p.optInt("posicion")));
        return activos;
    }

    private Object prestamosRuta(JSONObject b, String idRuta) throws JSONException {
        JSONArray datos = new JSONArray();
        for (JSONObject p : activos(idRuta)) {
            JSONObject c = buscar(clientes, p.getString("id_cliente"));
            datos.put(copia(p, "id", "id_cliente", "posicion", "tipo_prestamo", "valor_prestamo", "saldo_prestamo",
                    "valor_cuota", "inicio_cobro").put("nombre", c.get("nombre")).put("direccion", c.get("direccion"))
                    .put("telefono", c.get("telefono")));
        }
        return datos;
    }

    private Object nuevoPrestamo(JSONObject b, String id) throws JSONException {
        habilitado(b.getString("id_usuario"));
        fechaDeHoy(b.getString("fecha_hora"));
        JSONObject cliente = copia(b, "nombre", "identificacion", "direccion", "telefono", "id_ruta").put("id", nuevoId());
        clientes.add(cliente);
        return crearPrestamo(b, id(cliente));
    }

    private Object renovarPrestamo(JSONObject b, String id) throws JSONException {
        habilitado(b.getString("id_usuario"));
        fechaDeHoy(b.getString("fecha_hora"));
        return crearPrestamo(b, id(buscar(clientes, b.getString("id_cliente"))));
    }

    private Object crearPrestamo(JSONObject b, String idCliente) throws JSONException {
        JSONObject prestamo = copia(b, "id_ruta", "id_usuario", "tipo_prestamo", "num_cuotas", "dias_prestamo")
                .put("id", nuevoId()).put("id_cliente", idCliente).put("posicion", b.getInt("posicion"))
                .put("valor_prestamo", b.getDouble("valor_prestamo")).put("saldo_prestamo", b.getDouble("saldo_prestamo"))
                .put("valor_cuota", b.getDouble("valor_cuota"))
                .put("inicio_cobro", dia(b.getString("inicio_cobro")).toString())
                .put("fecha", hoy().toString()).put("hora", LocalTime.now().format(HORA));
        prestamos.add(prestamo);
        return new JSONObject().put("id", id(prestamo));
    }

    private Object infoPrestamo(JSONObject b, String idCliente) throws JSONException {
        for (int i = prestamos.size() - 1; i >= 0; i--) {
            if (prestamos.get(i).getString("id_cliente").equals(idCliente)) {
                return new JSONArray().put(copia(prestamos.get(i), "tipo_prestamo", "valor_prestamo", "num_cuotas"));
            }
        }
        throw new Fallo(2, "El cliente no tiene prestamos");
    }

    private Object pagosPrestamo(JSONObject b, String idPrestamo) throws JSONException {
        JSONArray datos = new JSONArray();
        for (JSONObject pago : pagos) {
            if (pago.getString("id_prestamo").equals(idPrestamo)) {
                datos.put(copia(pago, "id", "num_cuota", "valor_pago")
                        .put("fecha_pago", pago.getString("fecha") + " " + pago.getString("hora"))
                        .put("nombre", usuario(pago.getString("id_usuario")).getString("nombre")));
            }
        }
        return datos;
    }

    private Object nuevoPago(JSONObject b, String id) throws JSONException {
        JSONObject prestamo = buscar(prestamos, b.getString("id_prestamo"));
        double valor = b.getDouble("valor_pago");
        pagos.add(copia(b, "id_prestamo", "id_usuario", "num_cuota").put("id", nuevoId()).put("valor_pago", valor)
                .put("fecha", hoy().toString()).put("hora", LocalTime.now().format(HORA)));
        prestamo.put("saldo_prestamo", prestamo.getDouble("saldo_prestamo") - valor);
        return "Pago registrado";
    }

    // Only the loan's last payment, and only on the day it was made
    private Object eliminarPago(JSONObject b, String id) throws JSONException {
        JSONObject pago = buscar(pagos, b.getString("id"));
        JSONObject ultimo = null;
        for (JSONObject p : pagos) {
            if (p.getString("id_prestamo").equals(pago.getString("id_prestamo"))) {
                ultimo = p;
            }
        }
        if (ultimo != pago || !dia(pago.getString("fecha")).equals(hoy())) {
            throw new Fallo(2, "Solo se elimina el ultimo pago del dia");
        }
        pagos.remove(pago);
        JSONObject prestamo = buscar(prestamos, pago.getString("id_prestamo"));
        prestamo.put("saldo_prestamo", prestamo.getDouble("saldo_prestamo") + pago.getDouble("valor_pago"));
        return "Pago eliminado";
    }

    private Object nuevoGasto(JSONObject b, String id) throws JSONException {
        fechaDeHoy(b.getString("fecha_hora"));
        gastos.add(copia(b, "id_usuario", "concepto").put("valor", b.getDouble("valor"))
                .put("fecha", dia(b.getString("fecha_hora")).toString()).put("hora", b.getString("fecha_hora").split(" ")[1]));
        return "Gasto registrado";
    }

    private Object nuevoRetiro(JSONObject b, String id) throws JSONException {
        retiros.add(copia(b, "id_usuario", "concepto").put("valor", b.getDouble("valor"))
                .put("fecha", dia(b.getString("fecha")).toString()));
        return "Retiro registrado";
    }

    private static JSONArray delDia(List<JSONObject> lista, String idUsuario, LocalDate dia, String... campos) throws JSONException {
        JSONArray datos = new JSONArray();
        for (JSONObject o : lista) {
            if (o.getString("id_usuario").equals(idUsuario) && o.getString("fecha").equals(dia.toString())) {
                datos.put(copia(o, campos));
            }
        }
        return datos;
    }

    private static double suma(JSONArray filas, String campo) throws JSONException {
        double suma = 0;
        for (int i = 0; i < filas.length(); i++) {
            suma += filas.getJSONObject(i).getDouble(campo);
        }
        return suma;
    }

    private Object prestamosHoy(JSONObject b, String id) throws JSONException {
        JSONArray datos = delDia(prestamos, b.getString("id_usuario"), dia(b.getString("fecha_dia")),
                "id_cliente", "tipo_prestamo", "valor_prestamo", "hora");
        for (int i = 0; i < datos.length(); i++) {
            JSONObject fila = datos.getJSONObject(i);
            fila.put("nombre", buscar(clientes, (String) fila.remove("id_cliente")).get("nombre"));
        }
        return datos;
    }

    private Object caja(JSONObject b, String id) throws JSONException {
        String idUsuario = b.getString("id");
        habilitado(idUsuario);
        fechaDeHoy(b.getString("fecha"));
        LocalDate dia = dia(b.getString("fecha"));
        double anterior = 0;
        String fechaAnterior = "";
        for (JSONObject base : bases) {
            String fecha = base.getString("fecha_caja");
            if (base.getString("id_usuario").equals(idUsuario) && fecha.compareTo(dia.toString()) < 0
                    && fecha.compareTo(fechaAnterior) > 0) {
                fechaAnterior = fecha;
                anterior = base.getDouble("valor_home");
            }
        }
        double recibido = 0;
        JSONArray entregas = seed.optJSONArray("recibido");
        for (int i = 0; entregas != null && i < entregas.length(); i++) {
            JSONObject r = entregas.getJSONObject(i);
            if (r.getString("id_usuario").equals(idUsuario) && dia(r.getString("fecha")).equals(dia)) {
                recibido += r.getDouble("valor");
            }
        }
        double cobros = suma(delDia(pagos, idUsuario, dia, "valor_pago"), "valor_pago");
        double prestado = suma(delDia(prestamos, idUsuario, dia, "valor_prestamo"), "valor_prestamo");
        double gastado = suma(delDia(gastos, idUsuario, dia, "valor"), "valor");
        double entregado = suma(delDia(retiros, idUsuario, dia, "valor"), "valor");
        return new JSONArray().put(new JSONObject().put("saldo_anterior", anterior).put("recibido", recibido)
                .put("cobros", cobros).put("prestamos", prestado).put("gastos", gastado).put("entregado", entregado)
                .put("saldo_actual", anterior + recibido + cobros - prestado - gastado - entregado));
    }

    // The collector's route's loans with an instalment due that day
    private JSONArray debidos(String idUsuario, LocalDate dia) throws JSONException {
        JSONArray datos = new JSONArray();
        for (JSONObject p : activos(usuario(idUsuario).getString("id_ruta"))) {
            if (debido(p, dia)) {
                datos.put(copia(p, "valor_cuota", "saldo_prestamo")
                        .put("nombre", buscar(clientes, p.getString("id_cliente")).get("nombre")));
            }
        }
        return datos;
    }

    private Object debidoCobrar(JSONObject b, String id) throws JSONException {
        return new JSONObject().put("total", suma(debidos(b.getString("id_usuario"), dia(b.getString("fecha_dia"))), "valor_cuota"));
    }

    static boolean debido(JSONObject prestamo, LocalDate dia) throws JSONException {
        LocalDate inicio = dia(prestamo.getString("inicio_cobro"));
        if (dia.isBefore(inicio)) {
            return false;
        }
        int semana = dia.getDayOfWeek().getValue();
        long dias = ChronoUnit.DAYS.between(inicio, dia);
        switch (prestamo.getString("tipo_prestamo")) {
            case "Lunes a Viernes":
                return semana <= 5;
            case "Lunes a Sabado":
                return semana <= 6;
            case "Lunes a Domingo":
                return true;
            case "Personalizado":
                return prestamo.getString("dias_prestamo").split(",")[semana - 1].equals("1");
            case "Semanal":
                return dias % 7 == 0;
            case "Quincenal":
                return dias % 15 == 0;
            case "Mensual":
                return dia.getDayOfMonth() == inicio.getDayOfMonth();
            case "Dominical":
                return semana == 7;
            default:
                return false;
        }
    }

    private JSONObject base(String idUsuario, String fecha) throws JSONException {
        for (JSONObject base : bases) {
            if (base.getString("id_usuario").equals(idUsuario) && base.getString("fecha_caja").equals(fecha)) {
                return base;
            }
        }
        return null;
    }

    private Object consultaBase(JSONObject b, String id) throws JSONException {
        JSONObject base = base(b.getString("id_usuario"), dia(b.getString("fecha_caja")).toString());
        return base == null ? new JSONArray() : new JSONArray().put(copia(base, "saldo_actual", "valor_sale", "valor_home"));
    }

    private Object registrarBase(JSONObject b, String id) throws JSONException {
        String fecha = dia(b.getString("fecha_caja")).toString();
        bases.remove(base(b.getString("id_usuario"), fecha));
        bases.add(new JSONObject().put("id_usuario", b.getString("id_usuario")).put("fecha_caja", fecha)
                .put("saldo_actual", b.getDouble("saldo_actual")).put("valor_sale", b.getDouble("valor_sale"))
                .put("valor_home", b.getDouble("valor_home")));
        return "Base registrada";
    }

    private Object bloquear(JSONObject b, String id) throws JSONException {
        bloqueados.add(usuario(b.getString("id_usuario")).getString("id"));
        return "Caja cerrada, usuario bloqueado";
    }
}
