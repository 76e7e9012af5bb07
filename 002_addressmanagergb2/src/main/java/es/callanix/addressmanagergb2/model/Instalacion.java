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

/**
 * Clase de instalación con propiedades de JavaFX.
 * La propiedad idInstalacion pasa a ser la clave primaria en la
 * base de datos y valdrá 0 cuando el objeto no existe en la base de datos.
 */
public class Instalacion 
{	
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
	 * Only the private constructor used by llenarInformacionInstalaciones fills this. The read,
	 * insert and update methods neither set it nor store it.
	 */
	public StringProperty listaPlacas;
	
	
	public Instalacion ()
	{
		// Id 0 marks an object that is not yet stored in the database.
		idInstalacion = new SimpleIntegerProperty (0);
		nombre = new SimpleStringProperty ("");
		direccion = new SimpleStringProperty ("");
		numero = new SimpleStringProperty ("");
		poblacion = new SimpleStringProperty ("");
		ciudad = new SimpleStringProperty ("");
		pais = new SimpleStringProperty ("");
		clienteNo = new SimpleStringProperty ("");
		clienteNombre = new SimpleStringProperty ("");
		referencia = new SimpleStringProperty ("");
		notas = new SimpleStringProperty ("");
		listaPlacas = new SimpleStringProperty ("");
	}
	
	
	/**
	 * listaPlacas starts empty here. Only llenarInformacionInstalaciones fills it.
	 */
	public Instalacion (int idInicial, String nombreInicial, String direccionInicial,
						String numeroInicial, String poblacionInicial, String ciudadInicial,
						String paisInicial, String clienteNoInicial, String clienteNombreInicial,
						String referenciaInicial, String notasInicial)
	{
		idInstalacion = new SimpleIntegerProperty (idInicial);
		nombre = new SimpleStringProperty (nombreInicial);
		direccion = new SimpleStringProperty (direccionInicial);
		numero = new SimpleStringProperty (numeroInicial);
		poblacion = new SimpleStringProperty (poblacionInicial);
		ciudad = new SimpleStringProperty (ciudadInicial);
		pais = new SimpleStringProperty (paisInicial);
		clienteNo = new SimpleStringProperty (clienteNoInicial);
		clienteNombre = new SimpleStringProperty (clienteNombreInicial);
		referencia = new SimpleStringProperty (referenciaInicial);
		notas = new SimpleStringProperty (notasInicial);
		listaPlacas = new SimpleStringProperty ("");
	}
	
	
	/**
	 * Constructor con listaPlacas
	 */
	private Instalacion (int idInicial, String nombreInicial, String direccionInicial,
						String numeroInicial, String poblacionInicial, String ciudadInicial,
						String paisInicial, String clienteNoInicial, String clienteNombreInicial,
						String referenciaInicial, String notasInicial, String listaPlacasInicial)
	{
		idInstalacion = new SimpleIntegerProperty (idInicial);
		nombre = new SimpleStringProperty (nombreInicial);
		direccion = new SimpleStringProperty (direccionInicial);
		numero = new SimpleStringProperty (numeroInicial);
		poblacion = new SimpleStringProperty (poblacionInicial);
		ciudad = new SimpleStringProperty (ciudadInicial);
		pais = new SimpleStringProperty (paisInicial);
		clienteNo = new SimpleStringProperty (clienteNoInicial);
		clienteNombre = new SimpleStringProperty (clienteNombreInicial);
		referencia = new SimpleStringProperty (referenciaInicial);
		notas = new SimpleStringProperty (notasInicial);
		listaPlacas = new SimpleStringProperty (listaPlacasInicial);
	}

 	
	public int getIdInstalacion () {
		return idInstalacion.get();
	}
	public void setIdInstalacion (int valor) {
		this.idInstalacion.set(valor);
	}
	public IntegerProperty IdInstalacionProperty () {
		return this.idInstalacion;
	}

	
	public String getNombre () {
		return nombre.get();
	}
	public void setNombre (String valor) {
		this.nombre.set(valor);
	}
	public StringProperty NombreProperty () {
		return this.nombre;
	}
	
	
	public String getDireccion () {
		return direccion.get();
	}
	public void setDireccion (String valor) {
		this.direccion.set(valor);
	}
	public StringProperty DireccionProperty () {
		return this.direccion;
	}
	
	
	public String getNumero () {
		return numero.get();
	}
	public void setNumero (String valor) {
		this.numero.set(valor);
	}
	public StringProperty NumeroProperty () {
		return this.numero;
	}
	
	
	public String getPoblacion () {
		return poblacion.get();
	}
	public void setPoblacion (String valor) {
		this.poblacion.set(valor);
	}
	public StringProperty PoblacionProperty () {
		return this.poblacion;
	}
	
	
	public String getCiudad () {
		return ciudad.get();
	}
	public void setCiudad (String valor) {
		this.ciudad.set(valor);
	}
	public StringProperty CiudadProperty () {
		return this.ciudad;
	}


	public String getPais () {
		return pais.get ();
	}
	public void setPais (String valor) {
		this.pais.set (valor);
	}
	public StringProperty PaisProperty () {
		return this.pais;
	}
	
	
	public String getClienteNo () {
		return clienteNo.get();
	}
	public void setClienteNo (String valor) {
		this.clienteNo.set(valor);
	}
	public StringProperty ClienteNoProperty () {
		return this.clienteNo;
	}
	
	
	public String getClienteNombre () {
		return clienteNombre.get();
	}
	public void setClienteNombre (String valor) {
		this.clienteNombre.set(valor);
	}
	public StringProperty ClienteNombreProperty () {
		return this.clienteNombre;
	}
	
	
	public String getReferencia () {
		return referencia.get();
	}
	public void setReferencia (String valor) {
		this.referencia.set(valor);
	}
	public StringProperty ReferenciaProperty () {
		return this.referencia;
	}
	
	
	public String getNotas () {
		return notas.get();
	}
	public void setNotas (String valor) {
		this.notas.set(valor);
	}
	public StringProperty NotasProperty () {
		return this.notas;
	}
	
	
	/**
	 * Método para obtener todos los datos de todas las instalaciones de la DB, incluyendo el número
	 * de serie completo de todas las placas de cada instalación.
	 * @param conn Conexión abierta a la base de datos.
	 * @param instalaciones Lista en la que se guardan las instalaciones leídas.
	 */
	public static void llenarInformacionInstalaciones (Connection conn, ObservableList<Instalacion> instalaciones)
	{
		try
		{
			// Rows are appended to the given list, which is not cleared first. On an SQLException
			// the trace is printed, and rows already added stay in the list.
			String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION;				
			Statement stmnt = conn.createStatement();
			ResultSet rs = stmnt.executeQuery(query);
			
			while (rs.next())
			{
				ObservableList<Placa> placas = FXCollections.observableArrayList ();
				// Runs one extra query per installation row, on the same connection, while rs is
				// still open.
				Placa.llenarInformacionPlacas (conn, placas, rs.getInt (Conexion.CNI_ID));
				
				// Se le asigna el String con todos los números de serie de las placas
				String listaPlacas = "";
				for (int p = 0; p < placas.size (); p ++)
				{
					// Serial numbers are appended with no separator, in the order Placa returns
					// them. Plates "A1" and "B2" give "A1B2", and an installation with no plates
					// gets "".
					listaPlacas += placas.get (p).getNumSerie ();
				}
				
				// Any column read with getString may be SQL NULL. These properties can then hold
				// null instead of the "" that the no-argument constructor uses.
				instalaciones.add (new Instalacion (rs.getInt (Conexion.CNI_ID), 
						rs.getString (Conexion.CNI_NOMBRE),
						rs.getString (Conexion.CNI_DIRECCION), 
						rs.getString (Conexion.CNI_NUMERO),
						rs.getString (Conexion.CNI_POBLACION), 
						rs.getString (Conexion.CNI_CIUDAD),
						rs.getString (Conexion.CNI_PAIS), 
						rs.getString (Conexion.CNI_CLIENTE_NO),
						rs.getString (Conexion.CNI_CLIENTE_NOMBRE), 
						rs.getString (Conexion.CNI_REFERENCIA),
						rs.getString (Conexion.CNI_NOTAS),
						listaPlacas));
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Método para leer únicamente los datos de una instalación según su id.
	 * @param conn Conexión abierta a la base de datos
	 * @param idInstData Id del objeto Instalación para leer los datos. 
	 */
	public void leerInstalacion (Connection conn, int idInstData)
	{
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + 
						" WHERE " + Conexion.CNI_ID + " = ?"; 
		
		try {
			PreparedStatement pstmnt = conn.prepareStatement (query);
			pstmnt.setInt (1, idInstData);
			ResultSet rs = pstmnt.executeQuery ();
									
			// The id is the primary key, so at most one row comes back. With none, every property
			// keeps its previous value.
			while (rs.next())
			{
				// Igualo propiedades de la instalación con la lectura de la base de datos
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
	 * Método para obtener los datos de una instalación con un ID superior 
	 * al que recibe por parámetro.
	 * 
	 * @param conn
	 * @param idInst
	 */
	public void leerInstalacionSiguiente (Connection conn, int idInst)
	{
		// With ids 3, 7 and 9 and idInst 7 this loads 9. With idInst 9 no row matches and every
		// property keeps its previous value.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + 
				" WHERE " + Conexion.CNI_ID + " > ?" + 
				" ORDER BY " + Conexion.CNI_ID + " ASC LIMIT 1";
		
		try {
			PreparedStatement pstmnt = conn.prepareStatement (query);
			pstmnt.setInt (1, idInst);
			ResultSet rs = pstmnt.executeQuery ();
									
			while (rs.next())
			{
				// Igualo propiedades de la instalación con la lectura de la base de datos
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
	 * Método para obtener los datos de la instalación con el ID más alto,
	 * si es superior al que recibe por parámetro. 
	 * 
	 * @param conn
	 * @param idInst
	 */
	public void leerInstalacionUltima (Connection conn, int idInst)
	{
		// Loads the highest id overall, not the next one. With ids 3, 7 and 9 and idInst 3 this
		// loads 9; with no larger id the object keeps its previous values.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + 
						" WHERE " + Conexion.CNI_ID + " > ? " + 
						"ORDER BY " + Conexion.CNI_ID + " DESC LIMIT 1"; 
		
		try {
			PreparedStatement pstmnt = conn.prepareStatement (query);
			pstmnt.setInt (1, idInst);
			ResultSet rs = pstmnt.executeQuery ();
									
			while (rs.next())
			{
				// Igualo propiedades de la instalación con la lectura de la base de datos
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
	 * Método para obtener los datos de una instalación con un ID inmediatamente inferior 
	 * al que se envía por parámetro.
	 * 
	 * @param conn
	 * @param idInst
	 */
	public void leerInstalacionAnterior (Connection conn, int idInst)
	{
		// With ids 3, 7 and 9 and idInst 9 this loads 7. With idInst 3 nothing matches and the
		// object is left unchanged.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + 
				" WHERE " + Conexion.CNI_ID + " < ? " + 
				"ORDER BY " + Conexion.CNI_ID + " DESC LIMIT 1"; 

		try {
			PreparedStatement pstmnt = conn.prepareStatement (query);
			pstmnt.setInt (1, idInst);
			ResultSet rs = pstmnt.executeQuery ();
									
			while (rs.next())
			{
			// Igualo propiedades de la instalación con la lectura de la base de datos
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
	 * Método para obtener los datos de la primera instalación con un ID
	 * inferior al que se recibe por parámetro.
	 * 
	 * @param conn
	 * @param idInst
	 */
	public void leerInstalacionPrimera (Connection conn, int idInst)
	{
		// Loads the lowest id overall if it is below idInst. With ids 3, 7 and 9 and idInst 9 this
		// loads 3; with no smaller id the object is left unchanged.
		String query = "SELECT * FROM " + Conexion.TABLE_INSTALACION + 
				" WHERE " + Conexion.CNI_ID + " < ? ORDER BY " + Conexion.CNI_ID + " ASC LIMIT 1";
		
		try {
			PreparedStatement pstmnt = conn.prepareStatement (query);
			pstmnt.setInt (1, idInst);
			ResultSet rs = pstmnt.executeQuery ();
									
			while (rs.next())
			{
				// Igualo propiedades de la instalación con la lectura de la base de datos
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
	 * Método que añade los datos del objeto a la base de datos.<br>
	 * Devuelve el ID del objeto creado, en caso contrario un 0 si se ha producido un 
	 * error en la inserción.
	 * 
	 * @param conn
	 * @return
	 */
	public int guardarNuevaInstalacion (Connection conn)
	{
		try
		{
			// NULL in the id column lets the database generate the key, which
			// RETURN_GENERATED_KEYS makes readable after the insert. listaPlacas is not stored.
			PreparedStatement pstmnt = conn.prepareStatement (
					"INSERT INTO " + Conexion.TABLE_INSTALACION + " (" + 
					Conexion.CNI_ID + ", " + 
					Conexion.CNI_NOMBRE + ", " + 
					Conexion.CNI_DIRECCION + ", " + 
					Conexion.CNI_NUMERO + ", " + 
					Conexion.CNI_POBLACION + ", " + 
					Conexion.CNI_CIUDAD + ", " + 
					Conexion.CNI_PAIS + ", " + 
					Conexion.CNI_CLIENTE_NO + ", " + 
					Conexion.CNI_CLIENTE_NOMBRE + ", " + 
					Conexion.CNI_REFERENCIA + ", " + 
					Conexion.CNI_NOTAS + 
					") VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
					Statement.RETURN_GENERATED_KEYS);	

			pstmnt.setString(1, nombre.get());
			pstmnt.setString(2, direccion.get());
			pstmnt.setString(3, numero.get());
			pstmnt.setString(4, poblacion.get());
			pstmnt.setString(5, ciudad.get());
			pstmnt.setString(6, pais.get());
			pstmnt.setString(7, clienteNo.get());
			pstmnt.setString(8, clienteNombre.get());
			pstmnt.setString(9, referencia.get());
			pstmnt.setString(10, notas.get());
			
			pstmnt.executeUpdate();
			ResultSet rs = pstmnt.getGeneratedKeys ();
			if (rs.next())
			{
				int idGenerado = rs.getInt(1);
				this.idInstalacion.set (idGenerado);
			}
			
			// If no generated key comes back, this returns whatever id the object already had,
			// which is 0 for a new object.
			return idInstalacion.get ();
		}
		catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	
	/**
	 * Método para borrar un determinado objeto de tipo Instalación.
	 * 
	 * @param conn
	 * @param idInst
	 * @return
	 */
	public int eliminarInstalacion (Connection conn, int idInst)
	{
		try
		{
			// Deletes by the idInst argument, not by this object's id, and leaves the object's
			// properties untouched.
			PreparedStatement ps = conn.prepareStatement ("DELETE FROM " + Conexion.TABLE_INSTALACION + 
					" WHERE " + Conexion.CNI_ID + " = ?");

			ps.setInt (1, idInst);
			
			// Returns the number of rows deleted: 1 when the id existed, 0 otherwise. Any
			// exception also gives 0, and nothing is printed.
			return ps.executeUpdate ();
		}
		catch (Exception e)
		{
			return 0;
		}
	}
	
	
	/**
	 * Método para actualizar con los nuevos datos de esta instalación 
	 * el registro almacenado en la base de datos.
	 * Devuelve un 1 si la modificación ha tenido éxito o 0 en otro caso.
	 * 
	 * @param conn
	 * @return
	 */
	public int modificarInstalacion (Connection conn)
	{
		try
		{
			PreparedStatement pstmnt = conn.prepareStatement (
					"UPDATE " + Conexion.TABLE_INSTALACION + " SET " +
					Conexion.CNI_NOMBRE + " = ?, " + 
					Conexion.CNI_DIRECCION + " = ?, " + 
					Conexion.CNI_NUMERO + " = ?, " + 
					Conexion.CNI_POBLACION + " = ?, " + 
					Conexion.CNI_CIUDAD + " = ?, " + 
					Conexion.CNI_PAIS + " = ?, " + 
					Conexion.CNI_CLIENTE_NO + " = ?, " + 
					Conexion.CNI_CLIENTE_NOMBRE + " = ?, " + 
					Conexion.CNI_REFERENCIA + " = ?, " + 
					Conexion.CNI_NOTAS + " = ?" +
					"WHERE " + Conexion.CNI_ID + " = ?;");
			
			pstmnt.setString(1, nombre.get());
			pstmnt.setString(2, direccion.get());
			pstmnt.setString(3, numero.get());
			pstmnt.setString(4, poblacion.get());
			pstmnt.setString(5, ciudad.get());
			pstmnt.setString(6, pais.get());
			pstmnt.setString(7, clienteNo.get());
			pstmnt.setString(8, clienteNombre.get());
			pstmnt.setString(9, referencia.get());
			pstmnt.setString(10, notas.get());
			// The row is chosen by this object's current id. An id with no matching row updates
			// nothing and returns 0.
			pstmnt.setInt(11, idInstalacion.get());
			
			return pstmnt.executeUpdate();
		}
		catch (SQLException e)
		{
			e.printStackTrace ();
			return 0;
		}
	}
}
