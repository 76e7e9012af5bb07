/*
 * Holds one installation record as JavaFX properties and maps it to and from the installation
 * table through the connection the caller passes in. Static loaders read every row and build one
 * instance per row, attaching the serial numbers of the row's plates, which come from Placa.
 * Instance methods fill the current object from a single row chosen by id or by its place in id
 * order, and insert, update or delete the row using the current property values. Custom
 * serialization writes the id and the text fields in a fixed order and rebuilds the properties on
 * read. getNameByFields joins the results of getters named in a string.
 */
package es.callanix.addressmanagergb2.model;

import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * One mutable row of the installation table; each column has a property so table views and forms
 * can observe it, and each column except the id has a getter, setter and property accessor.
 */
public class Instalacion implements Serializable {
	
	private static final long serialVersionUID = -1490556937434617018L;
	/**
	 * DecimalFormat pattern that zero-pads the id to eight digits, for example 42 becomes
	 * "00000042"; ids with more digits are printed in full.
	 */
	public static final String FORMATO_TXT_ID = "00000000";
	
	/**
	 * Database key; 0 on a new object until guardarNuevaInstalacion stores the generated key here.
	 */
	private IntegerProperty idInstalacion;
	/**
	 * Stored padded-id text exposed by IdInstalacionTXTProperty; getIdInstalacionTXT does not read
	 * it but formats the current id each time.
	 */
	private StringProperty idInstalacionTXT;
	private StringProperty nombre;
	private StringProperty direccion;
	private StringProperty numero;
	private StringProperty poblacion;
	private StringProperty ciudad;
	private StringProperty pais;
	private StringProperty clienteNo;
	private StringProperty clienteNombre;
	private StringProperty referencia;
	private StringProperty notas;
	/**
	 * Concatenated serial numbers of this installation's plates; only the loading constructor
	 * fills it, and it is neither written by writeObject nor restored by readObject.
	 */
	public StringProperty listaPlacas;
	
	/**
	 * Not marked transient, but writeObject never writes it, so readObject must create it again.
	 */
	private LoggerCallanix logger = LoggerCallanix.getLogger(getClass().toString());
	
	/**
	 * Starts every text property as "" and the id at 0, so getters never return null until a
	 * setter or a database read stores null.
	 */
	public Instalacion() {
		idInstalacion = new SimpleIntegerProperty(0);
		idInstalacionTXT = new SimpleStringProperty("");
		nombre = new SimpleStringProperty("");
		direccion = new SimpleStringProperty("");
		numero = new SimpleStringProperty("");
		poblacion = new SimpleStringProperty("");
		ciudad = new SimpleStringProperty("");
		pais = new SimpleStringProperty("");
		clienteNo = new SimpleStringProperty("");
		clienteNombre = new SimpleStringProperty("");
		referencia = new SimpleStringProperty("");
		notas = new SimpleStringProperty("");
		listaPlacas = new SimpleStringProperty("");
	}
	
	/**
	 * Public constructor for callers that already have the column values; the padded-id property
	 * starts as "" and the plate list as "".
	 */
	public Instalacion(int idInstalacionValor, String nombreValor,
			String direccionValor, String numeroValor, String poblacionValor,
			String ciudadValor, String paisValor, String clienteNoValor,
			String clienteNombreValor, String referenciaValor, String notasValor) {
		idInstalacion = new SimpleIntegerProperty(idInstalacionValor);
		idInstalacionTXT = new SimpleStringProperty("");
		nombre = new SimpleStringProperty(nombreValor);
		direccion = new SimpleStringProperty(direccionValor);
		numero = new SimpleStringProperty(numeroValor);
		poblacion = new SimpleStringProperty(poblacionValor);
		ciudad = new SimpleStringProperty(ciudadValor);
		pais = new SimpleStringProperty(paisValor);
		clienteNo = new SimpleStringProperty(clienteNoValor);
		clienteNombre = new SimpleStringProperty(clienteNombreValor);
		referencia = new SimpleStringProperty(referenciaValor);
		notas = new SimpleStringProperty(notasValor);
		listaPlacas = new SimpleStringProperty("");
	}
	
	/**
	 * Used only by the static loaders, which also pass the concatenated plate serials.
	 */
	private Instalacion(int idInstalacionValor, String nombreValor,
	String direccionValor, String numeroValor, String poblacionValor,
	String ciudadValor, String paisValor, String clienteNoValor,
	String clienteNombreValor, String referenciaValor, String notasValor, String listaPlacasValor) {
		idInstalacion = new SimpleIntegerProperty(idInstalacionValor);
		// Must come after the id is assigned on the previous line, because getIdInstalacionTXT
		// formats idInstalacion; with id 7 this stores "00000007".
		idInstalacionTXT = new SimpleStringProperty(getIdInstalacionTXT());
		nombre = new SimpleStringProperty(nombreValor);
		direccion = new SimpleStringProperty(direccionValor);
		numero = new SimpleStringProperty(numeroValor);
		poblacion = new SimpleStringProperty(poblacionValor);
		ciudad = new SimpleStringProperty(ciudadValor);
		pais = new SimpleStringProperty(paisValor);
		clienteNo = new SimpleStringProperty(clienteNoValor);
		clienteNombre = new SimpleStringProperty(clienteNombreValor);
		referencia = new SimpleStringProperty(referenciaValor);
		notas = new SimpleStringProperty(notasValor);
		listaPlacas = new SimpleStringProperty(listaPlacasValor);
	}
	
	public int getIdInstalacion() {
		return idInstalacion.get();
	}
	
	/**
	 * Replaces the property object instead of calling set, so a listener or binding attached to
	 * the earlier object from IdInstalacionProperty stays on that earlier object; the other
	 * setters work the same way.
	 */
	public void setIdInstalacion(int id) {
		this.idInstalacion = new SimpleIntegerProperty(id);
	}
	
	public IntegerProperty IdInstalacionProperty() {
		return idInstalacion;
	}
	
	/**
	 * Builds the text from the current id on every call, for example id 1234 gives "00001234".
	 */
	public String getIdInstalacionTXT() {
		DecimalFormat formato = new DecimalFormat(FORMATO_TXT_ID);
		return formato.format(idInstalacion.get());
	}
	
	/**
	 * Stores the padded form of the given number, which need not equal the current id; readObject
	 * passes the second copy of the id written by writeObject.
	 */
	public void setIdInstalacionTXT(int id) {
		DecimalFormat formato = new DecimalFormat(FORMATO_TXT_ID);
		this.idInstalacionTXT = new SimpleStringProperty(formato.format(id));
	}
	
	public StringProperty IdInstalacionTXTProperty() {
		return idInstalacionTXT;
	}
	
	public String getNombre() {
		return nombre.get();
	}
	
	public void setNombre(String valor) {
		this.nombre = new SimpleStringProperty(valor);
	}
	
	public StringProperty NombreProperty() {
		return nombre;
	}
	
	public String getDireccion() {
		return direccion.get();
	}
	
	public void setDireccion(String valor) {
		this.direccion = new SimpleStringProperty(valor);
	}
	
	public StringProperty DireccionProperty() {
		return direccion;
	}

	public String getNumero() {
		return numero.get();
	}
	
	public void setNumero(String valor) {
		this.numero = new SimpleStringProperty(valor);
	}
	
	public StringProperty NumeroProperty() {
		return numero;
	}

	public String getPoblacion() {
		return poblacion.get();
	}
	
	public void setPoblacion(String valor) {
		this.poblacion= new SimpleStringProperty(valor);
	}
	
	public StringProperty PoblacionProperty() {
		return poblacion;
	}
	
	public String getCiudad() {
		return ciudad.get();
	}
	
	public void setCiudad(String valor) {
		this.ciudad= new SimpleStringProperty(valor);
	}
	
	public StringProperty CiudadProperty() {
		return ciudad;
	}
	
	public String getPais() {
		return pais.get();
	}
	
	public void setPais(String valor) {
		this.pais= new SimpleStringProperty(valor);
	}
	
	public StringProperty PaisProperty() {
		return pais;
	}
	
	public String getClienteNo() {
		return clienteNo.get();
	}
	
	public void setClienteNo(String valor) {
		this.clienteNo= new SimpleStringProperty(valor);
	}
	
	public StringProperty ClienteNoProperty() {
		return clienteNo;
	}
	
	public String getClienteNombre() {
		return clienteNombre.get();
	}
	
	public void setClienteNombre(String valor) {
		this.clienteNombre= new SimpleStringProperty(valor);
	}
	
	public StringProperty ClienteNombreProperty() {
		return clienteNombre;
	}
	
	public String getReferencia() {
		return referencia.get();
	}
	
	public void setReferencia(String valor) {
		this.referencia= new SimpleStringProperty(valor);
	}
	
	public StringProperty ReferenciaProperty() {
		return referencia;
	}
	
	public String getNotas() {
		return notas.get();
	}
	
	public void setNotas(String valor) {
		this.notas= new SimpleStringProperty(valor);
	}
	
	public StringProperty NotasProperty() {
		return notas;
	}
	
	/**
	 * Appends one instance per table row to the caller's list without clearing it first, issuing
	 * one extra plate query per row.
	 */
	public static void llenarInformacionInstalaciones(Connection connection, ObservableList<Instalacion> data) {
		try {
			// No ORDER BY here, so the row order is whatever the database returns.
			String sentencia = "SELECT * FROM " + Conexion.TABLE_INSTALACION;
			Statement statement = connection.createStatement();
			ResultSet res = statement.executeQuery(sentencia);
			String listaSerie;
			while(res.next()) {
				ObservableList<Placa> dataPlaca = FXCollections.observableArrayList();
				// Fills dataPlaca with the plates whose installation is this row's id.
				Placa.llenarInformacionPlacas(connection, dataPlaca, res.getInt(Conexion.CNI_ID));
				// Reset per row so serials do not carry over from the previous installation.
				listaSerie = "";
				// Serials are joined with no separator, so plates "A1" and "B2" give "A1B2"; an
				// installation with no plates gets "".
				for (int i = 0; i < dataPlaca.size(); i++) {
					listaSerie += dataPlaca.get(i).getNumSerie();
				}
				data.add(
						new Instalacion(
						res.getInt(Conexion.CNI_ID),			
						res.getString(Conexion.CNI_NOMBRE),
						res.getString(Conexion.CNI_DIRECCION), 
						res.getString(Conexion.CNI_NUMERO), 
						res.getString(Conexion.CNI_POBLACION), 
						res.getString(Conexion.CNI_CIUDAD), 
						res.getString(Conexion.CNI_PAIS), 
						res.getString(Conexion.CNI_CLIENTE_NO), 
						res.getString(Conexion.CNI_CLIENTE_NOMBRE),
						res.getString(Conexion.CNI_REFERENCIA), 
						res.getString(Conexion.CNI_NOTAS), 
						listaSerie
				));
			}
		} catch (SQLException e) {
			// A failure only prints the stack trace; rows added before the failure stay in the
			// list.
			e.printStackTrace();
		}
	}
	
	/**
	 * Same load as the ObservableList overload, for a plain ArrayList.
	 */
	public static void llenarInformacionInstalaciones(Connection connection, ArrayList<Instalacion> data) {
		try {
			String sentencia = "SELECT * FROM " + Conexion.TABLE_INSTALACION;
			Statement statement = connection.createStatement();
			ResultSet res = statement.executeQuery(sentencia);
			String listaSerie;
			while(res.next()) {
				ObservableList<Placa> dataPlaca = FXCollections.observableArrayList();
				Placa.llenarInformacionPlacas(connection, dataPlaca, res.getInt(Conexion.CNI_ID));
				listaSerie = "";
				for (int i = 0; i < dataPlaca.size(); i++) {
					listaSerie += dataPlaca.get(i).getNumSerie();
				}
				data.add(		
						new Instalacion(	   
						res.getInt(Conexion.CNI_ID),
						res.getString(Conexion.CNI_NOMBRE),
						res.getString(Conexion.CNI_DIRECCION), 
						res.getString(Conexion.CNI_NUMERO), 
						res.getString(Conexion.CNI_POBLACION), 
						res.getString(Conexion.CNI_CIUDAD), 
						res.getString(Conexion.CNI_PAIS), 
						res.getString(Conexion.CNI_CLIENTE_NO), 
						res.getString(Conexion.CNI_CLIENTE_NOMBRE),
						res.getString(Conexion.CNI_REFERENCIA), 
						res.getString(Conexion.CNI_NOTAS), 
						listaSerie
				));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same load sorted ascending by a column the caller names; the name is matched against the
	 * known columns before it enters the SQL.
	 */
	public static void llenarInformacionInstalaciones(Connection connection, ArrayList<Instalacion> data, String campoOrden) {
		try {
			// columnaOrden throws for an unknown name, so the query never runs and the list is
			// left unchanged.
			String sentencia = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " ORDER BY " + columnaOrden(campoOrden) + " ASC";
			Statement statement = connection.createStatement();
			ResultSet res = statement.executeQuery(sentencia);
			String listaSerie;
			while(res.next()) {
				ObservableList<Placa> dataPlaca = FXCollections.observableArrayList();
				Placa.llenarInformacionPlacas(connection, dataPlaca, res.getInt(Conexion.CNI_ID));
				listaSerie = "";
				for (int i = 0; i < dataPlaca.size(); i++) {
					listaSerie += dataPlaca.get(i).getNumSerie();
				}
				data.add(		
						new Instalacion(	   
						res.getInt(Conexion.CNI_ID),
						res.getString(Conexion.CNI_NOMBRE),
						res.getString(Conexion.CNI_DIRECCION), 
						res.getString(Conexion.CNI_NUMERO), 
						res.getString(Conexion.CNI_POBLACION), 
						res.getString(Conexion.CNI_CIUDAD), 
						res.getString(Conexion.CNI_PAIS), 
						res.getString(Conexion.CNI_CLIENTE_NO), 
						res.getString(Conexion.CNI_CLIENTE_NOMBRE),
						res.getString(Conexion.CNI_REFERENCIA), 
						res.getString(Conexion.CNI_NOTAS), 
						listaSerie
				));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the table's own column constant that matches campoOrden ignoring case, so only those
	 * eleven names can reach the ORDER BY clause.
	 */
	private static String columnaOrden(String campoOrden) throws SQLException {
		List<String> columnas = Arrays.asList(Conexion.CNI_ID, Conexion.CNI_NOMBRE, Conexion.CNI_DIRECCION,
				Conexion.CNI_NUMERO, Conexion.CNI_POBLACION, Conexion.CNI_CIUDAD, Conexion.CNI_PAIS,
				Conexion.CNI_CLIENTE_NO, Conexion.CNI_CLIENTE_NOMBRE, Conexion.CNI_REFERENCIA, Conexion.CNI_NOTAS);
		for (String columna : columnas) {
			// equalsIgnoreCase returns false for null, so a null campoOrden falls through to the
			// exception.
			if (columna.equalsIgnoreCase(campoOrden)) {
				return columna;
			}
		}
		// Thrown as SQLException so the caller's existing catch handles it.
		throw new SQLException("Unknown order column: " + campoOrden);
	}
	
	/**
	 * Overwrites this object's eleven column properties with the row whose id equals id; if no row
	 * matches, the object keeps its previous values and no error is raised.
	 */
	public void leerInstalacion (Connection connection, int id){
		// The empty anonymous class lets getEnclosingMethod() return the name of the method it
		// sits in, which is used as the log label here and in the methods below.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " = ?";
		PreparedStatement preparedStatement;
		try {
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, id);
			ResultSet res = preparedStatement.executeQuery();
			// Each row found overwrites the fields, so if several rows matched, the last one read
			// would win; idInstalacionTXT and listaPlacas are not touched.
			while (res.next()) {
				this.idInstalacion.set(res.getInt(Conexion.CNI_ID));
				this.nombre.set(res.getString(Conexion.CNI_NOMBRE));
				this.direccion.set(res.getString(Conexion.CNI_DIRECCION));
				this.numero.set(res.getString(Conexion.CNI_NUMERO));
				this.poblacion.set(res.getString(Conexion.CNI_POBLACION));
				this.ciudad.set(res.getString(Conexion.CNI_CIUDAD));
				this.pais.set(res.getString(Conexion.CNI_PAIS));
				this.clienteNo.set(res.getString(Conexion.CNI_CLIENTE_NO));
				this.clienteNombre.set(res.getString(Conexion.CNI_CLIENTE_NOMBRE));
				this.referencia.set(res.getString(Conexion.CNI_REFERENCIA));
				this.notas.set(res.getString(Conexion.CNI_NOTAS));
			}
			// Logs the object after the read, whether or not a row was found.
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the row with the smallest id greater than id, for example ids 3, 5 and 9 with id 5
	 * give 9; at the highest id nothing matches and the object is unchanged.
	 */
	public void leerInstalacionSiguiente (Connection connection, int id){
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		// ASC with LIMIT 1 returns at most one row, the nearest following id.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " > ?" + " ORDER BY " + Conexion.CNI_ID + " ASC LIMIT 1";
		PreparedStatement preparedStatement;
		try {
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, id);
			ResultSet res = preparedStatement.executeQuery();
			while (res.next()) {
				this.idInstalacion.set(res.getInt(Conexion.CNI_ID));
				this.nombre.set(res.getString(Conexion.CNI_NOMBRE));
				this.direccion.set(res.getString(Conexion.CNI_DIRECCION));
				this.numero.set(res.getString(Conexion.CNI_NUMERO));
				this.poblacion.set(res.getString(Conexion.CNI_POBLACION));
				this.ciudad.set(res.getString(Conexion.CNI_CIUDAD));
				this.pais.set(res.getString(Conexion.CNI_PAIS));
				this.clienteNo.set(res.getString(Conexion.CNI_CLIENTE_NO));
				this.clienteNombre.set(res.getString(Conexion.CNI_CLIENTE_NOMBRE));
				this.referencia.set(res.getString(Conexion.CNI_REFERENCIA));
				this.notas.set(res.getString(Conexion.CNI_NOTAS));
			}
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the row with the largest id greater than id, for example ids 3, 5 and 9 with id 3 give
	 * 9; with no greater id the object is unchanged.
	 */
	public void leerInstalacionUltima (Connection connection, int id){
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		// Same filter as leerInstalacionSiguiente but ordered DESC, so LIMIT 1 keeps the highest
		// id instead of the nearest.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " > ?" + " ORDER BY " + Conexion.CNI_ID + " DESC LIMIT 1";
		PreparedStatement preparedStatement;
		try {
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, id);
			ResultSet res = preparedStatement.executeQuery();
			while (res.next()) {
				this.idInstalacion.set(res.getInt(Conexion.CNI_ID));
				this.nombre.set(res.getString(Conexion.CNI_NOMBRE));
				this.direccion.set(res.getString(Conexion.CNI_DIRECCION));
				this.numero.set(res.getString(Conexion.CNI_NUMERO));
				this.poblacion.set(res.getString(Conexion.CNI_POBLACION));
				this.ciudad.set(res.getString(Conexion.CNI_CIUDAD));
				this.pais.set(res.getString(Conexion.CNI_PAIS));
				this.clienteNo.set(res.getString(Conexion.CNI_CLIENTE_NO));
				this.clienteNombre.set(res.getString(Conexion.CNI_CLIENTE_NOMBRE));
				this.referencia.set(res.getString(Conexion.CNI_REFERENCIA));
				this.notas.set(res.getString(Conexion.CNI_NOTAS));
			}
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the row with the largest id below id, for example ids 3, 5 and 9 with id 9 give 5;
	 * with no smaller id the object is unchanged.
	 */
	public void leerInstalacionAnterior (Connection connection, int id){
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		// DESC with LIMIT 1 keeps the nearest preceding id.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " < ?" + " ORDER BY " + Conexion.CNI_ID + " DESC LIMIT 1";
		PreparedStatement preparedStatement;
		try {
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, id);
			ResultSet res = preparedStatement.executeQuery();
			while (res.next()) {
				this.idInstalacion.set(res.getInt(Conexion.CNI_ID));
				this.nombre.set(res.getString(Conexion.CNI_NOMBRE));
				this.direccion.set(res.getString(Conexion.CNI_DIRECCION));
				this.numero.set(res.getString(Conexion.CNI_NUMERO));
				this.poblacion.set(res.getString(Conexion.CNI_POBLACION));
				this.ciudad.set(res.getString(Conexion.CNI_CIUDAD));
				this.pais.set(res.getString(Conexion.CNI_PAIS));
				this.clienteNo.set(res.getString(Conexion.CNI_CLIENTE_NO));
				this.clienteNombre.set(res.getString(Conexion.CNI_CLIENTE_NOMBRE));
				this.referencia.set(res.getString(Conexion.CNI_REFERENCIA));
				this.notas.set(res.getString(Conexion.CNI_NOTAS));
			}
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the row with the smallest id below id, for example ids 3, 5 and 9 with id 9 give 3;
	 * with no smaller id the object is unchanged.
	 */
	public void leerInstalacionPrimera (Connection connection,  int id){
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		// Same filter as leerInstalacionAnterior but ordered ASC, so LIMIT 1 keeps the lowest id.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " < ?" + " ORDER BY " + Conexion.CNI_ID + " ASC LIMIT 1";
		PreparedStatement preparedStatement;
		try {
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setInt(1, id);
			ResultSet res = preparedStatement.executeQuery();
			while (res.next()) {
				this.idInstalacion.set(res.getInt(Conexion.CNI_ID));
				this.nombre.set(res.getString(Conexion.CNI_NOMBRE));
				this.direccion.set(res.getString(Conexion.CNI_DIRECCION));
				this.numero.set(res.getString(Conexion.CNI_NUMERO));
				this.poblacion.set(res.getString(Conexion.CNI_POBLACION));
				this.ciudad.set(res.getString(Conexion.CNI_CIUDAD));
				this.pais.set(res.getString(Conexion.CNI_PAIS));
				this.clienteNo.set(res.getString(Conexion.CNI_CLIENTE_NO));
				this.clienteNombre.set(res.getString(Conexion.CNI_CLIENTE_NOMBRE));
				this.referencia.set(res.getString(Conexion.CNI_REFERENCIA));
				this.notas.set(res.getString(Conexion.CNI_NOTAS));
			}
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
		}
	}
		
	/**
	 * Inserts the current text fields as a new row and returns the generated key, which is also
	 * stored in this object; returns 0 when the insert throws.
	 */
	public int guardarNuevaInstalacion(Connection connection) {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
		// This local shadows the field of the same name, so the field is changed only through
		// this.idInstalacion.set below.
		int idInstalacion;
		try {
			// The id column receives NULL so the database assigns the key, and
			// RETURN_GENERATED_KEYS makes that key readable after the insert.
			PreparedStatement preparedStatement = connection.prepareStatement(
					"INSERT INTO " 
						+ Conexion.TABLE_INSTALACION
			      		+ " (" 
			      			+ Conexion.CNI_ID + ", " 
			      			+ Conexion.CNI_NOMBRE + ", "
			      			+ Conexion.CNI_DIRECCION + ", "
			      			+ Conexion.CNI_NUMERO + ", "
			      			+ Conexion.CNI_POBLACION + ", "
			      			+ Conexion.CNI_CIUDAD + ", "
			      			+ Conexion.CNI_PAIS + ", "
			      			+ Conexion.CNI_CLIENTE_NO + ", "
			      			+ Conexion.CNI_CLIENTE_NOMBRE + ", "
			      			+ Conexion.CNI_REFERENCIA + ", "
			      			+ Conexion.CNI_NOTAS 
			      		+ ") VALUES ("
			      		+ "NULL"
			        	+ ", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", Statement.RETURN_GENERATED_KEYS);
			// Indexes 1 to 10 follow the column order listed after the id; changing the column
			// list means renumbering these calls.
			preparedStatement.setString(1, this.nombre.get());
			preparedStatement.setString(2, this.direccion.get());
			preparedStatement.setString(3, this.numero.get());
			preparedStatement.setString(4, this.poblacion.get());
			preparedStatement.setString(5, this.ciudad.get());
			preparedStatement.setString(6, this.pais.get());
			preparedStatement.setString(7, this.clienteNo.get());
			preparedStatement.setString(8, this.clienteNombre.get());
			preparedStatement.setString(9, this.referencia.get());
			preparedStatement.setString(10, this.notas.get());
			preparedStatement.executeUpdate();
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
			ResultSet res = preparedStatement.getGeneratedKeys();
			// Without a generated key the object keeps its previous id and that value is returned
			// below.
			if(res.next()) {
				idInstalacion = res.getInt(1);
				this.idInstalacion.set(idInstalacion);
			}
			logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
			return 0;
		}
		// Returns the field, so a successful insert gives the new key, for example 15 when the
		// database assigned 15.
		return this.idInstalacion.get();
	}
	
	/**
	 * Deletes the row with the given id, not this object's own id, after deleting each plate that
	 * belongs to it; returns the number of installation rows removed, or 0 on any exception.
	 */
	public int eliminarInstalacion(Connection connection, int id) {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
		try {
			// Plates are loaded and deleted one at a time before the installation row, so they are
			// already gone if the final DELETE then fails.
			ArrayList<Placa> dataPlaca = new ArrayList<Placa>();
			Placa.llenarInformacionPlacas(connection, dataPlaca, id);
			for (Placa placa : dataPlaca) {
				placa.eliminarPlaca(connection, placa.getIdPlaca());
			}
			PreparedStatement ps = connection.prepareStatement("DELETE FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " = ?");
            ps.setInt(1, id);
            // 1 when a row with that id existed, 0 when none did.
            int res = ps.executeUpdate();
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(res), getClass().toString());
			return res;
		} catch (Exception e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
		}
		// Reached only after an exception, so 0 means either no such row or a failure.
		return 0;
	}
		
	/**
	 * Writes every text property to the row whose id equals this object's id; returns the count of
	 * rows changed, so 0 means no row has that id or the update threw.
	 */
	public int modificarInstalacion(Connection connection) {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), getClass().toString());
		try {
			PreparedStatement preparedStatement = connection.prepareStatement(
					"UPDATE " + Conexion.TABLE_INSTALACION 
					+ " SET "
					+ Conexion.CNI_NOMBRE + " = ?, "
					+ Conexion.CNI_DIRECCION + " = ?, " 
					+ Conexion.CNI_NUMERO + " = ?, "
					+ Conexion.CNI_POBLACION + " = ?, " 
					+ Conexion.CNI_CIUDAD + " = ?, "
					+ Conexion.CNI_PAIS + " = ?, " 
					+ Conexion.CNI_CLIENTE_NO + " = ?, "
					+ Conexion.CNI_CLIENTE_NOMBRE + " = ?, " 
					+ Conexion.CNI_REFERENCIA + " = ?, "
					+ Conexion.CNI_NOTAS + " = ?"
					+ " WHERE " + Conexion.CNI_ID + " = ?;");
			// Indexes 1 to 10 follow the SET clause order; the id binds to 11, the single WHERE
			// placeholder.
			preparedStatement.setString(1, this.nombre.get());
			preparedStatement.setString(2, this.direccion.get());
			preparedStatement.setString(3, this.numero.get());
			preparedStatement.setString(4, this.poblacion.get());
			preparedStatement.setString(5, this.ciudad.get());
			preparedStatement.setString(6, this.pais.get());
			preparedStatement.setString(7, this.clienteNo.get());
			preparedStatement.setString(8, this.clienteNombre.get());
			preparedStatement.setString(9, this.referencia.get());
			preparedStatement.setString(10, this.notas.get());
			preparedStatement.setInt(11, this.idInstalacion.get());
			int res = preparedStatement.executeUpdate();
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(res), getClass().toString());
			return res;
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
			return 0;
		}
	}
	
	@Override
	public String toString() {
		// The id is always printed; each other field is printed only when its value is not null,
		// so a row with a null column simply omits that field.
		StringBuilder aux = new StringBuilder();
		aux.append("Instalacion [getIdInstalacion()=");
		aux.append(getIdInstalacion());
		aux.append(", ");
		// The formatted id is never null, so this block always runs.
		if (getIdInstalacionTXT() != null) {
			aux.append("getIdInstalacionTXT()=");
			aux.append(getIdInstalacionTXT());
			aux.append(", ");
		}
		if (getNombre() != null) {
			aux.append("getNombre()=");
			aux.append(getNombre());
			aux.append(", ");
		}
		if (getDireccion() != null) {
			aux.append("getDireccion()=");
			aux.append(getDireccion());
			aux.append(", ");
		}
		if (getNumero() != null) {
			aux.append("getNumero()=");
			aux.append(getNumero());
			aux.append(", ");
		}
		if (getPoblacion() != null) {
			aux.append("getPoblacion()=");
			aux.append(getPoblacion());
			aux.append(", ");
		}
		if (getCiudad() != null) {
			aux.append("getCiudad()=");
			aux.append(getCiudad());
			aux.append(", ");
		}
		if (getPais() != null) {
			aux.append("getPais()=");
			aux.append(getPais());
			aux.append(", ");
		}
		if (getClienteNo() != null) {
			aux.append("getClienteNo()=");
			aux.append(getClienteNo());
			aux.append(", ");
		}
		if (getClienteNombre() != null) {
			aux.append("getClienteNombre()=");
			aux.append(getClienteNombre());
			aux.append(", ");
		}
		if (getReferencia() != null) {
			aux.append("getReferencia()=");
			aux.append(getReferencia());
			aux.append(", ");
		}
		// Notas is the last field and is appended without a trailing separator.
		if (getNotas() != null) {
			aux.append("getNotas()=");
			aux.append(getNotas());
		}
		aux.append("]");
		return aux.toString();
	}
	
	// The id is written twice: readObject uses the second copy for the formatted id
	private void writeObject (ObjectOutputStream oos) throws IOException {
		oos.writeObject(getIdInstalacion());
		oos.writeObject(getIdInstalacion());
		oos.writeObject(getNombre());
		oos.writeObject(getDireccion());
		oos.writeObject(getNumero());
		oos.writeObject(getPoblacion());
		oos.writeObject(getCiudad());
		oos.writeObject(getPais());
		oos.writeObject(getClienteNo());
		oos.writeObject(getClienteNombre());
		oos.writeObject(getReferencia());
		oos.writeObject(getNotas());
	}
	
	/**
	 * Reads values in exactly the order writeObject wrote them; any change to one side must be
	 * repeated on the other or fields will shift or fail to cast.
	 */
	private void readObject (ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// Deserialization does not run this class's constructor, so every property is still null
		// here; the setters create new property objects, which is why they are used instead of
		// calling set.
		setIdInstalacion((int) ois.readObject());
		setIdInstalacionTXT((int) ois.readObject());
		setNombre((String) ois.readObject());
		setDireccion((String) ois.readObject());
		setNumero((String) ois.readObject());
		setPoblacion((String) ois.readObject());
		setCiudad((String) ois.readObject());
		setPais((String) ois.readObject());
		setClienteNo((String) ois.readObject());
		setClienteNombre((String) ois.readObject());
		setReferencia((String) ois.readObject());
		setNotas((String) ois.readObject());
		// Recreated because writeObject never saved it and the field would otherwise remain null
		// after reading.
		this.logger = LoggerCallanix.getLogger(getClass().toString());
		// Runs last, so an object saved while its id was still 0 cannot be read back.
		validate();
	}
	
	/**
	 * Rejects a deserialized object whose id is 0 by throwing IllegalArgumentException.
	 */
	private void validate() {
		if (getIdInstalacion() == 0) {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Calls each zero-argument method of this class named in fields and joins the results, each
	 * preceded by one space.
	 */
	public String getNameByFields(String fields) {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), fields, getClass().toString());
		// Pieces are separated by a comma, any two characters, a comma, any two characters and a
		// comma, with optional whitespace around the whole separator; a string without that
		// separator yields one name.
		List<String> listaNombres = new ArrayList<String>(Arrays.asList(fields.split("\\s*,..,..,\\s*")));
		String aux = "";
		// Each entry is the name of a getter of this class, invoked by reflection
		for (String nombre : listaNombres) {
			try {
				// getDeclaredMethod finds only methods declared in this class that take no
				// arguments; a null result becomes the text "null" through String.valueOf.
				String valor = String.valueOf(this.getClass().getDeclaredMethod(nombre).invoke(this));
				// For getNombre returning "Norte" and getCiudad returning "Sur" the result is "
				// Norte Sur", with a leading space.
				aux += " " + valor;
				
			} catch (NoSuchMethodException e) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				e.printStackTrace();
			} catch (SecurityException e) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				e.printStackTrace();
			}
		}
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		// A name that cannot be found or invoked is logged and left out, so an input with no valid
		// names returns "".
		return aux;
	}
}
