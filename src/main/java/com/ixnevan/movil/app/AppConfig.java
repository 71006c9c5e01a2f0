package com.ixnevan.movil.app;

/**
 * Settings of the app: the access code, the authorization value and the backend's addresses.
 */
public class AppConfig {
    // Access code that SplashActivity asks for before the login
    public static final String CODE = "2468";

    // Value of the "Autorizacion" header that every request sends
    public static final String Autorizacion = "c0bro-movil-7f3a91";

    // Backend address: this machine, at the port the backend stand-in listens on
    public static final String URL_SERVIDOR = "http://localhost:8089/";

    public static final String URL_LOGIN = URL_SERVIDOR + "login";
    // The GET addresses end with "/" and the screens append the id
    public static final String URL_CLIENTES_ALL_RUTA = URL_SERVIDOR + "clientes/ruta/";
    public static final String URL_PRESTAMOS_RUTA = URL_SERVIDOR + "prestamos/ruta/";
    public static final String URL_INFO_PRESTAMO = URL_SERVIDOR + "prestamos/cliente/";
    public static final String URL_PAGOS_PRESTAMO = URL_SERVIDOR + "pagos/prestamo/";
    public static final String URL_NUEVO_PRESTAMO = URL_SERVIDOR + "prestamos/nuevo";
    public static final String URL_NUEVO_PRESTAMO_ANT = URL_SERVIDOR + "prestamos/renovar";
    public static final String URL_PRESTAMOS_HOY = URL_SERVIDOR + "prestamos/hoy";
    public static final String NUEVO_PAGO = URL_SERVIDOR + "pagos/nuevo";
    public static final String URL_ELIMINAR_PAGO = URL_SERVIDOR + "pagos/eliminar";
    public static final String NUEVO_GASTO = URL_SERVIDOR + "gastos/nuevo";
    public static final String URL_GASTOS = URL_SERVIDOR + "gastos/dia";
    public static final String URL_REG_RETIRO = URL_SERVIDOR + "retiros/nuevo";
    public static final String URL_CAJA = URL_SERVIDOR + "caja";
    public static final String URL_DEBIDO_COBRAR = URL_SERVIDOR + "caja/cobrar";
    public static final String URL_DATOS_DIA = URL_SERVIDOR + "caja/cobrar/detalle";
    public static final String URL_CONSULTA_BASE = URL_SERVIDOR + "base/consulta";
    public static final String URL_REG_BASE = URL_SERVIDOR + "base/registro";
    public static final String URL_BLOQUEO_USUARIO = URL_SERVIDOR + "usuarios/bloqueo";
}
