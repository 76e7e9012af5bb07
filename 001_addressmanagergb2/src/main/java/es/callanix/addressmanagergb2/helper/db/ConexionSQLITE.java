/*
 * Builds the SQLite version of the inherited connection. The constructor fills the inherited DDL
 * strings for the installation, plate, module, terminal, configuration, file and file-content
 * tables, along with the ALTER statements that add columns, and then fixes the JDBC URL.
 * establecerConexion later loads the SQLite driver and opens the connection held in the inherited
 * field. The constructor must run first, because the URL is set only there.
 */
package es.callanix.addressmanagergb2.helper.db;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.sql.DriverManager;
import java.sql.SQLException;

public class ConexionSQLITE extends Conexion{

	private LoggerCallanix logger;
	
	public ConexionSQLITE(String host, int port, String user, String password,	String dbName) {
		super();
		logger = LoggerCallanix.getLogger(this.getClass().toString());
		// The URL at the end is built from this name, which gives the relative file
		// address_manager_gb2.sqlite.
		this.databaseName = "address_manager_gb2";
		
		// IF NOT EXISTS lets each table statement run against an existing database without error,
		// and AUTOINCREMENT keeps SQLite from reusing the ID of a deleted row.
		CREATE_TABLA_INSTALACION = "CREATE TABLE IF NOT EXISTS " + TABLE_INSTALACION + " ("
				+ CNI_ID + " INTEGER primary key AUTOINCREMENT, "
				+ CNI_NOMBRE + " TEXT, "
				+ CNI_DIRECCION + " TEXT, "
				+ CNI_NUMERO + " TEXT, "
				+ CNI_POBLACION + " TEXT, "
				+ CNI_CIUDAD + " TEXT, "
				+ CNI_PAIS + " TEXT, "
				+ CNI_CLIENTE_NO + " TEXT, "
				+ CNI_CLIENTE_NOMBRE + " TEXT, "
				+ CNI_REFERENCIA + " TEXT, "
				+ CNI_NOTAS + " TEXT"
				+ " );";
		
		CREATE_TABLA_PLACA = "CREATE TABLE IF NOT EXISTS " + TABLE_PLACA + " ("
				+ CNP_ID + " INTEGER primary key AUTOINCREMENT, "
				+ CNP_ID_INSTALACION + " INTEGER, "
				+ CNP_NOMBRE + " TEXT, "
				+ CNP_DIRECCION + " TEXT, "
				+ CNP_NUMERO + " TEXT, "
				+ CNP_EDIFICIO + " TEXT, "
				+ CNP_ESCALERA + " TEXT, "
				+ CNP_PISO + " TEXT, "
				+ CNP_PUERTA + " TEXT, "
				+ CNP_TIPO_PLACA + " TEXT, "
				+ CNP_PULSADORES + " TEXT, "
				+ CNP_NUM_SERIE + " TEXT, "
				+ CNP_NUM_MODULOS + " INTEGER, "
				+ CNP_NOTAS + " TEXT"
				+ " );";
		
		CREATE_TABLA_MODULO = "CREATE TABLE IF NOT EXISTS " + TABLE_MODULO + " ("
				+ CNM_ID_MODULO + " INTEGER primary key AUTOINCREMENT, "
				+ CNM_ID_PLACA + " INTEGER, "
				+ CNM_BOTONERA_NO + " INTEGER, "
				+ CNM_REFERENCIA + " TEXT"
				+ " );";
		
		CREATE_TABLA_TERMINAL = "CREATE TABLE IF NOT EXISTS " + TABLE_TERMINAL + " ("
				+ CNT_ID_TERMINAL + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CNT_ID_MODULO + " INTEGER, "
				+ CNT_PULSADOR_NO + " INTEGER, "
				+ CNT_TERMINAL_NO + " INTEGER, "
				+ CNT_TEXTO_PULSADOR + " TEXT, "
				+ CNT_CODIGO_PULSADOR_BDU + " INTEGER, "
				+ CNT_CODIGO_PULSADOR_TERMINAL + " INTEGER"
				+ " );";
		
		CREATE_TABLA_CONFIGURACION = "CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + " ("
				+ CNC_DB_VERSION + " INTEGER, "
				+ CNC_CONFIG_OLD + " INTEGER"
				+ " );";

		// SQLite's ADD COLUMN has no IF NOT EXISTS form, so each of these statements fails on a
		// database that already has the column; rows already present get 0 from the DEFAULT.
		UPDATE_TABLA_MODULO_POSITION_X = "ALTER TABLE " + TABLE_MODULO + " ADD COLUMN " + CNM_POSICION_X + " INTEGER DEFAULT 0; ";
		UPDATE_TABLA_MODULO_POSITION_Y = "ALTER TABLE " + TABLE_MODULO + " ADD COLUMN " + CNM_POSICION_Y + " INTEGER DEFAULT 0; ";
		UPDATE_TABLA_TERMINAL_POSITION = "ALTER TABLE " + TABLE_TERMINAL + " ADD COLUMN " + CNT_POSICION_TERMINAL + " INTEGER DEFAULT 0; ";
		
		CREATE_TABLA_FILE =  "CREATE TABLE IF NOT EXISTS " + TABLE_FILE + " ("
				+ CNF_ID_FILE + " INTEGER primary key AUTOINCREMENT, "
				+ CNF_ID_INSTALACION + " INTEGER, "
				+ CNF_ID_PLACA + " INTEGER, "
				+ CNF_NOMBRE + " TEXT, " 
				+ CNF_LENGTH + " INTEGER, "
				+ CNF_FECHA_CREACION + " DATE, "
				+ CNF_FECHA_ELIMINADO + " DATE, "
				+ CNF_ELIMINADO + " INTEGER"					
				+ " );";
		CREATE_TABLA_FILE_CONTENT = "CREATE TABLE IF NOT EXISTS " + TABLE_FILE_CONTENIDO + " ("
				+ CNFC_ID_FILE_CONTENT + " INTEGER primary key AUTOINCREMENT, "
				+ CNFC_LINKS + " INTEGER, "
				+ CNFC_CONTENT + " BLOB"
				+ " );"; 
		
		UPDATE_TABLA_FILE_LINK_TO = "ALTER TABLE " + TABLE_FILE + " ADD COLUMN " + CNF_LINK_TO + " INTEGER DEFAULT 0; ";
		// Unlike the other added columns, this one has no default, so existing content rows read
		// NULL for it.
		UPDATE_TABLA_FILE_CONTENIDO_CHECKSUM = "ALTER TABLE " + TABLE_FILE_CONTENIDO + " ADD COLUMN " + CNFC_CHECKSUM + " TEXT; ";
		
		// The name has no directory part, so the SQLite driver resolves the file against the
		// process working directory.
		url = "jdbc:sqlite:" + databaseName + ".sqlite"; 
	}
	
	@Override
	public void establecerConexion() throws SQLException
	{
		// The anonymous class lets getEnclosingMethod return the current method's name,
		// establecerConexion, for the entry log line.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString()); 
		
		try
		{
			// Loading the driver class registers it with DriverManager, so the jdbc:sqlite URL can
			// be resolved.
			Class.forName("org.sqlite.JDBC");
			connection = DriverManager.getConnection(url);
			
			// The SQLException thrown here is caught and wrapped again below, so its final message
			// repeats the "No connection to DB" prefix.
			if(connection.isClosed() || connection.equals(null))
				throw new SQLException ("No connection to DB");
			
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), connection.toString(), this.getClass().toString()); 
		}
		catch (Exception e)
		{
			// Every failure, a missing driver class included, is logged, printed and rethrown as
			// an SQLException that carries the original message, so callers only have to handle
			// SQLException.
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()+" "+e.getMessage()), this.getClass().toString()); 
			e.printStackTrace();
			throw new SQLException("No connection to DB "+e.getMessage());
		}
	}

}
