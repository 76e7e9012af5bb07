/*
 * Holds the database connection and the names of the tables and columns the program's schema uses.
 * Table and column names are static strings shared by all instances. The CREATE and ALTER
 * statements are instance fields left empty here and filled in by a subclass for its SQL dialect.
 * The subclass also overrides establecerConexion to open the connection and store it in the
 * connection field, which getConnection returns and cerrarConexion closes. Callers therefore
 * establish the connection before using getConnection, and close it afterwards.
 */
package es.callanix.addressmanagergb2.helper.db;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.sql.Connection;
import java.sql.SQLException;

public class Conexion {

	/**
	 * This logger is private to this class, so the methods here keep using it even when a subclass
	 * declares its own. Because getClass() gives the runtime class, it is named after the
	 * subclass.
	 */
	private LoggerCallanix logger = LoggerCallanix.getLogger(getClass().toString());
    
	/**
	 * Null until a subclass's establecerConexion assigns it.
	 */
	public Connection connection;
	public String databaseName;
	public String databaseAddress;
	public int databasePort;
	public String databaseUser;
	public String databasePassword;

	/**
	 * JDBC URL, built by the subclass from the address, port and name fields.
	 */
	public String url;
	
	/**
	 * Detalles de la base de datos de la tabla gb2_instalacion.
	 **/
	public static String TABLE_INSTALACION     	= "gb2_instalacion";
	public static String CNI_ID                	= "id_instalacion";
	public static String CNI_NOMBRE            	= "nombre";
	public static String CNI_DIRECCION         	= "direccion";
	public static String CNI_NUMERO         	= "numero";
	public static String CNI_POBLACION         	= "poblacion";
	public static String CNI_CIUDAD         	= "ciudad";
	public static String CNI_PAIS         		= "pais";
	public static String CNI_CLIENTE_NO        	= "cliente_no";
	public static String CNI_CLIENTE_NOMBRE    	= "cliente_nombre";
	public static String CNI_REFERENCIA        	= "referencia";
	public static String CNI_NOTAS             	= "notas";
	public String CREATE_TABLA_INSTALACION		= "";
	
	/**
	 * Detalles de la base de datos de la tabla gb2_placa.
	 */
	public static String TABLE_PLACA		       	= "gb2_placa";
	public static String CNP_ID                    	= "id_placa";
	/**
	 * Uses the same column name as the installation key, linking each plate to its gb2_instalacion
	 * row. Likewise CNM_ID_PLACA links modules to plates, and CNT_ID_MODULO links terminals to
	 * modules.
	 */
	public static String CNP_ID_INSTALACION    	= "id_instalacion";
	public static String CNP_NOMBRE                	= "nombre";
	public static String CNP_DIRECCION             	= "direccion";
	public static String CNP_NUMERO             	= "numero";
	public static String CNP_EDIFICIO              	= "edificio";
	public static String CNP_ESCALERA              	= "escalera";
	public static String CNP_PISO                  	= "piso";
	public static String CNP_PUERTA                	= "puerta";
	public static String CNP_TIPO_PLACA            	= "tipo_placa";
	public static String CNP_PULSADORES            	= "pulsadores";
	public static String CNP_NUM_SERIE             	= "num_serie";
	public static String CNP_NUM_MODULOS           	= "num_modulos";
	public static String CNP_NOTAS                 	= "notas";
	public String CREATE_TABLA_PLACA	= "";

	/**
	 * Detalles de la base de datos de la tabla gb2_modulo.
	 */
	public static String TABLE_MODULO		       	= "gb2_modulo";
	public static String CNM_ID_MODULO             	= "id_modulo";
	public static String CNM_ID_PLACA              	= "id_placa";
	public static String CNM_BOTONERA_NO           	= "botonera_no";
	public static String CNM_REFERENCIA            	= "referencia";
	public String CREATE_TABLA_MODULO			= "";

	/**
	 * These position columns are not in the CREATE statement; they are added by the ALTER
	 * statements held in the two UPDATE strings below.
	 */
	public static String CNM_POSICION_X         = "posicion_x";
	public static String CNM_POSICION_Y         = "posicion_y";
	public String UPDATE_TABLA_MODULO_POSITION_X	= "";
	public String UPDATE_TABLA_MODULO_POSITION_Y	= "";
	        
	/**
	 * Detalles de la base de datos de la tabla gb2_terminal.
	 */
	public static String TABLE_TERMINAL	        	= "gb2_terminal";
	public static String CNT_ID_TERMINAL           	= "id_terminal";
	public static String CNT_ID_MODULO             	= "id_modulo";
	public static String CNT_PULSADOR_NO           	= "pulsador_no";
	public static String CNT_TERMINAL_NO           	= "terminal_no";
	public static String CNT_TEXTO_PULSADOR        	= "texto_pulsador";
	public static String CNT_CODIGO_PULSADOR_BDU   	= "codigo_pulsador_bdu";
	public static String CNT_CODIGO_PULSADOR_TERMINAL = "codigo_pulsador_terminal";
	public String CREATE_TABLA_TERMINAL			= "";

	/**
	 * Added to gb2_terminal by UPDATE_TABLA_TERMINAL_POSITION rather than by its CREATE statement.
	 */
	public static String CNT_POSICION_TERMINAL   = "posicion_terminal";
	public String UPDATE_TABLA_TERMINAL_POSITION	= "";

	/**
	 * Detalles de la base de datos de la tabla gb2_configuracion.
	 **/
	public static String TABLE_CONFIG 			= "gb2_configuracion";
	public static String CNC_DB_VERSION			= "version_db";
	public static String CNC_CONFIG_OLD			= "is_old";
	public String CREATE_TABLA_CONFIGURACION	= "";

	/**
	 * Detalles de la base de datos de la tabla gb2_archivos.
	 **/
	public static String TABLE_FILE 	= "gb2_archivos";
	public static String	CNF_ID_FILE				= "id_archivo";
	/**
	 * A file row carries both an installation id and a plate id, using the same column names as
	 * those tables' keys.
	 */
	public static String	CNF_ID_INSTALACION				= "id_instalacion";
	public static String	CNF_ID_PLACA				= "id_placa";
	public static String	CNF_NOMBRE				= "nombre";
	public static String	CNF_LENGTH				= "length";
	public static String	CNF_FECHA_CREACION		= "fecha_creacion";
	public static String	CNF_FECHA_ELIMINADO		= "fecha_eliminado";
	public static String	CNF_ELIMINADO			= "eliminado";
	public String CREATE_TABLA_FILE			= "";
	
	/**
	 * Detalles de la base de datos de la tabla gb2_archivos_contenido.
	 **/
	public static String TABLE_FILE_CONTENIDO 	= "gb2_archivos_contenido";
	public static String	CNFC_ID_FILE_CONTENT				= "id_archivo_content";
	public static String	CNFC_LINKS				= "links";
	public static String	CNFC_CONTENT				= "content";
	public String CREATE_TABLA_FILE_CONTENT			= "";
	
	
	/**
	 * Belongs to gb2_archivos although it is declared after the content table. It is added by
	 * UPDATE_TABLA_FILE_LINK_TO, while CNFC_CHECKSUM is added to gb2_archivos_contenido by
	 * UPDATE_TABLA_FILE_CONTENIDO_CHECKSUM.
	 */
	public static String	CNF_LINK_TO				= "link_to";
	public String UPDATE_TABLA_FILE_LINK_TO	= "";
	
	public static String	CNFC_CHECKSUM			= "checksum";
	public String UPDATE_TABLA_FILE_CONTENIDO_CHECKSUM	= "";
	
	/*
	 *  Versión de la base de datos
	 */
	public static int DB_VERSION = 5;
	
	/**
	 * Devuelve la conexión de la base de datos.
	 * 
	 * @return la conexión actual
	 */
	public Connection getConnection() {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
		
	    // Returns the field as it is without opening anything, so before establecerConexion
	    // succeeds the result is null.
	    return this.connection;
	}
	
	/**
	 * Establece la conexión a la base de datos; las subclases la implementan.
	 * 
	 * @throws SQLException
	 */
	public void establecerConexion() throws SQLException {
		
	}
	
	/**
	 * Cierra la conexión a la base de datos.
	 */
	public void cerrarConexion() {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		try {
			// Requires an established connection: with the field still null, this call throws a
			// NullPointerException that the catch below does not handle.
			this.connection.close();
			
			logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
			
		} catch (SQLException e) {

			// A failed close is logged and swallowed, so callers get no sign that it failed.
			logger.severe(logger.doneError( new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
		}
	}
}
