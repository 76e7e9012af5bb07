/*
 * Builds MySQL versions of the CREATE TABLE statements for four tables and a JDBC URL, storing
 * both in fields inherited from Conexion, then opens the connection on demand. The constructor
 * only prepares strings. No network access happens until establecerConexion runs, and it relies on
 * the url and credentials set here.
 */
package es.callanix.addressmanagergb2.helper;

import java.sql.DriverManager;
import java.sql.SQLException;

public class ConexionMySQL extends Conexion {


    public ConexionMySQL(String databaseAddress, int databasePort, String databaseName, String databaseUser, String databasePassword){

        // MySQL spells the identity clause AUTO_INCREMENT, while the SQLite subclass builds the
        // same columns with AUTOINCREMENT. A column added here needs adding there too, or the two
        // schemas drift apart.
        CREATE_TABLA_INSTALACION = "CREATE TABLE IF NOT EXISTS " + TABLE_INSTALACION
                + " (" + CNI_ID          + " INTEGER primary key AUTO_INCREMENT, "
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
                + " (" + CNP_ID        + " INTEGER primary key AUTO_INCREMENT, "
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
                + " (" + CNM_ID_MODULO + " INTEGER primary key AUTO_INCREMENT, "
                + CNM_ID_PLACA         + " INTEGER, "
                + CNM_BOTONERA_NO      + " INTEGER, "
                + CNM_REFERENCIA       + " TEXT "
                + ");";

        // This key is BIGINT, while the other three keys are INTEGER, so terminal ids can grow
        // past the signed 32-bit limit of 2147483647 that caps the others.
        CREATE_TABLA_TERMINAL = "CREATE TABLE IF NOT EXISTS " + TABLE_TERMINAL
                + " (" + CNT_ID_TERMINAL           + " BIGINT primary key AUTO_INCREMENT, "
                + CNT_ID_MODULO                    + " INTEGER, "
                + CNT_PULSADOR_NO                  + " INTEGER, "
                + CNT_TERMINAL_NO                  + " INTEGER, "
                + CNT_TEXTO_PULSADOR               + " TEXT, "
                + CNT_CODIGO_PULSADOR_BDU          + " INTEGER, "
                + CNT_CODIGO_PULSADOR_TERMINAL     + " INTEGER "
                + ");";

        this.databaseAddress = databaseAddress;
        this.databasePort = databasePort;
        this.databaseName = databaseName;
        this.databaseUser = databaseUser;
        this.databasePassword = databasePassword;

        url = "jdbc:mysql://" + this.databaseAddress + ":" +
                                this.databasePort + "/" +
                                this.databaseName + "?useSSL=true";
    }

    @Override
    public void establecerConexion() throws SQLException {

        try {
            // Loading the driver class registers it with DriverManager. If the driver is not on
            // the classpath, this throws ClassNotFoundException, which the catch below turns into
            // an SQLException.
            Class.forName("com.mysql.jdbc.Driver");
            connection = DriverManager.getConnection(url, databaseUser, databasePassword);
            // The SQLException thrown here is itself caught below and rewrapped, so the caller
            // gets a wrapper with a null message.
            if (connection == null)
                throw new SQLException();

        } catch (Exception e) {
            // Every failure is printed and then rethrown as SQLException with the original as
            // cause, so callers handle a single checked type.
            e.printStackTrace();
            throw new SQLException(e.getMessage(), e);
        }
    }
}
