/*
 * Holds one installation record as JavaFX properties, so the interface can bind to and observe its
 * values, and moves those values to and from the installation table through a JDBC Connection the
 * caller supplies. A static loader builds a list of records, asks Placa for each record's plates,
 * and stores their serial numbers joined together in listaPlacas. The instance read methods
 * overwrite this object's properties in place from one selected row, chosen by ID or by its
 * position relative to a given ID. Insert and update write the current property values back, and
 * insert also stores the generated ID in this object. Each method catches its own SQL errors, and
 * the methods that return a value give 0 on failure.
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
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class Instalacion{

	/**
	 * Stays 0 from the no-argument constructor until a read or an insert sets it.
	 */
	private IntegerProperty idInstalacion;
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
	 * Serial numbers of the installation's plates joined with no separator. Only the private
	 * constructor used by llenarInformacionInstalaciones fills it; the other constructors start it
	 * empty, and no read or write method touches it.
	 */
	public StringProperty listaPlacas;
	
	/**
	 * Every property starts at 0 or an empty string rather than null, so the getters return usable
	 * defaults before a read fills them.
	 */
	public Instalacion() {
		this.idInstalacion = new SimpleIntegerProperty(0);
		this.nombre = new SimpleStringProperty("");
		this.direccion = new SimpleStringProperty("");
		this.numero = new SimpleStringProperty("");
		this.poblacion = new SimpleStringProperty("");
		this.ciudad = new SimpleStringProperty("");
		this.pais = new SimpleStringProperty("");
		this.clienteNo = new SimpleStringProperty("");
		this.clienteNombre = new SimpleStringProperty("");
		this.referencia = new SimpleStringProperty("");
		this.notas = new SimpleStringProperty("");
		this.listaPlacas = new SimpleStringProperty("");
	}
	
	/**
	 * Builds a record from values already known to the caller; listaPlacas starts empty.
	 */
	public Instalacion(int id, String nombre, String direccion, String numero,
			String poblacion, String ciudad, String pais, String clienteNo,
			String clienteNombre, String referencia, String notas) {
		this.idInstalacion = new SimpleIntegerProperty(id);
		this.nombre = new SimpleStringProperty(nombre);
		this.direccion = new SimpleStringProperty(direccion);
		this.numero = new SimpleStringProperty(numero);
		this.poblacion = new SimpleStringProperty(poblacion);
		this.ciudad = new SimpleStringProperty(ciudad);
		this.pais = new SimpleStringProperty(pais);
		this.clienteNo = new SimpleStringProperty(clienteNo);
		this.clienteNombre = new SimpleStringProperty(clienteNombre);
		this.referencia = new SimpleStringProperty(referencia);
		this.notas = new SimpleStringProperty(notas);
		this.listaPlacas = new SimpleStringProperty("");
	}
	
	/**
	 * Incluye los números de serie de las placas de la instalación, concatenados.
	 */
	private Instalacion(int id, String nombre, String direccion, String numero,
			String poblacion, String ciudad, String pais, String clienteNo,
			String clienteNombre, String referencia, String notas,
			String listaPlacas) {
		this.idInstalacion = new SimpleIntegerProperty(id);
		this.nombre = new SimpleStringProperty(nombre);
		this.direccion = new SimpleStringProperty(direccion);
		this.numero = new SimpleStringProperty(numero);
		this.poblacion = new SimpleStringProperty(poblacion);
		this.ciudad = new SimpleStringProperty(ciudad);
		this.pais = new SimpleStringProperty(pais);
		this.clienteNo = new SimpleStringProperty(clienteNo);
		this.clienteNombre = new SimpleStringProperty(clienteNombre);
		this.referencia = new SimpleStringProperty(referencia);
		this.notas = new SimpleStringProperty(notas);
		this.listaPlacas = new SimpleStringProperty(listaPlacas);
	}

	public int getIdInstalacion() {
		return idInstalacion.get();
	}

	public void setIdInstalacion(int idInstalacion) {
		this.idInstalacion.set(idInstalacion);
	}

	public IntegerProperty IdInstalacionProperty() {
		return this.idInstalacion;
	}

	public String getNombre() {
		return nombre.get();
	}

	public void setNombre(String nombre) {
		this.nombre.set(nombre);
	}

	public StringProperty NombreProperty() {
		return this.nombre;
	}

	public String getDireccion() {
		return direccion.get();
	}

	public void setDireccion(String direccion) {
		this.direccion.set(direccion);
	}

	public StringProperty DireccionProperty() {
		return this.direccion;
	}

	public String getNumero() {
		return numero.get();
	}

	public void setNumero(String numero) {
		this.numero.set(numero);
	}

	public StringProperty NumeroProperty() {
		return this.numero;
	}

	public String getPoblacion() {
		return poblacion.get();
	}

	public void setPoblacion(String poblacion) {
		this.poblacion.set(poblacion);
	}

	public StringProperty PoblacionProperty() {
		return this.poblacion;
	}

	public String getCiudad() {
		return ciudad.get();
	}

	public void setCiudad(String ciudad) {
		this.ciudad.set(ciudad);
	}

	public StringProperty CiudadProperty() {
		return this.ciudad;
	}

	public String getPais() {
		return pais.get();
	}

	public void setPais(String pais) {
		this.pais.set(pais);
	}

	public StringProperty PaisProperty() {
		return this.pais;
	}

	public String getClienteNo() {
		return clienteNo.get();
	}

	public void setClienteNo(String clienteNo) {
		this.clienteNo.set(clienteNo);
	}

	public StringProperty ClienteNoProperty() {
		return this.clienteNo;
	}

	public String getClienteNombre() {
		return clienteNombre.get();
	}

	public void setClienteNombre(String clienteNombre) {
		this.clienteNombre.set(clienteNombre);
	}

	public StringProperty ClienteNombreProperty() {
		return this.clienteNombre;
	}

	public String getReferencia() {
		return referencia.get();
	}

	public void setReferencia(String referencia) {
		this.referencia.set(referencia);
	}

	public StringProperty ReferenciaProperty() {
		return this.referencia;
	}

	public String getNotas() {
		return notas.get();
	}

	public void setNotas(String notas) {
		this.notas.set(notas);
	}

	public StringProperty NotasProperty() {
		return this.notas;
	}

	/**
	 * Consulta todas las instalaciones y su información y las añade a la lista.
	 * @param c Conexión con la base de datos que se va a consultar.
	 * @param list Lista a la que se añaden los objetos instalación.
	 */
	public static void llenarInformacionInstalaciones( Connection c, ObservableList<Instalacion> list) {
		
		try {
			
			// Reads every row with no ORDER BY, so the list follows whatever order the database
			// returns.
			String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION;
			Statement st = c.createStatement();
			ResultSet rs = st.executeQuery(query);
			
			while (rs.next()) {
				
				ObservableList<Placa> placas = FXCollections.observableArrayList();

				// Runs while rs is still open, on the same connection, and passes a fresh list and
				// this row's ID for the plates to be loaded into.
				Placa.llenarInformacionPlacas(c, placas, rs.getInt(Conexion.CNI_ID));
				
				String listaSN = "";
				
				// Joins serial numbers with nothing between them, so plates A1 and B2 give A1B2,
				// and an installation with no plates gets an empty string.
				for (int i = 0; i < placas.size(); i++)
					listaSN = listaSN + placas.get(i).getNumSerie();
				
				// Appends to the caller's list without clearing it first, so calling twice on the
				// same list adds every installation twice.
				list.add(new Instalacion(rs.getInt(Conexion.CNI_ID), 
						rs.getString(Conexion.CNI_NOMBRE), 
						rs.getString(Conexion.CNI_DIRECCION), 
						rs.getString(Conexion.CNI_NUMERO), 
						rs.getString(Conexion.CNI_POBLACION), 
						rs.getString(Conexion.CNI_CIUDAD), 
						rs.getString(Conexion.CNI_PAIS), 
						rs.getString(Conexion.CNI_CLIENTE_NO), 
						rs.getString(Conexion.CNI_CLIENTE_NOMBRE), 
						rs.getString(Conexion.CNI_REFERENCIA), 
						rs.getString(Conexion.CNI_NOTAS),
						listaSN));
			}
		
		} 
		
		catch (SQLException e) {
			// On failure the method just returns, and the list keeps whatever rows were added
			// before the error.
			e.printStackTrace();
		}

	}
	
	/**
	 * Lee una instalación específica por su ID y carga sus datos en este objeto.
	 * @param c Conexión con la base de datos.
	 * @param idInst ID de la instalación.
	 */
	public void leerInstalacion(Connection c, int idInst) {
		
		// The ID is bound as a parameter; the table and column names come from Conexion constants.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " = ?";

		try {

			PreparedStatement st = c.prepareStatement(query);
			st.setInt(1, idInst);
			ResultSet rs = st.executeQuery();
			
			// If several rows match, the last one read wins. If none match, the properties keep
			// their earlier values and nothing signals the miss. listaPlacas is not updated here.
			while (rs.next()) {
				idInstalacion.set(rs.getInt(Conexion.CNI_ID));
				nombre.set(rs.getString(Conexion.CNI_NOMBRE));
				direccion.set(rs.getString(Conexion.CNI_DIRECCION));
				numero.set(rs.getString(Conexion.CNI_NUMERO));
				poblacion.set(rs.getString(Conexion.CNI_POBLACION));
				ciudad.set(rs.getString(Conexion.CNI_CIUDAD));
				pais.set(rs.getString(Conexion.CNI_PAIS));
				clienteNo.set(rs.getString(Conexion.CNI_CLIENTE_NO));
				clienteNombre.set(rs.getString(Conexion.CNI_CLIENTE_NOMBRE));
				referencia.set(rs.getString(Conexion.CNI_REFERENCIA));
				notas.set(rs.getString(Conexion.CNI_NOTAS));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Lee la instalación siguiente y carga sus datos en este objeto.
	 * @param c Conexión con la base de datos.
	 * @param idInst ID de la instalación actual.
	 */
	public void leerInstalacionSiguiente(Connection c, int idInst) {
		
		// Selects rows with an ID greater than idInst. The query has no ORDER BY, so the database
		// decides which of those rows LIMIT 1 keeps.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " 
				+ Conexion.CNI_ID + " > ? LIMIT 1";

		try {

			PreparedStatement st = c.prepareStatement(query);
			st.setInt(1, idInst);
			ResultSet rs = st.executeQuery();

			// When idInst is already the highest ID, no row comes back and this object is left as
			// it was.
			while (rs.next()) {
				idInstalacion.set(rs.getInt(Conexion.CNI_ID));
				nombre.set(rs.getString(Conexion.CNI_NOMBRE));
				direccion.set(rs.getString(Conexion.CNI_DIRECCION));
				numero.set(rs.getString(Conexion.CNI_NUMERO));
				poblacion.set(rs.getString(Conexion.CNI_POBLACION));
				ciudad.set(rs.getString(Conexion.CNI_CIUDAD));
				pais.set(rs.getString(Conexion.CNI_PAIS));
				clienteNo.set(rs.getString(Conexion.CNI_CLIENTE_NO));
				clienteNombre.set(rs.getString(Conexion.CNI_CLIENTE_NOMBRE));
				referencia.set(rs.getString(Conexion.CNI_REFERENCIA));
				notas.set(rs.getString(Conexion.CNI_NOTAS));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Lee la última instalación y carga sus datos en este objeto.
	 * @param c Conexión con la base de datos.
	 * @param idInst ID de la instalación actual.
	 */
	public void leerInstalacionUltima(Connection c, int idInst) {
		
		// Orders the rows above idInst by descending ID, so it loads the highest ID overall
		// whenever that ID exceeds idInst. With IDs 1, 2 and 5 and idInst 2, it loads 5; with
		// idInst 5, it loads nothing.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " > ? ORDER BY " + 
				Conexion.CNI_ID + " DESC LIMIT 1";

		try {
			PreparedStatement st = c.prepareStatement(query);
			st.setInt(1, idInst);
			ResultSet rs = st.executeQuery();
			
			while (rs.next()) {
				idInstalacion.set(rs.getInt(Conexion.CNI_ID));
				nombre.set(rs.getString(Conexion.CNI_NOMBRE));
				direccion.set(rs.getString(Conexion.CNI_DIRECCION));
				numero.set(rs.getString(Conexion.CNI_NUMERO));
				poblacion.set(rs.getString(Conexion.CNI_POBLACION));
				ciudad.set(rs.getString(Conexion.CNI_CIUDAD));
				pais.set(rs.getString(Conexion.CNI_PAIS));
				clienteNo.set(rs.getString(Conexion.CNI_CLIENTE_NO));
				clienteNombre.set(rs.getString(Conexion.CNI_CLIENTE_NOMBRE));
				referencia.set(rs.getString(Conexion.CNI_REFERENCIA));
				notas.set(rs.getString(Conexion.CNI_NOTAS));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Lee la instalación anterior y carga sus datos en este objeto.
	 * @param c Conexión con la base de datos.
	 * @param idInst ID de la instalación actual.
	 */
	public void leerInstalacionAnterior(Connection c, int idInst) {
		
		// Descending order with LIMIT 1 picks the nearest lower ID. With IDs 1, 3 and 4 and idInst
		// 4, it loads 3.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " < ? ORDER BY " + 
				Conexion.CNI_ID + " DESC LIMIT 1";

		try {
			PreparedStatement st = c.prepareStatement(query);
			st.setInt(1, idInst);
			ResultSet rs = st.executeQuery();
			
			// At the lowest ID no row matches, and the current values stay in place.
			while (rs.next()) {
				idInstalacion.set(rs.getInt(Conexion.CNI_ID));
				nombre.set(rs.getString(Conexion.CNI_NOMBRE));
				direccion.set(rs.getString(Conexion.CNI_DIRECCION));
				numero.set(rs.getString(Conexion.CNI_NUMERO));
				poblacion.set(rs.getString(Conexion.CNI_POBLACION));
				ciudad.set(rs.getString(Conexion.CNI_CIUDAD));
				pais.set(rs.getString(Conexion.CNI_PAIS));
				clienteNo.set(rs.getString(Conexion.CNI_CLIENTE_NO));
				clienteNombre.set(rs.getString(Conexion.CNI_CLIENTE_NOMBRE));
				referencia.set(rs.getString(Conexion.CNI_REFERENCIA));
				notas.set(rs.getString(Conexion.CNI_NOTAS));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Lee la primera instalación y carga sus datos en este objeto.
	 * @param c Conexión con la base de datos.
	 * @param idInst ID de la instalación actual.
	 */
	public void leerInstalacionPrimera(Connection c, int idInst) {
		
		// Takes one row with an ID below idInst. The query sets no order, so the database decides
		// which row LIMIT 1 keeps, and at the lowest ID nothing is loaded.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " < ? LIMIT 1";

		try {

			PreparedStatement st = c.prepareStatement(query);
			st.setInt(1, idInst);
			ResultSet rs = st.executeQuery();
			
			while (rs.next()) {
				idInstalacion.set(rs.getInt(Conexion.CNI_ID));
				nombre.set(rs.getString(Conexion.CNI_NOMBRE));
				direccion.set(rs.getString(Conexion.CNI_DIRECCION));
				numero.set(rs.getString(Conexion.CNI_NUMERO));
				poblacion.set(rs.getString(Conexion.CNI_POBLACION));
				ciudad.set(rs.getString(Conexion.CNI_CIUDAD));
				pais.set(rs.getString(Conexion.CNI_PAIS));
				clienteNo.set(rs.getString(Conexion.CNI_CLIENTE_NO));
				clienteNombre.set(rs.getString(Conexion.CNI_CLIENTE_NOMBRE));
				referencia.set(rs.getString(Conexion.CNI_REFERENCIA));
				notas.set(rs.getString(Conexion.CNI_NOTAS));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Guarda esta instalación como una nueva.
	 * @param c Conexión con la base de datos.
	 * @return int ID de la instalación que se crea, 0 si ha ocurrido un error.
	 */
	public int guardarNuevaInstalacion(Connection c) {
		
		try {
			
			// The ID column is given NULL so the database assigns it, and RETURN_GENERATED_KEYS
			// asks the driver to hand that value back.
			PreparedStatement st = c.prepareStatement("INSERT INTO " + Conexion.TABLE_INSTALACION + " ("
					+ Conexion.CNI_ID + ", " + Conexion.CNI_NOMBRE + ", " + Conexion.CNI_DIRECCION + ", " + Conexion.CNI_NUMERO + ", "
					+ Conexion.CNI_POBLACION + ", " + Conexion.CNI_CIUDAD + ", " + Conexion.CNI_PAIS + ", " + Conexion.CNI_CLIENTE_NO
					+ ", " + Conexion.CNI_CLIENTE_NOMBRE + ", " + Conexion.CNI_REFERENCIA + ", " + Conexion.CNI_NOTAS + ") VALUES (NULL, "
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?);", Statement.RETURN_GENERATED_KEYS);
			
			// Parameter indexes 1 to 10 must follow the column order listed in the statement
			// above.
			st.setString(1, this.nombre.get());
			st.setString(2, this.direccion.get());
			st.setString(3, this.numero.get());
			st.setString(4, this.poblacion.get());
			st.setString(5, this.ciudad.get());
			st.setString(6, this.pais.get());
			st.setString(7, this.clienteNo.get());
			st.setString(8, this.clienteNombre.get());
			st.setString(9, this.referencia.get());
			st.setString(10, this.notas.get());
			st.executeUpdate();
			
			// If the driver returns no key, idInstalacion keeps its earlier value, and the method
			// returns that value.
			ResultSet rs = st.getGeneratedKeys();
	        if (rs.next()) {
	        	int auto_id = rs.getInt(1);
	        	this.idInstalacion.set(auto_id);
	        }
			
		} catch (SQLException e) {
			e.printStackTrace();
			// Returns 0 to mark failure; idInstalacion is left unchanged.
			return 0;
		}

		return idInstalacion.get();
	}
	
	/**
	 * Elimina la instalación correspondiente al ID. Es un borrado definitivo.
	 * @param c Conexión con la base de datos.
	 * @param idInst ID de la instalación.
	 * @return int Valor mayor de 0 si ha ido bien, 0 si ha ocurrido un error al eliminarla.
	 */
	public int eliminarInstalacion(Connection c, int idInst) {
		
		try {
			
		    // Deletes by the idInst argument, not by this object's own ID.
		    PreparedStatement st = c.prepareStatement("DELETE FROM " + Conexion.TABLE_INSTALACION + 
		    		" WHERE " + Conexion.CNI_ID + " = ?");
		    st.setInt(1, idInst);
			
			// executeUpdate returns the number of deleted rows, so an ID that matches nothing also
			// yields 0, the same value as a failure.
			return st.executeUpdate();
			
		} catch (Exception e) {
			// Catches any exception, not only SQLException, and prints nothing.
			return 0;
		}
		
	}
	
	/**
	 * Modificar la instalación que ya existe con la información nueva.
	 * @param c Conexión con la base de datos.
	 * @return int Número de filas modificadas, 0 si ha ocurrido un error.
	 */
	public int modificarInstalacion(Connection c) {
		
		int rows = 0;
		
		try {
			
			// Writes all ten editable columns from the current properties and matches the row by
			// this object's idInstalacion. The object must therefore already hold a stored ID, for
			// example from a read or from guardarNuevaInstalacion.
			PreparedStatement st = c.prepareStatement("UPDATE " + Conexion.TABLE_INSTALACION + " SET "
					+ Conexion.CNI_NOMBRE + " = ?, " + Conexion.CNI_DIRECCION + " = ?, " + Conexion.CNI_NUMERO + " = ?, "
					+ Conexion.CNI_POBLACION + " = ?, " + Conexion.CNI_CIUDAD + " = ?, " + Conexion.CNI_PAIS + " = ?, " 
					+ Conexion.CNI_CLIENTE_NO + " = ?, " + Conexion.CNI_CLIENTE_NOMBRE + " = ?, " + Conexion.CNI_REFERENCIA 
					+ " = ?, " + Conexion.CNI_NOTAS + " = ?" + "WHERE " + Conexion.CNI_ID + " = ?;");
			
			st.setString(1, this.nombre.get());
			st.setString(2, this.direccion.get());
			st.setString(3, this.numero.get());
			st.setString(4, this.poblacion.get());
			st.setString(5, this.ciudad.get());
			st.setString(6, this.pais.get());
			st.setString(7, this.clienteNo.get());
			st.setString(8, this.clienteNombre.get());
			st.setString(9, this.referencia.get());
			st.setString(10, this.notas.get());
			// Index 11 binds the WHERE parameter, after the ten SET values.
			st.setInt(11, this.idInstalacion.get());

			rows = st.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// A result of 0 means either that an error occurred or that no row had this ID.
		return rows;
		
	}
	
}
