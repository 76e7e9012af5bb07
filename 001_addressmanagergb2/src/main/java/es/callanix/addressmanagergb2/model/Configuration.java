package es.callanix.addressmanagergb2.model;

import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Esta clase guarda las propiedades de la configuración del usuario.
 */
public class Configuration {

	public Connection	connection;			// SQL.
	private int			softDBVersion;		// Versión de la base de datos.
	/**
	 * Stays 0 when the table has no current row.
	 */
	private int 		currentDBVersion;	// Versión de la base de datos de la que proviene esta configuración.
	
	// Esta variable evalua si hay configuración válida.
	public static int	IS_CONFIG_OLD = 1;
	/**
	 * These flags are not final. The SELECT builds its text from IS_CONFIG_CURRENT at the moment
	 * it is called.
	 */
	public static int	IS_CONFIG_CURRENT = 0;
	
	private LoggerCallanix logger;			// Logger de depuración.
	
	/**
	 * Constructor.
	 * @param connection
	 */
	public Configuration(Connection connection) {
		// The database is read right away, so connection must already be open.
		this.softDBVersion = Conexion.DB_VERSION;
		this.currentDBVersion = 0;
		this.connection = connection;
		
		logger = LoggerCallanix.getLogger(getClass().toString());
		
		// Cargado desde base de datos.
		leerConfiguration();
	} // Fin constructor.
	
	/**
	 * Este método lee la base de datos y actualiza el valor de currentDBVersion.
	 */
	public void leerConfiguration(){
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
    	
    	PreparedStatement ps = null;					// PreparedStatement de base de datos.
    	ResultSet rs;									// ResultSet de base de datos.
    	String Sql_Select = "SELECT * FROM "					
    			+ Conexion.TABLE_CONFIG 
    			+ " WHERE " + Conexion.CNC_CONFIG_OLD 
    			+ " = " + IS_CONFIG_CURRENT;			// Consulta de la configuración válida.

		try {
			ps = connection.prepareStatement(Sql_Select);		// Prepara la sentencia para la consulta.
			rs = ps.executeQuery();						// Se ejecuta la consulta.
			// If several rows are current, the last one read wins.
			while( rs.next() ) {
				this.setCurrentDBVersion(rs.getInt(Conexion.CNC_DB_VERSION));
			}
			
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), toString(), getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()
					+ " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
		} finally {
			try { if (ps != null) ps.close(); } catch (SQLException e) { e.printStackTrace(); }	// Cierra también el ResultSet.
		}
	} // Fin leerConfiguration().
	
	/**
	 * Este método marca la configuración actual como una opción antigua.
	 */
	public boolean makeAsOldConfig(){
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), toString(), getClass().toString());
		
		try {
			String Sql_Update = "UPDATE " 
					+ Conexion.TABLE_CONFIG 
					+ " SET " + Conexion.CNC_CONFIG_OLD + " = ? WHERE " 
					+ Conexion.CNC_CONFIG_OLD + " = ?;";
			// Turns every current row into an old one. No row is removed.
			try (PreparedStatement ps_config = connection.prepareStatement(Sql_Update)) {	// Prepara la sentencia.
				ps_config.setInt(1, IS_CONFIG_OLD);				// Inserta datos.
				ps_config.setInt(2, IS_CONFIG_CURRENT);			// Inserta datos.
				ps_config.executeUpdate();											// Ejecuta la consulta.
			}
			
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), toString(), getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			return true;
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()
					+ " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
			return false;
		}
	} // Fin makeAsOldConfig().
	
	/**
	 * Este método guarda la configuración permanentemente en la base de datos.
	 */
	public int guardaConfiguracion(){
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), toString(), getClass().toString());
		
		// Returns 0 on success and 1 if the SQL failed. -1 is only the starting value.
		int result = -1;
		// The order matters. Marking the old rows first keeps the UPDATE from also marking the row
		// inserted next.
		try{
			// 1. Marca la antigua configuración como IS_CONFIG_OLD.
			makeAsOldConfig();
			
			// 2. Inserta la nueva configuración como IS_CONFIG_CURRENT.
			String Sql_Insert = "INSERT INTO " 
					+ Conexion.TABLE_CONFIG 
					+ " (" + Conexion.CNC_DB_VERSION + ", " 
					+ Conexion.CNC_CONFIG_OLD 
					+ ") VALUES (?,?);";
			try (PreparedStatement ps_config = connection.prepareStatement(Sql_Insert)) {	// Prepara la sentencia.
				// Saves currentDBVersion, not softDBVersion, so callers must set the version they
				// want stored first.
				ps_config.setInt(1, getCurrentDBVersion());				// Inserta datos.
				ps_config.setInt(2, IS_CONFIG_CURRENT);					// Inserta datos.
				ps_config.executeUpdate();														// Ejecuta la consulta.
			}
			
			result = 0;
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), toString(), getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()
					+ " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
			result = 1;
		}
		return result;
	} // Fin guardaConfiguracion().

    public int getCurrentDBVersion() { return currentDBVersion; }
    public void setCurrentDBVersion(int currentDBVersion) { this.currentDBVersion = currentDBVersion; }
    
    public int getSoftDBVersion() { return softDBVersion; }
    	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Configuration [");
		if (connection != null)
			builder.append("connection=").append(connection)
					.append(", ");
		builder.append("softDBVersion=").append(softDBVersion)
				.append(", currentDBVersion=").append(currentDBVersion)
				.append("]");
		return builder.toString();
	} // Fin toString().
}
