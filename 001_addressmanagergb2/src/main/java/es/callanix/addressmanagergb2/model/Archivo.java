/*
 * Models one stored file record: its id, the id of the contents row it links to, installation and
 * board ids, name, size in bytes, creation and deletion dates and a deleted flag, plus an
 * ArchivoContenido that holds the contents. Instance methods insert, load, update, soft-delete,
 * restore and hard-delete the record through a JDBC Connection, calling the matching
 * ArchivoContenido method in step so that the link column and the contents stay in line. Static
 * methods append records to a caller's list by installation or board, filtered on the deleted
 * flag. abrirArchivo and descargarArchivo fetch the contents on a background thread and hand the
 * results back to the JavaFX thread.
 */
package es.callanix.addressmanagergb2.model;

import static es.callanix.addressmanagergb2.helper.db.Conexion.CNF_ELIMINADO;
import static es.callanix.addressmanagergb2.helper.db.Conexion.CNF_FECHA_CREACION;
import static es.callanix.addressmanagergb2.helper.db.Conexion.CNF_FECHA_ELIMINADO;
import static es.callanix.addressmanagergb2.helper.db.Conexion.CNF_ID_FILE;
import static es.callanix.addressmanagergb2.helper.db.Conexion.CNF_ID_INSTALACION;
import static es.callanix.addressmanagergb2.helper.db.Conexion.CNF_ID_PLACA;
import static es.callanix.addressmanagergb2.helper.db.Conexion.CNF_LENGTH;
import static es.callanix.addressmanagergb2.helper.db.Conexion.CNF_LINK_TO;
import static es.callanix.addressmanagergb2.helper.db.Conexion.CNF_NOMBRE;
import static es.callanix.addressmanagergb2.helper.db.Conexion.TABLE_FILE;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.stage.Stage;

public class Archivo {

	/**
	 * Database key of this record; 0 until guardarNuevoArchivo or enlazarNuevoArchivo reads the
	 * generated key, or cargarArchivo loads a row.
	 */
	private LongProperty idArchivo;
	/**
	 * Id of the contents row this record points to. enlazarNuevoArchivo inserts a new record that
	 * reuses the current value, so more than one record can hold the same link.
	 */
	private LongProperty linkIdArchivoContenido;
	private IntegerProperty idInstalacion;
	private IntegerProperty idPlaca;
	private StringProperty nombre;
	private LongProperty length;
	/**
	 * Set only by setLengthString. The constructors leave it unset, and getLengthString computes
	 * its text from length without reading this field.
	 */
	private StringProperty lengthString;
	/**
	 * Plain java.sql.Date values rather than properties. The no-argument constructor starts both
	 * dates at epoch 0, and restaurarArchivo sets fechaEliminado back to null.
	 */
	private java.sql.Date fechaCreacion;
	private java.sql.Date fechaEliminado;
	/**
	 * Deleted flag. The list queries treat 0 as live and 1 as deleted, and borrarArchivo and
	 * restaurarArchivo move the flag between those two values.
	 */
	private IntegerProperty eliminado;
	private ArchivoContenido archivoContenido;
	private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

	/**
	 * Builds an empty record with zero ids and length, an empty name and a contents holder that
	 * has no File.
	 */
	public Archivo() {
		idArchivo = new SimpleLongProperty(0);
		linkIdArchivoContenido = new SimpleLongProperty(0);
		idInstalacion = new SimpleIntegerProperty(0);
		idPlaca = new SimpleIntegerProperty(0);
		nombre = new SimpleStringProperty("");
		length = new SimpleLongProperty(0);
		fechaCreacion = new java.sql.Date(0);
		fechaEliminado = new java.sql.Date(0);
		eliminado = new SimpleIntegerProperty(0);
		archivoContenido = new ArchivoContenido(0, 0, null);
	}
	
	/**
	 * Wraps a loaded row. The contents holder starts with no File; callers such as the list
	 * loaders fill in its metadata afterwards. length is unboxed, so it must not be null.
	 */
	public Archivo(long idArchivo, long linkIdArchivoContenido, int idInstalacion, int idPlaca,
			String nombre, Long length, java.sql.Date fechaCreacion,
			java.sql.Date fechaEliminado, int eliminado) {
		
		this.idArchivo = new SimpleLongProperty(idArchivo);
		this.linkIdArchivoContenido = new SimpleLongProperty(linkIdArchivoContenido);
		this.idInstalacion = new SimpleIntegerProperty(idInstalacion);
		this.idPlaca = new SimpleIntegerProperty(idPlaca);
		this.nombre = new SimpleStringProperty(nombre);
		this.length = new SimpleLongProperty(length);
		this.fechaCreacion = fechaCreacion;
		this.fechaEliminado = fechaEliminado;
		this.eliminado = new SimpleIntegerProperty(eliminado);
		this.archivoContenido = new ArchivoContenido(0, 0, null);
	}
	
	/**
	 * Same as the nine-argument constructor, except that the given File becomes the contents to
	 * store when guardarNuevoArchivo runs.
	 */
	public Archivo(long idArchivo, long linkIdArchivoContenido, int idInstalacion, int idPlaca,
			String nombre, Long length, java.sql.Date fechaCreacion,
			java.sql.Date fechaEliminado, int eliminado, File contenido) {
		
		this.idArchivo = new SimpleLongProperty(idArchivo);
		this.linkIdArchivoContenido = new SimpleLongProperty(linkIdArchivoContenido);
		this.idInstalacion = new SimpleIntegerProperty(idInstalacion);
		this.idPlaca = new SimpleIntegerProperty(idPlaca);
		this.nombre = new SimpleStringProperty(nombre);
		this.length = new SimpleLongProperty(length);
		this.fechaCreacion = fechaCreacion;
		this.fechaEliminado = fechaEliminado;
		this.eliminado = new SimpleIntegerProperty(eliminado);
		this.archivoContenido = new ArchivoContenido(0, 0, contenido);
	}
	
	public long getIdArchivo() {
		return idArchivo.get();
	}
	
	/**
	 * Each setter of this kind swaps in a new property object instead of setting the value, so a
	 * property obtained earlier from the matching ...Property() method keeps the old value.
	 */
	public void setIdArchivo(long valor) {
		idArchivo = new SimpleLongProperty(valor);
	}
	
	public LongProperty IdArchivoProperty() {
		return idArchivo;
	}
	
	public long getLinkIdArchivoContenido() {
		return linkIdArchivoContenido.get();
	}
	
	public void setLinkIdArchivoContenido(long valor) {
		linkIdArchivoContenido = new SimpleLongProperty(valor);
	}
	
	public LongProperty LinkIdArchivoContenidoProperty() {
		return linkIdArchivoContenido;
	}
	
	public int getIdInstalacion() {
		return idInstalacion.get();
	}
	
	public void setIdInstalacion(int valor) {
		idInstalacion = new SimpleIntegerProperty(valor);
	}
	
	public IntegerProperty IdInstalacionProperty() {
		return idInstalacion;
	}
	
	public int getIdPlaca() {
		return idPlaca.get();
	}
	
	public void setIdPlaca(int valor) {
		idPlaca = new SimpleIntegerProperty(valor);
	}
	
	public IntegerProperty IdPlacaProperty() {
		return idPlaca;
	}
	
	public String getNombre() {
		return nombre.get();
	}
	
	public void setNombre(String valor) {
		nombre = new SimpleStringProperty(valor);
	}
	
	public StringProperty NombreProperty() {
		return nombre;
	}
	
	public Long getLength() {
		return length.get();
	}
	
	/**
	 * Takes an int, so a size above 2,147,483,647 bytes cannot be set here; cargarArchivo writes
	 * the long value directly.
	 */
	public void setLength(int valor) {
		length = new SimpleLongProperty(valor);
	}
	
	public LongProperty LengthProperty() {
		return length;
	}
	
	/**
	 * Scales the size by powers of 1024 and picks the largest unit whose value is strictly above
	 * 1. For example, 1536 gives k = 1.5, so the result is "1.50 KB". Exactly 1024 gives k = 1.0,
	 * which is not above 1, so the result is "1024.00 Bytes". A size of 0 gives an empty string.
	 */
	public String getLengthString() {
		
		if (getLength() == 0) {
			return "";
		} else {
			double bytes = getLength();
			double k = getLength() / 1024.0;
			double m = getLength() / 1024.0 / 1024.0;
			double g = getLength() / 1024.0 / 1024.0 / 1024.0;
			double t = getLength() / 1024.0 / 1024.0 / 1024.0 / 1024.0;
			
		    // DecimalFormat uses the default locale, so the decimal separator may be a comma
		    // instead of a point.
		    DecimalFormat dec = new DecimalFormat("0.00");

		    String dblString = null;
		    
		    if (t > 1) {
		        dblString = dec.format(t).concat(" TB");
		    } else if (g > 1) {
		        dblString = dec.format(g).concat(" GB");
		    } else if (m > 1) {
		        dblString = dec.format(m).concat(" MB");
		    } else if (k > 1) {
		        dblString = dec.format(k).concat(" KB");
		    } else {
		        dblString = dec.format(bytes).concat(" Bytes");
		    }

		    return dblString;
	    }
	}
	
	/**
	 * Static form of the same formatting, for a size that has no Archivo behind it. The argument
	 * is unboxed for the zero test, so it must not be null.
	 */
	public static String getLengthString(Long length) {
		
		if (length == 0) {
			return "";
		} else {
			double bytes = length;
			double k = length / 1024.0;
			double m = length / 1024.0 / 1024.0;
			double g = length / 1024.0 / 1024.0 / 1024.0;
			double t = length / 1024.0 / 1024.0 / 1024.0 / 1024.0;
			
		    DecimalFormat dec = new DecimalFormat("0.00");

		    String dblString = null;
		    
		    if (t > 1) {
		        dblString = dec.format(t).concat(" TB");
		    } else if (g > 1) {
		        dblString = dec.format(g).concat(" GB");
		    } else if (m > 1) {
		        dblString = dec.format(m).concat(" MB");
		    } else if (k > 1) {
		        dblString = dec.format(k).concat(" KB");
		    } else {
		        dblString = dec.format(bytes).concat(" Bytes");
		    }

		    return dblString;
	    }
	}
	
	/**
	 * Stores the int as plain digits, not in the unit-scaled form that getLengthString returns.
	 */
	public void setLengthString(int valor) {
		lengthString = new SimpleStringProperty(String.valueOf(valor));
	}
	
	public StringProperty LengthStringProperty() {
		return lengthString;
	}
	
	public java.sql.Date getFechaCreacion() {
		return fechaCreacion;
	}
	
	public void setFechaCreacion(java.sql.Date fecha) {
		fechaCreacion = fecha;
	}
	
	public java.sql.Date getFechaEliminado() {
		return fechaEliminado;
	}
	
	public void setFechaEliminado(java.sql.Date fecha) {
		fechaEliminado = fecha;
	}
	
	public int getEliminado() {
		return eliminado.get();
	}
	
	public void setEliminado(int valor) {
		eliminado = new SimpleIntegerProperty(valor);
	}
	
	public IntegerProperty EliminadoProperty() {
		return eliminado;
	}
	
	public ArchivoContenido getArchivoContenido() {
		return archivoContenido;
	}
	
	/**
	 * Inserts this file and its contents, then links the stored contents to the new row.
	 * @param conexion open database connection
	 * @return the new file id, or 0 on error
	 */
	public Long guardarNuevoArchivo(Connection conexion) {
		// The anonymous Object subclass is created only so getEnclosingMethod() can supply the
		// current method name for the log; the same pattern runs through the whole class.
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());

		java.util.Calendar calendar = java.util.Calendar.getInstance();
		// The creation date is stamped here, so any fechaCreacion passed to the constructor is
		// overwritten.
		setFechaCreacion(new java.sql.Date(calendar.getTimeInMillis()));
		
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
		
		// The id column is sent as NULL so the database generates it; RETURN_GENERATED_KEYS lets
		// the key be read back just below.
		try (PreparedStatement statement = conexion.prepareStatement("INSERT INTO "+ TABLE_FILE +" (" 
				+ CNF_ID_FILE +", "+ CNF_LINK_TO +", "+ CNF_ID_INSTALACION +", "+ CNF_ID_PLACA +", "+ CNF_NOMBRE 
				+", "+ CNF_LENGTH +", "+ CNF_FECHA_CREACION +", "+ CNF_FECHA_ELIMINADO +", "+ CNF_ELIMINADO +")" 
				+ " VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?);", Statement.RETURN_GENERATED_KEYS)) {
			
			// At this point the link still holds its prior value, 0 for a new record. The real
			// contents id is known only after the contents row is saved below.
			statement.setLong(1, linkIdArchivoContenido.get());
			statement.setInt(2, idInstalacion.get());
			statement.setInt(3, idPlaca.get());
			statement.setString(4, nombre.get());
			statement.setLong(5, length.get());	
			statement.setDate(6, fechaCreacion);
			statement.setDate(7, fechaEliminado);
			statement.setInt(8, eliminado.get());
			statement.executeUpdate();
			
			ResultSet keyset = statement.getGeneratedKeys();
			if (keyset.next()) {
				// The key is read as an int, so keys above the int range would not be carried over
				// correctly.
				int newKey = keyset.getInt(1);
				idArchivo.set(newKey);
			}
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
			
			// Saves the contents and keeps the id it returns as the link. This has to happen after
			// the insert, because modificarArchivo next updates the row by idArchivo.
			linkIdArchivoContenido.set(archivoContenido.guardarNuevoArchivoContenido(conexion));
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
			
			// Rewrites the freshly inserted row so that its link column holds the contents id. The
			// update count is not checked.
			modificarArchivo(conexion);

			logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
			
			return getIdArchivo();
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
			e.printStackTrace();
			return (long) 0;
		}
	}

	/**
	 * Inserts a new record that points to the contents row already named by linkIdArchivoContenido
	 * instead of saving new contents. Unlike guardarNuevoArchivo, it keeps the current
	 * fechaCreacion. It returns the new id, or 0 on SQLException.
	 */
	public Long enlazarNuevoArchivo(Connection conexion) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
		
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
		
		try (PreparedStatement statement = conexion.prepareStatement("INSERT INTO "+ TABLE_FILE +" (" 
				+ CNF_ID_FILE +", "+ CNF_LINK_TO +", "+ CNF_ID_INSTALACION +", "+ CNF_ID_PLACA +", "+ CNF_NOMBRE 
				+", "+ CNF_LENGTH +", "+ CNF_FECHA_CREACION +", "+ CNF_FECHA_ELIMINADO +", "+ CNF_ELIMINADO +")" 
				+ " VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?);",Statement.RETURN_GENERATED_KEYS)) {
			
			statement.setLong(1, linkIdArchivoContenido.get());
			statement.setInt(2, idInstalacion.get());
			statement.setInt(3, idPlaca.get());
			statement.setString(4, nombre.get());
			statement.setLong(5, length.get());	
			statement.setDate(6, fechaCreacion);
			statement.setDate(7, fechaEliminado);
			statement.setInt(8, eliminado.get());
			statement.executeUpdate();

			ResultSet keyset = statement.getGeneratedKeys();
			if (keyset.next()) {
				setIdArchivo(keyset.getInt(1));
			}
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());

			// Gives the contents object the linked id before addLink runs, so that addLink acts on
			// the contents row this record points to.
			archivoContenido.setIdArchivoContenido(getLinkIdArchivoContenido());
			archivoContenido.addLink(conexion);
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
			logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
		
			return getIdArchivo();
			
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
			e.printStackTrace();
			return (long) 0;
		}
	}
	
	/**
	 * Loads the properties of a file by id, plus the data of its contents without the file itself.
	 * @param conexion open database connection
	 * @param idArchivo id of the file to load
	 */
	public void cargarArchivo(Connection conexion, long idArchivo) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
		
		String consultaArchivo = "SELECT * FROM " + TABLE_FILE + " WHERE " + CNF_ID_FILE + " = ?";
		
		try {
			
			PreparedStatement statement = conexion.prepareStatement(consultaArchivo);
			statement.setLong(1, idArchivo);
			ResultSet resultado = statement.executeQuery();

			while (resultado.next()) {
				this.idArchivo.set(resultado.getLong(CNF_ID_FILE));
				linkIdArchivoContenido.set(resultado.getLong(CNF_LINK_TO));
				this.idInstalacion.set(resultado.getInt(CNF_ID_INSTALACION));
				this.idPlaca.set(resultado.getInt(CNF_ID_PLACA));
				this.nombre.set(resultado.getString(CNF_NOMBRE));
				this.length.set(resultado.getLong(CNF_LENGTH));
				this.setFechaCreacion(resultado.getDate(CNF_FECHA_CREACION));
				this.setFechaEliminado(resultado.getDate(CNF_FECHA_ELIMINADO));
				this.eliminado.set(resultado.getInt(CNF_ELIMINADO));
			}
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
			
			// Loads the contents metadata for the link just read. Per this method's comment, the
			// file itself is not fetched.
			archivoContenido.cargarDatosContenidoSinFile(conexion, linkIdArchivoContenido.get());
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
			logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
			
		} catch (SQLException e) {

			logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes straight through to the contents object. abrirArchivo and descargarArchivo pass
	 * getFileExt() as nombreArchivo, not the full name.
	 */
	public void cargarContenidoDeLinkArchivo(Connection conexion, long idArchivoContenido, String nombreArchivo) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());

		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
		
		archivoContenido.cargarContenidoDeLinkArchivo(conexion, idArchivoContenido, nombreArchivo);

		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
		
	}
	
	// First call marks the file as deleted; a second call removes it and its contents for good.
	public int borrarArchivo(Connection conexion) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
		
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
		
		// A live record (0) moves to the trash: the flag becomes 1, the deletion date is stamped,
		// and the row is updated. The update count is returned.
		if (getEliminado()==0) {
			setEliminado(1);
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
			
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			setFechaEliminado(new java.sql.Date(calendar.getTimeInMillis()));
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());

			return modificarArchivo(conexion);
			
		} else if (getEliminado()==1) {
			try {
				
				logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
				
				// This runs before the row DELETE. If the DELETE then throws, the catch returns 0,
				// but the contents removal has already been issued.
				archivoContenido.borrarContenido(conexion, linkIdArchivoContenido.get());

				logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
				
				PreparedStatement statement= conexion.prepareStatement("DELETE FROM " + TABLE_FILE +
						" WHERE " + CNF_ID_FILE + " = ?"); 
				statement.setLong(1, idArchivo.get());
				int borrado = statement.executeUpdate();
				
				logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(borrado), this.getClass().toString());
				return borrado;

			} catch (Exception e) {

				logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * Only a record marked 1 is restored: the flag goes back to 0, the deletion date is cleared to
	 * null, and the row is rewritten. The result is the update count, or 0 when the record was not
	 * marked as deleted.
	 */
	public int restaurarArchivo(Connection conexion) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
		
		if (getEliminado()==1) {
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
			
			setEliminado(0);
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());
			
			setFechaEliminado(null);
			
			logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.toString(),this.getClass().toString());

			int restaurado = modificarArchivo(conexion);

			logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(restaurado), this.getClass().toString());
			return restaurado;
		} else {
			return 0;
		}
	}
	
	/**
	 * Writes every column except the key from the in-memory fields, selecting the row by
	 * idArchivo. The result is the driver's update count, which is 0 when no row has that id, or 0
	 * on SQLException. Every state change in this class is saved through here.
	 */
	private int modificarArchivo(Connection conexion) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
		
		try {
			PreparedStatement statement= conexion.prepareStatement("UPDATE " + TABLE_FILE +" SET "+ CNF_LINK_TO +" = ?, "
					+ CNF_ID_INSTALACION +" = ?, "+ CNF_ID_PLACA +" = ?, "+ CNF_NOMBRE +" = ?, "
					+ CNF_LENGTH +" = ?, "+ CNF_FECHA_CREACION +" = ?, "+ CNF_FECHA_ELIMINADO +" = ?, "+ CNF_ELIMINADO +" = ? WHERE "
					+ CNF_ID_FILE +" = ?;"); 
			statement.setLong(1, linkIdArchivoContenido.get());
			statement.setInt(2, idInstalacion.get());
			statement.setInt(3, idPlaca.get());
			statement.setString(4, nombre.get());
			statement.setLong(5, length.get());	
			statement.setDate(6, fechaCreacion);
			statement.setDate(7, fechaEliminado);
			statement.setInt(8, eliminado.get());
			statement.setLong(9, idArchivo.get());
			int modificado = statement.executeUpdate();

			logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
			return modificado;
		} catch (SQLException e) {
			logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Appends every live (flag 0) record of the installation to the list, without clearing it
	 * first. Each record also gets its contents metadata. On SQLException the records added so far
	 * stay in the list, and the error is only printed.
	 */
	public static void llenarInformacionArchivosInstalacion(Connection conexion, ObservableList<Archivo> lista, int idInstalacion) {

		try {
			PreparedStatement statement= conexion.prepareStatement("SELECT * FROM "+
					TABLE_FILE +" WHERE "+ CNF_ID_INSTALACION +" = ? "
							+ " AND "+ CNF_ELIMINADO +" = 0 ");
			statement.setInt(1, idInstalacion);
			ResultSet resultado = statement.executeQuery();
			
			Archivo contenido = new Archivo();
			while (resultado.next()) {
				
				contenido = new Archivo(
						resultado.getLong(CNF_ID_FILE),
						resultado.getLong(CNF_LINK_TO),
						resultado.getInt(CNF_ID_INSTALACION),
						resultado.getInt(CNF_ID_PLACA),
						resultado.getString(CNF_NOMBRE),
						resultado.getLong(CNF_LENGTH),
						resultado.getDate(CNF_FECHA_CREACION),
						resultado.getDate(CNF_FECHA_ELIMINADO),
						resultado.getInt(CNF_ELIMINADO));

				
				contenido.archivoContenido.cargarDatosContenidoSinFile(conexion,contenido.linkIdArchivoContenido.get());
				
				lista.add(contenido);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ArrayList form of the query above; the query and the per-row steps are the same.
	 */
	public static void llenarInformacionArchivosInstalacion(Connection conexion, ArrayList<Archivo> lista, int idInstalacion) {

		try {
			PreparedStatement statement= conexion.prepareStatement("SELECT * FROM "+
					TABLE_FILE +" WHERE "+ CNF_ID_INSTALACION +" = ? "
							+ " AND "+ CNF_ELIMINADO +" = 0 ");
			statement.setInt(1, idInstalacion);
			ResultSet resultado = statement.executeQuery();
			
			Archivo contenido = new Archivo();
			while (resultado.next()) {
				
				contenido = new Archivo(
						resultado.getLong(CNF_ID_FILE),
						resultado.getLong(CNF_LINK_TO),
						resultado.getInt(CNF_ID_INSTALACION),
						resultado.getInt(CNF_ID_PLACA),
						resultado.getString(CNF_NOMBRE),
						resultado.getLong(CNF_LENGTH),
						resultado.getDate(CNF_FECHA_CREACION),
						resultado.getDate(CNF_FECHA_ELIMINADO),
						resultado.getInt(CNF_ELIMINADO));

				
				contenido.archivoContenido.cargarDatosContenidoSinFile(conexion,contenido.linkIdArchivoContenido.get());
				
				lista.add(contenido);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the installation loader, but it selects only records whose flag is 1, for a trash
	 * view.
	 */
	public static void llenarInformacionArchivosInstalacionEliminados(Connection conexion, ObservableList<Archivo> lista, int idInstalacion) {

		try {
			PreparedStatement statement= conexion.prepareStatement("SELECT * FROM "+
					TABLE_FILE +" WHERE "+ CNF_ID_INSTALACION +" = ? "
							+ " AND "+ CNF_ELIMINADO +" = 1 ");
			
			statement.setInt(1, idInstalacion);
			ResultSet resultado = statement.executeQuery();
			
			Archivo contenido = new Archivo();
			while (resultado.next()) {
				
				contenido = new Archivo(resultado.getLong(CNF_ID_FILE),
						resultado.getLong(CNF_LINK_TO), resultado.getInt(CNF_ID_INSTALACION),
						resultado.getInt(CNF_ID_PLACA), resultado.getString(CNF_NOMBRE), resultado.getLong(CNF_LENGTH),
						resultado.getDate(CNF_FECHA_CREACION), resultado.getDate(CNF_FECHA_ELIMINADO),
						resultado.getInt(CNF_ELIMINADO));
				
				contenido.archivoContenido.cargarDatosContenidoSinFile(conexion,contenido.linkIdArchivoContenido.get());
				
				lista.add(contenido);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ArrayList form of the deleted-records loader.
	 */
	public static void llenarInformacionArchivosInstalacionEliminados(Connection conexion, ArrayList<Archivo> lista, int idInstalacion) {

		try {
			PreparedStatement statement= conexion.prepareStatement("SELECT * FROM "+
					TABLE_FILE +" WHERE "+ CNF_ID_INSTALACION +" = ? "
							+ " AND "+ CNF_ELIMINADO +" = 1 ");
			
			statement.setInt(1, idInstalacion);
			ResultSet resultado = statement.executeQuery();
			
			Archivo contenido = new Archivo();
			while (resultado.next()) {
				
				contenido = new Archivo(resultado.getLong(CNF_ID_FILE),
						resultado.getLong(CNF_LINK_TO), resultado.getInt(CNF_ID_INSTALACION),
						resultado.getInt(CNF_ID_PLACA), resultado.getString(CNF_NOMBRE),
						resultado.getLong(CNF_LENGTH),
						resultado.getDate(CNF_FECHA_CREACION), resultado.getDate(CNF_FECHA_ELIMINADO),
						resultado.getInt(CNF_ELIMINADO));

				
				contenido.archivoContenido.cargarDatosContenidoSinFile(conexion,contenido.linkIdArchivoContenido.get());
				
				lista.add(contenido);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends the live (flag 0) records of one board instead of an installation. Each record also
	 * gets its contents metadata.
	 */
	public static void llenarInformacionArchivosPlaca(Connection conexion, ObservableList<Archivo> lista, int idPlaca) {

		try {
			PreparedStatement statement= conexion.prepareStatement("SELECT * FROM "+
					TABLE_FILE +" WHERE "+ CNF_ID_PLACA +" = ? "
							+ " AND "+ CNF_ELIMINADO +" = 0 ");
			statement.setInt(1, idPlaca);
			ResultSet resultado = statement.executeQuery();
			
			Archivo contenido = new Archivo();
			while (resultado.next()) {
				
				contenido = new Archivo(
						resultado.getLong(CNF_ID_FILE),
						resultado.getLong(CNF_LINK_TO),
						resultado.getInt(CNF_ID_INSTALACION),
						resultado.getInt(CNF_ID_PLACA),
						resultado.getString(CNF_NOMBRE),
						resultado.getLong(CNF_LENGTH),
						resultado.getDate(CNF_FECHA_CREACION),
						resultado.getDate(CNF_FECHA_ELIMINADO),
						resultado.getInt(CNF_ELIMINADO));

				
				contenido.archivoContenido.cargarDatosContenidoSinFile(conexion,contenido.linkIdArchivoContenido.get());
				
				lista.add(contenido);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text from the last dot to the end, lowercased, so "Plano.PDF" gives ".pdf" and
	 * "a.tar.gz" gives ".gz". A name with no dot gives ".". The name must not be null.
	 */
	public String getFileExt() {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
		
		String fileExt = ".";

	    int i = this.getNombre().lastIndexOf('.');
	    if (i >= 0) {
	    	fileExt = this.getNombre().substring(i);
	    }
	    
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

		return fileExt.toLowerCase();
	}
	
	/**
	 * Same rule as getFileExt() but for the given name. Apart from logging, it does not read this
	 * record.
	 */
	public String getFileExt(String nombre) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
		
		String fileExt = ".";

	    int i = nombre.lastIndexOf('.');
	    if (i >= 0) {
	    	fileExt = nombre.substring(i);
	    }
	    
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

		return fileExt.toLowerCase();
	}
	
	/**
	 * Shows the loading window on the calling thread, then fetches the contents on a new thread so
	 * that the UI is not blocked during the database read.
	 */
	public void abrirArchivo(final MainApp mainApp, Stage owner, final Connection connection,
			final boolean closeConnection) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
		
		mainApp.showLoading(owner);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
				
				try {
					// Any exception from the fetch or from opening the document is logged and
					// swallowed, so the cleanup below still runs.
					cargarContenidoDeLinkArchivo(connection, getLinkIdArchivoContenido(), getFileExt());
					
					// Asks the platform to open the fetched contents file with its default
					// handler, using the absolute path.
					mainApp.getHostServices().showDocument(getArchivoContenido().getContenido().getAbsolutePath());
				} catch (Exception e) {
					logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
					e.printStackTrace();
				}

				// Closing the window and the connection is queued on the JavaFX thread, which
				// JavaFX requires for UI changes. When closeConnection is true, it closes
				// mainApp.conexion rather than the connection argument.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
						
						mainApp.loading.close();
						
						if (closeConnection) {
							mainApp.conexion.cerrarConexion();
						}
						logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
					}
				});
			}
		}).start();
		
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}
	
	/**
	 * Asks for the destination on the calling thread before the background work starts. A null
	 * destination (no file chosen) still fetches the contents but skips the move.
	 */
	public void descargarArchivo(final MainApp mainApp, Stage owner, final Connection connection,
			final boolean closeConnection) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());
		
		final File destino = mainApp.showFileDownloader(owner, getNombre(), getFileExt());
		mainApp.showLoading(owner);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),this.getClass().toString());

				cargarContenidoDeLinkArchivo(connection, getLinkIdArchivoContenido(), getFileExt());

				// Here the connection is closed right after the fetch, before the move, since the
				// move needs only the local file.
				if (closeConnection) {
					mainApp.conexion.cerrarConexion();
				}
				
				if (destino != null) {
					try {
						// Moves rather than copies, replacing any file already at the destination.
						// Afterwards, getArchivoContenido().getContenido() names a path that no
						// longer exists.
						Files.move(getArchivoContenido().getContenido().toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException e) {
						logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
						e.printStackTrace();
						// The error alert is shown on the JavaFX thread; the catch parameter is
						// effectively final, so the Runnable can capture it.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								mainApp.showAlertError(e);
							}
						});
					}
				}
				
				// Queued after any error alert, so the loading window closes whether or not the
				// move worked.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						mainApp.loading.close();
						logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
					}
				});
			}
		}).start();
		
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("Archivo [");
		builder.append("getIdArchivo()=");
		builder.append(getIdArchivo());
		builder.append(", getLinkIdArchivoContenido()=");
		builder.append(getLinkIdArchivoContenido());
		builder.append(", getIdInstalacion()=");
		builder.append(getIdInstalacion());
		builder.append(", getIdPlaca()=");
		builder.append(getIdPlaca());
		builder.append(", ");

		if (getNombre() != null) {
			builder.append("getNombre()=");
			builder.append(getNombre());
			builder.append(", ");
		}

		// getLength boxes a primitive long, so this test is always true.
		if (getLength() != null) {
			builder.append("getLength()=");
			builder.append(getLength());
			builder.append(", ");
		}
		if (getLengthString() != null) {
			builder.append("getLengthString()=");
			builder.append(getLengthString());
			builder.append(", ");
		}
		if (getFechaCreacion() != null) {
			builder.append("getFechaCreacion()=");
			builder.append(getFechaCreacion());
			builder.append(", ");
		}
		if (getFechaEliminado() != null) {
			builder.append("getFechaEliminado()=");
			builder.append(getFechaEliminado());
			builder.append(", ");
		}
		builder.append("getEliminado()=");
		builder.append(getEliminado());
		builder.append(", ");

		if (getArchivoContenido() != null) {
			builder.append("getArchivoContenido()=");
			builder.append(getArchivoContenido().toString());
			builder.append(", ");
		}
		if (getFileExt() != null) {
			builder.append("getFileExt()=");
			builder.append(getFileExt());
		}
		builder.append("]");
		return builder.toString();
	}
	
}
