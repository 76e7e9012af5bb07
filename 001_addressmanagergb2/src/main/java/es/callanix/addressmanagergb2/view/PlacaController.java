/*
 * Drives the window for editing one intercom board record: it loads the board chosen in the
 * installation view, fills the form and draws its button panel, LED and DIP switch graphics.
 * setMainApp must run first, because it reads the board through mainApp's connection and then
 * builds the form and the module buttons from that data. The shared `placa` object carries form
 * values to the database on update, and `Storage`, keyed by controller class, passes the selected
 * board, module number and module id between windows. Module buttons can be dragged onto a 10px
 * grid when the drag toggle is on, and each drop is saved as that module's position. Terminal data
 * can be exported as a UTF-16LE text file or shown per module in a tree view.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.controls.ConfigLeds;
import es.callanix.addressmanagergb2.controls.Dip;
import es.callanix.addressmanagergb2.controls.StringTreeView;
import es.callanix.addressmanagergb2.helper.ConfigDipsEL632GB2A;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.print.PageLayout;
import javafx.print.PrinterJob;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Font;
import javafx.scene.transform.Scale;
import javafx.stage.FileChooser;

public class PlacaController implements Initializable {

	MainApp mainApp;
	/**
	 * Board model shared by every method here: setMainApp fills it from the database,
	 * getPlacaDataForm overwrites it with form values, and the LED, DIP and button layout builders
	 * read from it.
	 */
	Placa placa = new Placa();
	/**
	 * Scratch module reused by setButtonPosition and by every button's mouse-release handler; each
	 * use reloads it with cargarModulo before reading its position, so no value carries over
	 * between buttons.
	 */
	Modulo modulo_temp = new Modulo(0, 0, 0, "");
	
    @FXML
    private TextField txtNombre;
    
    @FXML
    private TextField txtDireccion;
    
    @FXML
    private TextField txtNumero;
        
    @FXML
    private TextField txtEdificio;
    
    @FXML
    private TextField txtEscalera;
    
    @FXML
    private TextField txtPiso;
    
    @FXML
    private TextField txtPuerta;
    
    @FXML
    private TextField txtNoSerie;
    
    @FXML
    private TextArea txtNotas;
    
    @FXML
    private RadioButton rdbtnEdificio;
    
    @FXML
    private RadioButton rdbtnGeneral;
    
    @FXML
    private RadioButton rdbtnParcial;
    
    @FXML
    private RadioButton rdbtnTelefonos;
    
    @FXML
    private RadioButton rdbtnPSimple;
    
    @FXML
    private RadioButton rdbtnPDoble;

    @FXML
    private RadioButton rdbtnCodificada;
    
    @FXML
    private Button btnBoton0;
    
    @FXML
    private Button btnBoton1;
    
    @FXML
    private Button btnBoton2;
    
    @FXML
    private Button btnBoton3;
    
    @FXML
    private Button btnBoton4;
    
    @FXML
    private Button btnBoton5;
    
    @FXML
    private Button btnBoton6;
    
    @FXML
    private Button btnBoton7;
    
    @FXML
    private Button btnBoton8;
    
    @FXML
    private Button btnBoton9;
    
    @FXML
    private Button btnBoton10;
    
    @FXML
    private Button btnBoton11;
    
    @FXML
    private Button btnBoton12;
    
    @FXML
    private Button btnBoton13;
    
    @FXML
    private Button btnBoton14;
    
    @FXML
    private Button btnBotonCode;
    
    @FXML
    private ToggleButton toggleToDragable;
    
    @FXML
    private ImageView imgConfiguracionDips;
    
    @FXML
    private SplitPane pageToPrint;
    
    @FXML
    private AnchorPane upperPane;
    
    @FXML
    AnchorPane lowerPane;
    
    /**
     * Single flag shared by all draggable buttons: the drag handler sets it, and the release
     * handler only acts when it is set, so a plain click never repositions or saves a button.
     */
    boolean dragged;
    
    @FXML
    TreeView<StringTreeView> tvModuloDetails;
    /**
     * Root of the module details tree; fillTreeViewModuloDetails replaces it on each call, so
     * nodes from the previous module are dropped rather than merged.
     */
    TreeItem<StringTreeView> rootNode;
    
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

    /**
     * OVERRIDEN METHODS
     * 
     */

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    	
    	// The anonymous `new Object(){}` subclass is declared inside this method, so
    	// getEnclosingMethod returns the current method and its name is logged without hard-coding
    	// it; every method below logs entry and exit this way.
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

    	// Lets long notes wrap inside the text area instead of scrolling sideways.
    	txtNotas.setWrapText(true);
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    public void setImage(String ctrlBoxDrawing) {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		try {
			
			// The image is looked up relative to MainApp's package under resources/images, with
			// ".png" appended, so callers pass only the base name, as setMainApp does.
			imgConfiguracionDips.setImage(new Image(MainApp.class.getResource("resources/images/" + ctrlBoxDrawing + ".png").toURI().toString()));

		} catch(URISyntaxException e) {
			
			// A malformed URI leaves the previous image in place; the error is logged and shown
			// only when DEBUG_STACK is on.
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
				mainApp.showStack(e);
			}
			
		}
			
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
		
	}
    
    /**
     * EVENT HANDLING METHODS
     * 
     */
    
    @FXML
    public void eliminarRegistro() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// Deletion goes ahead for any dialog result except CANCEL.
    	if (mainApp.showAlert(Alert.AlertType.CONFIRMATION, 
    			mainApp.getTranslatedText("placa_alert_delete_header"),
    			mainApp.getTranslatedText("placa_alert_delete_body")).get() != ButtonType.CANCEL) 
    	{
    	    
    		try {
        		
    			// The board id is read from the slot stored under InstalacionController, i.e. the
    			// board selected in the installation view, not from the `placa` object.
    			int idPlaca = Storage.GetPlaca(InstalacionController.class);
        		
        		mainApp.conexion.establecerConexion();
				placa.eliminarPlaca(mainApp.conexion.getConnection(), idPlaca);			
	        	mainApp.conexion.cerrarConexion();
	        	
	        	// Reloads the installation table so the deleted board disappears, then closes this
	        	// board window.
	        	mainApp.instalacionController.cargaTablaPlacas();
	        	
	        	mainApp.placa.close();
        		
			} catch (SQLException e) {
				
				if (mainApp.DEBUG_STACK) {
					logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
					mainApp.showStack(e);
				}
				
			}
        		
    	}
		
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    	
    }
    
    @FXML
    public void actualizarRegistro() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
        // Copies the current form values into `placa` before validating, so checkFields and
        // modificarPlaca see the user's edits rather than the values loaded at open time.
        getPlacaDataForm();
    	    	
    	if (checkFields()) {
    		
    		try {
				mainApp.conexion.establecerConexion();
														
				// A return of 1 is treated as success, that is one row changed; any other count
				// shows the error alert.
				if (placa.modificarPlaca(mainApp.conexion.getConnection()) == 1) {
    			
					mainApp.showAlert(Alert.AlertType.INFORMATION, 
	    			mainApp.getTranslatedText("placa_alert_update_header"),
	    			mainApp.getTranslatedText("placa_alert_update_body"));
	    		
				} else {
	    			
					mainApp.showAlert(Alert.AlertType.ERROR, 
							mainApp.getTranslatedText("placa_alert_update_header_error"),
							mainApp.getTranslatedText("placa_alert_update_body_error"));
	    		
				}

				// The connection is closed only after the alert; if an exception is thrown first,
				// it is logged when DEBUG_STACK is on and the table is not reloaded.
				mainApp.conexion.cerrarConexion();
				
				mainApp.instalacionController.cargaTablaPlacas();
					
			} catch (Exception e) {
				
				if (mainApp.DEBUG_STACK) {
					logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
					mainApp.showStack(e);
				}
				
			}
    		  		
    	}
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    	    	
    }
    
    /**
     * Validates only the serial number; any other field may be empty.
     */
    private boolean checkFields() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	    	
    	boolean valida = true;
    	
    	// A blank or whitespace-only serial fails here, and when it is shorter than 5 characters
    	// it also fails the next check, so the same warning can appear twice.
    	if (placa.getNumSerie().trim().equals("")) {
    		
    		mainApp.showAlert(Alert.AlertType.WARNING, 
    		mainApp.getTranslatedText("placa_alert_checkfields_header"),
    		mainApp.getTranslatedText("placa_alert_checkfields_body_num_serie"));
    		
    		valida = false;
    		
    	}
    			
    	// Length is measured on the untrimmed text, so spaces count: "AB12" fails, while "AB12 "
    	// passes this check.
    	if (placa.getNumSerie().length() < 5) {
    		
    		mainApp.showAlert(Alert.AlertType.WARNING, 
    		mainApp.getTranslatedText("placa_alert_checkfields_header"),
    		mainApp.getTranslatedText("placa_alert_checkfields_body_num_serie"));
    		
    		valida = false;
    		
    	}
    		        	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), String.valueOf(valida), this.getClass().toString());
    	    	
    	return valida;
    	
    }
    
    @FXML
    public void exportarDatos() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// Export reads every terminal of the selected board into this list, joins their toString2
    	// texts and writes them through SaveFile.
    	ArrayList<Terminal> terminales = new ArrayList<Terminal>();
    	
    	try {
			
    		mainApp.conexion.establecerConexion();
	    	// CNT_POSICION_TERMINAL is passed as the last argument of the query, here in place of
	    	// the pulsador column used by fillTreeViewModuloDetails.
	    	Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), 
	    			terminales,
	    			(Storage.GetPlaca(InstalacionController.class)), 
	    			Conexion.CNT_POSICION_TERMINAL);

	    	mainApp.conexion.cerrarConexion();
	    	
	    	// The leading space is a placeholder: SaveFile encodes the text as UTF-16LE, where
	    	// this space takes exactly the first two bytes, and replaces them with the byte order
	    	// mark.
	    	String datosTerminal = new String(" ");
	    	
	    	for (Terminal terminal: terminales) {
	    		
	    		datosTerminal += terminal.toString2();
	    		
	    	}
	    	
	    	FileChooser fileChooser = new FileChooser();
	    	
	    	FileChooser.ExtensionFilter extFilter = 
	                new FileChooser.ExtensionFilter("TXT files (*.txt)", "*.txt");
	    	fileChooser.getExtensionFilters().add(extFilter);
	    	
	    	fileChooser.setInitialFileName("Namelist.txt");
	    	
	    	// The save dialog is owned by the board window; a null result means the user
	    	// cancelled, and nothing is written.
	    	File file = fileChooser.showSaveDialog(mainApp.placa);
	    	
	    	if (file != null) {
	    		
	    		// SaveFile can throw; the catch below then logs it when DEBUG_STACK is on and
	    		// always shows an error alert, and the success alert is skipped.
	    		SaveFile(datosTerminal, file);
	    		
	    		mainApp.showAlert(Alert.AlertType.INFORMATION,
        				mainApp.getTranslatedText("placa_alert_save_sd_header"), 
        				mainApp.getTranslatedText("placa_alert_save_sd_body"));
	    		
	    	}
    		
		} catch (Exception e) {
			
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
				mainApp.showStack(e);
			}
			
			mainApp.showAlertError(e);
			
		}
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    private void SaveFile(String content, File file) throws IOException {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	    	
        try {
        	    
            // The target folder is a sibling of the chosen file, not the chosen file itself.
            File dir = new File(file.getParent(), "Namelist.bin");
            
            // Every file already in the folder is deleted before the new export is moved in, so
            // the folder ends up holding only this file plus any subfolders.
            if (dir.exists()) {
            	
            	File[] archivos = dir.listFiles();
            	
            	for (File f: archivos) {
            		
            		f.delete();
            		
            	}            	
            	
            }

            // The mkdir result is not acted on: if the folder already exists the call returns
            // false and the method carries on.
            if (!dir.mkdir()) {
            	
            }
            
    		// Charset.encode returns a buffer positioned at 0 with its limit at the end of the
    		// text, so the absolute puts below change bytes without moving the position and the
    		// write sends the whole buffer.
    		Charset charset = Charset.forName("UTF-16LE");
    		
    		ByteBuffer buffer = charset.encode(content);

			// Overwrite the leading space with a UTF-16LE byte order mark
    		buffer.put(0, (byte) 0xff);
    		buffer.put(1, (byte) 0xfe);
    		
            // The stream is opened with append false, so an existing file at the chosen path is
            // truncated; try-with-resources closes the stream and its channel before the rename.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                FileChannel fc = fileOutputStream.getChannel();
                fc.write(buffer);
            }
            
            // renameTo moves the file into the folder; a false result is turned into an
            // IOException carrying the target path, which the caller reports.
            if (!file.renameTo(new File(dir, file.getName())))
            	throw new IOException(new File(dir, file.getName()).getPath());

        } catch (IOException ex) {
        	    		
        	if (mainApp.DEBUG_STACK) {
        		logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + ex.getMessage()), this.getClass().toString());
				mainApp.showStack(ex);
			}
        	// Both catches log only when DEBUG_STACK is on, then rethrow so exportarDatos can show
        	// the error to the user.
        	throw ex;
        } catch (Exception ex) {
    		
        	if (mainApp.DEBUG_STACK) {
        		logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + ex.getMessage()), this.getClass().toString());
				mainApp.showStack(ex);
			}
        	throw ex;
    	}
        
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    /**
     * Same flow as exportarDatos, but joins each terminal's toPrint text and saves it at the
     * chosen path with a translated default name, without the Namelist.bin folder.
     */
    @SuppressWarnings("unused")
	@Deprecated
    @FXML
    public void exportarDatosToPrint() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	ArrayList<Terminal> terminales = new ArrayList<Terminal>();
    	
    	try {
			
    		mainApp.conexion.establecerConexion();
	    	Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), 
	    			terminales,
	    			(Storage.GetPlaca(InstalacionController.class)), 
	    			Conexion.CNT_POSICION_TERMINAL);

	    	mainApp.conexion.cerrarConexion();
	    	
	    	String datosTerminal = new String(" ");
	    	
	    	for (Terminal terminal: terminales) {
	    		
	    		// Each terminal adds its own toPrint text; nothing is inserted between entries, so
	    		// any separators must come from toPrint.
	    		datosTerminal += terminal.toPrint();
	    		
	    	}
	    	
	    	FileChooser fileChooser = new FileChooser();
	    	
	    	FileChooser.ExtensionFilter extFilter = 
	                new FileChooser.ExtensionFilter("TXT files (*.txt)", "*.txt");
	    	fileChooser.getExtensionFilters().add(extFilter);
	    	
	    	fileChooser.setInitialFileName(mainApp.getTranslatedText("name_file_terminales"));
	    	
	    	File file = fileChooser.showSaveDialog(mainApp.placa);
	    	
	    	if (file != null) {
	    		
	    		// Unlike SaveFile, SaveFileToPrint leaves the file where the user chose to save
	    		// it.
	    		SaveFileToPrint(datosTerminal, file);
	    		
	    		mainApp.showAlert(Alert.AlertType.INFORMATION, 
	    				mainApp.getTranslatedText("placa_alert_save_sd_header"),
	    				mainApp.getTranslatedText("placa_alert_save_sd_body"));
	    		
	    	}
    		
		} catch (SQLException e) {
			
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
				mainApp.showStack(e);
			}
			
		} catch (Exception ex) {
    		
        	if (mainApp.DEBUG_STACK) {
        		logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + ex.getMessage()), this.getClass().toString());
				mainApp.showStack(ex);
			}
        	
        	mainApp.showAlertError(ex);
        	
    	}
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    /**
     * Encodes the text as UTF-16LE, swaps the leading space for the byte order mark and writes the
     * file at the given path, replacing any existing content.
     */
    private void SaveFileToPrint(String content, File file) throws IOException {
    	    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
        try {
        	        	        	
    		Charset charset = Charset.forName("UTF-16LE");
    		ByteBuffer buffer = charset.encode(content);

			// Overwrite the leading space with a UTF-16LE byte order mark
    		buffer.put(0, (byte) 0xff);
    		buffer.put(1, (byte) 0xfe);
						
            try (FileOutputStream fileOutputStream = new FileOutputStream(file, false)) {
                FileChannel fc = fileOutputStream.getChannel();
                fc.write(buffer);
            }

        } catch (IOException ex) {
        	
        	if (mainApp.DEBUG_STACK) {
        		logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + ex.getMessage()), this.getClass().toString());
				mainApp.showStack(ex);
			}
        	throw ex;
        }
        
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    @Deprecated
    @FXML
    public void imprimirPlaca() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// createPrinterJob returns null when no printer is available, in which case nothing
		// happens.
		PrinterJob job = PrinterJob.createPrinterJob();
		if (job != null) {
		  // Page setup comes before the print dialog, so the layout chosen there is the one
		  // printViewPage reads.
		  job.showPageSetupDialog(mainApp.placa);
		  if (job.showPrintDialog(mainApp.placa)) {
		      printViewPage(job, pageToPrint);
		  }
		  // endJob is called even when the print dialog is cancelled, so the job never stays open.
		  job.endJob();
		}
        
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    /**
     * Prints a snapshot image of the node rather than the live node, so the on-screen layout is
     * left untouched by scaling.
     */
    private boolean printViewPage(PrinterJob job, Node node) {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        WritableImage image = node.snapshot(null, null);
        ImageView imageView = new ImageView( image );

        PageLayout pageLayout = job.getJobSettings().getPageLayout();
        
        // The smaller of the two ratios keeps the aspect ratio: with a 500x700 printable area and
        // a 1000x700 image, min(0.5, 1.0) = 0.5 halves both sides.
        double scale = Math.min(pageLayout.getPrintableWidth() / imageView.getImage().getWidth(), pageLayout.getPrintableHeight() / imageView.getImage().getHeight());
        // Only shrinking is applied; a snapshot already smaller than the page is printed at its
        // own size.
        if (scale < 1) {
        	imageView.getTransforms().add(new Scale(scale, scale));
        }
        
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

        // Returns whether printPage succeeded; imprimirPlaca ignores the result.
        return job.printPage(imageView);
        
    }
    
    @FXML
    public void configuraModulo(MouseEvent event) {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// The code button's id also starts with "btnBoton", so it is excluded explicitly;
    	// otherwise "Code" would be parsed as a number below.
    	String btnName = "btnBoton";
    	String btnNameAdded = "btnBotonCode";
    	
    	// Stays -1 when the click lands on anything else, and then nothing is stored or loaded.
    	int btnNumber = -1;
    	
    	// Uses the id of the node under the pointer, so the handler only reacts when the click
    	// lands on a button node that carries a btnBoton id.
    	if (event.getPickResult().getIntersectedNode().getId().startsWith(btnName) &&
    		!event.getPickResult().getIntersectedNode().getId().startsWith(btnNameAdded)) {
       	
        	// The module number is the id's suffix: "btnBoton7" loses its 8-character prefix,
        	// leaving "7", so module 7 is stored.
        	btnNumber = Integer.valueOf(event.getPickResult().getIntersectedNode().getId().substring(btnName.length()));
        	
        	// The module number is stored before branching, because fillTreeViewModuloDetails
        	// reads it back from Storage rather than taking a parameter.
        	Storage.SetModuloNum(PlacaController.class, btnNumber);
        	
        	// JavaFX delivers a double click as a click with count 1 followed by one with count 2,
        	// so the details tree is filled first and the module window opens on the second click.
        	if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() == 1) {
        				
        		fillTreeViewModuloDetails();
        		
        	} else if (event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount() == 2) {
        		    		
    			loadModulo(btnNumber);
    			
        	}
        	      	
    	}
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    @FXML
    public void configuraModuloCode() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// The coded panel always works with module 0, then both fills the tree and opens the coded
    	// module window in one click.
    	Storage.SetModuloNum(PlacaController.class, 0);
    	
    	fillTreeViewModuloDetails();
    	loadModuloCode(0);
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    @FXML
    public void showModulo() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// While drag mode is on, clicking a module does not open its window, so moving a button
    	// does not also open it.
    	if (toggleToDragable.isSelected() == false) 
    		mainApp.showModulo();
 
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    @FXML
    public void showModuloCode() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	if (toggleToDragable.isSelected() == false)
    		mainApp.showModuloCode();
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
         
    
    /**
     *  AUXILIARY METHODS
     * 
     */
    
    private void loadModulo(int buttonNumber) {
    	
    	// Loads the module for this board and button number only to get its database id, which is
    	// stored for the module window before it is opened.
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

    	try {
    		
			mainApp.conexion.establecerConexion();
			
			Modulo modulo = new Modulo(0, 0, 0, "");
			// The board id comes from the slot stored under PlacaController, not the one under
			// InstalacionController read by eliminarRegistro.
			modulo.cargarModulo(mainApp.conexion.getConnection(), Storage.GetPlaca(PlacaController.class), buttonNumber);
			
			mainApp.conexion.cerrarConexion();
			
			Storage.SetModuloId(PlacaController.class, modulo.getIdModulo());
			
			// Goes through showModulo, so the window stays closed while drag mode is on even after
			// a double click.
			showModulo();
			
		} catch (Exception e) {

			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
				mainApp.showStack(e);
			}
			
		} 
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    /**
     * Same steps as loadModulo, but opens the coded module window through showModuloCode.
     */
    private void loadModuloCode(int buttonNumber) {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

    	try {
    		
			mainApp.conexion.establecerConexion();
			
			Modulo modulo = new Modulo(0, 0, 0, "");
			modulo.cargarModulo(mainApp.conexion.getConnection(), Storage.GetPlaca(PlacaController.class), buttonNumber);
			
			mainApp.conexion.cerrarConexion();
			
			Storage.SetModuloId(PlacaController.class, modulo.getIdModulo());
			
			showModuloCode();
			
		} catch (Exception e) {

			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
				mainApp.showStack(e);
			}
			
		} 
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
      
    /**
     * Copies every text field into `placa` and maps the two radio groups to Placa constants.
     */
    public void getPlacaDataForm() {
    	    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	    	
    	placa.setNombre(txtNombre.getText());
    	placa.setDireccion(txtDireccion.getText());
    	placa.setNumero(txtNumero.getText());
    	placa.setEdificio(txtEdificio.getText());
    	placa.setEscalera(txtEscalera.getText());
    	placa.setPiso(txtPiso.getText());
    	placa.setPuerta(txtPuerta.getText());
    	placa.setNumSerie(txtNoSerie.getText());
    	placa.setNotas(txtNotas.getText());
    	
    	// The first selected radio wins: Edificio maps to ROUTER, General to GATEWAY, Parcial to
    	// STANDARD and Telefonos to TELEFONOS; with none selected the type becomes an empty
    	// string.
    	placa.setTipoPlaca(rdbtnEdificio.isSelected() ? Placa.ROUTER : 
    						rdbtnGeneral.isSelected() ? Placa.GATEWAY : 
    						rdbtnParcial.isSelected() ? Placa.STANDARD : 
    						rdbtnTelefonos.isSelected() ? Placa.TELEFONOS : "");
    	
    	// Same rule for the pulsador group: Simple, Doble or Codificada, else an empty string.
    	placa.setPulsadores(rdbtnPSimple.isSelected() ? Placa.SIMPLE: 
    						rdbtnPDoble.isSelected() ? Placa.DOBLE : 
    							rdbtnCodificada.isSelected() ? Placa.CODIFICADA : "");
    	    	    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    /**
     * Inverse of getPlacaDataForm; a stored type or pulsador value matching no constant falls back
     * to a default selection so each group always shows one choice.
     */
    public void setPlacaDataToForm() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	txtNombre.setText(placa.getNombre());
    	txtDireccion.setText(placa.getDireccion());
    	txtNumero.setText(placa.getNumero());
    	txtEdificio.setText(placa.getEdificio());
    	txtEscalera.setText(placa.getEscalera());
    	txtPiso.setText(placa.getPiso());
    	txtPuerta.setText(placa.getPuerta());
    	txtNoSerie.setText(placa.getNumSerie());
    	txtNotas.setText(placa.getNotas());
    	    	
    	// Each radio is set from an equals test, so at most one in the group ends up selected.
    	rdbtnEdificio.setSelected(placa.getTipoPlaca().equals(Placa.ROUTER) ? true : false);
    	rdbtnGeneral.setSelected(placa.getTipoPlaca().equals(Placa.GATEWAY) ? true : false);
    	rdbtnParcial.setSelected(placa.getTipoPlaca().equals(Placa.STANDARD) ? true : false);
    	rdbtnTelefonos.setSelected(placa.getTipoPlaca().equals(Placa.TELEFONOS) ? true : false);
    	
    	// With no type match, such as an empty or unknown stored value, Edificio (ROUTER) is
    	// selected.
    	if (!rdbtnEdificio.isSelected() && !rdbtnGeneral.isSelected() && !rdbtnParcial.isSelected() && !rdbtnTelefonos.isSelected()) {
    		
    		rdbtnEdificio.setSelected(true);
    		
    	}
    	
    	rdbtnPSimple.setSelected(placa.getPulsadores().equals(Placa.SIMPLE) ? true : false);
    	rdbtnPDoble.setSelected(placa.getPulsadores().equals(Placa.DOBLE) ? true : false);
    	rdbtnCodificada.setSelected(placa.getPulsadores().equals(Placa.CODIFICADA) ? true : false);
    	
    	// With no pulsador match, Doble is selected.
    	if (!rdbtnPSimple.isSelected() && !rdbtnPDoble.isSelected() && !rdbtnCodificada.isSelected()) {
    		
    		rdbtnPDoble.setSelected(true);
    		
    	}
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    /**
     * Shows the module buttons for the board's module count and wires each for dragging, or, for
     * coded pulsadores, shows just button 0 and the code button at fixed positions.
     */
    public void setNumModulosActivos() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// Buttons 0 to this count are shown, that is count + 1 buttons.
    	int moduloNum = placa.getNumModulos();
    	    	
    	if (!placa.getPulsadores().equals(Placa.CODIFICADA)) {
    		
    		// Module numbers come from each button's position among lowerPane's children, not from
    		// its id, so the FXML child order must follow the button numbering.
    		int moduloId = 0;
    		
    		for (Node n : lowerPane.getChildren()) {
	        	if (n instanceof Button) {
	        		
	        		// The id prefix also matches btnBotonCode, which is numbered in order with the
	        		// others if it comes up in the child list.
	        		if (n.getId().startsWith("btnBoton")) {
	        			
	        			// Button 0 gets no tooltip; the others show their module number.
	        			if (moduloId > 0) {
	        				
	        				Tooltip t = new Tooltip(String.valueOf(moduloId));		        				
			    			t.setFont(new Font("Arial", 16));
			    			((Button) n).setTooltip(t);
			    			
	        			}
	    				
	        			// With 2 modules, buttons numbered 0, 1 and 2 are shown; the fourth
	        			// matching button reaches 3 > 2 and stops the loop. It is given the
	        			// tooltip "3" first but stays hidden.
	        			if (moduloId > moduloNum) {
	        				
	        				break;
	        				
	        			}
	        			
	        			n.setVisible(true);
	        			// The post-increment gives this button the current number and moves the
	        			// counter on for the next matching button.
	        			makeDragable(n, moduloId++);
	        			
	        		}
	        				        		
	        	}
			}
        	
    	} else {    		
    		
        	// Coded boards use fixed positions from Modulo constants and skip makeDragable, so
        	// these buttons get no saved position and no drag handlers.
        	btnBoton0.setVisible(true);
        	btnBoton0.setLayoutX(Modulo.POSITION_X_0);
        	btnBoton0.setLayoutY(Modulo.POSITION_Y_0);
        	
        	btnBotonCode.setVisible(true);
        	btnBotonCode.setLayoutX(Modulo.POSITION_X_1);
        	btnBotonCode.setLayoutY(Modulo.POSITION_Y_1);
        	
        	// Only hand-cursor hover handlers are set here, since these buttons cannot be dragged.
        	btnBoton0.setOnMouseEntered(e -> mainApp.placa.getScene().setCursor(Cursor.HAND));
        	btnBotonCode.setOnMouseEntered(e -> mainApp.placa.getScene().setCursor(Cursor.HAND));
        	
        	btnBoton0.setOnMouseExited(e -> mainApp.placa.getScene().setCursor(Cursor.DEFAULT));
        	btnBotonCode.setOnMouseExited(e -> mainApp.placa.getScene().setCursor(Cursor.DEFAULT));
        	
        	// Disabling the toggle keeps drag mode off for coded boards, so showModulo and
        	// showModuloCode always open their windows.
        	toggleToDragable.setDisable(true);
    		
    	}
       	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    /**
     * Places the button at its stored position and installs handlers that snap it to a 10px grid
     * while dragged and, on release, either save the new position or return it to the stored one.
     */
    public void makeDragable(Node n, int buttonNumber) {
    	    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	    	    	
    	// Passing null as the code button means only this node is positioned.
    	setButtonPosition(buttonNumber, n, null);    	
    	
    	// Reset here so a flag left set by another button's unfinished drag does not trigger a
    	// save on this button's first release.
    	dragged = false;
    	
        n.setOnMouseDragged(e -> {        
        	
        	final int minX = 0;
    		final int minY = 0;
        	final double maxX = lowerPane.getWidth() - 10;
        	final double maxY = lowerPane.getHeight() - 10;

        	// Snap to a 10px grid, relative to the lower pane
        	long x = Math.round(e.getSceneX() / 10) * 10L - 50L;
        	long y = Math.round((e.getSceneY() - upperPane.getHeight()) / 10) * 10L - 100L;
	            
        	// The button only moves while drag mode is on and the snapped point lies strictly
        	// inside the lower pane with a 10px margin on the far edges; x or y equal to 0 is
        	// rejected.
        	if (toggleToDragable.isSelected() &&
			    x > minX &&
			    x < maxX &&
			    y > minY &&
			    y < maxY) {
        		
        		n.setLayoutX(x);
        		n.setLayoutY(y);
        		        		
        	} 	
        	
        	// Set even when the move was rejected, so the release handler still runs and snaps the
        	// button back to its stored position.
        	dragged = true;
	        
	     });
	    
	     n.setOnMouseReleased(e -> {        	

	    	 final int minX = 0;
		     final int minY = 0;
	    	 final double maxX = lowerPane.getWidth() - 10;
	         final double maxY = lowerPane.getHeight() - 10;
	         
	         // Recomputes the snapped point from the release location with the same formula as the
	         // drag handler, so the saved position matches where the button was last drawn.
	         long x = Math.round(e.getSceneX() / 10) * 10L - 50L;
             long y = Math.round((e.getSceneY() - upperPane.getHeight()) / 10) * 10L - 100L;
             
             if (dragged) {
            	 
                 try {
			
    	    		// The same bounds test as during the drag decides between saving the drop and
    	    		// restoring the stored position.
    	    		if (toggleToDragable.isSelected() &&
    				    x > minX &&
    				    x < maxX &&
    				    y > minY &&
    				    y < maxY) {
    	    			
    	    			mainApp.conexion.establecerConexion();
    	    					
    	    			// The module is reloaded before editing so that only its position changes
    	    			// and its other stored fields are written back as they were.
    	    			modulo_temp.cargarModulo(mainApp.conexion.getConnection(), Storage.GetPlaca(PlacaController.class), buttonNumber);
    	    			
    	    			// The long grid values are cast to int; they lie within the pane bounds
    	    			// tested above.
    	    			modulo_temp.setPositionX((int) x);
    					modulo_temp.setPositionY((int) y);
    					
    					modulo_temp.modificarPosicionModulo(mainApp.conexion.getConnection());
    					
    					mainApp.conexion.cerrarConexion();
    					
    	    			
    	    		} else {
    	    			    	    		
    	    			// An out-of-bounds drop, or a drag with drag mode off, reloads the stored
    	    			// position instead, with 0 meaning unset as in setButtonPosition.
    	    			mainApp.conexion.establecerConexion();    	    			
    	    			modulo_temp.cargarModulo(mainApp.conexion.getConnection(), Storage.GetPlaca(PlacaController.class), buttonNumber);
    	    			
    	    			if (modulo_temp.getPositionX() == 0) {
    	    				
    	    				modulo_temp.setPositionX(Modulo.GetDefaultX(buttonNumber));
    	    				
    	    			}
    	    			
    	    			if (modulo_temp.getPositionY() == 0) {
    	    				
    	    				modulo_temp.setPositionY(Modulo.GetDefaultY(buttonNumber));
    	    				
    	    			}
    	    			
    	    			
    	        		// Set to button position
    	        		n.setLayoutX(modulo_temp.getPositionX());
    	        		n.setLayoutY(modulo_temp.getPositionY());
    	        		
    	    			mainApp.conexion.cerrarConexion();
    	    			
    	    		} 
    	    		
    	    		// Cleared only after a handled release; if an exception is thrown first, the
    	    		// flag stays set until the next makeDragable call or release.
    	    		dragged = false;
				
    	    	} catch (Exception exc) {   	    		
    	    		
    	    		// Errors here are shown only when DEBUG_STACK is on and are not logged, unlike
    	    		// elsewhere in this class.
    	    		if (mainApp.DEBUG_STACK) {
    					mainApp.showStack(exc);
    				}
    				    	    		
    	    	}
            	 
             }
	        
	     });
	     
	     // The cursor shows whether a press will move the button (MOVE in drag mode) or open the
	     // module (HAND).
	     n.setOnMouseEntered(event -> {	        	 
	        	
	        if (toggleToDragable.isSelected())
	        	mainApp.placa.getScene().setCursor(Cursor.MOVE);
	        else 
	        	mainApp.placa.getScene().setCursor(Cursor.HAND);
	        
	     });
	    
	     n.setOnMouseExited(event -> mainApp.placa.getScene().setCursor(Cursor.DEFAULT));
	     
	     logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    /**
     * Positions a module button from the stored module record, and, when given, a code button at
     * the same x and 40px lower.
     */
    public void setButtonPosition(int buttonNumber, Node button, Node buttonCode) {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	    	
	    try {
				    	    	
			mainApp.conexion.establecerConexion();
			
			// Fills the shared modulo_temp; its position fields are then read here, right after
			// loading.
			modulo_temp.cargarModulo(mainApp.conexion.getConnection(), Storage.GetPlaca(PlacaController.class), buttonNumber);
						
			mainApp.conexion.cerrarConexion();
			
			// A stored coordinate of 0 counts as unset and is replaced by the per-button default,
			// so a button can never be placed at exactly 0 through this path; the drag bounds also
			// reject 0.
			if (modulo_temp.getPositionX() == 0) {
				
				modulo_temp.setPositionX(Modulo.GetDefaultX(buttonNumber));
				
			}
			
			// Set to button position
    		button.setLayoutX(modulo_temp.getPositionX());
    		
    		if (buttonCode != null) {
    			
    			// The code button follows the main button's x, read back after it was set.
    			buttonCode.setLayoutX(button.getLayoutX());
    			
    		}
    		
			if (modulo_temp.getPositionY() == 0) {
				
				modulo_temp.setPositionY(Modulo.GetDefaultY(buttonNumber));
				
			}
			
			// Set to button position
    		button.setLayoutY(modulo_temp.getPositionY());
    		
    		if (buttonCode != null) {
    			
    			// Example: a main button at y 120 puts the code button at 160.
    			buttonCode.setLayoutY(button.getLayoutY() + 40);
    			
    		}
    			    	    	    		    		
    	} catch (SQLException e) {
    		
    		if (mainApp.DEBUG_STACK) {
    			logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
    			mainApp.showStack(e);
    		}
    		
    	}
		
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    public void makeConfigLeds() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// ConfigLeds builds the LED pane from the board loaded into `placa`, so this must run
    	// after leerPlaca.
    	ConfigLeds ledsGenerator = new ConfigLeds(placa);
    	AnchorPane pane = ledsGenerator.render();
    	
		pane.setLayoutX(647);
		pane.setLayoutY(128);
		
		// Each call adds another pane to upperPane; nothing is removed first.
		upperPane.getChildren().add(pane);
		
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    public void makeConfigDips() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	Dip configDips = new Dip(6, 0);
    	
    	// Which switches are enabled and their on/off states are computed from `placa`, then
    	// applied to the switch graphic before it is rendered.
    	ConfigDipsEL632GB2A configDipsData = new ConfigDipsEL632GB2A(placa);
    	
    	Boolean[] configDipsEnabled = configDipsData.getConfigEnabled();
    	Boolean[] configDipsOnOff = configDipsData.getConfigOnOff();
    	
    	configDips.configureEnabled(configDipsEnabled);
    	configDips.configureOnOff(configDipsOnOff);
    	
    	AnchorPane pane = configDips.render();
    	
		pane.setLayoutX(820);
		pane.setLayoutY(140);
		// The pane is scaled 1.2 times around its centre.
		pane.setScaleX(1.2);
		pane.setScaleY(1.2);
		
		upperPane.getChildren().add(pane);
		
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
       
    /**
     * Metodo que muestra la vista previa del esquema
     */
    @FXML
    public void showCompletePlate(Event event) {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		mainApp.showPlacaGeografica();
		
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    /**
     * Rebuilds the tree with a root for the selected module, one child per terminal and, under
     * each terminal, one line per field as "label: value".
     */
    public void fillTreeViewModuloDetails() {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// The module number comes from Storage, so configuraModulo or configuraModuloCode must
    	// store it first.
    	Modulo modulo = new Modulo(0, 0, 0, null);
    	ArrayList<Terminal> terminales = new ArrayList<Terminal>();
    	
    	try {
			
    		mainApp.conexion.establecerConexion();
    		
    		modulo.cargarModulo(mainApp.conexion.getConnection(), 
    				Storage.GetPlaca(PlacaController.class), 
    				Storage.GetModuloNum(PlacaController.class));
    		
			rootNode = new TreeItem<>(new StringTreeView(
	    			mainApp.getTranslatedText("placa_header_tv") + " " + modulo.getBotoneraNo()
	    			));
			rootNode.setExpanded(true);
			
			tvModuloDetails.setRoot(rootNode);
			tvModuloDetails.setShowRoot(true);	
	    	// The style class is added on every call, so the list gains one more copy each time.
	    	tvModuloDetails.getStyleClass().add("tree-view-terminal");
	    	
	    	// Terminals are queried by the module's own board and module ids, with CNT_PULSADOR_NO
	    	// as the last argument.
	    	Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), 
	    			terminales, 
	    			modulo.getIdPlaca(), 
	    			modulo.getIdModulo(), 
	    			Conexion.CNT_PULSADOR_NO);
	    	
	    	mainApp.conexion.cerrarConexion();
	    	
	    	TreeItem<StringTreeView> moduleNode;
	    	TreeItem<StringTreeView> terminalNode;
	    	StringTreeView s;
	    	
	    	ArrayList<String> columns = new ArrayList<String>();
	    	ArrayList<Serializable> values = new ArrayList<Serializable>();
	    	
	    	// An empty module still gets one "no data" child so the tree shows more than its root.
	    	if (terminales.size() == 0) {
    			
				s = new StringTreeView(mainApp.getTranslatedText("placa_header_tv_no_data"), Integer.valueOf(0), 0, "", "");
    			moduleNode = new TreeItem<>(s);
    			rootNode.getChildren().add(moduleNode);
				
    		}
	    	
	    	for (Terminal terminal: terminales) {
	    		
	    		// For coded pulsadores the loop stops at the first terminal whose pulsador number
	    		// is above 2, so any terminals after it are skipped too.
	    		if (placa.getPulsadores().equals(Placa.CODIFICADA) && terminal.getPulsadorNo() > 2) {
	    			
	    			break;
	    			
	    		}
	    			    		
	    		s = new StringTreeView(
	    				mainApp.getTranslatedText("placa_header_tv_pulsador") + " " + terminal.forListString(), 
	    				terminal.getClass(), 
	    				Long.valueOf(terminal.getIdTerminal()), "", "");
	    		
	    		moduleNode = new TreeItem<>(s);
	    		
	    		// Index into values, advanced alongside the column loop; columns and values must
	    		// keep the same length and order, since each label is paired with the value at the
	    		// same position.
	    		int i = 0;
	    		
	    		// Add other data as column fields
	    		columns.clear();  		
	    		// Both lists are reused for each terminal, so they are cleared first to stop
	    		// entries from the previous terminal being paired again.
	    		values.clear();
	    		
	    		// These keys are translated for the labels, in the same order as the getters
	    		// below.
	    		Collections.addAll(columns, new String[] {
	    			"terminal_pulsadorNo",
	    			"terminal_terminalNo", 
	    			"terminal_textoPulsador", 
	    			"terminal_codigoPulsadorBDU",
	    			"terminal_codigoPulsadorTerminal", 
	    		});
	    		
	    		Collections.addAll(values, new Serializable[] {
	    			terminal.getPulsadorNo(),
	    			terminal.getTerminalNo(),
	    			terminal.getTextoPulsador(),
	    			terminal.getCodigoPulsadorBDU(),
	    			terminal.getCodigoPulsadorTerminal(),
	    		});
	    		
	    		for (String column: columns) {
	    			
	    			StringTreeView s2 = new StringTreeView(
	    					mainApp.getTranslatedText(column) + ": " + values.get(i++), 
	    					terminal.getClass(), Long.valueOf(terminal.getIdTerminal()), "", "");
		    		terminalNode = new TreeItem<>(s2);
		    		
		    		moduleNode.getChildren().add(terminalNode);
					
	    		}
	    		
				rootNode.getChildren().add(moduleNode);
						    		
	    	}
	    	
    	} catch (SQLException e) {
    		
    		if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
				mainApp.showStack(e);
			}
    		
		}
		
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }
    
    /**
     * Entry point after FXML loading: sets mainApp, which most other methods need, then loads the
     * board and builds the whole view.
     */
    public void setMainApp(MainApp mainApp) {
    	
    	logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// Must come first, since every later step, including makeDragable's handlers, reaches the
    	// database and windows through mainApp.
    	this.mainApp = mainApp;
    	
    	try {
	    	
	    	mainApp.conexion.establecerConexion();
	    	// Reads the board selected in the installation view into `placa`; everything after it
	    	// draws from this data.
	    	placa.leerPlaca(mainApp.conexion.getConnection(), Storage.GetPlaca(InstalacionController.class));				
			mainApp.conexion.cerrarConexion();
			
			setImage("DLEL632GB2A");
			// The LED and DIP panes are built from `placa`, so they follow the read;
			// setNumModulosActivos comes last because it needs the module count and pulsador type
			// and loads each button's stored position.
			makeConfigLeds();
			makeConfigDips();
			
			setPlacaDataToForm();
			setNumModulosActivos();
			      			  				
    	} catch (SQLException e) {
			
    		if (mainApp.DEBUG_STACK) {
    			logger.severe(logger.done(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
				mainApp.showStack(e);
			}
    		
		}
    	
    	logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    	
    }

}
