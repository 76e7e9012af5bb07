/*
 * Holds one module row as JavaFX properties: its own ID, the ID of the plate it belongs to, a
 * botoneraNo value and a reference. It reads or inserts that row through a caller-supplied JDBC
 * Connection. guardarNuevoModulo inserts the current values and stores the generated ID in this
 * object, and cargarModulo overwrites the properties from the row that matches a plate ID and
 * botoneraNo. Both methods close their statement with try-with-resources and turn an SQLException
 * into a stack trace.
 */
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

public class Modulo {
	
	private IntegerProperty idModulo;
	private IntegerProperty idPlaca;
	private IntegerProperty botoneraNo;
	private StringProperty referencia;
	
	public static String EL632GB2 = "EL632/GB2";
	public static String EL610D = "EL610D";

	public Modulo(int id, int idPlaca, int botoneraNo, String referencia) {
		
		this.idModulo = new SimpleIntegerProperty(id);
		this.idPlaca = new SimpleIntegerProperty(idPlaca);
		this.botoneraNo = new SimpleIntegerProperty(botoneraNo);
		this.referencia = new SimpleStringProperty(referencia);
		
	}

	public int getIdModulo() {
		return idModulo.get();
	}

	/**
	 * Like the other setters here, this replaces the property object instead of setting its value,
	 * so a property obtained earlier from IdModuloProperty, and anything bound to it, keeps the
	 * old value.
	 */
	public void setIdModulo(int idModulo) {
		this.idModulo = new SimpleIntegerProperty(idModulo);
	}
	
	public IntegerProperty IdModuloProperty() {
		return this.idModulo;
	}

	public int getIdPlaca() {
		return idPlaca.get();
	}

	public void setIdPlaca(int idPlaca) {
		this.idPlaca = new SimpleIntegerProperty(idPlaca);
	}
	
	public IntegerProperty IdPlacaProperty() {
		return this.idPlaca;
	}

	public int getBotoneraNo() {
		return botoneraNo.get();
	}

	public void setBotoneraNo(int botoneraNo) {
		this.botoneraNo = new SimpleIntegerProperty(botoneraNo);
	}
	
	public IntegerProperty BotoneraNoProperty() {
		return this.botoneraNo;
	}

	public String getReferencia() {
		return referencia.get();
	}

	public void setReferencia(String referencia) {
		this.referencia = new SimpleStringProperty(referencia);
	}
	
	public StringProperty ReferenciaProperty() {
		return this.referencia;
	}
	
	
	
	
	
	
	/**
	 * Guarda este módulo como uno nuevo.
	 * @param c Conexión con la base de datos.
	 * @return int ID del módulo que se crea, 0 si ha ocurrido un error.
	 */
	public int guardarNuevoModulo(Connection c) {
		
		// The module ID column is given NULL so the database assigns it; the generated key is read
		// back below.
		try (PreparedStatement st = c.prepareStatement("INSERT INTO " + Conexion.TABLE_MODULO + " ("
					+ Conexion.CNM_ID_MODULO + ", " + Conexion.CNM_ID_PLACA + ", " + Conexion.CNM_BOTONERA_NO + ", " 
					+ Conexion.CNM_REFERENCIA + ") VALUES (NULL, "
					+ "?, ?, ?);", Statement.RETURN_GENERATED_KEYS)) {
			
			st.setInt(1, this.idPlaca.get());
			st.setInt(2, this.botoneraNo.get());
			st.setString(3, this.referencia.get());
			st.executeUpdate();
			
			ResultSet rs = st.getGeneratedKeys();
	        if (rs.next()) {
	        	int auto_id = rs.getInt(1);
	        	// Sets the value on the existing property, unlike setIdModulo, so bindings see the
	        	// new ID. If no key is returned, the earlier idModulo is returned instead.
	        	this.idModulo.set(auto_id);
	        }
			
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}

		return idModulo.get();
	}
	
	public void cargarModulo(Connection c, int idPlaca, int botoneraNo) {
		
		// Finds a module by the pair of plate ID and botoneraNo, not by module ID.
		String query = "SELECT * FROM " + Conexion.TABLE_MODULO + " " +
				"WHERE " + Conexion.CNM_ID_PLACA + " = ? AND "
				+ Conexion.CNM_BOTONERA_NO + " = ?";
		
		try (PreparedStatement st = c.prepareStatement(query)) {

			st.setInt(1, idPlaca);
			st.setInt(2, botoneraNo);
			ResultSet rs = st.executeQuery();
			
			// If several rows share the pair, the last one read wins. If none match, the
			// properties keep their earlier values.
			while (rs.next()) {
				this.idModulo.set(rs.getInt(Conexion.CNM_ID_MODULO));
				this.idPlaca.set(rs.getInt(Conexion.CNM_ID_PLACA));
				this.botoneraNo.set(rs.getInt(Conexion.CNM_BOTONERA_NO));
				this.referencia.set(rs.getString(Conexion.CNM_REFERENCIA));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	
}
