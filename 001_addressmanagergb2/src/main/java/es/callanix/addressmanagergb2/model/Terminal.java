/*
 * Holds one push-button terminal of a module as JavaFX properties and maps it to and from the
 * terminal table over a JDBC connection that the caller supplies. Instance methods insert, update,
 * load and delete the row that matches this object's id, or its module and button number. Static
 * methods delete a module's terminals, or append to a caller's list every terminal of a plate or
 * module, joined through the plate and module tables. The board type is not a terminal column:
 * among the database methods only the list loaders fill it, from the plate row. The board type
 * decides how toString2, toPrint and toImage render the BDU and terminal codes. Custom writeObject
 * and readObject serialize the plain values in a fixed order, rebuild the properties and reject a
 * module id of 0.
 */
package es.callanix.addressmanagergb2.model;

import es.callanix.addressmanagergb2.MainApp;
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
import java.util.ArrayList;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

/**
 * Terminal (pulsador) perteneciente a un módulo de una placa.<br>
 * PLACA -> MODULO -> TERMINAL
 */
public class Terminal implements Serializable {
	
	/**
	 * Serial version UID: 6673346621229018778
	 */
	private static final long serialVersionUID = 6673346621229018778L;
	
	// LOGGER
	private LoggerCallanix logger = LoggerCallanix.getLogger(getClass().toString());
	
	// MODELO
	private LongProperty idTerminal;
	/**
	 * Foreign key to the module row. It is written by guardarNuevoTerminal and modificarTerminal,
	 * and EliminarTerminales and the module list loader filter on it. validate rejects 0 when an
	 * object is deserialized, but the constructors accept any value.
	 */
	private IntegerProperty idModulo;
	/**
	 * Button number within the module. Together with idModulo it is the lookup key of the
	 * two-argument cargarTerminal, and forListString shows it first.
	 */
	private IntegerProperty pulsadorNo;
	/**
	 * Terminal number that toString2 prints as its first bracketed field.
	 */
	private IntegerProperty terminalNo;
	/**
	 * Button label. toPrint pads it to 16 characters and forListString shows it in parentheses.
	 * toString omits it when null, while toPrint and forListString call methods on it and so need
	 * a non-null value.
	 */
	private StringProperty textoPulsador;
	/**
	 * The BDU code. toString2 prints it as is, or plus 7 on a GATEWAY board. In toPrint, values 0
	 * to 8 select a three-switch pattern, and values outside that range leave the pattern empty.
	 */
	private IntegerProperty codigoPulsadorBDU;
	/**
	 * The terminal code. It drives the five-position Mon row (values 0 to 32) and the
	 * seven-position Tel row (values 0 to 128) of toPrint. toString2 prints it in the last
	 * bracket, and toImage appends it to the image file name.
	 */
	private IntegerProperty codigoPulsadorTerminal;
	/**
	 * Position of the terminal, persisted in its own column. None of the text renderings print it.
	 * getNextTerminalPosition returns the count of a plate's terminals, which callers can use to
	 * derive a new value for this field.
	 */
	private IntegerProperty posicionTerminal;
	
	/**
	 * Identifica el tipo de placa donde se encuentra esta terminal. Ver constantes de clase Placa.
	 */
	private StringProperty tipoPlaca;
	
	// CONSTRUCTOR
	/**
	 * Crea una terminal con posición 0 y tipo de placa vacío.
	 *
	 * @param id
	 * @param modulo
	 * @param pulsador
	 * @param terminal
	 * @param texto
	 * @param pulsadorBDU
	 * @param pulsadorTerminal
	 */
	@Deprecated
	public Terminal(int id, int modulo, int pulsador, int terminal, String texto, int pulsadorBDU, int pulsadorTerminal) {
		
		// The int id is widened into a LongProperty. Database loaders call the nine-argument
		// constructor instead, because this one cannot carry a board type.
		this.idTerminal = new SimpleLongProperty(id);
		this.idModulo = new SimpleIntegerProperty(modulo);
		this.pulsadorNo = new SimpleIntegerProperty(pulsador);
		this.terminalNo = new SimpleIntegerProperty(terminal);
		this.textoPulsador = new SimpleStringProperty(texto);
		this.codigoPulsadorBDU = new SimpleIntegerProperty(pulsadorBDU);
		this.codigoPulsadorTerminal = new SimpleIntegerProperty(pulsadorTerminal);
		// Position starts at 0 because this constructor takes no position argument.
		this.posicionTerminal = new SimpleIntegerProperty(0);
		// An empty board type matches none of the four branches in toString2, so that line carries
		// only the terminal number, text and terminal code. toPrint treats the empty type as a
		// non-STANDARD board: it draws the "^ ^" pair and the "X X _ X X" Tel trailer.
		this.tipoPlaca = new SimpleStringProperty("");
		
	}
	
	/**
	 * Igual al otro constructor Terminal pero incluyendo también la posición de la terminal y el tipo de placa.
	 *
	 * @param id
	 * @param modulo
	 * @param pulsador
	 * @param terminal
	 * @param texto
	 * @param pulsadorBDU
	 * @param pulsadorTerminal
	 * @param placaPosicion
	 * @param placaTipo
	 */
	public Terminal(int id, int modulo, int pulsador, int terminal, String texto, int pulsadorBDU, int pulsadorTerminal,
			int placaPosicion, String placaTipo) {
		
		// This is the constructor that all four list loaders call, one row at a time, with the
		// board type taken from the joined plate row.
		this.idTerminal = new SimpleLongProperty(id);
		this.idModulo = new SimpleIntegerProperty(modulo);
		this.pulsadorNo = new SimpleIntegerProperty(pulsador);
		this.terminalNo = new SimpleIntegerProperty(terminal);
		this.textoPulsador = new SimpleStringProperty(texto);
		this.codigoPulsadorBDU = new SimpleIntegerProperty(pulsadorBDU);
		this.codigoPulsadorTerminal = new SimpleIntegerProperty(pulsadorTerminal);
		// Stored as given, with no range check. The insert and update methods write it to the
		// position column unchanged.
		this.posicionTerminal = new SimpleIntegerProperty(placaPosicion);
		// Any string is accepted. Only the exact values of the Placa constants ROUTER, STANDARD,
		// GATEWAY and TELEFONOS select specific output in the rendering methods. A null value here
		// would make the equals calls in toString2, toPrint and toImage throw.
		this.tipoPlaca = new SimpleStringProperty(placaTipo);
		
	}
	
	// MÉTODOS DE ACCESO
	/**
	 * @return Identificador único de la terminal en la base de datos.
	 */
	public long getIdTerminal() {
		// Unboxes the current property's value. The database methods read the fields the same way.
		return this.idTerminal.get();
	}

	/**
	 * @param idTerminal Identificador único de la terminal en la base de datos.
	 */
	public void setIdTerminal(long idTerminal) {
		// Replaces the property object instead of setting its value. A listener or binding
		// attached to the object returned earlier by IdTerminalProperty keeps the old object and
		// sees no change. The database loaders, by contrast, call set on the existing property.
		this.idTerminal = new SimpleLongProperty(idTerminal);
	}
	
	/**
	 * @return Identificador único de la terminal en la base de datos.
	 */
	public LongProperty IdTerminalProperty() {
		// Returns whichever property object is current. A later setIdTerminal call swaps in a new
		// one, so bind again after using the setter.
		return this.idTerminal;
	}

	/**
	 * @return Identificador en la base de datos del módulo al que pertenece la terminal.
	 */
	public int getIdModulo() {
		return this.idModulo.get();
	}

	/**
	 * @param idModulo Identificador en la base de datos del módulo al que pertenece la terminal.
	 */
	public void setIdModulo(int idModulo) {
		// Like every setter here, this swaps in a new property rather than updating the existing
		// one. readObject relies on that, because after deserialization the field is null until
		// this setter creates it.
		this.idModulo = new SimpleIntegerProperty(idModulo);
	}
	
	/**
	 * @return Identificador en la base de datos del módulo al que pertenece la terminal.
	 */
	public IntegerProperty IdModuloProperty() {
		// Returns the current module-id property. It is not the same object after setIdModulo has
		// been called.
		return this.idModulo;
	}

	/**
	 * @return Número de pulsador de la terminal.
	 */
	public int getPulsadorNo() {
		return this.pulsadorNo.get();
	}

	/**
	 * @param pulsadorNo Número de pulsador de la terminal.
	 */
	public void setPulsadorNo(int pulsadorNo) {
		// Creates a new property object. Existing bindings on PulsadorNoProperty are left attached
		// to the old one.
		this.pulsadorNo = new SimpleIntegerProperty(pulsadorNo);
	}
	
	/**
	 * @return Número de pulsador de la terminal.
	 */
	public IntegerProperty PulsadorNoProperty() {
		return this.pulsadorNo;
	}

	/**
	 * @return Número de la terminal.
	 */
	public int getTerminalNo() {
		return this.terminalNo.get();
	}

	/**
	 * @param terminalNo Número de la terminal.
	 */
	public void setTerminalNo(int terminalNo) {
		// Creates a new property object for the terminal number. toString2 reads whichever object
		// is current.
		this.terminalNo = new SimpleIntegerProperty(terminalNo);
	}
	
	/**
	 * @return Número de la terminal.
	 */
	public IntegerProperty TerminalNoProperty() {
		return this.terminalNo;
	}

	/**
	 * @return Texto del pulsador de la terminal.
	 */
	public String getTextoPulsador() {
		return this.textoPulsador.get();
	}

	/**
	 * @param textoPulsador Texto del pulsador de la terminal.
	 */
	public void setTextoPulsador(String textoPulsador) {
		// Creates a new property. A null label is accepted here, but forListString and toPrint
		// call methods on the label and would then throw.
		this.textoPulsador = new SimpleStringProperty(textoPulsador);
	}
	
	/**
	 * @return Texto del pulsador de la terminal.
	 */
	public StringProperty TextoPulsadorProperty() {
		return this.textoPulsador;
	}

	/**
	 * @return Código de pulsador BDU.
	 */
	public int getCodigoPulsadorBDU() {
		return this.codigoPulsadorBDU.get();
	}

	/**
	 * @param codigoPulsadorBDU Código de pulsador BDU.
	 */
	public void setCodigoPulsadorBDU(int codigoPulsadorBDU) {
		// Creates a new property for the BDU code. No range check is done; toPrint simply draws no
		// BDU switches for values outside 0 to 8.
		this.codigoPulsadorBDU = new SimpleIntegerProperty(codigoPulsadorBDU);
	}
	
	/**
	 * @return Código de pulsador BDU.
	 */
	public IntegerProperty CodigoPulsadorBDUProperty() {
		return this.codigoPulsadorBDU;
	}

	/**
	 * @return Código de pulsador de la terminal.
	 */
	public int getCodigoPulsadorTerminal() {
		return this.codigoPulsadorTerminal.get();
	}

	/**
	 * @param codigoPulsadorTerminal Código de pulsador de la terminal.
	 */
	public void setCodigoPulsadorTerminal(int codigoPulsadorTerminal) {
		// Creates a new property for the terminal code. No range check is done; values outside 0
		// to 128 leave the Tel row of toPrint empty.
		this.codigoPulsadorTerminal = new SimpleIntegerProperty(codigoPulsadorTerminal);
	}
	
	/**
	 * @return Código de pulsador de la terminal.
	 */
	public IntegerProperty CodigoPulsadorTerminalProperty() {
		return this.codigoPulsadorTerminal;
	}
	
	/**
	 * @return Tipo de placa donde se encuentra la terminal.
	 */
	public String getTipoPlaca() {
		return this.tipoPlaca.get();
	}

	/**
	 * @param tipoPlaca Tipo de placa donde se encuentra la terminal.
	 */
	public void setTipoPlaca(String tipoPlaca) {
		// Creates a new property for the board type. This is the only way, besides the
		// nine-argument constructor and readObject, to set the type on an object loaded by
		// cargarTerminal, which does not read it.
		this.tipoPlaca = new SimpleStringProperty(tipoPlaca);
	}
	
	/**
	 * @return Tipo de placa donde se encuentra la terminal.
	 */
	public StringProperty TipoPlacaProperty() {
		return this.tipoPlaca;
	}
	
	/**
	 * @return Posición de la terminal.
	 */
	public int getPosicionTerminal() {
		return this.posicionTerminal.get();
	}
	
	/**
	 * @param posicionTerminal Posición de la terminal.
	 */
	public void setPosicionTerminal(int posicionTerminal) {
		// Creates a new property for the position. Nothing is persisted until guardarNuevoTerminal
		// or modificarTerminal runs.
		this.posicionTerminal = new SimpleIntegerProperty(posicionTerminal);
	}
	
	/**
	 * @return Posición de la terminal.
	 */
	public IntegerProperty PosicionTerminalProperty() {
		return this.posicionTerminal;
	}
	
	// MODELO
	/**
	 * Inserta la terminal en la base de datos y actualiza su identificador con la clave generada.
	 * 
	 * @param connection Conexión a la base de datos.
	 * @return El identificador de terminal de la base de datos o 0 si hubo un error SQL.
	 */
	public long guardarNuevoTerminal(Connection connection) {
		
		// Logs the call, then a second line with the toString2 rendering. toString2 itself logs
		// its own start and end, so each call produces several log entries.
		logger.info("guardarNuevoTerminal", getClass().toString());
		
		logger.info("guardarNuevoTerminal", this.toString2(), getClass().toString());
		
		// The id column is sent as NULL so the database assigns the key, and RETURN_GENERATED_KEYS
		// makes that key readable afterwards. The board type is not part of the insert, because
		// the terminal table has no column for it.
		try (PreparedStatement ps = connection.prepareStatement(
					"INSERT INTO " + Conexion.TABLE_TERMINAL + " (" + 
							Conexion.CNT_ID_TERMINAL + ", " + 
							Conexion.CNT_ID_MODULO + ", " +
							Conexion.CNT_PULSADOR_NO + ", " + 
							Conexion.CNT_TERMINAL_NO + ", " +
							Conexion.CNT_TEXTO_PULSADOR + ", " +
							Conexion.CNT_CODIGO_PULSADOR_BDU + ", " +
							Conexion.CNT_CODIGO_PULSADOR_TERMINAL + ", " +
							Conexion.CNT_POSICION_TERMINAL +
							") VALUES (NULL, ?, ?, ?, ?, ?, ?, ?);", 
					PreparedStatement.RETURN_GENERATED_KEYS)) {
			
			// Parameter indexes 1 to 7 follow the column order of the VALUES list, after the NULL
			// id. Reordering the column list means renumbering these calls to match.
			ps.setInt(1, this.idModulo.get());
			ps.setInt(2, this.pulsadorNo.get());
			ps.setInt(3, this.terminalNo.get());
			ps.setString(4, this.textoPulsador.get());
			ps.setInt(5, this.codigoPulsadorBDU.get());
			ps.setInt(6, this.codigoPulsadorTerminal.get());
			ps.setInt(7, this.posicionTerminal.get());
			
			// Executes the insert. A constraint failure raises SQLException, which the catch block
			// turns into a return value of 0.
			ps.executeUpdate();
			
			// The generated-keys result set carries the new id in column 1.
			ResultSet generatedKeys = ps.getGeneratedKeys();
			
		    // If the driver returns no key row, the block is skipped and the object keeps whatever
		    // id it was constructed with.
		    if (generatedKeys.next()) {
		    	// The key is read with getInt and widened to long. The stored id is therefore the
		    	// int value of the key.
		    	long idGenerado = generatedKeys.getInt(1);
		    	// Uses set on the existing property, so anything bound to IdTerminalProperty sees
		    	// the new id.
		    	this.idTerminal.set(idGenerado);
		    }
		    
			// Logs the rendering again after the insert, now that the id may have changed.
			logger.info("guardarNuevoTerminal", this.toString2(), getClass().toString());
			
			logger.info(logger.done("guardarNuevoTerminal"), getClass().toString());
		    
		    // Returns the id now held. For example, a terminal built with id 0 whose row receives
		    // key 57 returns 57.
		    return this.getIdTerminal();
				
		} catch (SQLException e) {
			
			logger.severe(logger.doneError("guardarNuevoTerminal " + e.getMessage()), getClass().toString());
			
			e.printStackTrace();
			
			// 0 signals an SQL failure. The error has already been logged and the stack trace
			// printed.
			return 0;
					
		}
		
	}
	
	/**
	 * Actualiza en la base de datos todos los valores de la terminal.
	 * @param connection Conexión a la base de datos.
	 * @return Número de filas actualizadas, o 0 si hubo un error SQL.
	 */
	public int modificarTerminal(Connection connection) {
		
		logger.info("modificarTerminal", this.getClass().toString());
		
		logger.info("modificarTerminal", this.toString2(), this.getClass().toString());
		
		// Overwrites every persisted column except the id, which is used as the key in the WHERE
		// clause. The board type is not written, for the same reason as in the insert.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE " + Conexion.TABLE_TERMINAL + " SET " + 
					Conexion.CNT_ID_MODULO + " = ?, " + 
					Conexion.CNT_PULSADOR_NO + " = ?, " + 
					Conexion.CNT_TERMINAL_NO + " = ?, " + 
					Conexion.CNT_TEXTO_PULSADOR + " = ?, " + 
					Conexion.CNT_CODIGO_PULSADOR_BDU + " = ?, " + 
					Conexion.CNT_CODIGO_PULSADOR_TERMINAL + " = ?, " + 
					Conexion.CNT_POSICION_TERMINAL + " = ? " + 
					"WHERE " + Conexion.CNT_ID_TERMINAL + " = ?;")) {
			
			int resultado = 0;
			
			// Indexes 1 to 7 match the SET list in order, and index 8 binds the WHERE id. Changing
			// the SET clause requires renumbering these calls.
			ps.setInt(1, this.idModulo.get());
			ps.setInt(2, this.pulsadorNo.get());
			ps.setInt(3, this.terminalNo.get());
			ps.setString(4, this.textoPulsador.get());
			ps.setInt(5, this.codigoPulsadorBDU.get());
			ps.setInt(6, this.codigoPulsadorTerminal.get());
			ps.setInt(7, this.posicionTerminal.get());
			// Binds the id with setLong, unlike the insert, which reads the key as an int.
			ps.setLong(8, this.idTerminal.get()); 
			
			// Returns the affected row count: 1 when a row with this id exists and 0 when none
			// does. A missing row and an SQL error therefore both return 0.
			resultado = ps.executeUpdate();
			
			logger.info(logger.done("modificarTerminal"), String.valueOf(resultado), getClass().toString());
			
			// The count is logged first, so a result of 0 with no severe entry means that no row
			// matched the id.
			return resultado;
			
		} catch (SQLException e) {
			
			logger.severe(logger.doneError("modificarTerminal " + e.getMessage()), this.getClass().toString());
			
			e.printStackTrace();
			
			// An SQL failure returns 0 after logging it and printing the stack trace. The object
			// is left unchanged.
			return 0;
			
		}
		
	}
	
	/**
	 * Carga en esta terminal los datos de la terminal con el módulo y el número de pulsador indicados.
	 * @param connection Conexión a la base de datos.
	 * @param idModulo Identificador del módulo.
	 * @param pulsador Número de pulsador de la terminal.
	 */
	public void cargarTerminal(Connection connection, int idModulo, int pulsador) {
		
		logger.info("cargarTerminal", this.getClass().toString());
		
		// Looks up the row by module and button number instead of by id. Both values are bound as
		// parameters.
		String consultaSQL = "SELECT * FROM " + Conexion.TABLE_TERMINAL + " WHERE " + 
				Conexion.CNT_ID_MODULO + " = ? AND " + 
				Conexion.CNT_PULSADOR_NO + " = ?";
		
		try (PreparedStatement preparedStatement = connection.prepareStatement(consultaSQL)) {
			
			ResultSet resultSet = null;
			
			// Index 1 binds the module id and index 2 binds the button number, matching the order
			// in the WHERE clause.
			preparedStatement.setInt(1, idModulo);
			preparedStatement.setInt(2, pulsador);
			resultSet = preparedStatement.executeQuery();
			
			// Copies each matching row into this object, so if several rows share the module and
			// button, the last one read wins. When no row matches, every field keeps its previous
			// value and nothing signals the miss.
			while (resultSet.next()) {
				// set is used on the existing properties, so bound UI controls update. The board
				// type is not in the terminal table and is left as it was.
				this.idTerminal.set(resultSet.getInt(Conexion.CNT_ID_TERMINAL));
				this.idModulo.set(resultSet.getInt(Conexion.CNT_ID_MODULO));
				this.pulsadorNo.set(resultSet.getInt(Conexion.CNT_PULSADOR_NO));
				this.terminalNo.set(resultSet.getInt(Conexion.CNT_TERMINAL_NO));
				// The label may come back null from the column. toString2 will then print "null"
				// in that bracket.
				this.textoPulsador.set(resultSet.getString(Conexion.CNT_TEXTO_PULSADOR));
				this.codigoPulsadorBDU.set(resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_BDU));
				this.codigoPulsadorTerminal.set(resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_TERMINAL));
				this.posicionTerminal.set(resultSet.getInt(Conexion.CNT_POSICION_TERMINAL));
			}
			
			// Logs the loaded state through toString2. That call needs a non-null board type,
			// which the constructors supply.
			logger.info("cargarTerminal", this.toString2(), getClass().toString());
			
			logger.info(logger.done("cargarTerminal"), getClass().toString());
				
		} catch (SQLException e) {
			
			// On an SQL error the fields keep whatever values were copied before the failure, and
			// the method returns normally.
			logger.severe(logger.doneError("cargarTerminal " + e.getMessage()), getClass().toString());
			
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Carga en esta terminal los datos de la terminal con el identificador indicado.
	 * @param connection Conexión a la base de datos.
	 * @param idTerminal Identificador del terminal.
	 */
	public void cargarTerminal(Connection connection, long idTerminal) {
		
		logger.info("cargarTerminal", this.getClass().toString());
				
		// Loads by primary key, so at most one row is expected.
		String consultaSQL = "SELECT * FROM " + Conexion.TABLE_TERMINAL + " WHERE " + 
				Conexion.CNT_ID_TERMINAL + " = ?";
		
		try {
			
			PreparedStatement preparedStatement = null;
			ResultSet resultSet = null;
			
			preparedStatement = connection.prepareStatement(consultaSQL);
			// The id is bound as a long, matching the LongProperty that holds it.
			preparedStatement.setLong(1, idTerminal);
			resultSet = preparedStatement.executeQuery();
			
			// Copies the matching row into this object. If no row has that id, the object is left
			// unchanged.
			while (resultSet.next()) {
				// The id is read with getInt and widened into the LongProperty, as in the other
				// loaders.
				this.idTerminal.set(resultSet.getInt(Conexion.CNT_ID_TERMINAL));
				this.idModulo.set(resultSet.getInt(Conexion.CNT_ID_MODULO));
				this.pulsadorNo.set(resultSet.getInt(Conexion.CNT_PULSADOR_NO));
				this.terminalNo.set(resultSet.getInt(Conexion.CNT_TERMINAL_NO));
				this.textoPulsador.set(resultSet.getString(Conexion.CNT_TEXTO_PULSADOR));
				this.codigoPulsadorBDU.set(resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_BDU));
				this.codigoPulsadorTerminal.set(resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_TERMINAL));
				this.posicionTerminal.set(resultSet.getInt(Conexion.CNT_POSICION_TERMINAL));
			}
			
			// Logs the loaded values. The board type shown is whatever the object held before,
			// because this query does not read it.
			logger.info("cargarTerminal", this.toString2(), getClass().toString());
			
			logger.info(logger.done("cargarTerminal"), getClass().toString());
			
		} catch (SQLException e) {
			
			// An SQL error is logged and printed, and the method returns without any signal to the
			// caller.
			logger.severe(logger.doneError("cargarTerminal " + e.getMessage()), getClass().toString());
			
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Elimina el terminal en la base de datos.
	 * @param connection Conexión a la base de datos.
	 * @return Número de elementos eliminados.
	 */
	public int eliminarTerminal(Connection connection) {
		
		// Logs the call and the current rendering before the delete.
		logger.info("eliminarTerminal", this.getClass().toString());
		
		logger.info("eliminarTerminal", this.toString2(), this.getClass().toString());
		
		try {
			
			int resultado = 0;

			// Deletes by the id this object currently holds. An object that was never saved or
			// loaded may still hold the constructor's id and delete that row.
			PreparedStatement preparedStatement = connection
					.prepareStatement("DELETE FROM " + Conexion.TABLE_TERMINAL + " WHERE " + Conexion.CNT_ID_TERMINAL + " = ?");
			// Uses the getter, so the value comes from the current property object.
			preparedStatement.setLong(1, this.getIdTerminal());
			// Returns 1 when the row existed and 0 otherwise. The object's own fields are not
			// cleared, so guardarNuevoTerminal could insert it again under a new generated id.
			resultado = preparedStatement.executeUpdate();
			
			logger.info(logger.done("eliminarTerminal"), String.valueOf(resultado), this.getClass().toString());
			
			// The logged count lets a caller tell a missing row (0 with no severe entry) apart
			// from a failure.
			return resultado;
		
		} catch (Exception e) {
			
			logger.severe(logger.doneError("eliminarTerminal " + e.getMessage()), this.getClass().toString());
			
			return 0;
			
		}
		
	}
	
	/**
	 * Elimina de la base de datos el terminal con el identificador indicado.
	 * @param connection Conexión a la base de datos.
	 * @param idTerminal Identificador del terminal.
	 * @return Número de elementos eliminados, o 0 si hubo un error.
	 */
	public int eliminarTerminal(Connection connection, long idTerminal) {
		
		// Unlike the no-argument form, this deletes by the given id and ignores this object's own
		// values, so it can be called on any instance.
		logger.info("eliminarTerminal", this.getClass().toString());
				
		try {
			
			int resultado = 0;

			PreparedStatement preparedStatement = connection
					.prepareStatement("DELETE FROM " + Conexion.TABLE_TERMINAL + " WHERE " + Conexion.CNT_ID_TERMINAL + " = ?");
			
			// Binds the parameter id and not this.idTerminal.
			preparedStatement.setLong(1, idTerminal);
			// Affected row count: 0 or 1, because the id is the primary-key column.
			resultado = preparedStatement.executeUpdate();
			
			logger.info(logger.done("eliminarTerminal"), String.valueOf(resultado), this.getClass().toString());
			
			return resultado;
		
		} catch (Exception e) {
			
			// Every exception becomes a return value of 0 with a severe log entry.
			logger.severe(logger.doneError("eliminarTerminal " + e.getMessage()), this.getClass().toString());
			
			return 0;
			
		}
		
	}
	
	/**
	 * Elimina todas las terminales del módulo indicado.
	 * @param connection Conexión a la base de datos.
	 * @param idModulo Identificador del módulo.
	 * @return Número de elementos eliminados, o 0 si hubo un error.
	 */
	public static int EliminarTerminales(Connection connection, int idModulo) {
		
		// Static and unlogged: it deletes every terminal whose module column equals idModulo and
		// returns the number of rows removed. For example, a module with 12 terminals returns 12.
		try {
			
			PreparedStatement preparedStatement = connection
					.prepareStatement("DELETE FROM " + Conexion.TABLE_TERMINAL + " WHERE " + Conexion.CNT_ID_MODULO + " = ?");
			preparedStatement.setInt(1, idModulo);
			
			// The count comes straight from executeUpdate. A module with no terminals returns 0.
			return preparedStatement.executeUpdate();
		
		} catch (Exception e) {
			
			// Any exception is swallowed with no log and no stack trace, so 0 can mean either no
			// rows or a failure.
			return 0;
			
		}
		
	}
	
	/**
	 * Cuenta cuántas terminales hay en una placa.
	 * @param connection Conexión a la base de datos.
	 * @param idPlaca Identificador de la placa.
	 * @return Número de terminales de la placa.
	 */
	public int getNextTerminalPosition(Connection connection, int idPlaca) {
		
		// Returns the number of terminals on a plate, reached through its modules. The count is
		// not a maximum position, so gaps left by deleted terminals are not considered.
		logger.info("getNextTerminalPosition", this.getClass().toString());
		
		// Counts rows of the plate-module-terminal join for one plate. The join conditions use the
		// literal column names id_placa and id_modulo, while the filter uses the Conexion
		// constant, so the literal names must match the schema.
		String consultaSQL =
				"SELECT COUNT(*) AS next_terminal FROM " + Conexion.TABLE_PLACA + " p " + 
						"\tJOIN " + Conexion.TABLE_MODULO + " m ON p.id_placa = m.id_placa " + 
						"\tJOIN " + Conexion.TABLE_TERMINAL + " t ON t.id_modulo = m.id_modulo " + 
						"WHERE p." + Conexion.CNP_ID + " = ? ";
		
		// Starts at 0, which is also the value returned when the query fails.
		int resultados = 0;
		
		try {
			
			PreparedStatement preparedStatement = connection.prepareStatement(consultaSQL);
			
			preparedStatement.setInt(1, idPlaca);
			
			ResultSet resultSet = preparedStatement.executeQuery();
			
			// COUNT(*) without GROUP BY yields exactly one row, so the loop runs once. For
			// example, a plate with two modules holding 4 and 3 terminals returns 7, and a plate
			// with no modules returns 0.
			while (resultSet.next()) {
				
				resultados = resultSet.getInt("next_terminal");
				
			}
			
			logger.info(logger.done("getNextTerminalPosition"), String.valueOf(resultados), this.getClass().toString());
		
		} catch (Exception e) {
			
			// Catches any Exception, logs and prints it, then falls through to return 0.
			logger.severe(logger.doneError("getNextTerminalPosition " + e.getMessage()), this.getClass().toString());
			
			e.printStackTrace();
			
		}
		
		// Returns the count, or 0 on failure. An error is indistinguishable from an empty plate
		// unless the log is checked.
		return resultados;
		
	}
	
	/**
	 * Llena la lista con las terminales de la placa indicada.
	 * @param connection Conexión a la base de datos.
	 * @param terminales Lista que se llena con las terminales.
	 * @param idPlaca Identificador de la placa en que se encuentran las terminales.
	 */
	public static void llenarInformacionTerminales(Connection connection, ArrayList<Terminal> terminales, int idPlaca) {
		
		try {
			
			// Selects the eight terminal columns plus the plate's board type. The joins are plate
			// to module on id_placa and module to terminal on id_modulo, filtered by plate id with
			// no ORDER BY, so row order is whatever the database returns.
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT \t" + 
					"t." + Conexion.CNT_ID_TERMINAL + ", \t" + 
					"t." + Conexion.CNT_ID_MODULO + ", \t" +
					"t." + Conexion.CNT_PULSADOR_NO + ", \t" +
					"t." + Conexion.CNT_TERMINAL_NO + ", \t" +
					"t." + Conexion.CNT_TEXTO_PULSADOR + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_BDU + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_TERMINAL + ", \t" +
					"t." + Conexion.CNT_POSICION_TERMINAL + ", \t" +
					"p." + Conexion.CNP_TIPO_PLACA + " " +
					"FROM " + Conexion.TABLE_PLACA + " p \t" + 
					"JOIN " + Conexion.TABLE_MODULO + " m ON p.id_placa = m.id_placa \t" + 
					"JOIN " + Conexion.TABLE_TERMINAL + " t ON t.id_modulo = m.id_modulo " + 
					"WHERE p." + Conexion.CNP_ID + " = ? ");
			
			// The single parameter is the plate id.
			preparedStatement.setInt(1, idPlaca);
			
			ResultSet resultSet = preparedStatement.executeQuery();
			
			// Appends one Terminal per row and never clears the list. Calling this twice with the
			// same list duplicates every terminal.
			while (resultSet.next()) {
				// Uses the nine-argument constructor, so each loaded terminal carries the board
				// type from its plate row, which the single-row loaders cannot provide.
				terminales.add(new Terminal(
						resultSet.getInt(Conexion.CNT_ID_TERMINAL),
						resultSet.getInt(Conexion.CNT_ID_MODULO),
						resultSet.getInt(Conexion.CNT_PULSADOR_NO),
						resultSet.getInt(Conexion.CNT_TERMINAL_NO),
						resultSet.getString(Conexion.CNT_TEXTO_PULSADOR),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_BDU),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_TERMINAL),
						resultSet.getInt(Conexion.CNT_POSICION_TERMINAL),
						resultSet.getString(Conexion.CNP_TIPO_PLACA)
				));
			}
			
		} catch (SQLException e) {
			
			// On an SQL error, rows already appended stay in the list and nothing is logged
			// through the class logger.
			e.printStackTrace();

		}
		
	}
	
	/**
	 * Llena la lista con las terminales del módulo indicado.
	 * @param connection Conexión a la base de datos.
	 * @param terminales Lista que se llena con las terminales.
	 * @param idPlaca No se usa en la consulta.
	 * @param idModulo Identificador del módulo cuyas terminales se quieren recuperar.
	 * @param columnasOrden Columnas por las que se ordenan los resultados, separadas por comas.
	 */
	public static void llenarInformacionTerminales(Connection connection, ArrayList<Terminal> terminales, int idPlaca, int idModulo, String columnasOrden) {
		
		try {
			
			// Filters by module instead of plate, but keeps the plate join so that each row still
			// carries the board type. columnasOrden is concatenated into the SQL text, because
			// ORDER BY columns cannot be bound as parameters. It must name columns of the joined
			// query, and the trailing ASC applies only to the last column listed.
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT \t" + 
					"t." + Conexion.CNT_ID_TERMINAL + ", \t" + 
					"t." + Conexion.CNT_ID_MODULO + ", \t" +
					"t." + Conexion.CNT_PULSADOR_NO + ", \t" +
					"t." + Conexion.CNT_TERMINAL_NO + ", \t" +
					"t." + Conexion.CNT_TEXTO_PULSADOR + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_BDU + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_TERMINAL + ", \t" +
					"t." + Conexion.CNT_POSICION_TERMINAL + ", \t" +
					"p." + Conexion.CNP_TIPO_PLACA + " " +
					"FROM " + Conexion.TABLE_PLACA + " p \t" +
					"JOIN " + Conexion.TABLE_MODULO + " m ON p.id_placa = m.id_placa \t" +
					"JOIN " + Conexion.TABLE_TERMINAL + " t ON t.id_modulo = m.id_modulo " +
					"WHERE t." + Conexion.CNT_ID_MODULO + " = ? " + 
					" ORDER BY " + columnasOrden + " ASC");
			
			// Binds idModulo as the only parameter. The idPlaca argument never reaches the query.
			preparedStatement.setInt(1, idModulo);
			
			ResultSet resultSet = preparedStatement.executeQuery();
			
			// Appends to the caller's list in the requested order, after any elements the list
			// already holds.
			while (resultSet.next()) {
				terminales.add(new Terminal(
						resultSet.getInt(Conexion.CNT_ID_TERMINAL),
						resultSet.getInt(Conexion.CNT_ID_MODULO),
						resultSet.getInt(Conexion.CNT_PULSADOR_NO),
						resultSet.getInt(Conexion.CNT_TERMINAL_NO),
						resultSet.getString(Conexion.CNT_TEXTO_PULSADOR),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_BDU),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_TERMINAL),
						resultSet.getInt(Conexion.CNT_POSICION_TERMINAL),
						resultSet.getString(Conexion.CNP_TIPO_PLACA)
				));
			}
			
		} catch (SQLException e) {
			
			// An SQL error prints a stack trace and leaves partial results in the list.
			e.printStackTrace();

		}
		
	}
	
	/**
	 * Llena la lista con las terminales de la placa indicada, ordenadas.
	 * @param connection Conexión a la base de datos.
	 * @param terminales Lista que se llena con las terminales.
	 * @param idPlaca Identificador de la placa en que se encuentran las terminales.
	 * @param columnasOrden Columnas por las que se ordenan los resultados, separadas por comas.
	 */
	public static void llenarInformacionTerminales(Connection connection, ArrayList<Terminal> terminales, int idPlaca, String columnasOrden) {
		
		try {
			
			// Same query as the three-argument plate loader, plus the caller's ORDER BY text. For
			// example, passing "t.id_modulo, t.pulsador_no" yields "ORDER BY t.id_modulo,
			// t.pulsador_no ASC", assuming those are the column names the constants hold.
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT \t" + 
					"t." + Conexion.CNT_ID_TERMINAL + ", \t" + 
					"t." + Conexion.CNT_ID_MODULO + ", \t" +
					"t." + Conexion.CNT_PULSADOR_NO + ", \t" +
					"t." + Conexion.CNT_TERMINAL_NO + ", \t" +
					"t." + Conexion.CNT_TEXTO_PULSADOR + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_BDU + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_TERMINAL + ", \t" +
					"t." + Conexion.CNT_POSICION_TERMINAL + ", \t" +
					"p." + Conexion.CNP_TIPO_PLACA + " " +
					"FROM " + Conexion.TABLE_PLACA + " p \t" + 
					"JOIN " + Conexion.TABLE_MODULO + " m ON p.id_placa = m.id_placa \t" + 
					"JOIN " + Conexion.TABLE_TERMINAL + " t ON t.id_modulo = m.id_modulo " + 
					"WHERE p." + Conexion.CNP_ID + " = ? " +
					"ORDER BY " + columnasOrden + " ASC");
			
			// The plate id is the only bound value. The ordering text is already part of the
			// statement.
			preparedStatement.setInt(1, idPlaca);
			
			ResultSet resultSet = preparedStatement.executeQuery();
			
			// Rows are appended in the requested order after any existing list contents.
			while (resultSet.next()) {
				terminales.add(new Terminal(
						resultSet.getInt(Conexion.CNT_ID_TERMINAL),
						resultSet.getInt(Conexion.CNT_ID_MODULO),
						resultSet.getInt(Conexion.CNT_PULSADOR_NO),
						resultSet.getInt(Conexion.CNT_TERMINAL_NO),
						resultSet.getString(Conexion.CNT_TEXTO_PULSADOR),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_BDU),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_TERMINAL),
						resultSet.getInt(Conexion.CNT_POSICION_TERMINAL),
						resultSet.getString(Conexion.CNP_TIPO_PLACA)
				));
			}
			
		} catch (SQLException e) {
			
			// Partial results stay in the list when an SQL error interrupts the loop.
			e.printStackTrace();

		}
		
	}
	
	/**
	 * Llena la lista observable con las terminales de la placa indicada.
	 * @param connection Conexión a la base de datos.
	 * @param terminales ObservableList que se llena con las terminales.
	 * @param idPlaca Identificador de la placa en que se encuentran las terminales.
	 */
	public static void llenarInformacionTerminales(Connection connection, ObservableList<Terminal> terminales, int idPlaca) {
		try {
			
			// Same plate query as the ArrayList version, but it fills an ObservableList, so every
			// add notifies the list's listeners, one change per row.
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT \t" + 
					"t." + Conexion.CNT_ID_TERMINAL + ", \t" + 
					"t." + Conexion.CNT_ID_MODULO + ", \t" +
					"t." + Conexion.CNT_PULSADOR_NO + ", \t" +
					"t." + Conexion.CNT_TERMINAL_NO + ", \t" +
					"t." + Conexion.CNT_TEXTO_PULSADOR + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_BDU + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_TERMINAL + ", \t" +
					"t." + Conexion.CNT_POSICION_TERMINAL + ", \t" +
					"p." + Conexion.CNP_TIPO_PLACA + " " +
					"FROM " + Conexion.TABLE_PLACA + " p \t" + 
					"JOIN " + Conexion.TABLE_MODULO + " m ON p.id_placa = m.id_placa \t" + 
					"JOIN " + Conexion.TABLE_TERMINAL + " t ON t.id_modulo = m.id_modulo " + 
					"WHERE p." + Conexion.CNP_ID + " = ? ");
			
			// Binds the plate id. There is no ordering, so the database decides the row order.
			preparedStatement.setInt(1, idPlaca);
			
			ResultSet resultSet = preparedStatement.executeQuery();
			
			while (resultSet.next()) {
				// Each add fires its own change notification. A UI control bound to the list
				// updates per row rather than once at the end.
				terminales.add(new Terminal(
						resultSet.getInt(Conexion.CNT_ID_TERMINAL),
						resultSet.getInt(Conexion.CNT_ID_MODULO),
						resultSet.getInt(Conexion.CNT_PULSADOR_NO),
						resultSet.getInt(Conexion.CNT_TERMINAL_NO),
						resultSet.getString(Conexion.CNT_TEXTO_PULSADOR),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_BDU),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_TERMINAL),
						resultSet.getInt(Conexion.CNT_POSICION_TERMINAL),
						resultSet.getString(Conexion.CNP_TIPO_PLACA)
				));
			}
			
		} catch (SQLException e) {
			
			// On error, already added terminals remain and listeners have already been notified of
			// them.
			e.printStackTrace();

		}
		
	}
	
	/**
	 * Llena la lista observable con las terminales de la placa indicada, ordenadas.
	 * @param connection Conexión a la base de datos.
	 * @param terminales ObservableList que se llena con las terminales.
	 * @param idPlaca Identificador de la placa en que se encuentran las terminales.
	 * @param columnasOrden Columnas por las que se ordenan los resultados, separadas por comas.
	 */
	public static void llenarInformacionTerminales(Connection connection, ObservableList<Terminal> terminales, int idPlaca, String columnasOrden) {
		
		try {
			
			// Observable-list form of the ordered plate loader. The same rules for columnasOrden
			// apply: it is inserted verbatim and ASC affects only its last column.
			PreparedStatement preparedStatement = connection.prepareStatement("SELECT \t" + 
					"t." + Conexion.CNT_ID_TERMINAL + ", \t" + 
					"t." + Conexion.CNT_ID_MODULO + ", \t" +
					"t." + Conexion.CNT_PULSADOR_NO + ", \t" +
					"t." + Conexion.CNT_TERMINAL_NO + ", \t" +
					"t." + Conexion.CNT_TEXTO_PULSADOR + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_BDU + ", \t" +
					"t." + Conexion.CNT_CODIGO_PULSADOR_TERMINAL + ", \t" +
					"t." + Conexion.CNT_POSICION_TERMINAL + ", \t" +
					"p." + Conexion.CNP_TIPO_PLACA + " " +
					"FROM " + Conexion.TABLE_PLACA + " p \t" + 
					"JOIN " + Conexion.TABLE_MODULO + " m ON p.id_placa = m.id_placa \t" + 
					"JOIN " + Conexion.TABLE_TERMINAL + " t ON t.id_modulo = m.id_modulo " + 
					"WHERE p." + Conexion.CNP_ID + " = ? " +
					"ORDER BY " + columnasOrden + " ASC");
			
			// Only the plate id is bound as a parameter.
			preparedStatement.setInt(1, idPlaca);
			
			ResultSet resultSet = preparedStatement.executeQuery();
			
			while (resultSet.next()) {
				// Appends in the requested order, one listener notification per terminal.
				terminales.add(new Terminal(
						resultSet.getInt(Conexion.CNT_ID_TERMINAL),
						resultSet.getInt(Conexion.CNT_ID_MODULO),
						resultSet.getInt(Conexion.CNT_PULSADOR_NO),
						resultSet.getInt(Conexion.CNT_TERMINAL_NO),
						resultSet.getString(Conexion.CNT_TEXTO_PULSADOR),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_BDU),
						resultSet.getInt(Conexion.CNT_CODIGO_PULSADOR_TERMINAL),
						resultSet.getInt(Conexion.CNT_POSICION_TERMINAL),
						resultSet.getString(Conexion.CNP_TIPO_PLACA)
				));
			}
			
		} catch (SQLException e) {
			
			// An SQL error prints the stack trace and leaves what was added.
			e.printStackTrace();

		}
		
	}
	
	/**
	 * @return Datos completos de la terminal.
	 */
	@Override
	public String toString() {
		
		// Debug rendering of every field. Unlike toString2 it logs nothing and tolerates a null
		// label or board type.
		StringBuilder builder = new StringBuilder();
		builder.append("Terminal [getIdTerminal()=");
		builder.append(getIdTerminal());
		builder.append(", getIdModulo()=");
		builder.append(getIdModulo());
		builder.append(", getPulsadorNo()=");
		builder.append(getPulsadorNo());
		builder.append(", getTerminalNo()=");
		builder.append(getTerminalNo());
		builder.append(", ");
		// A null label drops the whole "getTextoPulsador()=..., " segment instead of printing
		// "null".
		if (getTextoPulsador() != null) {
			builder.append("getTextoPulsador()=");
			builder.append(getTextoPulsador());
			builder.append(", ");
		}
		builder.append("getCodigoPulsadorBDU()=");
		builder.append(getCodigoPulsadorBDU());
		builder.append(", getCodigoPulsadorTerminal()=");
		builder.append(getCodigoPulsadorTerminal());
		builder.append(", ");
		// A null board type is likewise skipped, so the output goes straight from the terminal
		// code to the position.
		if (getTipoPlaca() != null) {
			builder.append("getTipoPlaca()=");
			builder.append(getTipoPlaca());
			builder.append(", ");
		}
		builder.append("getPosicionTerminal()=");
		builder.append(getPosicionTerminal());
		builder.append("]");
		
		return builder.toString();

		
	}
	
	/**
	 * Devuelve una línea con el número de terminal, el texto y los códigos de pulsador según el tipo de placa.
	 * @return Línea de texto terminada en salto de línea.
	 */
	public String toString2() {
		
		// The anonymous class new Object(){} exists only so that getEnclosingMethod can return
		// this method's name ("toString2") for the log entry.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		// The line has five bracketed fields: terminal number, label, two code fields whose layout
		// depends on the board type, and the terminal code. For example, a STANDARD terminal 3
		// labelled "Portal" with BDU 2 and terminal code 5 gives "[3][Portal][2][00][5]" followed
		// by the line separator.
		StringBuffer string = new StringBuffer();
		string.append("[");
		// The terminal number comes first.
		string.append(this.terminalNo.get());
		string.append("]");
		string.append("[");
		// A null label prints as "null".
		string.append(this.textoPulsador.get());
		string.append("]");
		
		// Cuando es el router.
		if (this.tipoPlaca.get().equals(Placa.ROUTER)) {
			
			// On a ROUTER board the first code field is the fixed "00" and the BDU code goes
			// second.
			string.append("[");
			string.append("00");
			string.append("]");
			
			string.append("[");
			string.append(this.codigoPulsadorBDU.get());
			string.append("]");
		
		// Cuando es la placa estándar.
		} else if (this.tipoPlaca.get().equals(Placa.STANDARD)) {
			
			// On a STANDARD board the order is reversed: BDU code first, fixed "00" second.
			string.append("[");
			string.append(this.codigoPulsadorBDU.get());
			string.append("]");
		
			string.append("[");
			string.append("00");
			string.append("]");
		
		// Cuando es el Gateway.
		} else if (this.tipoPlaca.get().equals(Placa.GATEWAY)) {
			
			string.append("[");
			// Arithmetic addition, not string concatenation, because the sum is computed as an int
			// before append. BDU 2 on a GATEWAY board prints "[9]".
			string.append(this.codigoPulsadorBDU.get() + 7);
			string.append("]");
		
			// The GATEWAY layout matches STANDARD apart from the offset: shifted BDU code first,
			// then "00".
			string.append("[");
			string.append("00");
			string.append("]");
		
		// Cuando hay teléfonos.
		} else if (this.tipoPlaca.get().equals(Placa.TELEFONOS)) {
			
			// TELEFONOS boards use the ROUTER layout: "00" first, then the BDU code unshifted.
			string.append("[");
			string.append("00");
			string.append("]");
		
			string.append("[");
			string.append(this.codigoPulsadorBDU.get());
			string.append("]");
		}
		
		// A board type matching none of the four constants reaches this point with no code fields,
		// so the line becomes "[terminalNo][label][terminalCode]".
		string.append("[");
		string.append(this.codigoPulsadorTerminal.get());
		string.append("]");
		// Uses the platform line separator, so the text ends in "\n" or "\r\n" depending on the
		// operating system.
		string.append(System.getProperty("line.separator"));
		
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());

		// Returns a new String copied from the buffer contents.
		return new String(string.toString());

		
	}
	
	/**
	 * Devuelve una representación en texto de los interruptores de la terminal.
	 *
	 * @return Texto con la configuración de los interruptores.
	 */
	@Deprecated
	public String toPrint() {
		// The log entry takes the method name ("toPrint") from the anonymous class's enclosing
		// method.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());

		// The result has three parts: a padded label, an optional BDU block for non-STANDARD
		// boards, and the Mon and Tel switch rows built from the terminal code. It ends with two
		// line separators.
		StringBuffer string = new StringBuffer();
		
		// The label is copied first. A null label would make the length call below throw.
		string.append(this.textoPulsador.get());
		
		// Pads to a 16-character column. "Portal" (6 characters) gets 10 spaces, and a label of 16
		// or more characters gets none and is not truncated.
		for (int i = this.textoPulsador.get().length(); i < 16; i++) {
			string.append(" ");
		}
		
		// Every type other than STANDARD takes this block, including an empty or unrecognised
		// type. A STANDARD board jumps straight to the Mon row.
		if (!this.tipoPlaca.get().equals(Placa.STANDARD)) {
		
			// The block opens with the label "RD-GB2[ ", then two type switches, then three BDU
			// switches, and closes with " X] (code) ".
			string.append("RD-GB2");
			string.append("[ ");
			
			// The first two positions depend on the board type: ROUTER draws "_ ^".
			if (this.tipoPlaca.get().equals(Placa.ROUTER)) {
				string.append("_");
				string.append(" ");
				string.append("^");
				
			} else if (this.tipoPlaca.get().equals(Placa.GATEWAY)) {
				// GATEWAY draws the reverse, "^ _".
				string.append("^");
				string.append(" ");
				string.append("_");
				
			} else {
				// TELEFONOS and any unrecognised type draw "^ ^".
				string.append("^");
				string.append(" ");
				string.append("^");
			}
			
			// Space separating the type pair from the three BDU positions.
			string.append(" ");
			
			// For codes 1 to 8 the three positions show code minus 1 in binary, least significant
			// bit first, with "_" for a set bit and "^" for a clear one. For example, code 4 gives
			// 3 = 011, drawn "_ _ ^". Codes outside 0 to 8 draw nothing here.
			switch (this.codigoPulsadorBDU.get()) {
				// Code 0 draws the same "^ ^ ^" as code 1.
				case 0:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					break;
				
				case 1:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					break;
				
				case 2:
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					break;
				
				case 3:
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					break;
				
				case 4:
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					break;
					
				case 5:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					break;
				
				case 6:
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					break;
					
				case 7:
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					break;
					
				case 8:
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					break;
			}
			
			// Closes the BDU block with a fixed "X" position.
			string.append(" X]");
			string.append(" (");
			// Echoes the raw BDU code. For example, GATEWAY with BDU 3 gives "RD-GB2[ ^ _ ^ _ ^ X]
			// (3) ".
			string.append(this.codigoPulsadorBDU.get());
			string.append(") ");
		}
		
		// Two spaces separate the label or BDU block from the Mon row on every board type.
		string.append("  ");
		
		// The Mon row is always present. Only its contents vary with the board type.
		string.append("Mon");
		string.append("[ ");
		
		// On TELEFONOS boards the Mon row ignores the terminal code and shows six fixed "X" marks.
		if (this.tipoPlaca.get().equals(Placa.TELEFONOS)) {
			
			string.append("X X X X X X");
			
		} else {
			// For other boards the five positions show bits 0 to 4 of the terminal code, least
			// significant first, with "^" for a set bit and "_" for a clear one, followed by a
			// fixed "X". For example, code 5 (00101) gives "^ _ ^ _ _ X". Codes above 32 add
			// nothing.
			switch (this.codigoPulsadorTerminal.get()) {
				
				case 0:
					// Code 0 has all five bits clear. This literal starts with a space, unlike the
					// other cases.
					string.append(" _ _ _ _ _ X");
					break;
					
				case 1:
					string.append("^");
					string.append(" _ _ _ _ X");
					break;
					
				case 2:
					string.append("_ ");
					string.append("^");
					string.append(" _ _ _ X");
					break;
					
				case 3:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" _ _ _ X");
					break;
					
				case 4:
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" _ _ X");
					break;
					
				case 5:
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" _ _ X");
					break;
					
				case 6:
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" _ _ X");
					break;
					
				case 7:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" _ _ X");
					break;
					
				case 8:
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("X");
					break;
					
				case 9:
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("X");
					break;
					
				case 10:
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("X");
					break;
					
				case 11:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("X");
					break;
					
				case 12:
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("X");
					break;
					
				case 13:
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("X");
					break;
					
				case 14:
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("X");
					break;
					
				case 15:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("X");
					break;
					
				case 16:
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 17:
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 18:
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 19:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 20:
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 21:
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 22:
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 23:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 24:
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 25:
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 26:
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 27:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 28:
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 29:
					string.append("^");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 30:
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 31:
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("X");
					break;
					
				case 32:
					// Code 32 has only bit 5 set, which this row does not show, so all five
					// positions are clear.
					string.append("_ _ _ _ _ X");
					break;
			}
			
		}
		
		
		// Closes the Mon row whether or not the switch matched.
		string.append(" ]");
		
		string.append(" ");
		
		// The Tel row is drawn for every board type, driven by the same terminal code as the Mon
		// row.
		string.append("Tel");
		string.append("[ ");
		
		// Seven positions show bits 0 to 6 of the terminal code, least significant first, with "^"
		// for a set bit and "_" for a clear one. For example, code 5 gives "^ _ ^ _ _ _ _" and
		// code 64 gives "_ _ _ _ _ _ ^". Codes above 128 or below 0 add nothing.
		switch (this.codigoPulsadorTerminal.get()) {
			
			case 0:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 1:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 2:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 3:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 4:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 5:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 6:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 7:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 8:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 9:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 10:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 11:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 12:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 13:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 14:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 15:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 16:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 17:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 18:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 19:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 20:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 21:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 22:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 23:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 24:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 25:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 26:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 27:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 28:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 29:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 30:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 31:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
			case 32:
				// Code 32 is the only case that depends on the board type: TELEFONOS shows bit 5
				// as "^" in the sixth position.
				if (this.tipoPlaca.get().equals(Placa.TELEFONOS)) {
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("^");
					string.append(" ");
					string.append("_");
				} else {
					// On other boards code 32 draws all seven positions clear, the same as code 0.
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
					string.append(" ");
					string.append("_");
				}
				break;
				
			case 33:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 34:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 35:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 36:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 37:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 38:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 39:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 40:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 41:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 42:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 43:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 44:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 45:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 46:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 47:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 48:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 49:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 50:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 51:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 52:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 53:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 54:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 55:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 56:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 57:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 58:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 59:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 60:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 61:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 62:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 63:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				break;
				
			case 64:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 65:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 66:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 67:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 68:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 69:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 70:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 71:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 72:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 73:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 74:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 75:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 76:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 77:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 78:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 79:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 80:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 81:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 82:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 83:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 84:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 85:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 86:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 87:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 88:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 89:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 90:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 91:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 92:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 93:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 94:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 95:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				break;
				
			case 96:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 97:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 98:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 99:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 100:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 101:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 102:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 103:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 104:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 105:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 106:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 107:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 108:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 109:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 110:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 111:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 112:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 113:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 114:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 115:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 116:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 117:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 118:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 119:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 120:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 121:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 122:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 123:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 124:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 125:
				string.append("^");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 126:
				string.append("_");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			case 127:
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				string.append(" ");
				string.append("^");
				break;
				
			// Code 128 has none of bits 0 to 6 set, so all positions are clear.
			case 128:
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				string.append(" ");
				string.append("_");
				break;
				
		}
		
		// Separates the seven coded positions from the fixed trailer.
		string.append(" ");
		
		// The trailer's middle mark is the only other part of the Tel row that depends on the
		// board type: "^" on TELEFONOS, "_" elsewhere.
		if (this.tipoPlaca.get().equals(Placa.TELEFONOS)) {
			string.append("X X ^ X X");
		} else {
			string.append("X X _ X X");
		}
		
		string.append(" ]");
		
		// Echoes the raw terminal code. For example, STANDARD "Portal" with code 5 renders
		// "Portal" plus 10 spaces, then "  Mon[ ^ _ ^ _ _ X ] Tel[ ^ _ ^ _ _ _ _ X X _ X X ] (5)
		// ".
		string.append(" (");
		string.append(this.codigoPulsadorTerminal.get());
		string.append(") ");
		
		// Two separators leave a blank line between terminals when several results are
		// concatenated.
		string.append(System.getProperty("line.separator"));
		string.append(System.getProperty("line.separator"));
		
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());

		// Returns a fresh String copied from the buffer.
		return new String(string.toString());
		
	}
	
	/**
	 * Devuelve la URI de la imagen correspondiente al código de pulsador de la terminal.
	 *
	 * @return URI de la imagen, o null si no se pudo obtener.
	 */
	@Deprecated
	public String toImage() {

		// Logs the method name, taken from the anonymous class, before building the path.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
	
		// The file name is "dip_", then "telefono_" or "monitor_", then the terminal code, then
		// ".png". For example, a TELEFONOS terminal with code 12 maps to dip_telefono_12.png.
		String rutaImagen = "dip_";

		// Only TELEFONOS selects the phone images. Every other type, including an empty one, uses
		// the monitor images.
		if (this.tipoPlaca.get().equals(Placa.TELEFONOS)) {
			rutaImagen += "telefono_";

		} else {
			rutaImagen += "monitor_";
			
		}

		// The terminal code is appended as a decimal number, with no range check against the
		// images that exist.
		rutaImagen += this.codigoPulsadorTerminal.get();

		try {
			
			// The "done" entry is written before the lookup, so it appears even when the lookup
			// then fails.
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());

			// The relative name is resolved by Class.getResource against MainApp's package. When
			// no such image exists getResource returns null, the toURI call throws, and the catch
			// block returns null.
			return MainApp.class.getResource("resources/images/" + rutaImagen + ".png").toURI().toString();

		} catch (Exception e) {
			
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
			
			e.printStackTrace();
			
			// Callers receive null, not an exception, when the image is missing or its URI is
			// malformed.
			return null;
			
		}
			
	}
	
	/**
	 * @return Número de pulsador seguido del texto del pulsador entre paréntesis, para mostrar en listas.
	 */
	public String forListString() {
		// Both log entries use the method name from an anonymous class. The "done" entry is
		// written before the string is built.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		// Returns the button number, then "  (label) " when the label is non-empty, or "()" when
		// it is empty. For example, button 4 labelled "Portal" gives "4  (Portal) " and an empty
		// label gives "4()". A null label makes the equals call throw.
		return this.getPulsadorNo() + (!this.getTextoPulsador().equals("") ? "  (" + this.getTextoPulsador() + ") " : "()") ;
	}
	
	/**
	 * Guarda explícitamente cada <b>property</b>.
	 *
	 * @param stream
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		// Writes the nine values as boxed objects in a fixed order. The properties themselves are
		// not serializable, and defaultWriteObject is not called, so the logger field is not
		// written either. readObject must read back in exactly this order.
		stream.writeObject(this.getIdTerminal());
		stream.writeObject(this.getIdModulo());
		stream.writeObject(this.getPulsadorNo());
		stream.writeObject(this.getTerminalNo());
		stream.writeObject(this.getTextoPulsador());
		stream.writeObject(this.getCodigoPulsadorBDU());
		stream.writeObject(this.getCodigoPulsadorTerminal());
		stream.writeObject(this.getPosicionTerminal());
		stream.writeObject(this.getTipoPlaca());
	}
	
	/**
	 * Lee explícitamente cada <b>property</b>.
	 *
	 * @param stream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Reads in the same order writeObject used. The casts match the boxed types written: Long
		// for the id, Integer for the int fields and String for the two texts. Deserialization
		// runs no constructor or field initializer of this class, so each property is null until
		// its setter creates it.
		this.setIdTerminal((Long) stream.readObject());
		this.setIdModulo((Integer) stream.readObject());
		this.setPulsadorNo((Integer) stream.readObject());
		this.setTerminalNo((Integer) stream.readObject());
		this.setTextoPulsador((String) stream.readObject());
		this.setCodigoPulsadorBDU((Integer) stream.readObject());
		this.setCodigoPulsadorTerminal((Integer) stream.readObject());
		this.setPosicionTerminal((Integer) stream.readObject());
		this.setTipoPlaca((String) stream.readObject());
		
		// The logger field is neither written nor initialized during deserialization, so it is
		// recreated here before anything can log.
		logger = LoggerCallanix.getLogger(getClass().toString());
		
		// Checked after all fields are restored, so that validate sees the deserialized module id.
		validate();
	}
	
	private void validate() {
		// A deserialized terminal must belong to a module. A module id of 0 throws
		// IllegalArgumentException, which aborts readObject. The constructors do not call this
		// check.
		if (this.getIdModulo() == 0) {
			throw new IllegalArgumentException();
		}
	}

}
