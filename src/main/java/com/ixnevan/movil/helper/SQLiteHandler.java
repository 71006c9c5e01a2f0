package com.ixnevan.movil.helper;

/**
 * ActivityCaja declares a field of this type and calls nothing on it.
 */
public class SQLiteHandler {
}
