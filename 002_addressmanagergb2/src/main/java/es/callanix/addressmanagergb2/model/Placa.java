/*
 * Holds one row of the placa table as JavaFX properties and copies it between this object and the
 * database over a Connection supplied by the caller. llenarInformacionPlacas reads all rows for
 * one installation id into an ObservableList. leerPlaca loads one row into this instance.
 * guardarNuevaPlaca inserts the current values and stores the database-generated key back into
 * idPlaca, and modificarPlaca writes the values back to the row matching that idPlaca. Table and
 * column names all come from Conexion constants. Each database method catches SQL errors itself,
 * so callers see a failure only as a 0 result or as data left unchanged.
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

public class Placa {
	private IntegerProperty idPlaca;
	private IntegerProperty idInstalacion;
	private StringProperty nombre;
	private StringProperty direccion;
	private StringProperty numero;
	private StringProperty edificio;
	private StringProperty escalera;
	private StringProperty piso;
	private StringProperty puerta;
	private StringProperty tipoPlaca;
	private StringProperty pulsadores;
	private StringProperty numSerie;
	private IntegerProperty numModulos;
	private StringProperty notas;
	
	public static String ROUTER = "ROUTER";
	public static String GATEWAY = "GATEWAY";
	public static String STANDARD = "STANDARD";
	public static String TELEFONOS = "TELEFONOS";
	public static String SIMPLE = "SIMPLE";
	public static String DOBLE = "DOBLE";
	public static String CODIFICADA = "CODIFICADA";

	/**
	 * Wraps each argument in a new property. The parameter order matches the column order that
	 * llenarInformacionPlacas reads, so reordering parameters means changing that call too.
	 */
	public Placa(int idPlaca, int idInstalacion, String nombre, String direccion, String numero, String edificio,	String escalera, String piso, String puerta,
				 String tipoPlaca, String pulsadores, String numSerie, int numModulos, String notas) {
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
	 * Defaults every field to 0 or an empty string, so getters return non-null values before any
	 * data is loaded. leerPlaca calls set on these existing property objects, so an instance built
	 * this way can be filled straight from the database.
	 */
	public Placa() {
		this.idPlaca = new SimpleIntegerProperty(0);
		this.idInstalacion = new SimpleIntegerProperty(0);
		this.nombre =  new SimpleStringProperty("");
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
	 * Every setter here replaces the property object instead of calling set on it. Any binding or
	 * listener attached to the object previously returned by idPlacaProperty therefore keeps the
	 * old property and does not see the new value. The other setters behave the same way.
	 */
	public void setIdPlaca(int idPlaca) {
		this.idPlaca = new SimpleIntegerProperty(idPlaca);
	}
	
	public IntegerProperty idPlacaProperty() {
		return idPlaca;
	}
	
	public int getIdInstalacion() {
		return idInstalacion.get();
	}
	
	public void setIdInstalacion(int idInstalacion) {
		this.idInstalacion = new SimpleIntegerProperty(idInstalacion);
	}
	
	public IntegerProperty idInstalacionProperty() {
		return idInstalacion;
	}
	
	public String getNombre() {
		return nombre.get();
	}
	
	public void setNombre(String nombre) {
		this.nombre = new SimpleStringProperty(nombre);
	}
	
	public StringProperty NombreProperty() {
		return nombre;
	}
	
	public String getDireccion() {
		return direccion.get();
	}
	
	public void setDireccion(String direccion) {
		this.direccion = new SimpleStringProperty(direccion);
	}
	
	public StringProperty DireccionProperty() {
		return direccion;
	}
	
	public String getNumero() {
		return numero.get();
	}
	
	public void setNumero(String numero) {
		this.numero = new SimpleStringProperty(numero);
	}
	
	public StringProperty NumeroProperty() {
		return numero;
	}
	
	public String getEdificio() {
		return edificio.get();
	}
	
	public void setEdificio(String edificio) {
		this.edificio = new SimpleStringProperty(edificio);
	}
	
	public StringProperty EdificioProperty() {
		return edificio;
	}

	public String getEscalera() {
		return escalera.get();
	}

	public void setEscalera(String escalera) {
		this.escalera = new SimpleStringProperty(escalera);
	}
	
	public StringProperty EscaleraProperty() {
		return escalera;
	}

	public String getPiso() {
		return piso.get();
	}

	public void setPiso(String piso) {
		this.piso = new SimpleStringProperty(piso);
	}
	
	public StringProperty PisoProperty() {
		return piso;
	}

	public String getPuerta() {
		return puerta.get();
	}

	public void setPuerta(String puerta) {
		this.puerta = new SimpleStringProperty(puerta);
	}
	
	public StringProperty PuertaProperty() {
		return puerta;
	}

	public String getTipoPlaca() {
		return tipoPlaca.get();
	}

	public void setTipoPlaca(String tipoPlaca) {
		this.tipoPlaca = new SimpleStringProperty(tipoPlaca);
	}
	
	public StringProperty TipoPlacaProperty() {
		return tipoPlaca;
	}
	
	public String getPulsadores() {
		return pulsadores.get();
	}
	
	public void setPulsadores(String pulsadores) {
		this.pulsadores = new SimpleStringProperty(pulsadores);
	}
	
	public StringProperty PulsadoresProperty() {
		return pulsadores;
	}

	public String getNumSerie() {
		return numSerie.get();
	}

	public void setNumSerie(String numSerie) {
		this.numSerie = new SimpleStringProperty(numSerie);
	}

	public StringProperty NumSerieProperty() {
		return numSerie;
	}

	public int getNumModulos() {
		return numModulos.get();
	}

	public void setNumModulos(int numModulos) {
		this.numModulos = new SimpleIntegerProperty(numModulos);
	}

	public IntegerProperty NumModulosProperty() {
		return numModulos;
	}

	public String getNotas() {
		return notas.get();
	}

	public void setNotas(String notas) {
		this.notas = new SimpleStringProperty(notas);
	}

	public StringProperty NotasProperty() {
		return notas;
	}

	/**
	 * Static: it builds new Placa objects rather than filling this one. Rows are appended without
	 * clearing the list first, so calling it twice for the same id adds each row twice. If no row
	 * matches, the list is left unchanged. For example, id 3 binds to the single placeholder and
	 * selects rows whose installation column equals 3.
	 */
	public static void llenarInformacionPlacas(Connection c, 
											   ObservableList<Placa> placas, int id) {
		String query = "SELECT * FROM " + Conexion.TABLE_PLACA + 
				" WHERE " + Conexion.CNP_ID_INSTALACION + " = ?";
		try (PreparedStatement consultarPlacas = c.prepareStatement(query)) {
			consultarPlacas.setInt(1, id);
			// The ResultSet is not declared in the try-with-resources header. Under JDBC, closing
			// the statement at the end of the block also closes its current ResultSet.
			ResultSet datos = consultarPlacas.executeQuery();
			while(datos.next()){
				// Argument positions must follow the constructor's parameter order. JDBC getInt
				// returns 0 for a SQL NULL, and getString returns null.
				placas.add(new Placa(
						datos.getInt(Conexion.CNP_ID), 
						datos.getInt(Conexion.CNP_ID_INSTALACION), 
						datos.getString(Conexion.CNP_NOMBRE), 
						datos.getString(Conexion.CNP_DIRECCION), 
						datos.getString(Conexion.CNP_NUMERO),
						datos.getString(Conexion.CNP_EDIFICIO),
						datos.getString(Conexion.CNP_ESCALERA), 
						datos.getString(Conexion.CNP_PISO),
						datos.getString(Conexion.CNP_PUERTA),
						datos.getString(Conexion.CNP_TIPO_PLACA),
						datos.getString(Conexion.CNP_PULSADORES),
						datos.getString(Conexion.CNP_NUM_SERIE),
						datos.getInt(Conexion.CNP_NUM_MODULOS),
						datos.getString(Conexion.CNP_NOTAS)
				));			
			}
		} catch (SQLException e) {
			// Nothing is rethrown. Rows added before the error stay in the list, so the caller may
			// receive a partial result with no sign that it is incomplete.
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the setters, this updates the values inside the existing properties, so bindings to
	 * this object's properties pick up the loaded data. If no row matches idPlaca, every field
	 * keeps its previous value. If several rows match, the loop leaves the last one's values.
	 */
	public void leerPlaca(Connection c, int idPlaca) {
		String query = "SELECT * FROM " + Conexion.TABLE_PLACA + " WHERE " + Conexion.CNP_ID + " = ?";
		try (PreparedStatement sql = c.prepareStatement(query)) {
			sql.setInt(1, idPlaca);
			ResultSet datos = sql.executeQuery();
			while(datos.next()) {
				this.idPlaca.set(datos.getInt(Conexion.CNP_ID));
				this.idInstalacion.set(datos.getInt(Conexion.CNP_ID_INSTALACION));
				this.nombre.set(datos.getString(Conexion.CNP_NOMBRE));
				this.direccion.set(datos.getString(Conexion.CNP_DIRECCION));
				this.numero.set(datos.getString(Conexion.CNP_NUMERO));
				this.edificio.set(datos.getString(Conexion.CNP_EDIFICIO));
				this.escalera.set(datos.getString(Conexion.CNP_ESCALERA));
				this.piso.set(datos.getString(Conexion.CNP_PISO));
				this.puerta.set(datos.getString(Conexion.CNP_PUERTA));
				this.numSerie.set(datos.getString(Conexion.CNP_NUM_SERIE));
				this.numModulos.set(datos.getInt(Conexion.CNP_NUM_MODULOS));
				this.tipoPlaca.set(datos.getString(Conexion.CNP_TIPO_PLACA));
				this.pulsadores.set(datos.getString(Conexion.CNP_PULSADORES));
				this.notas.set(datos.getString(Conexion.CNP_NOTAS));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The id column receives NULL so the database assigns the key, and RETURN_GENERATED_KEYS lets
	 * the driver report it. Placeholder indexes 1 to 13 follow the column list after the id
	 * column, so adding a column means updating both the column list and the binding indexes.
	 * idInstalacion should be set before calling, because it is written exactly as it stands.
	 */
	public int guardarNuevaPlaca(Connection c) {
		try (PreparedStatement placa = c.prepareStatement("INSERT INTO " + Conexion.TABLE_PLACA + " ("
					+ Conexion.CNP_ID + ", " + Conexion.CNP_ID_INSTALACION + ", " + Conexion.CNP_NOMBRE + ", " 
					+ Conexion.CNP_DIRECCION + ", " + Conexion.CNP_NUMERO + ", " + Conexion.CNP_EDIFICIO + ", " 
					+ Conexion.CNP_ESCALERA + ", " + Conexion.CNP_PISO + ", " + Conexion.CNP_PUERTA + ", " 
					+ Conexion.CNP_TIPO_PLACA + ", " + Conexion.CNP_PULSADORES + ", " + Conexion.CNP_NUM_SERIE + ", "
					+ Conexion.CNP_NUM_MODULOS + ", " + Conexion.CNP_NOTAS + ")"
					+ " VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", Statement.RETURN_GENERATED_KEYS)) {
			placa.setInt(1, idInstalacion.get());
			placa.setString(2, nombre.get());
			placa.setString(3, direccion.get());
			placa.setString(4, numero.get());
			placa.setString(5, edificio.get());
			placa.setString(6, escalera.get());
			placa.setString(7, piso.get());
			placa.setString(8, puerta.get());
			placa.setString(9, tipoPlaca.get());
			placa.setString(10, pulsadores.get());
			placa.setString(11, numSerie.get());
			placa.setInt(12, numModulos.get());
			placa.setString(13, notas.get());
			placa.executeUpdate();
			ResultSet keys = placa.getGeneratedKeys();
			// If the driver reports no key, idPlaca keeps its earlier value and that value is
			// returned. For an instance from the no-argument constructor this is 0, the same value
			// the error path returns.
			if (keys.next()) {
				int id = keys.getInt(1);
				idPlaca.set(id);
			}
			return idPlaca.get();
		} catch (SQLException e) {
			e.printStackTrace();
			// A 0 result cannot tell an SQL error apart from an insert that returned no generated
			// key on a fresh instance.
			return 0;
		}
	}

	/**
	 * Deletes by the id argument, not by this object's idPlaca, so it can remove any row whatever
	 * this instance holds. It returns the number of rows deleted. The result is 0 both when no row
	 * matched and when any exception occurred, and in that case nothing is printed.
	 */
	public int eliminarPlaca(Connection c, int idPlaca) {
		try {
			PreparedStatement placa = c.prepareStatement("DELETE FROM " + Conexion.TABLE_PLACA 
					+ " WHERE " + Conexion.CNP_ID + " = ?");
			placa.setInt(1, idPlaca);
			return placa.executeUpdate();
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Updates the row whose id equals this instance's idPlaca. If idPlaca is still 0 from the
	 * no-argument constructor, or refers to a deleted row, no row matches and the result is 0. The
	 * result is also 0 on an SQL error, after the stack trace is printed.
	 */
	public int modificarPlaca(Connection c){
		try {
			PreparedStatement placa = c.prepareStatement("UPDATE " + Conexion.TABLE_PLACA + " SET "
					+ Conexion.CNP_ID_INSTALACION + " = ?, " + Conexion.CNP_NOMBRE + " = ?, "
					+ Conexion.CNP_DIRECCION + " = ?, " + Conexion.CNP_NUMERO + " = ?, "
					+ Conexion.CNP_EDIFICIO + " = ?, " + Conexion.CNP_ESCALERA + " = ?, "
					+ Conexion.CNP_PISO + " = ?, " + Conexion.CNP_PUERTA + " = ?, "
					+ Conexion.CNP_TIPO_PLACA + " = ?, " + Conexion.CNP_PULSADORES + " = ?, "
					+ Conexion.CNP_NUM_SERIE + " = ?, " + Conexion.CNP_NUM_MODULOS + " = ?, "
					+ Conexion.CNP_NOTAS + " = ?"
					+ "WHERE " + Conexion.CNP_ID + " = ?;");
			// Indexes 1 to 13 follow the SET clause order, the same order used for the insert, so
			// the two lists must change together.
			placa.setInt(1, idInstalacion.get());
			placa.setString(2, nombre.get());
			placa.setString(3, direccion.get());
			placa.setString(4, numero.get());
			placa.setString(5, edificio.get());
			placa.setString(6, escalera.get());
			placa.setString(7, piso.get());
			placa.setString(8, puerta.get());
			placa.setString(9, tipoPlaca.get());
			placa.setString(10, pulsadores.get());
			placa.setString(11, numSerie.get());
			placa.setInt(12, numModulos.get());
			placa.setString(13, notas.get());
			// Index 14 binds the WHERE clause, which is why the id comes last here instead of
			// first.
			placa.setInt(14, idPlaca.get());
			return placa.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
