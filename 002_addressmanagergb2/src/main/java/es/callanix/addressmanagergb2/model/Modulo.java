package es.callanix.addressmanagergb2.model;

import es.callanix.addressmanagergb2.helper.Conexion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * One row of the module table, keyed by idModulo and linked to a plate through idPlaca and a
 * botonera number.
 */
public class Modulo 
{
	private IntegerProperty idModulo;
	private IntegerProperty idPlaca;
	private IntegerProperty botoneraNo;
	private StringProperty referencia;
	
	public static String EL632GB2 = "EL632/GB2A";
	public static String EL610D = "EL610D";


	public Modulo (int idModuloInicial, int idPlacaInicial, int botoneraNoInicial, String referenciaInicial)
	{
		idModulo = new SimpleIntegerProperty (idModuloInicial) ;
		idPlaca = new SimpleIntegerProperty (idPlacaInicial) ;
		botoneraNo = new SimpleIntegerProperty (botoneraNoInicial) ;
		referencia = new SimpleStringProperty (referenciaInicial) ;
	}


	public int getIdModulo () {
		return this.idModulo.get ();
	}
	/**
	 * The setters replace the property object instead of setting its value. A property obtained
	 * earlier from IdModuloProperty keeps the old value and no longer follows this object.
	 */
	public void setIdModulo (int valor) {
		this.idModulo = new SimpleIntegerProperty (valor);
	}
	public IntegerProperty IdModuloProperty () {
		return this.idModulo;
	}

	public int getIdPlaca () {
		return this.idPlaca.get ();
	}
	public void setIdPlaca (int valor) {
		this.idPlaca = new SimpleIntegerProperty (valor);
	}
	public IntegerProperty IdPlacaProperty () {
		return this.idPlaca;
	}

	public int getBotoneraNo () {
		return this.botoneraNo.get ();
	}
	public void setBotoneraNo (int valor) {
		this.botoneraNo = new SimpleIntegerProperty (valor);
	}
	public IntegerProperty BotoneraNoProperty () {
		return this.botoneraNo;
	}

	public String getReferencia () {
		return this.referencia.get ();
	}
	public void setReferencia (String valor) {
		this.referencia = new SimpleStringProperty (valor);
	}
	public StringProperty ReferenciaProperty () {
		return this.referencia;
	}
	
	
	/**
	 * Método para salvar un módulo en la base de datos.
	 * Si la operación es exitosa establece el id del objeto 
	 * con el generado en la base de datos.
	 * Además devuelve el id cargado en el objeto, o 0 si se produce un error.
	 * 
	 * @param conn
	 * @return
	 */
	public int guardarNuevoModulo (Connection conn)
	{
		// NULL for the id column lets the database assign the key. Try-with-resources closes the
		// statement on every path, including the error return.
		try (PreparedStatement pstmnt = conn.prepareStatement (
					"INSERT INTO " + Conexion.TABLE_MODULO + " (" + 
					Conexion.CNM_ID_MODULO + ", " +
					Conexion.CNM_ID_PLACA + ", " +
					Conexion.CNM_BOTONERA_NO + ", " +
					Conexion.CNM_REFERENCIA + ") VALUES (NULL, ?, ?, ?);",
					Statement.RETURN_GENERATED_KEYS))
		{

			pstmnt.setInt(1, idPlaca.get());
			pstmnt.setInt(2, botoneraNo.get());
			pstmnt.setString(3, referencia.get());
			
			pstmnt.executeUpdate();
			ResultSet rs = pstmnt.getGeneratedKeys ();
			if (rs.next())
			{
				int idGenerado = rs.getInt(1);
				this.idModulo.set (idGenerado);
			}
			
			// With no generated key, this returns the id the object was built with.
			return idModulo.get ();
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	
	/**
	 * Método que a partir del id de la placa y el número de botonera busca
	 * en la base de datos el registro cargándolo en el objeto módulo.
	 * 
	 * @param conn
	 * @param idPlacaBuscada
	 * @param botoneraNoBuscada
	 */
	public void cargarModulo (Connection conn, int idPlacaBuscada, int botoneraNoBuscada)
	{
		// Matches by plate id and botonera number. If several rows match, the last one read wins;
		// with none, the object keeps its values.
		String query = "SELECT * FROM " + Conexion.TABLE_MODULO + 
						" WHERE " + Conexion.CNM_ID_PLACA + " = ? AND " + 
						Conexion.CNM_BOTONERA_NO + " = ?";
		
		try (PreparedStatement pstmnt = conn.prepareStatement (query))
		{
			pstmnt.setInt (1, idPlacaBuscada);
			pstmnt.setInt (2, botoneraNoBuscada);
			ResultSet rs = pstmnt.executeQuery ();
			
			while (rs.next())
			{
				// These calls write into the current property objects, so anything bound to them
				// sees the loaded values. The setters do not work this way.
				idModulo.set (rs.getInt(Conexion.CNM_ID_MODULO));
				idPlaca.set (rs.getInt(Conexion.CNM_ID_PLACA));
				botoneraNo.set (rs.getInt(Conexion.CNM_BOTONERA_NO));
				referencia.set (rs.getString(Conexion.CNM_REFERENCIA));
			}
		} catch (SQLException e) {
				e.printStackTrace();
		} 
	}
}
