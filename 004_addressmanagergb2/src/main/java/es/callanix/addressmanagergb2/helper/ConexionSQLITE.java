/*
 * Builds SQLite versions of the same four CREATE TABLE statements and a JDBC URL that points at a
 * local database file, then opens the connection when establecerConexion is called. All values go
 * into fields inherited from Conexion, so the constructor must run before connecting.
 */
package es.callanix.addressmanagergb2.helper;

import java.sql.DriverManager;
import java.sql.SQLException;

public class ConexionSQLITE extends Conexion {

    public ConexionSQLITE(String databaseAddress, int databasePort, String name, String databaseUser, String databasePassword){

        // The name is fixed, so the constructor's arguments never reach the URL and every instance
        // opens the same file.
        this.databaseName = "address_manager_gb2";

        CREATE_TABLA_INSTALACION = "CREATE TABLE IF NOT EXISTS " + TABLE_INSTALACION
                + " (" + CNI_ID          + " INTEGER primary key AUTOINCREMENT, "
                + CNI_NOMBRE             + " TEXT, "
                + CNI_DIRECCION          + " TEXT, "
                + CNI_NUMERO             + " TEXT, "
                + CNI_POBLACION          + " TEXT, "
                + CNI_CIUDAD             + " TEXT, "
                + CNI_PAIS               + " TEXT, "
                + CNI_CLIENTE_NO         + " TEXT, "
                + CNI_CLIENTE_NOMBRE     + " TEXT, "
                + CNI_REFERENCIA         + " TEXT, "
                + CNI_NOTAS              + " TEXT "
                + ");";

        CREATE_TABLA_PLACA = "CREATE TABLE IF NOT EXISTS " + TABLE_PLACA
                + " (" + CNP_ID        + " INTEGER primary key AUTOINCREMENT, "
                + CNP_ID_INSTALACION   + " INTEGER, "
                + CNP_NOMBRE           + " TEXT, "
                + CNP_DIRECCION        + " TEXT, "
                + CNP_NUMERO           + " TEXT, "
                + CNP_EDIFICIO         + " TEXT, "
                + CNP_ESCALERA         + " TEXT, "
                + CNP_PISO             + " TEXT, "
                + CNP_PUERTA           + " TEXT, "
                + CNP_TIPO_PLACA       + " TEXT, "
                + CNP_PULSADORES       + " TEXT, "
                + CNP_NUM_SERIE        + " TEXT, "
                + CNP_NUM_MODULOS      + " INTEGER, "
                + CNP_NOTAS            + " TEXT "
                + ");";

        CREATE_TABLA_MODULO = "CREATE TABLE IF NOT EXISTS " + TABLE_MODULO
                + " (" + CNM_ID_MODULO + " INTEGER primary key AUTOINCREMENT, "
                + CNM_ID_PLACA         + " INTEGER, "
                + CNM_BOTONERA_NO      + " INTEGER, "
                + CNM_REFERENCIA       + " TEXT "
                + ");";

        // SQLite accepts AUTOINCREMENT only on a column declared exactly INTEGER PRIMARY KEY. That
        // is why this key is INTEGER rather than the BIGINT used in the MySQL schema, and SQLite
        // integers are 64-bit anyway.
        CREATE_TABLA_TERMINAL = "CREATE TABLE IF NOT EXISTS " + TABLE_TERMINAL
                + " (" + CNT_ID_TERMINAL           + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CNT_ID_MODULO                    + " INTEGER, "
                + CNT_PULSADOR_NO                  + " INTEGER, "
                + CNT_TERMINAL_NO                  + " INTEGER, "
                + CNT_TEXTO_PULSADOR               + " TEXT, "
                + CNT_CODIGO_PULSADOR_BDU          + " INTEGER, "
                + CNT_CODIGO_PULSADOR_TERMINAL     + " INTEGER "
                + ");";

        // This yields jdbc:sqlite:address_manager_gb2.sqlite, a relative path. The file is
        // resolved against the process's working directory and is created there if it does not
        // exist.
        url = "jdbc:sqlite:" + this.databaseName + ".sqlite";
    }

    @Override
    public void establecerConexion() throws SQLException {

        try {
            // No credentials are passed because a file database needs none. Any failure, including
            // a missing driver class, is printed and rethrown below as SQLException with the
            // original as cause.
            Class.forName("org.sqlite.JDBC");
            connection = DriverManager.getConnection(url);
            if (connection == null)
                throw new SQLException();

        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage(), e);
        }
    }
}
