/*
 * Models one plate record of an installation as a set of JavaFX properties and moves it to and
 * from the table named by Conexion.TABLE_PLACA over a JDBC Connection supplied by the caller. The
 * static loader builds one Placa per row of a given installation and appends it to an observable
 * list. The instance methods read one row into this object, insert it, update it, or delete a row
 * by id. All column names come from Conexion constants, and the insert and update bind the same
 * thirteen field values in the same order. Each database method catches SQLException (the delete
 * catches any Exception) and reports failure only by a printed stack trace or a zero result.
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
import javafx.collections.ObservableList;

/**
 * Each field is a separate property object. The getters read whichever property is current, the
 * setters swap in a new one, and the database methods write into the existing ones with set.
 */
public class Placa {
	
	/**
	 * Zero until a row is read or an insert returns a generated key; modificarPlaca uses it to
	 * pick the row to update.
	 */
	private IntegerProperty idPlaca;
	/**
	 * Links the plate to its installation; llenarInformacionPlacas filters on this column, and
	 * insert and update both bind it as their first parameter.
	 */
	private IntegerProperty idInstalacion;
	private StringProperty nombre;
	private StringProperty direccion;
	private StringProperty numero;
	private StringProperty edificio;
	private StringProperty escalera;
	private StringProperty piso;
	private StringProperty puerta;
	private StringProperty tipoPlaca; // "ROUTER" , "GATEWAY", "STANDARD", "TELEFONOS"
	private StringProperty pulsadores; // "SIMPLE", "DOBLE"
	private StringProperty numSerie; // Serial number
	private IntegerProperty numModulos;
	private StringProperty notas;
	
	
	/**
	 * Text values for tipoPlaca and pulsadores; the fields are plain strings, so nothing here
	 * checks a stored value against these constants.
	 */
	public static String ROUTER = "ROUTER";
	public static String GATEWAY = "GATEWAY";
	public static String STANDARD = "STANDARD";
	public static String TELEFONOS = "TELEFONOS";
	public static String SIMPLE = "SIMPLE";
	public static String DOBLE = "DOBLE";
	public static String CODIFICADA = "CODIFICADA";
	
	
	/**
	 * Wraps each argument in a fresh property; llenarInformacionPlacas passes row values in this
	 * parameter order, and a null string from the database is kept as null.
	 */
	public Placa(int idPlaca, int idInstalacion, String nombre,
			String direccion, String numero, String edificio, String escalera,
			String piso, String puerta, String tipoPlaca, String pulsadores,
			String numSerie, int numModulos, String notas) {
		this.idPlaca = new SimpleIntegerProperty(idPlaca);
		this.idInstalacion = new SimpleIntegerProperty(idInstalacion);
		this.nombre = new SimpleStringProperty(nombre);
		this.direccion = new SimpleStringProperty(direccion);
		this.numero = new SimpleStringProperty(numero);
		this.edificio = new SimpleStringProperty(edificio);
		this.escalera = new SimpleStringProperty(escalera);
		this.piso = new SimpleStringProperty(piso);
		this.puerta = new SimpleStringProperty(puerta);
		this.tipoPlaca = new SimpleStringProperty(tipoPlaca);
		this.pulsadores = new SimpleStringProperty(pulsadores);
		this.numSerie = new SimpleStringProperty(numSerie);
		this.numModulos = new SimpleIntegerProperty(numModulos);
		this.notas = new SimpleStringProperty(notas);
	}
	
	
	/**
	 * With zero ids and empty strings, a new plate passed to guardarNuevaPlaca keeps id 0 until
	 * the database returns its key.
	 */
	public Placa() {
		this.idPlaca = new SimpleIntegerProperty(0);
		this.idInstalacion = new SimpleIntegerProperty(0);
		this.nombre = new SimpleStringProperty("");
		this.direccion = new SimpleStringProperty("");
		this.numero = new SimpleStringProperty("");
		this.edificio = new SimpleStringProperty("");
		this.escalera = new SimpleStringProperty("");
		this.piso = new SimpleStringProperty("");
		this.puerta = new SimpleStringProperty("");
		this.tipoPlaca = new SimpleStringProperty("");
		this.pulsadores = new SimpleStringProperty("");
		this.numSerie = new SimpleStringProperty("");
		this.numModulos = new SimpleIntegerProperty(0);
		this.notas = new SimpleStringProperty("");
	}


	public int getIdPlaca() {
		return idPlaca.get();
	}

	/**
	 * Like every setter here, this replaces the property object instead of calling set, so a
	 * property fetched earlier through idPlacaProperty keeps the old value and its listeners are
	 * not notified.
	 */
	public void setIdPlaca(int nuevoIdPlaca) {
		this.idPlaca = new SimpleIntegerProperty(nuevoIdPlaca);
	}
	
	/**
	 * Returns the property object as it is now; it stops reflecting the field once the matching
	 * setter replaces it.
	 */
	public IntegerProperty idPlacaProperty() {
		return idPlaca;
	}


	public int getIdInstalacion() {
		return idInstalacion.get();
	}

	public void setIdInstalacion(int nuevoIdInstalacion) {
		this.idInstalacion = new SimpleIntegerProperty(nuevoIdInstalacion);
	}
	
	public IntegerProperty idInstalacionProperty() {
		return idInstalacion;
	}

	
	public String getNombre() {
		return nombre.get();
	}

	public void setNombre(String nuevoNombre) {
		this.nombre = new SimpleStringProperty(nuevoNombre);
	}
	
	public StringProperty NombreProperty() {
		return nombre;
	}

	public String getDireccion() {
		return direccion.get();
	}

	public void setDireccion(String nuevaDireccion) {
		this.direccion = new SimpleStringProperty(nuevaDireccion);
	}
	
	public StringProperty DireccionProperty() {
		return direccion;
	}

	public String getNumero() {
		return numero.get();
	}

	public void setNumero(String nuevoNumero) {
		this.numero = new SimpleStringProperty(nuevoNumero);
	}
			
	public StringProperty NumeroProperty() {
		return numero;
	}

	public String getEdificio() {
		return edificio.get();
	}

	public void setEdificio(String nuevoEdificio) {
		this.edificio = new SimpleStringProperty(nuevoEdificio);
	}
	
	public StringProperty EdificioProperty() {
		return edificio;
	}

	public String getEscalera() {
		return escalera.get();
	}

	public void setEscalera(String nuevaEscalera) {
		this.escalera = new SimpleStringProperty(nuevaEscalera);
	}
	
	public StringProperty EscaleraProperty() {
		return escalera;
	}

	public String getPiso() {
		return piso.get();
	}

	public void setPiso(String nuevoPiso) {
		this.piso = new SimpleStringProperty(nuevoPiso);
	}
	
	public StringProperty PisoProperty() {
		return piso;
	}

	public String getPuerta() {
		return puerta.get();
	}

	public void setPuerta(String nuevaPuerta) {
		this.puerta = new SimpleStringProperty(nuevaPuerta);
	}
	
	public StringProperty PuertaProperty() {
		return puerta;
	}

	public String getTipoPlaca() {
		return tipoPlaca.get();
	}

	public void setTipoPlaca(String nuevoTipoPlaca) {
		this.tipoPlaca = new SimpleStringProperty(nuevoTipoPlaca);
	}
	
	public StringProperty TipoPlacaProperty() {
		return tipoPlaca;
	}

	public String getPulsadores() {
		return pulsadores.get();
	}

	public void setPulsadores(String nuevosPulsadores) {
		this.pulsadores = new SimpleStringProperty(nuevosPulsadores);
	}
	
	public StringProperty PulsadoresProperty() {
		return pulsadores;
	}

	public String getNumSerie() {
		return numSerie.get();
	}

	public void setNumSerie(String nuevoNumSerie) {
		this.numSerie = new SimpleStringProperty(nuevoNumSerie);
	}
	
	public StringProperty NumSerieProperty() {
		return numSerie;
	}

	public int getNumModulos() {
		return numModulos.get();
	}

	public void setNumModulos(int nuevoNumModulos) {
		this.numModulos = new SimpleIntegerProperty(nuevoNumModulos);
	}
	
	public IntegerProperty NumModulosProperty() {
		return numModulos;
	}

	public String getNotas() {
		return notas.get();
	}

	public void setNotas(String nuevasNotas) {
		this.notas = new SimpleStringProperty(nuevasNotas);
	}
	
	public StringProperty NotasProperty() {
		return notas;
	}

	
	// MÉTODOS PARA GUARDAR LOS DATOS EN LA BASE DE DATOS INTERNA
	
	
	public static void llenarInformacionPlacas(Connection conn, ObservableList<Placa> placas, int idInstalacion_) {
		// Appends to placas without clearing it, so calling twice for the same installation lists
		// each plate twice; an installation with no plates leaves the list unchanged.
		try {
			PreparedStatement stmt = conn.prepareStatement("SELECT "
													+ "* FROM "
													+ Conexion.TABLE_PLACA
													+ " WHERE " + Conexion.CNP_ID_INSTALACION + " = ?");
			// The installation id is bound as a parameter rather than concatenated into the SQL
			// text.
			stmt.setInt(1, idInstalacion_);
			ResultSet rs = stmt.executeQuery();
			// Introducir los datos en la lista "placas"
			while (rs.next()) {
				// Argument order must follow the constructor, not the table's column order; for
				// example, the thirteenth argument is the module count read as an int.
				placas.add(new Placa(rs.getInt(Conexion.CNP_ID),
									rs.getInt(Conexion.CNP_ID_INSTALACION),
									rs.getString(Conexion.CNP_NOMBRE),
									rs.getString(Conexion.CNP_DIRECCION),
									rs.getString(Conexion.CNP_NUMERO),
									rs.getString(Conexion.CNP_EDIFICIO),
									rs.getString(Conexion.CNP_ESCALERA),
									rs.getString(Conexion.CNP_PISO),
									rs.getString(Conexion.CNP_PUERTA),
									rs.getString(Conexion.CNP_TIPO_PLACA),
									rs.getString(Conexion.CNP_PULSADORES),
									rs.getString(Conexion.CNP_NUM_SERIE),
									rs.getInt(Conexion.CNP_NUM_MODULOS),
									rs.getString(Conexion.CNP_NOTAS)));
			}
		} catch (SQLException e) {
			// After a failure the list keeps any plates added before the error.
			e.printStackTrace();
		}
	}
	

	
	// Recoger la información desde la base de datos
	public void leerPlaca(Connection conn, int idPlaca_) {
		String sql = "SELECT * FROM " + Conexion.TABLE_PLACA + " WHERE " + Conexion.CNP_ID + " = ?" ;
		try {
			PreparedStatement statement = conn.prepareStatement(sql);
			statement.setInt(1, idPlaca_);
			ResultSet rs = statement.executeQuery();
			// Each matching row overwrites every field; with no matching row the object keeps its
			// previous values, so a missing id looks the same as a successful read to the caller.
			while (rs.next()) {
				// These calls use set on the existing properties, unlike the setters, so anything
				// bound to them sees the loaded values.
				this.idPlaca.set(rs.getInt(Conexion.CNP_ID));
				this.idInstalacion.set(rs.getInt(Conexion.CNP_ID_INSTALACION));
				this.nombre.set(rs.getString(Conexion.CNP_NOMBRE));
				this.direccion.set(rs.getString(Conexion.CNP_DIRECCION));
				this.numero.set(rs.getString(Conexion.CNP_NUMERO));
				this.edificio.set(rs.getString(Conexion.CNP_EDIFICIO));
				this.escalera.set(rs.getString(Conexion.CNP_ESCALERA));
				this.piso.set(rs.getString(Conexion.CNP_PISO));
				this.puerta.set(rs.getString(Conexion.CNP_PUERTA));
				this.numSerie.set(rs.getString(Conexion.CNP_NUM_SERIE));
				this.numModulos.set(rs.getInt(Conexion.CNP_NUM_MODULOS));
				this.tipoPlaca.set(rs.getString(Conexion.CNP_TIPO_PLACA));
				this.pulsadores.set(rs.getString(Conexion.CNP_PULSADORES));
				this.notas.set(rs.getString(Conexion.CNP_NOTAS));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	// Guardar nueva placa
	public int guardarNuevaPlaca(Connection conn) {
		try {
			// The id column gets a literal NULL so the database assigns the key; the thirteen
			// placeholders then start at the installation id.
			String query = "INSERT INTO " + Conexion.TABLE_PLACA + " ("
					+ Conexion.CNP_ID + ", "
					+ Conexion.CNP_ID_INSTALACION + ", "  
					+ Conexion.CNP_NOMBRE + ", "
					+ Conexion.CNP_DIRECCION + ", "
					+ Conexion.CNP_NUMERO + ", "
					+ Conexion.CNP_EDIFICIO + ", "
					+ Conexion.CNP_ESCALERA + ", "
					+ Conexion.CNP_PISO + ", "
					+ Conexion.CNP_PUERTA + ", "
					+ Conexion.CNP_TIPO_PLACA + ", "
					+ Conexion.CNP_PULSADORES + ", "
					+ Conexion.CNP_NUM_SERIE + ", "
					+ Conexion.CNP_NUM_MODULOS + ", "
					+ Conexion.CNP_NOTAS + ") "
					
					+ "VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			PreparedStatement stmt = conn.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			// Each parameter index is one lower than its column's position in the list above,
			// because the id takes no placeholder.
			stmt.setInt(1,this.idInstalacion.get());
			stmt.setString(2,this.nombre.get());
			stmt.setString(3, this.direccion.get());
			stmt.setString(4, this.numero.get());
			stmt.setString(5, this.edificio.get());
			stmt.setString(6, this.escalera.get());
			stmt.setString(7, this.piso.get());
			stmt.setString(8, this.puerta.get());
			stmt.setString(9, this.tipoPlaca.get());
			stmt.setString(10, this.pulsadores.get());
			stmt.setString(11, this.numSerie.get());
			stmt.setInt(12, this.numModulos.get());
			stmt.setString(13, this.notas.get());
			stmt.executeUpdate();
			ResultSet rs = stmt.getGeneratedKeys();
			// Identificador autogenerado para la base de datos
			if (rs.next()) {
				int id = rs.getInt(1);
				this.idPlaca.set(id);
			}		
			
			// On success this returns the new id, e.g. 7 when the database assigns key 7 and it is
			// stored in idPlaca.
			return idPlaca.get();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after an SQLException; 0 is the failure result.
		return 0;
	}
	
	
	// Eliminar placa
	public int eliminarPlaca(Connection conn, int idPlaca_) {
		// Deletes by the id argument, not by this object's idPlaca, so any Placa instance can
		// delete any row, and this object's fields are left as they were.
		String query = "DELETE FROM " + Conexion.TABLE_PLACA + " WHERE " + Conexion.CNP_ID + " = ?";
		try {
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setInt(1, idPlaca_);
			
			// Returns the number of rows removed, 0 when no row has that id.
			return stmt.executeUpdate();
		} catch(Exception e) {
			// Any exception maps to 0 with nothing printed, the same result as deleting an id that
			// does not exist.
			return 0;
		}
	}
	
	
	
	// Guardar placa modificada
	public int modificarPlaca(Connection conn) {
		try {
			// The SET list holds thirteen placeholders in the same order as the insert, and a
			// fourteenth binds the row id in the WHERE clause.
			String query = "UPDATE " + Conexion.TABLE_PLACA + " SET "
					+ Conexion.CNP_ID_INSTALACION + " = ?, "
					+ Conexion.CNP_NOMBRE + " = ?, "
					+ Conexion.CNP_DIRECCION + " = ?, "
					+ Conexion.CNP_NUMERO + " = ?, "
					+ Conexion.CNP_EDIFICIO + " = ?, "
					+ Conexion.CNP_ESCALERA + " = ?, "
					+ Conexion.CNP_PISO + " = ?, "
					+ Conexion.CNP_PUERTA + " = ?, "
					+ Conexion.CNP_TIPO_PLACA + " = ?, "
					+ Conexion.CNP_PULSADORES + " = ?, "
					+ Conexion.CNP_NUM_SERIE + " = ?, "
					+ Conexion.CNP_NUM_MODULOS + " = ?, " 
					+ Conexion.CNP_NOTAS + " = ?"
					+ "WHERE " + Conexion.CNP_ID + " = ?;" ;
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setInt(1,this.idInstalacion.get());
			stmt.setString(2,this.nombre.get());
			stmt.setString(3, this.direccion.get());
			stmt.setString(4, this.numero.get());
			stmt.setString(5, this.edificio.get());
			stmt.setString(6, this.escalera.get());
			stmt.setString(7, this.piso.get());
			stmt.setString(8, this.puerta.get());
			stmt.setString(9, this.tipoPlaca.get());
			stmt.setString(10, this.pulsadores.get());
			stmt.setString(11, this.numSerie.get());
			stmt.setInt(12, this.numModulos.get());
			stmt.setString(13, this.notas.get());
			// The row is chosen by this object's idPlaca, so it must already hold an id from
			// leerPlaca or guardarNuevaPlaca; with id 0 nothing is updated unless a row has id 0.
			stmt.setInt(14, this.idPlaca.get());
			// Returns the count of updated rows; 0 means no row had that id.
			return stmt.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// After an SQLException this returns 0, the same as an update that matched no row.
		return 0;
	}
	
	
}
