package es.callanix.addressmanagergb2.model;

import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 *	Esta clase gestiona el contenido de un archivo que se va a almacenar en la base de datos.
 */
public class ArchivoContenido {

	/**
	 * idArchivoContenido stays 0 until a row is loaded or inserted, and the lookup and save
	 * methods also return 0 when no row was found or stored.
	 */
	private LongProperty 	idArchivoContenido;		// Identificador del contenido del archivo.
	/**
	 * Local copy of the counter in the database. It changes only when an UPDATE matched a row, so
	 * it can differ from the stored value if another object changed the same row.
	 */
	private LongProperty 	links;					// Número de enlaces que están apuntando a un mismo contenido.
	private File 			contenido;				// Fichero del contenido.
	private StringProperty 	checksum;				// Checksum del contenido.
	private LoggerCallanix 	logger = LoggerCallanix.getLogger(getClass().toString());	// Logger para depuración.
	
	/**
	 * Constructor vacío que inicializa todos los parámetros.
	 */
	public ArchivoContenido() {
		this.idArchivoContenido = new SimpleLongProperty(0);
		this.links = new SimpleLongProperty(0);
		this.contenido = null;
		this.checksum = new SimpleStringProperty("");
	} // Fin constructor.
	
	/**
	 * Constructor con los parámetros.
	 * @param idArchivoContenido
	 * @param links
	 * @param contenido
	 */
	public ArchivoContenido(long idArchivoContenido, long links, File contenido) {
		this.idArchivoContenido = new SimpleLongProperty(idArchivoContenido);
		this.links = new SimpleLongProperty(links);
		this.contenido = contenido;
		this.checksum = new SimpleStringProperty("");
		
		MessageDigest md;
		try {
			// 2. Generar en este objeto el checksum del archivo.
			if(contenido != null){
				md = MessageDigest.getInstance("MD5");
				InputStream is = new FileInputStream(contenido);
				byte[] buffer = new byte[1024];
				int read = 0;
				while ((read = is.read(buffer)) != -1) {
				    md.update(buffer, 0, read);
				}
				// The digest is stored as Arrays.toString of its 16 signed bytes, a bracketed list
				// such as "[12, -3, ...]", not as hex. existsChecksum compares this exact text, so
				// changing the format stops new files from matching rows already stored.
				this.checksum = new SimpleStringProperty( Arrays.toString((md.digest())) );
				is.close();
			}
		} catch (NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
		}
	} // Fin constructor con los parámetros.
	
	/**
	 * Get idArchivoContenido.
	 * @return
	 */
	public long getIdArchivoContenido() { return idArchivoContenido.get(); }
	/**
	 * Set idArchivoContenido.
	 * @param idArchivoContenido
	 */
	public void setIdArchivoContenido(long idArchivoContenido) { this.idArchivoContenido = new SimpleLongProperty(idArchivoContenido); }
	/**
	 * Here is the LongProperty of idArchivoContenido.
	 * @return
	 */
	public LongProperty IdArchivoContenidoProperty(){ return idArchivoContenido; }
	
	/**
	 * Get links.
	 * @return
	 */
	public long getLinks() { return links.get(); }
	/**
	 * Set Links.
	 * @param links
	 */
	public void setLinks(long links) { this.links = new SimpleLongProperty(links); }
	/**
	 * Here is the LongProperty of links.
	 * @return
	 */
	public LongProperty LinksProperty(){ return links; }
	
	/**
	 * Get checksum.
	 * @return
	 */
	public String getChecksum() { return checksum.get(); }
	/**
	 * Set checksum.
	 * @param checksum
	 */
	public void setChecksum(String checksum) { this.checksum = new SimpleStringProperty(checksum); }
	/**
	 * Here is the StringProperty of the checksum.
	 * @return
	 */
	public StringProperty ChecksumProperty(){ return checksum; }
	
	/**
	 * Get contenido.
	 * @return
	 */
	public File getContenido() { return contenido; }
	/**
	 * Set contenido.
	 * @param contenido
	 */
	public void setContenido(File contenido) { this.contenido = contenido; }
	
	/**
	 * Este método carga el contenido de un registro en la base de datos y lo almacena en un File.
	 * @param con
	 * @param idFileContent
	 */
	public void cargarContenidoDeLinkArchivo(Connection con, long idFileContent, String extension){
		// If no row matches, the fields and contenido keep their previous values. extension
		// becomes the suffix of the temporary file.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		// The temporary file name gets a random 130-bit number written in base 32, up to 26
		// characters.
		File temp = null;					// Variable temporal del archivo que se descarga.
		PreparedStatement ps = null;		// PreparedStatement para la consulta.
		ResultSet rs = null;				// ResultSet de la consulta.
		String query = "SELECT * FROM " 
				+ Conexion.TABLE_FILE_CONTENIDO + " WHERE " + Conexion.CNFC_ID_FILE_CONTENT + " = ?";	// Consulta.
		
		try {
			ps = con.prepareStatement(query);		// Preparación del PreparedStatement.
			ps.setLong(1, idFileContent);			// Se sustituye el parámetro.
			rs = ps.executeQuery();					// Se ejecuta la consulta.
			
			// The id is the key, so at most one row is expected. Each row read overwrites the
			// fields and the file.
			while( rs.next() ) {
				// 0. Se almacenan los valores del ResultSet en la clase.
				idArchivoContenido.set( rs.getLong(Conexion.CNFC_ID_FILE_CONTENT) );
				links.set( rs.getLong(Conexion.CNFC_LINKS) );
				checksum.set( rs.getString(Conexion.CNFC_CHECKSUM) );
				
				// 1. Guardado del Blob en la propiedad this.contenido.
				SecureRandom random = new SecureRandom();
				// Creación del archivo temporal.
				temp = File.createTempFile("file_acme_" + new BigInteger(130, random).toString(32), extension);
				// The files are kept until the JVM exits, so each call adds one more temporary
				// file for the session.
				temp.deleteOnExit();	// Se borrará el temporal cuando se cierre la aplicación.

				// Acceso BLOB.
				try (InputStream in = rs.getBinaryStream(Conexion.CNFC_CONTENT);
						OutputStream out = new FileOutputStream(temp.getAbsolutePath())) {

					int bytesRead = -1;
					byte[] buffer = new byte[2048];									// Tamaño de los paquetes de datos.
					while ((bytesRead = in.read(buffer)) != -1) {
						out.write(buffer, 0, bytesRead);
					}
				}

				// contenido points at the new copy only after the whole blob was written. An
				// IOException midway leaves the previous file in place.
				contenido = temp;
				logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			}
		} catch(SQLException | IOException e){
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()
					+ " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
		} finally {
			try { if (ps != null) ps.close(); } catch (SQLException e) { e.printStackTrace(); }	// Cierra también el ResultSet.
		}
	} // Fin cargarContenidoDeLinkArchivo().
	
	/**
	 * Este método carga los datos de un registro en la base de datos.
	 * @param con
	 * 		es la conexión a la base de datos.
	 * @param idFileContent
	 * 		es el identificador del registro en la base de datos.
	 */
	public void cargarDatosContenidoSinFile(Connection con, long idFileContent){
		// Fills id, links and checksum without reading the blob. contenido is left untouched.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());

		PreparedStatement ps = null;		// PreparedStatement para la consulta.
		ResultSet rs = null;				// ResultSet de la consulta.
		String query = "SELECT " 
				+ Conexion.CNFC_ID_FILE_CONTENT + ", " 
				+ Conexion.CNFC_LINKS + ", " 
				+ Conexion.CNFC_CHECKSUM 
				+ "  FROM " + Conexion.TABLE_FILE_CONTENIDO 
				+ "  WHERE " + Conexion.CNFC_ID_FILE_CONTENT + " = ?";	// Consulta.

		try {
			ps = con.prepareStatement(query);		// Preparación del PreparedStatement.
			ps.setLong(1, idFileContent);			// Se sustituye el parámetro.
			rs = ps.executeQuery();					// Se ejecuta la consulta.

			while( rs.next() ) {
				// 0. Se almacenan los valores del ResultSet en la clase.
				idArchivoContenido.set( rs.getLong(Conexion.CNFC_ID_FILE_CONTENT) );
				links.set( rs.getLong(Conexion.CNFC_LINKS) );
				checksum.set( rs.getString(Conexion.CNFC_CHECKSUM) );
				logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			}
		} catch(SQLException e){
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()
					+ " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
		}
	} // Fin cargarDatosContenidoSinFile().
	
	/**
	 * Este método busca en la base de datos un idFileContent con el mismo checksum que este objeto.
	 * @param con
	 * 		es la conexión a la base de datos.
	 * 
	 * @return
	 * 		es el idFileContent (0 si no existe).
	 */
	public Long existsChecksum(Connection con){
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		// 0 stands for not found or failed, and callers test for a value above 0.
		Long result = 0L;
		PreparedStatement ps = null;		// PreparedStatement para la consulta.
		ResultSet rs = null;				// ResultSet de la consulta.
		String query = "SELECT " 
				+ Conexion.CNFC_ID_FILE_CONTENT + ", " 
				+ Conexion.CNFC_CHECKSUM 
				+ "  FROM " + Conexion.TABLE_FILE_CONTENIDO 
				+ "  WHERE " + Conexion.CNFC_CHECKSUM + " = ?";	// Consulta.

		try {
			ps = con.prepareStatement(query);		// Preparación del PreparedStatement.
			// Matches the text built in the constructor or read from the table.
			ps.setString(1, checksum.get());		// Se sustituye el parámetro.
			rs = ps.executeQuery();					// Se ejecuta la consulta.

			// Si existe al menos 1, entonces se devuelve el último id.
			while( rs.next() ) {
				result = rs.getLong(Conexion.CNFC_ID_FILE_CONTENT);
			}
		} catch(SQLException e){
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()
					+ " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
			result = 0L;
		}
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
		
		return result;
	} // Fin existsChecksum().
	
	/**
	 * Este método guarda como nuevo archivo el ArchivoContenido.
	 * @param con
	 * 		es la conexión a la base de datos.
	 * 
	 * @return
	 * 		es el nuevo idArchivoContenido (0 no se ha guardado).
	 */
	public long guardarNuevoArchivoContenido(Connection con){
		// contenido must be set, because a new row streams the file. A null File throws from
		// FileInputStream, and that exception is not among those caught here.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		long result = 0L;
		
		// 0. Buscar si existe el fichero a guardar en la base de datos mediante el checksum.
		long idFileContent;
		// A matching checksum reuses the stored row instead of inserting the blob again. Only its
		// counter is raised.
		if( (idFileContent = existsChecksum(con)) > 0 ){
			// Si existe entonces se devuelve el id del Content en la Base de Datos.
			idArchivoContenido.set(idFileContent);
			// Si existe el contenido del archivo, no se guarda en la base de datos y por ello, hay que incrementar los enlaces.
			addLink(con);
			// The local links value is raised from whatever this object held, not from the stored
			// counter.
			return idFileContent;
		}
		
		// 1. Preparación de la consulta.
		try (FileInputStream fis = new FileInputStream(contenido);
				PreparedStatement ps = con.prepareStatement(
					"INSERT INTO " + Conexion.TABLE_FILE_CONTENIDO + " (" 
							+ Conexion.CNFC_ID_FILE_CONTENT + ", " 
							+ Conexion.CNFC_LINKS + ", " 
							+ Conexion.CNFC_CONTENT + ", " 
							+ Conexion.CNFC_CHECKSUM + ") VALUES (NULL, ?, ?, ?);", 
					Statement.RETURN_GENERATED_KEYS	)) {
			// The row starts with the local count and addLink then adds one. For example, a fresh
			// object with links 0 stores 0, and the stored counter becomes 1.
			ps.setLong(1, links.get());
			// The length given is the number of bytes the stream supplies, so it has to be the
			// file size.
			ps.setBinaryStream(2, fis, (int)contenido.length());
			ps.setString(3, checksum.get());

			// 2. Ejecución de la consulta.
			ps.executeUpdate();
			// 3. Get del idFileContent recién guardado en la base de datos.
			ResultSet rs = ps.getGeneratedKeys();
			if (rs.next()){
				int auto_id = rs.getInt(1);
				idArchivoContenido.set(auto_id);
			}
			// 4. Incrementar el número de links.
			addLink(con);
			
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			result = idArchivoContenido.get();
		} catch (SQLException | IOException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()
					+ " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
		}
		return result;
	} // Fin guardarNuevoArchivoContenido().

	/**
	 * Este método incrementa en uno el contador de enlaces de este objeto.
	 * @param con
	 * 		es la conexión a la base de datos.
	 * 
	 * @return
	 * 		es el valor de links (-1 si ha ocurrido un error).
	 */
	public Long addLink(Connection con){
		// Returns the local count after the update, or -1 on an SQL error. If no row has this id,
		// the count comes back unchanged.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		

		try {
			// 1. Preparación de la consulta.
			PreparedStatement ps = con.prepareStatement(
					"UPDATE " + Conexion.TABLE_FILE_CONTENIDO 
					+ " SET " + Conexion.CNFC_LINKS + " = " + Conexion.CNFC_LINKS + " + 1 "
					+ "WHERE " + Conexion.CNFC_ID_FILE_CONTENT + " = ?;");
			ps.setLong(1, idArchivoContenido.get());
			
			// 2. Ejecución de la consulta.
			if(ps.executeUpdate() > 0) links.set( links.get()+1 );
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			return links.get();
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			e.printStackTrace();
			return -1L;
		}
	} // Fin addLink().
	
	/**
	 * Este método disminuye en uno el contador de enlaces de este objeto.
	 * @param con
	 * 		es la conexión a la base de datos.
	 * 
	 * @return
	 * 		es el valor de links (-1 si ha ocurrido un error).
	 */
	public Long substractLink(Connection con){
		// Same as addLink but subtracts one. The stored counter can go below zero here, which is
		// why borrarContenido deletes on <= 0.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());

		try {
			// 1. Preparación de la consulta.
			PreparedStatement ps = con.prepareStatement(
					"UPDATE " + Conexion.TABLE_FILE_CONTENIDO 
					+ " SET " + Conexion.CNFC_LINKS + " = " + Conexion.CNFC_LINKS + " - 1 "
					+ "WHERE " + Conexion.CNFC_ID_FILE_CONTENT + " = ?;");
			ps.setLong(1, idArchivoContenido.get());
			
			// 2. Ejecución de la consulta.
			if(ps.executeUpdate() > 0) links.set( links.get()-1 );
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			return links.get();
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()
					+ " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
			return -1L;
		}
	} // Fin substractLink().
	
	/**
	 * Este método resta un enlace al contenido y, si ya no quedan enlaces, lo borra de la tabla
	 * de la base de datos.
	 * 
	 * @param con
	 * 		es la conexión a la base de datos.
	 * @param id
	 * 		es el id en la tabla en la base de datos.
	 * 
	 * @return
	 * 		es el resultado de la consulta:
	 * 			+ 0: todavía hay archivos enlazados y no se borra.
	 * 			+ n: número de registros borrados.
	 * 			+ -1: ha ocurrido algún error.
	 */
	public int borrarContenido(Connection con, long id){
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());

		// The content is still linked when the local count is 1 or more. For example, 2 becomes 1
		// and nothing is deleted. An error (-1) also falls through to the DELETE, which checks the
		// stored counter itself.
		if(substractLink(con) >= 1)
			return 0;
		
		try {
			// 1. Preparación de la consulta: solo se borra si en la base de datos ya no quedan enlaces.
			PreparedStatement ps = con.prepareStatement(
					"DELETE FROM " + Conexion.TABLE_FILE_CONTENIDO + " WHERE " + Conexion.CNFC_ID_FILE_CONTENT + " = ?"
					+ " AND " + Conexion.CNFC_LINKS + " <= 0");
			// substractLink works on idArchivoContenido while the DELETE uses id, so both must
			// name the same row for the counter check to apply.
			ps.setLong(1, id);
			
			// 2. Ejecución de la consulta.
			int result = ps.executeUpdate();
			logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			// This is the number of rows removed, which is 0 while the stored counter is still
			// positive.
			return result;
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()
					+ " " + e.getMessage()), getClass().toString());
			e.printStackTrace();
			return -1;
		}
	} // Fin borrarContenido().
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ArchivoContenido [getIdArchivoContenido()=")
				.append(getIdArchivoContenido())
				.append(", getLinks()=").append(getLinks())
				.append(", ");
		if (getChecksum() != null)
			builder.append("getChecksum()=").append(getChecksum());
		builder.append("]");
		return builder.toString();
	} // Fin toString().
}
