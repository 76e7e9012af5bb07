/*
 * Holds one row of the plate table as JavaFX observable properties and moves it between that table
 * and memory over a JDBC Connection that the caller supplies and keeps open. The static loaders
 * build a new Placa for each row of one installation and append it to a caller's list. The
 * instance methods load this object by id, insert it and take the generated id back, update the
 * row keyed by idPlaca, or delete a row after its modules. Table and column names all come from
 * Conexion constants. A custom writeObject and readObject pair serialises the fourteen field
 * values in a fixed order, and deserialisation rejects any record whose idPlaca or idInstalacion
 * is 0. Every database method catches its own SQL errors and reports them only through logs, stack
 * traces or a 0 return.
 */
package es.callanix.addressmanagergb2.model;

import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

/**
 * Each field is a JavaFX property object that a UI can bind to or observe; the getters and setters
 * read and write through the property rather than replacing it.
 */
public class Placa implements Serializable {

	/**
	 * Must stay unchanged for previously written streams to deserialise; the actual stream layout
	 * is defined by writeObject and readObject, not by the field list.
	 */
	private static final long serialVersionUID = 6143795012867306928L;
	/**
	 * The no-argument constructor sets 0 here; guardarNuevaPlaca overwrites it with the
	 * database-generated key, and validate rejects 0 during deserialisation.
	 */
	private IntegerProperty idPlaca;
	/**
	 * Installation the row belongs to; the static loaders filter on this column, and validate
	 * rejects 0.
	 */
	private IntegerProperty idInstalacion;
	private StringProperty nombre;
	private StringProperty direccion;
	private StringProperty numero;
	private StringProperty edificio;
	private StringProperty escalera;
	private StringProperty piso;
	private StringProperty puerta;
	/**
	 * Plain text in this class; the static codes below are candidate values, but nothing here
	 * checks that tipoPlaca holds one of them.
	 */
	private StringProperty tipoPlaca;
	private StringProperty pulsadores;
	private StringProperty numSerie;
	private IntegerProperty numModulos;
	private StringProperty notas;
	
	/* Codigos por defecto para los tipos de placas */
	public static String ROUTER = "ROUTER";
	/**
	 * Each code's value equals its constant name, for example GATEWAY holds "GATEWAY".
	 */
	public static String GATEWAY = "GATEWAY";
	public static String STANDARD = "STANDARD";
	public static String TELEFONOS = "TELEFONOS";
	public static String SIMPLE = "SIMPLE";
	public static String DOBLE = "DOBLE";
	public static String CODIFICADA = "CODIFICADA";
	
	/**
	 * Built from the runtime class name; it is not written to the serialised stream, so readObject
	 * has to rebuild it.
	 */
	private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
		
	/*** Constructores ***/
	
	public Placa(int tempIdPlaca, int tempIdInstalacion,
			String tempNombre, String tempDireccion, String tempNumero,
			String tempEdificio, String tempEscalera, String tempPiso,
			String tempPuerta, String tempTipoPlaca, String tempPulsadores,
			String tempNumSerie, int tempNumModulos, String tempNotas) {
		
		// Wraps each argument in a new property; null strings are kept as null, and toString then
		// leaves those fields out.
		idPlaca = new SimpleIntegerProperty(tempIdPlaca);
		idInstalacion = new SimpleIntegerProperty(tempIdInstalacion);
		nombre = new SimpleStringProperty(tempNombre);
		direccion = new SimpleStringProperty(tempDireccion);
		numero = new SimpleStringProperty(tempNumero);
		edificio = new SimpleStringProperty(tempEdificio);
		escalera = new SimpleStringProperty(tempEscalera);
		piso = new SimpleStringProperty(tempPiso);
		puerta = new SimpleStringProperty(tempPuerta);
		tipoPlaca = new SimpleStringProperty(tempTipoPlaca);
		pulsadores = new SimpleStringProperty(tempPulsadores);
		numSerie = new SimpleStringProperty(tempNumSerie);
		numModulos = new SimpleIntegerProperty(tempNumModulos);
		notas = new SimpleStringProperty(tempNotas);
		
	}
	
	/**
	 * Starts every string at "" and every number at 0, the blank state that the static loaders
	 * then fill column by column.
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
	
	/*** Getters y Setters ***/

	public int getIdPlaca() {
		return idPlaca.get();
	}

	/**
	 * Sets the value inside the existing property, so listeners on idPlacaProperty are notified;
	 * only readObject replaces the property objects themselves.
	 */
	public void setIdPlaca(int tempIdPlaca) {
		this.idPlaca.set(tempIdPlaca);
	}

	/**
	 * Returns the live property, not a copy, so callers can bind to it or change the value
	 * directly.
	 */
	public IntegerProperty idPlacaProperty() {
		return idPlaca;
	}
	
	public int getIdInstalacion() {
		return idInstalacion.get();
	}

	public void setIdInstalacion(int tempIdInstalacion) {
		this.idInstalacion.set(tempIdInstalacion);
	}
	
	public IntegerProperty idInstalacionProperty() {
		return idInstalacion;
	}
	
	public String getNombre() {
		return nombre.get();
	}

	public void setNombre(String tempNombre) {
		this.nombre.set(tempNombre);
	}

	/**
	 * Unlike idPlacaProperty and idInstalacionProperty, this and the other string and module
	 * accessors start with a capital letter; code that looks them up by name must use that exact
	 * spelling.
	 */
	public StringProperty NombreProperty() {
		return nombre;
	}

	public String getDireccion() {
		return direccion.get();
	}

	public void setDireccion(String tempDireccion) {
		this.direccion.set(tempDireccion);
	}

	public StringProperty DireccionProperty() {
		return direccion;
	}
	
	public String getNumero() {
		return numero.get();
	}

	public void setNumero(String tempNumero) {
		this.numero.set(tempNumero);
	}
	
	public StringProperty NumeroProperty() {
		return numero;
	}

	public String getEdificio() {
		return edificio.get();
	}

	public void setEdificio(String tempEdificio) {
		this.edificio.set(tempEdificio);
	}
	
	public StringProperty EdificioProperty() {
		return edificio;
	}

	public String getEscalera() {
		return escalera.get();
	}

	public void setEscalera(String tempEscalera) {
		this.escalera.set(tempEscalera);
	}
	
	public StringProperty EscaleraProperty() {
		return escalera;
	}

	public String getPiso() {
		return piso.get();
	}

	public void setPiso(String tempPiso) {
		this.piso.set(tempPiso);
	}
	
	public StringProperty PisoProperty() {
		return piso;
	}

	public String getPuerta() {
		return puerta.get();
	}

	public void setPuerta(String tempPuerta) {
		this.puerta.set(tempPuerta);
	}
	
	public StringProperty PuertaProperty() {
		return puerta;
	}

	public String getTipoPlaca() {
		return tipoPlaca.get();
	}

	public void setTipoPlaca(String tempTipoPlaca) {
		this.tipoPlaca.set(tempTipoPlaca);
	}
	
	public StringProperty TipoPlacaProperty() {
		return tipoPlaca;
	}

	public String getPulsadores() {
		return pulsadores.get();
	}

	public void setPulsadores(String tempPulsadores) {
		this.pulsadores.set(tempPulsadores);
	}
	
	public StringProperty PulsadoresProperty() {
		return pulsadores;
	}

	public String getNumSerie() {
		return numSerie.get();
	}

	public void setNumSerie(String tempNumSerie) {
		this.numSerie.set(tempNumSerie);
	}
	
	public StringProperty NumSerieProperty() {
		return numSerie;
	}

	public int getNumModulos() {
		return numModulos.get();
	}

	public void setNumModulos(int tempNumModulos) {
		this.numModulos.set(tempNumModulos);
	}
	
	public IntegerProperty NumModulosProperty() {
		return numModulos;
	}

	public String getNotas() {
		return notas.get();
	}

	public void setNotas(String tempNotas) {
		this.notas.set(tempNotas);
	}
	
	public StringProperty NotasProperty() {
		return notas;
	}
	
	/*** Métodos para DAO. ***/
	
	public static void llenarInformacionPlacas(Connection Conex, ObservableList<Placa> arrayPlacas, int idInstalacion) {

		PreparedStatement query = null;
		ResultSet resultados = null;
		String sql = null;

		// Only the installation id is bound as a parameter; the table and column names are
		// concatenated from Conexion constants. The list is appended to and never cleared, so
		// calling this twice for installation 5 lists each of its plates twice.
		sql = "SELECT * FROM " + Conexion.TABLE_PLACA +
				" WHERE " + Conexion.CNP_ID_INSTALACION + " = ?";

		// If prepareStatement or executeQuery fails, the error is printed and the list is left as
		// it was; a failure inside the loop leaves the rows read so far appended.
		try {
			query = Conex.prepareStatement(sql);
			query.setInt(1, idInstalacion);
			resultados = query.executeQuery();

			while (resultados.next()) {
				// A fresh Placa is filled through setters for each row; SQL NULL in a string
				// column passes through as null, and getInt returns 0 for a NULL integer.
				Placa tempPlaca = new Placa();
				tempPlaca.setIdPlaca(resultados.getInt(Conexion.CNP_ID));
				tempPlaca.setIdInstalacion(resultados.getInt(Conexion.CNP_ID_INSTALACION));
				tempPlaca.setNombre(resultados.getString(Conexion.CNP_NOMBRE));
				tempPlaca.setDireccion(resultados.getString(Conexion.CNP_DIRECCION));
				tempPlaca.setNumero(resultados.getString(Conexion.CNP_NUMERO));
				tempPlaca.setEdificio(resultados.getString(Conexion.CNP_EDIFICIO));
				tempPlaca.setEscalera(resultados.getString(Conexion.CNP_ESCALERA));
				tempPlaca.setPiso(resultados.getString(Conexion.CNP_PISO));
				tempPlaca.setPuerta(resultados.getString(Conexion.CNP_PUERTA));
				tempPlaca.setTipoPlaca(resultados.getString(Conexion.CNP_TIPO_PLACA));
				tempPlaca.setPulsadores(resultados.getString(Conexion.CNP_PULSADORES));
				tempPlaca.setNumSerie(resultados.getString(Conexion.CNP_NUM_SERIE));
				tempPlaca.setNumModulos(resultados.getInt(Conexion.CNP_NUM_MODULOS));
				tempPlaca.setNotas(resultados.getString(Conexion.CNP_NOTAS));

				// Adding to an ObservableList fires a change event for each row, so anything
				// listening to the list sees the plates arrive one at a time.
				arrayPlacas.add(tempPlaca);
			}

		} catch (SQLException e) {

			e.printStackTrace();
		} finally {
			// query is still null when prepareStatement itself threw, so the null check prevents a
			// NullPointerException inside finally.
			try { if (query != null) query.close(); } catch (SQLException e) { e.printStackTrace(); }	// Cierra también el ResultSet.
		}

	}
	
	/**
	 * Runs the same query and column mapping as the ObservableList overload, but fills a plain
	 * ArrayList; the two bodies must change together to keep their mapping identical.
	 */
	public static void llenarInformacionPlacas(Connection Conex, ArrayList<Placa> arrayPlacas, int idInstalacion) {

		PreparedStatement query = null;
		ResultSet resultados = null;
		String sql = null;

		sql = "SELECT * FROM " + Conexion.TABLE_PLACA +
				" WHERE " + Conexion.CNP_ID_INSTALACION + " = ?";

		try {
			query = Conex.prepareStatement(sql);
			query.setInt(1, idInstalacion);
			resultados = query.executeQuery();

			while (resultados.next()) {
				Placa tempPlaca = new Placa();
				tempPlaca.setIdPlaca(resultados.getInt(Conexion.CNP_ID));
				tempPlaca.setIdInstalacion(resultados.getInt(Conexion.CNP_ID_INSTALACION));
				tempPlaca.setNombre(resultados.getString(Conexion.CNP_NOMBRE));
				tempPlaca.setDireccion(resultados.getString(Conexion.CNP_DIRECCION));
				tempPlaca.setNumero(resultados.getString(Conexion.CNP_NUMERO));
				tempPlaca.setEdificio(resultados.getString(Conexion.CNP_EDIFICIO));
				tempPlaca.setEscalera(resultados.getString(Conexion.CNP_ESCALERA));
				tempPlaca.setPiso(resultados.getString(Conexion.CNP_PISO));
				tempPlaca.setPuerta(resultados.getString(Conexion.CNP_PUERTA));
				tempPlaca.setTipoPlaca(resultados.getString(Conexion.CNP_TIPO_PLACA));
				tempPlaca.setPulsadores(resultados.getString(Conexion.CNP_PULSADORES));
				tempPlaca.setNumSerie(resultados.getString(Conexion.CNP_NUM_SERIE));
				tempPlaca.setNumModulos(resultados.getInt(Conexion.CNP_NUM_MODULOS));
				tempPlaca.setNotas(resultados.getString(Conexion.CNP_NOTAS));

				// Appended without any duplicate check, as in the other overload.
				arrayPlacas.add(tempPlaca);
			}

		} catch (SQLException e) {

			e.printStackTrace();
		} finally {
			try { if (query != null) query.close(); } catch (SQLException e) { e.printStackTrace(); }	// Cierra también el ResultSet.
		}

	}
	
	/**
	 * An instance method that reads nothing from this object except its logger; it loads every row
	 * of the table with no filter and builds each Placa through the full constructor instead of
	 * setters.
	 */
	public void llenarInformacionTodasPlacas(Connection Conex, ObservableList<Placa> arrayPlacas) {

		// The anonymous new Object(){} exists only so that getEnclosingMethod() can report this
		// method's name to the logger at run time; each occurrence in the file is a separate
		// anonymous class.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		PreparedStatement query = null;
		ResultSet resultados = null;
		String sql = null;

		sql = "SELECT * FROM " + Conexion.TABLE_PLACA;

		try {
			query = Conex.prepareStatement(sql);			
			resultados = query.executeQuery();

			while (resultados.next()) {
				// Arguments are positional and must follow the constructor's parameter order,
				// where tipoPlaca and pulsadores come before numSerie and numModulos.
				Placa tempPlaca = new Placa(
						resultados.getInt(Conexion.CNP_ID),
						resultados.getInt(Conexion.CNP_ID_INSTALACION),
						resultados.getString(Conexion.CNP_NOMBRE),
						resultados.getString(Conexion.CNP_DIRECCION),
						resultados.getString(Conexion.CNP_NUMERO),
						resultados.getString(Conexion.CNP_EDIFICIO),
						resultados.getString(Conexion.CNP_ESCALERA),
						resultados.getString(Conexion.CNP_PISO),
						resultados.getString(Conexion.CNP_PUERTA),
						resultados.getString(Conexion.CNP_TIPO_PLACA),
						resultados.getString(Conexion.CNP_PULSADORES),
						resultados.getString(Conexion.CNP_NUM_SERIE),
						resultados.getInt(Conexion.CNP_NUM_MODULOS),
						resultados.getString(Conexion.CNP_NOTAS)
						);
				
				// Logs every loaded row through toString, so the amount of log output grows with
				// the size of the table.
				logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), tempPlaca.toString(), this.getClass().toString());
				arrayPlacas.add(tempPlaca);
			}
			
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

		} catch (SQLException e) {
			// The failure is logged and printed, and any rows already added stay in arrayPlacas.
			logger.severe(logger.doneError(new Object() {
			}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
			e.printStackTrace();
		} finally {
			try { if (query != null) query.close(); } catch (SQLException e) { e.printStackTrace(); }	// Cierra también el ResultSet.
		}
	}
	
	/**
	 * Overwrites this object's properties from the row whose id equals the argument; if no row
	 * matches, the object keeps its previous values and the method still logs completion.
	 */
	public void leerPlaca(Connection Conex, int idPlaca) {
		
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		PreparedStatement query = null;
		ResultSet resultados = null;
		String sql = null;

		sql = "SELECT * FROM " + Conexion.TABLE_PLACA +
				" WHERE " + Conexion.CNP_ID + " = ?";

		try {
			query = Conex.prepareStatement(sql);			
			query.setInt(1, idPlaca);
			resultados = query.executeQuery();

			// The body runs once for a matching row; if several rows shared the id, the last one
			// read would win. Properties are set in place, so bound views see the new values.
			while (resultados.next()) {
				this.idPlaca.set(resultados.getInt(Conexion.CNP_ID));
				this.idInstalacion.set(resultados.getInt(Conexion.CNP_ID_INSTALACION));
				this.nombre.set(resultados.getString(Conexion.CNP_NOMBRE));
				this.direccion.set(resultados.getString(Conexion.CNP_DIRECCION));
				this.numero.set(resultados.getString(Conexion.CNP_NUMERO));
				this.edificio.set(resultados.getString(Conexion.CNP_EDIFICIO));
				this.escalera.set(resultados.getString(Conexion.CNP_ESCALERA));
				this.piso.set(resultados.getString(Conexion.CNP_PISO));
				this.puerta.set(resultados.getString(Conexion.CNP_PUERTA));
				this.numSerie.set(resultados.getString(Conexion.CNP_NUM_SERIE));
				this.numModulos.set(resultados.getInt(Conexion.CNP_NUM_MODULOS));
				this.tipoPlaca.set(resultados.getString(Conexion.CNP_TIPO_PLACA));
				this.pulsadores.set(resultados.getString(Conexion.CNP_PULSADORES));
				this.notas.set(resultados.getString(Conexion.CNP_NOTAS));
			}
						
			// Logged after the loop, so it shows the unchanged old values when no row matched.
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object() {
			}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
			e.printStackTrace();
		} finally {
			try { if (query != null) query.close(); } catch (SQLException e) { e.printStackTrace(); }	// Cierra también el ResultSet.
		}
	}
	
	/**
	 * Inserts this object as a new row and returns the generated id, which is also stored in
	 * idPlaca; a SQL error returns 0.
	 */
	public int guardarNuevaPlaca(Connection Conex) {

		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
		PreparedStatement query = null;
		String sql = null;

		// The id column receives NULL so the database assigns it; the 13 placeholders take every
		// other field, and the parameter indexes below must follow the column order listed here.
		sql = "INSERT INTO " + Conexion.TABLE_PLACA + " (" +
				Conexion.CNP_ID + ", " + 
				Conexion.CNP_ID_INSTALACION + ", " + 
				Conexion.CNP_NOMBRE + ", " + 
				Conexion.CNP_DIRECCION + ", "	+ 
				Conexion.CNP_NUMERO + ", " + 
				Conexion.CNP_EDIFICIO + ", " + 
				Conexion.CNP_ESCALERA + ", " + 
				Conexion.CNP_PISO + ", " + 
				Conexion.CNP_PUERTA + ", " + 
				Conexion.CNP_TIPO_PLACA + ", " + 
				Conexion.CNP_PULSADORES + ", " + 
				Conexion.CNP_NUM_SERIE + ", " + 
				Conexion.CNP_NUM_MODULOS + ", " + 
				Conexion.CNP_NOTAS + ") " + 
				"VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

		try {
			
			// RETURN_GENERATED_KEYS is required for getGeneratedKeys below to report the new id.
			query = Conex.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			query.setInt(1, this.idInstalacion.get());
			query.setString(2, this.nombre.get());
			query.setString(3, this.direccion.get());
			query.setString(4, this.numero.get());
			query.setString(5, this.edificio.get());
			query.setString(6, this.escalera.get());
			query.setString(7, this.piso.get());
			query.setString(8, this.puerta.get());
			query.setString(9, this.tipoPlaca.get());
			query.setString(10, this.pulsadores.get());
			query.setString(11, this.numSerie.get());
			query.setInt(12, this.numModulos.get());
			query.setString(13, this.notas.get());
			
			query.executeUpdate();
			ResultSet rs = query.getGeneratedKeys();
			// When the driver reports no key, idPlaca keeps its previous value and the method
			// returns that value, which is 0 for an object built with the no-argument constructor.
			if(rs.next()){
			    int auto_generated_key = rs.getInt(1);
			    this.idPlaca.set(auto_generated_key);
			}
			
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
			
			// Returning inside try still runs the finally block, which closes the statement.
			return this.getIdPlaca();

		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object() {
			}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
			e.printStackTrace();
		} finally {
			try { if (query != null) query.close(); } catch (SQLException e) { e.printStackTrace(); }	// Cierra también el ResultSet.
		}

		// Reached only after a SQLException, so 0 serves as the failure value; callers cannot tell
		// it apart from an unset idPlaca.
		return 0;

	}
	
	/**
	 * Deletes the plate whose id is the argument, not this object's idPlaca, and returns the
	 * number of rows deleted: 1 when the row existed, 0 when it did not or when anything failed.
	 */
	public int eliminarPlaca(Connection Conex, int idPlaca) {

		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());

		PreparedStatement query = null;
		String sql = null;

		try {
			
			// Borramos todos los módulos de esta placa:
			
			Modulo.EliminarModulos(Conex, idPlaca);

			// Modules are removed first; if that call throws, the catch below runs and the plate
			// row stays. The two deletions are separate statements on the caller's connection, and
			// this method opens no transaction of its own.
			sql = "DELETE FROM " + Conexion.TABLE_PLACA + 
					" WHERE " + Conexion.CNP_ID + " = ?";

			query = Conex.prepareStatement(sql);
			query.setInt(1, idPlaca);

			int resultados = query.executeUpdate();
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(resultados), this.getClass().toString());
			return resultados;

		} catch (Exception e) {
			// Any exception, not only SQLException, ends here; it is logged without a stack trace,
			// and the method then returns 0.
			logger.severe(logger.doneError(new Object() {
			}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
		} finally {
			try { if (query != null) query.close(); } catch (SQLException e) { e.printStackTrace(); }
		}

		return 0;

	}
	
	/**
	 * Writes every field except the id to the row whose id equals this object's idPlaca and
	 * returns the update count; 0 means either that no row had that id or that a SQL error
	 * occurred.
	 */
	public int modificarPlaca(Connection Conex) {

		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());

		PreparedStatement query = null;
		String sql = null;

		// Placeholders 1 to 13 are the data columns in the order listed, and 14 is the id in the
		// WHERE clause, matching the index order of the set calls below.
		sql = "UPDATE " + Conexion.TABLE_PLACA + 
				" SET " +
				Conexion.CNP_ID_INSTALACION + " = ?, " + 
				Conexion.CNP_NOMBRE + " = ?, " +
				Conexion.CNP_DIRECCION + " = ?, " + 
				Conexion.CNP_NUMERO + " = ?, " +
				Conexion.CNP_EDIFICIO + " = ?, " + 
				Conexion.CNP_ESCALERA + " = ?, " + 
				Conexion.CNP_PISO + " = ?, " + 
				Conexion.CNP_PUERTA + " = ?, " + 
				Conexion.CNP_TIPO_PLACA + " = ?, " + 
				Conexion.CNP_PULSADORES + " = ?, " + 
				Conexion.CNP_NUM_SERIE + " = ?, " + 
				Conexion.CNP_NUM_MODULOS + " = ?, " + 
				Conexion.CNP_NOTAS + " = ? " + 
				"WHERE " + Conexion.CNP_ID + " = ?;";

		try {
			
			query = Conex.prepareStatement(sql);
			query.setInt(1, this.idInstalacion.get());
			query.setString(2, this.nombre.get());
			query.setString(3, this.direccion.get());
			query.setString(4, this.numero.get());
			query.setString(5, this.edificio.get());
			query.setString(6, this.escalera.get());
			query.setString(7, this.piso.get());
			query.setString(8, this.puerta.get());
			query.setString(9, this.tipoPlaca.get());
			query.setString(10, this.pulsadores.get());
			query.setString(11, this.numSerie.get());
			query.setInt(12, this.numModulos.get());
			query.setString(13, this.notas.get());			
			// Binding idPlaca last fills the WHERE placeholder; call guardarNuevaPlaca or
			// leerPlaca first so that idPlaca holds the id of a stored row.
			query.setInt(14, this.idPlaca.get());
			
			int resultado = query.executeUpdate();
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(resultado), this.getClass().toString());
			return resultado;

		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object() {
			}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
			e.printStackTrace();
		} finally {
			try { if (query != null) query.close(); } catch (SQLException e) { e.printStackTrace(); }
		}

		return 0;

	}

	/*** toString, makeCopy, writeObject, readObject ***/
	
	public String toString2() {
		// Builds a one-line label of the id and address parts separated by single spaces, and a
		// null part appears as the text null. For id 7, direccion "Mayor", numero "3" and the rest
		// empty, the result is "7 Mayor 3" followed by four spaces.
		StringBuffer sf = new StringBuffer();
		sf.append(getIdPlaca());
		sf.append(" ");
		sf.append(getDireccion());
		sf.append(" ");
		sf.append(getNumero());
		sf.append(" ");
		sf.append(getEdificio());
		sf.append(" ");
		sf.append(getEscalera());
		sf.append(" ");
		sf.append(getPiso());
		sf.append(" ");
		sf.append(getPuerta());
		return sf.toString();
	}

	/**
	 * Always includes both ids and numModulos but skips any string field that is null, while empty
	 * strings still appear; the database methods use this text in their log lines.
	 */
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append("Placa [getIdPlaca()=");
		builder.append(getIdPlaca());
		builder.append(", getIdInstalacion()=");
		builder.append(getIdInstalacion());
		builder.append(", ");
		if (getNombre() != null)
			builder.append("getNombre()=").append(getNombre()).append(", ");
		if (getDireccion() != null)
			builder.append("getDireccion()=").append(getDireccion()).append(", ");
		if (getNumero() != null)
			builder.append("getNumero()=").append(getNumero()).append(", ");
		if (getEdificio() != null)
			builder.append("getEdificio()=").append(getEdificio()).append(", ");
		if (getEscalera() != null)
			builder.append("getEscalera()=").append(getEscalera()).append(", ");
		if (getPiso() != null)
			builder.append("getPiso()=").append(getPiso()).append(", ");
		if (getPuerta() != null)
			builder.append("getPuerta()=").append(getPuerta()).append(", ");
		if (getTipoPlaca() != null)
			builder.append("getTipoPlaca()=").append(getTipoPlaca()).append(", ");
		if (getPulsadores() != null)
			builder.append("getPulsadores()=").append(getPulsadores()).append(", ");
		if (getNumSerie() != null)
			builder.append("getNumSerie()=").append(getNumSerie()).append(", ");
		builder.append("getNumModulos()=");
		builder.append(getNumModulos());
		builder.append(", ");
		if (getNotas() != null)
			builder.append("getNotas()=").append(getNotas());
		builder.append("]");
		
		return builder.toString();
		
	}
	
	/**
	 * Copies every value from tempPlaca into this object's existing properties rather than
	 * replacing them, so bindings to this object stay attached and are notified, and tempPlaca is
	 * not changed. A null tempPlaca throws NullPointerException at the first read.
	 */
	public void makeCopy(Placa tempPlaca) {
		
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		this.idPlaca.set(tempPlaca.getIdPlaca());
		this.idInstalacion.set(tempPlaca.getIdInstalacion());
		this.nombre.set(tempPlaca.getNombre());
		this.direccion.set(tempPlaca.getDireccion());
		this.numero.set(tempPlaca.getNumero());
		this.edificio.set(tempPlaca.getEdificio());
		this.escalera.set(tempPlaca.getEscalera());
		this.piso.set(tempPlaca.getPiso());
		this.puerta.set(tempPlaca.getPuerta());
		this.tipoPlaca.set(tempPlaca.getTipoPlaca());
		this.pulsadores.set(tempPlaca.getPulsadores());
		this.numSerie.set(tempPlaca.getNumSerie());
		this.numModulos.set(tempPlaca.getNumModulos());
		this.notas.set(tempPlaca.getNotas());
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
		
	}
	
	/**
	 * Writes the 14 values as standalone objects, with ints boxed to Integer, in the fixed order
	 * that readObject reads back. defaultWriteObject is not called, so neither the property
	 * objects nor the logger are written. A new field must be added at the same position in both
	 * methods.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.writeObject(this.getIdPlaca());
		stream.writeObject(this.getIdInstalacion());
		stream.writeObject(this.getNombre());
		stream.writeObject(this.getDireccion());
		stream.writeObject(this.getNumero());
		stream.writeObject(this.getEdificio());
		stream.writeObject(this.getEscalera());
		stream.writeObject(this.getPiso());
		stream.writeObject(this.getPuerta());
		stream.writeObject(this.getTipoPlaca());
		stream.writeObject(this.getPulsadores());
		stream.writeObject(this.getNumSerie());
		stream.writeObject(this.getNumModulos());
		stream.writeObject(this.getNotas());
		
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {

		// Al deserializar no se ejecuta ningún constructor: las propiedades se crean aquí.
		this.idPlaca = new SimpleIntegerProperty((int) stream.readObject());
		// Casting to int unboxes the Integer written by writeObject; a null or a value of another
		// type at this position throws.
		this.idInstalacion = new SimpleIntegerProperty((int) stream.readObject());
		this.nombre = new SimpleStringProperty((String) stream.readObject());
		this.direccion = new SimpleStringProperty((String) stream.readObject());
		this.numero = new SimpleStringProperty((String) stream.readObject());
		this.edificio = new SimpleStringProperty((String) stream.readObject());
		this.escalera = new SimpleStringProperty((String) stream.readObject());
		this.piso = new SimpleStringProperty((String) stream.readObject());
		this.puerta = new SimpleStringProperty((String) stream.readObject());
		this.tipoPlaca = new SimpleStringProperty((String) stream.readObject());
		this.pulsadores = new SimpleStringProperty((String) stream.readObject());
		this.numSerie = new SimpleStringProperty((String) stream.readObject());
		this.numModulos = new SimpleIntegerProperty((int) stream.readObject());
		this.notas = new SimpleStringProperty((String) stream.readObject());
		
		// Field initialisers do not run during deserialisation, so without this line logger would
		// be null and every logging method would fail.
		logger = LoggerCallanix.getLogger(this.getClass().toString());
		// Runs only after all fourteen values are read, so this object's data is fully consumed
		// from the stream even when validation fails.
		validate();
	}

	/**
	 * Throws IllegalArgumentException with no message when idPlaca or idInstalacion is 0; for
	 * example, a Placa from the no-argument constructor that is serialised before being saved
	 * cannot be read back.
	 */
	private void validate(){
		
		if(this.getIdPlaca() == 0
				|| this.getIdInstalacion() == 0)
			throw new IllegalArgumentException();
		
	}
	
}
