/*
 * Holds one module record (its own id, the board id it belongs to, a button-panel number, a
 * reference code and an x/y position) in JavaFX properties, and moves it to and from
 * Conexion.TABLE_MODULO. guardarNuevoModulo inserts a row and writes the generated key back into
 * idModulo. The cargarModulo overloads fill an existing instance from a row, while
 * CargarListaModulos builds new instances for every row of a board. The delete methods remove a
 * module's terminals through Terminal before its own rows. Custom serialization writes the six
 * values and, on reading, rebuilds the logger and rejects an id of 0.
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

public class Modulo implements Serializable {
	
	/**
	 * Fixed so serialized streams stay compatible while the class shape changes; the stream
	 * content itself is defined by writeObject/readObject.
	 */
	private static final long serialVersionUID = -2576360234420146512L;
	
	private IntegerProperty idModulo;
	private IntegerProperty idPlaca;
	private IntegerProperty botoneraNo;
	private StringProperty referencia;
	private IntegerProperty positionX;
	private IntegerProperty positionY;
	
	/**
	 * Reference codes compared against referencia in getImage; each maps to the matching IMG_ name
	 * below.
	 */
	public static String EL632GB2 = "EL632/GB2A";
	public static String EL610D = "EL610D";
	
	public static String IMG_EL632GB2 = "EL632GB2A";
	public static String IMG_EL610D = "N3210";
	
	/**
	 * Default layout slots in four columns (x 11, 126, 240, 354) and rows (y 20, 130, 240, 350),
	 * indexed 0 to 14 by GetDefaultX/GetDefaultY; slot i sits in column i / 4 and row i % 4, e.g.
	 * slot 5 is column 1, row 1, giving (126, 130).
	 */
	public static int  	POSITION_X_0 = 11;
	public static int 	POSITION_Y_0 = 20;
	public static int  	POSITION_X_1 = 11;
	public static int 	POSITION_Y_1 = 130;
	public static int  	POSITION_X_2 = 11;
	public static int 	POSITION_Y_2 = 240;
	public static int  	POSITION_X_3 = 11;
	public static int 	POSITION_Y_3 = 350;
	public static int  	POSITION_X_4 = 126;
	public static int 	POSITION_Y_4 = 20;
	public static int  	POSITION_X_5 = 126;
	public static int 	POSITION_Y_5 = 130;
	public static int  	POSITION_X_6 = 126;
	public static int 	POSITION_Y_6 = 240;
	public static int  	POSITION_X_7 = 126;
	public static int 	POSITION_Y_7 = 350;
	public static int  	POSITION_X_8 = 240;
	public static int 	POSITION_Y_8 = 20;
	public static int  	POSITION_X_9 = 240;
	public static int 	POSITION_Y_9 = 130;
	public static int  	POSITION_X_10 = 240;
	public static int 	POSITION_Y_10 = 240;
	public static int  	POSITION_X_11 = 240;
	public static int 	POSITION_Y_11 = 350;
	public static int  	POSITION_X_12 = 354;
	public static int 	POSITION_Y_12 = 20;
	public static int  	POSITION_X_13 = 354;
	public static int 	POSITION_Y_13 = 130;
	public static int  	POSITION_X_14 = 354;
	public static int 	POSITION_Y_14 = 240;
	
	public static int	NUM_MAX_MODULOS = 14;
	
	/**
	 * Not written by writeObject, so readObject must create it again before anything logs.
	 */
	private LoggerCallanix logger;

	/**
	 * Position starts at (0, 0); callers wanting a layout slot can use GetDefaultX/GetDefaultY and
	 * the position setters.
	 */
	public Modulo(int idModulo, int idPlaca, int botoneraNo, String referencia) {
		this.idModulo = new SimpleIntegerProperty(idModulo);
		this.idPlaca = new SimpleIntegerProperty(idPlaca);
		this.botoneraNo = new SimpleIntegerProperty(botoneraNo);
		this.referencia =  new SimpleStringProperty(referencia);
		this.positionX = new SimpleIntegerProperty(0);
		this.positionY = new SimpleIntegerProperty(0);
		
		this.logger = LoggerCallanix.getLogger(this.getClass().toString());
	}
	
	public Modulo(int idModulo, int idPlaca, int botoneraNo, String referencia, int positionX, int positionY) {
		this.idModulo = new SimpleIntegerProperty(idModulo);
		this.idPlaca = new SimpleIntegerProperty(idPlaca);
		this.botoneraNo = new SimpleIntegerProperty(botoneraNo);
		this.referencia =  new SimpleStringProperty(referencia);
		this.positionX = new SimpleIntegerProperty(positionX);
		this.positionY = new SimpleIntegerProperty(positionY);
		
		this.logger = LoggerCallanix.getLogger(this.getClass().toString());
	}

	public int getIdModulo() {
		return idModulo.get();
	}

	/**
	 * Replaces the property object instead of setting its value, so a property fetched earlier
	 * through IdModuloProperty keeps the old value and its listeners see no change; the same holds
	 * for every setter below.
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

	public int getPositionX() {
		return positionX.get();
	}

	public void setPositionX(int positionX) {
		this.positionX = new SimpleIntegerProperty(positionX);
	}
	
	public IntegerProperty PositionXProperty() {
		return this.positionX;
	}
	
	public int getPositionY() {
		return positionY.get();
	}

	public void setPositionY(int positionY) {
		this.positionY = new SimpleIntegerProperty(positionY);
	}
	
	public IntegerProperty PositionYProperty() {
		return this.positionY;
	}
	
	/**
	 * Matches the reference against the two known codes; any other reference, including null,
	 * gives the empty string, because equals is called on the constant.
	 */
	public String getImage() {
		String image = "";
		
		 if (EL632GB2.equals(this.getReferencia())) {
			 image = IMG_EL632GB2;
		 }
		 else if (EL610D.equals(this.getReferencia())) {
			 image = IMG_EL610D;
		 }
		 
		return image;
	}
	
	/**
	 * Returns the new database id, or 0 when the insert throws; if the driver returns no generated
	 * key, the id the object already held is returned unchanged.
	 */
	public int guardarNuevoModulo(Connection conn) {    	
    	// The anonymous Object subclass is declared inside this method, so
    	// getEnclosingMethod().getName() yields the current method's name for the log line.
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
    		
    	// The id column is given NULL so the database assigns it, and RETURN_GENERATED_KEYS lets
    	// getGeneratedKeys read that value afterwards.
    	try (PreparedStatement statement = conn.prepareStatement("INSERT INTO " + Conexion.TABLE_MODULO + 
            						" (" + Conexion.CNM_ID_MODULO + ", " + Conexion.CNM_ID_PLACA + ", " + Conexion.CNM_BOTONERA_NO + ", " + Conexion.CNM_REFERENCIA + ", " + Conexion.CNM_POSICION_X + ", " + Conexion.CNM_POSICION_Y + ")" +
            						" VALUES (NULL, ?, ?, ?, ?, ?);", Statement.RETURN_GENERATED_KEYS)) {
            statement.setInt(1, this.idPlaca.get());
            statement.setInt(2, this.botoneraNo.get());
            statement.setString(3, this.referencia.get());
        	statement.setInt(4, this.positionX.get());
        	statement.setInt(5, this.positionY.get());
        	statement.executeUpdate();
        	
        	ResultSet rs = statement.getGeneratedKeys();
        	if (rs.next()) {
        		int id = rs.getInt(1);
                // Sets the existing property's value rather than replacing it, so bindings to
                // IdModuloProperty see the new id.
                this.idModulo.set(id);
            }
        	
        	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
            logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            
        	// Logging after the key is copied means the logged state already shows the assigned
        	// id.
        	return this.getIdModulo();

    	} catch (SQLException e) {
    		logger.severe(
    				logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage())
    				, this.getClass().toString());
            e.printStackTrace();
            return 0;
        }
    	
    }
	
	/**
	 * Fills this instance from the row matching board and panel number; the loop copies every
	 * matching row in turn, so with several matches the last one wins, and with none the object
	 * keeps its previous values.
	 */
	public void cargarModulo(Connection conn, int placa, int botonera) {   
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
          // Both values are bound as parameters, so the board and panel numbers are never spliced
          // into the SQL text.
          String select = "SELECT * FROM " + Conexion.TABLE_MODULO + " WHERE " + Conexion.CNM_ID_PLACA + " = ? AND " + Conexion.CNM_BOTONERA_NO + " = ?";

         try {    
     	    PreparedStatement statement = conn.prepareStatement(select);
     	    
     	    statement.setInt(1, placa);
     	    statement.setInt(2, botonera);
    	      
     	    ResultSet rs = statement.executeQuery();
     	    
     	    while (rs.next()) {       		
     	    	this.idModulo.set(rs.getInt(Conexion.CNM_ID_MODULO));
     	    	this.idPlaca.set(rs.getInt(Conexion.CNM_ID_PLACA));
     	    	this.botoneraNo.set(rs.getInt(Conexion.CNM_BOTONERA_NO));
     	    	this.referencia.set(rs.getString(Conexion.CNM_REFERENCIA));
     	    	this.positionX.set(rs.getInt(Conexion.CNM_POSICION_X));
     	    	this.positionY.set(rs.getInt(Conexion.CNM_POSICION_Y));
     	    }
     	    
     	    logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
             logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
             
         } catch (SQLException e) {
         	logger.severe(
     				logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage())
     				, this.getClass().toString());
             e.printStackTrace();
         }
     }
	
	/**
	 * Same copying as the board/panel overload but looked up by module id; an id with no row
	 * leaves all fields as they were, which callers can only notice by checking the values.
	 */
	public void cargarModulo(Connection conn, int id) {   
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
          String select = "SELECT * FROM " + Conexion.TABLE_MODULO + " WHERE " + Conexion.CNM_ID_MODULO + " = ? ";

         try {    
     	    PreparedStatement statement = conn.prepareStatement(select);
     	    
     	    statement.setInt(1, id);
    	      
     	    ResultSet rs = statement.executeQuery();
     	    
     	    while (rs.next()) {       		
     	    	this.idModulo.set(rs.getInt(Conexion.CNM_ID_MODULO));
     	    	this.idPlaca.set(rs.getInt(Conexion.CNM_ID_PLACA));
     	    	this.botoneraNo.set(rs.getInt(Conexion.CNM_BOTONERA_NO));
     	    	this.referencia.set(rs.getString(Conexion.CNM_REFERENCIA));
     	    	this.positionX.set(rs.getInt(Conexion.CNM_POSICION_X));
     	    	this.positionY.set(rs.getInt(Conexion.CNM_POSICION_Y));
     	    }
     	    
     	    logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
             logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
             
         } catch (SQLException e) {
     		logger.severe(
     				logger.done(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage())
     				, this.getClass().toString());
             e.printStackTrace();
         }
     }
	
	/**
	 * Appends to the caller's list without clearing it, so calling twice with the same list holds
	 * each module twice; on an SQL error the rows read so far stay in the list and nothing is
	 * logged.
	 */
	public static void CargarListaModulos(Connection conn, ArrayList<Modulo> modulos, int placa) {        
        String select = "SELECT * FROM " + Conexion.TABLE_MODULO + " WHERE " + Conexion.CNM_ID_PLACA + " = ? ";
        
       try {    
    	    PreparedStatement statement = conn.prepareStatement(select);
    	    statement.setInt(1, placa);

    	    ResultSet rs = statement.executeQuery();	      
    	    while (rs.next()) {       		
    	    	// Uses the six-argument constructor so stored positions are kept instead of the
    	    	// (0, 0) default.
    	    	Modulo modulo = new Modulo(rs.getInt(Conexion.CNM_ID_MODULO),rs.getInt(Conexion.CNM_ID_PLACA), rs.getInt(Conexion.CNM_BOTONERA_NO), 
    	    								rs.getString(Conexion.CNM_REFERENCIA), rs.getInt(Conexion.CNM_POSICION_X), rs.getInt(Conexion.CNM_POSICION_Y));
    	    	modulos.add(modulo);
    	    }
      } catch (SQLException e) {
          e.printStackTrace();
      }
    }
	
	
	/**
	 * Returns the number of module rows deleted: 1 for a stored id, 0 when no row matched or when
	 * any exception occurred, including one thrown while deleting terminals.
	 */
	public int eliminarModulo(Connection conn) {		
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
		
    	try { 
    		// Primero elimino de la hijas para evitar problemas de integridad de las claves externas
    		Terminal.EliminarTerminales(conn, this.getIdModulo());	
    		
    		// Runs only after the terminals are gone; if this statement fails, the terminal
    		// deletions already made are not undone here.
    		PreparedStatement statement = conn.prepareStatement("DELETE FROM " + Conexion.TABLE_MODULO + " WHERE " + Conexion.CNM_ID_MODULO + " = ?");
            
            statement.setInt(1, this.getIdModulo());
            
            // Returns the driver's update count; 0 when no row has this id.
            int result = statement.executeUpdate();
            logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(result), this.getClass().toString());
            return result;
    	} catch (Exception e) {
    		logger.severe(
    				logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()),
    				this.getClass().toString());
    		return 0;
    	}
	}
	
	/**
	 * Deletes every module of a board and their terminals, returning the number of module rows
	 * removed, or 0 on any exception with no logging.
	 */
	public static int EliminarModulos(Connection conn, int placa) {
		
		try {
			ArrayList<Modulo> modulos = new ArrayList<Modulo>();
			// Modules are loaded first only to get their ids, since terminals are removed per
			// module id before the bulk delete by board.
			CargarListaModulos(conn, modulos, placa);
			
			// Primero elimino de la hijas para evitar problemas de integridad de las claves externas
			for (Modulo modulo : modulos) {
				Terminal.EliminarTerminales(conn, modulo.getIdModulo());	
			}
			
			// One statement removes all the board's modules at once, so its count can exceed 1,
			// unlike eliminarModulo.
			PreparedStatement statement = conn.prepareStatement("DELETE FROM " + Conexion.TABLE_MODULO + " WHERE " + Conexion.CNM_ID_PLACA + " = ?");
	        statement.setInt(1, placa);
	        return statement.executeUpdate();
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Writes only the current x and y to the row with this module's id; other columns are left as
	 * stored, and 0 is returned when no row matched or the update threw.
	 */
	public int modificarPosicionModulo(Connection conn) {
		
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.toString(), this.getClass().toString());
    	
        try {
            PreparedStatement statement = conn.prepareStatement("UPDATE " + Conexion.TABLE_MODULO + " SET " + Conexion.CNM_POSICION_X + " = ?, "
            																								+ Conexion.CNM_POSICION_Y + " = ? WHERE " + Conexion.CNM_ID_MODULO + " = ?;");
        	statement.setInt(1, getPositionX());
        	statement.setInt(2, getPositionY());
        	statement.setInt(3, this.getIdModulo());
	        
            int result = statement.executeUpdate();
            
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(result), this.getClass().toString());
            return result;

        } catch (SQLException e) {
        	logger.severe(
    				logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + e.getMessage()),
    				this.getClass().toString());
            e.printStackTrace();
            return 0;
        }
	}
	
	/**
	 * Maps a slot index 0 to 14 to its default x; any other index, such as -1 or 15, falls through
	 * the switch and yields 0. Example: slot 9 gives POSITION_X_9, 240.
	 */
	public static int GetDefaultX(int id) {
		int x = 0;
		
		switch (id) {
			case 0:
				x = POSITION_X_0;
				break;
			case 1:
				x = POSITION_X_1;
				break;
			case 2:
				x = POSITION_X_2;
				break;
			case 3:
				x = POSITION_X_3;
				break;
			case 4:
				x = POSITION_X_4;
				break;
			case 5:
				x = POSITION_X_5;
				break;
			case 6:
				x = POSITION_X_6;
				break;
			case 7:
				x = POSITION_X_7;
				break;
			case 8:
				x = POSITION_X_8;
				break;
			case 9:
				x = POSITION_X_9;
				break;
			case 10:
				x = POSITION_X_10;
				break;
			case 11:
				x = POSITION_X_11;
				break;
			case 12:
				x = POSITION_X_12;
				break;
			case 13:
				x = POSITION_X_13;
				break;
			case 14:
				x = POSITION_X_14;
				break;
		}
		
		return x;
	}
	
	/**
	 * Companion to GetDefaultX for the y coordinate; indexes outside 0 to 14 yield 0. Example:
	 * slot 9 gives POSITION_Y_9, 130, so slot 9 sits at (240, 130).
	 */
	public static int GetDefaultY(int id) {
		int y = 0;
		
		switch (id) {
			case 0:
				y = POSITION_Y_0;
				break;
			case 1:
				y = POSITION_Y_1;
				break;
			case 2:
				y = POSITION_Y_2;
				break;
			case 3:
				y = POSITION_Y_3;
				break;
			case 4:
				y = POSITION_Y_4;
				break;
			case 5:
				y = POSITION_Y_5;
				break;
			case 6:
				y = POSITION_Y_6;
				break;
			case 7:
				y = POSITION_Y_7;
				break;
			case 8:
				y = POSITION_Y_8;
				break;
			case 9:
				y = POSITION_Y_9;
				break;
			case 10:
				y = POSITION_Y_10;
				break;
			case 11:
				y = POSITION_Y_11;
				break;
			case 12:
				y = POSITION_Y_12;
				break;
			case 13:
				y = POSITION_Y_13;
				break;
			case 14:
				y = POSITION_Y_14;
				break;
		}
		
		return y;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Modulo [");
		builder.append("getIdModulo()=");
		builder.append(getIdModulo());
		builder.append(", getIdPlaca()=");
		builder.append(getIdPlaca());
		builder.append(", getBotoneraNo()=");
		builder.append(getBotoneraNo());
		builder.append(", ");
		// A null reference omits the whole "getReferencia()=" part instead of printing null.
		if (getReferencia() != null) {
			builder.append("getReferencia()=");
			builder.append(getReferencia());
			builder.append(", ");
		}
		builder.append("getPositionX()=");
		builder.append(getPositionX());
		builder.append(", getPositionY()=");
		builder.append(getPositionY());
		builder.append(", ");
		// getImage never returns null, so this part is always appended, as an empty value for
		// unknown references.
		if (getImage() != null) {
			builder.append("getImage()=");
			builder.append(getImage());
		}
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * Writes the six values as boxed Integer and String objects in a fixed order that readObject
	 * must read back in the same order; the properties and the logger themselves are not written.
	 */
	private void writeObject(ObjectOutputStream stream) 
		      throws IOException {
		    stream.writeObject(getIdModulo());
		    stream.writeObject(getIdPlaca());
		    stream.writeObject(getBotoneraNo());
		    stream.writeObject(getReferencia());
		    stream.writeObject(getPositionX());
		    stream.writeObject(getPositionY());
		  }

	private void readObject(ObjectInputStream stream) 
		      throws IOException, ClassNotFoundException {
		    // Goes through the setters so fresh property objects are created, as the deserialized
		    // instance has none yet.
		    setIdModulo((Integer) stream.readObject());
		    setIdPlaca((Integer) stream.readObject());
		    setBotoneraNo((Integer) stream.readObject());
		    setReferencia((String) stream.readObject());
		    setPositionX((Integer) stream.readObject());
		    setPositionY((Integer) stream.readObject());
		    
		    // Inicializo el logger
		    this.logger = LoggerCallanix.getLogger(this.getClass().toString());
			 
		    // Valido que el nuevo objeto sea válido
		    validate();
		  }

	/**
	 * An id of 0 is treated as "never stored": guardarNuevoModulo returns 0 on failure, so a
	 * module that was never saved in the database cannot be deserialized and reading it throws
	 * IllegalArgumentException.
	 */
	private void validate() {
		if (getIdModulo() == 0) { 
			throw new IllegalArgumentException(); 
		}
	}

}
