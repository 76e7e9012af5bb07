package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.controls.RestrictiveTextField;
import es.callanix.addressmanagergb2.helper.Pulsador;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.TablaPulsadores;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;

/**
 * Edit window for one terminal (pulsador). setMainApp loads the data and must run before any
 * button action, because every action uses mainApp.
 */
public class TerminalController implements Initializable {
	
	// Referencia a la aplicación principal.
	MainApp mainApp;
	
	// Objeto Terminal.
	Terminal terminal = new Terminal(0, 0, 0, 0, "", 0, 0);
	/**
	 * Placeholder objects that stay empty until setMainApp loads them, and also if that load
	 * fails.
	 */
	Modulo modulo = new Modulo(0, 0, 0, "");
	Placa placa = new Placa();
	
    @FXML
	RestrictiveTextField textoPulsador;


	// Combobox
	@FXML
	private ComboBox<Integer> cmbNumRegistro, cmbNumBDU, cmbNumTerminal;
	private ObservableList<Integer> listaNumRegistro, listaNumBDU, listaNumTerminal;
	
	/**
	 * The constructor.
	 * The constructor is called before the initialize() method.
	 */
	public TerminalController() {
	}
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
		// Each combo holds 0..N-1, so the selected index equals the selected value.
		// getTerminalDataForm and setTerminalDataForm both depend on this.
		listaNumRegistro = FXCollections.observableArrayList();
		for (int i=0; i<1000; i++) { listaNumRegistro.add(i); }
		cmbNumRegistro.setItems(listaNumRegistro);
		
		listaNumBDU = FXCollections.observableArrayList();
		for (int i=0; i<9; i++) { listaNumBDU.add(i); }
		cmbNumBDU.setItems(listaNumBDU);
		
		listaNumTerminal = FXCollections.observableArrayList();
		for (int i=0; i<33; i++) { listaNumTerminal.add(i); }
		cmbNumTerminal.setItems(listaNumTerminal);

		// At most 15 characters for the button text.
		textoPulsador.setMaxLength(15);

	}
	
    /**
     * Carga valores por defecto de CodigoPulsadorBDU y CodigoPulsadorTerminal
     * desde la tabla de la GB2.
     */
    @FXML
    private void resetDefault() {

    	
    	TablaPulsadores tablaPulsadores = new TablaPulsadores();	
    	// Only the BDU and terminal codes are reset; the registro keeps the value already in the
    	// terminal object.
    	Pulsador pulsador = tablaPulsadores.getPulsador(placa.getTipoPlaca(), 
    							placa.getPulsadores(), modulo.getBotoneraNo(), 
    							Storage.GetTerminalNum(ModuloController.class));

    	terminal.setCodigoPulsadorBDU(pulsador.getBdu());
    	terminal.setCodigoPulsadorTerminal(pulsador.getTerminal());
    	
    	// The whole form is rewritten from the terminal object, so unsaved edits to registro and
    	// text are replaced by the values last read into it.
    	setTerminalDataForm();
    	
    }
    
    /**
     * Guarda en la base de datos nueva los datos del objeto Terminal.
     */
    @FXML
    private void guardarDatos() {
    	
    	// Se obtienen los datos de la ventana en un objeto Terminal.
		getTerminalDataForm();
		
		// Si el control de campos daba falso, se sale de la función.
		if (!checkFields()) { return; }
		
    	try {
			mainApp.conexion.establecerConexion();
			
			// Si new, guarda nuevo objeto terminal. De lo contrario, se modifica el existente.
			// El primer nuevo objeto tendrá idTerminal = 0, y despues se irá modificando.
			// Si no se guarda (el modelo devuelve 0), se pasa al tratamiento de error.
			if (Storage.GetTerminalId(PlacaController.class) == 0) {
				// The position is computed before the insert, on the same open connection.
				terminal.setPosicionTerminal(terminal.getNextTerminalPosition(mainApp.conexion.getConnection(), Storage.GetPlaca(InstalacionController.class)));
				// Zero rows saved is turned into an SQLException so it takes the same error path,
				// which closes the connection.
				if (terminal.guardarNuevoTerminal(mainApp.conexion.getConnection()) == 0) { throw new SQLException("guardarNuevoTerminal"); }
			} else {
				if (terminal.modificarTerminal(mainApp.conexion.getConnection()) == 0) { throw new SQLException("modificarTerminal"); }
			}

	    	// Se actualiza la ventana principal si existe.
	    	if (mainApp.modulo != null && mainApp.modulo.isShowing()) {
	    		mainApp.moduloController.configuraBotonesModulo();
	    	}

	    	if (mainApp.moduloCode != null && mainApp.moduloCode.isShowing()) {
	    		mainApp.moduloCodeController.cargarTablaTerminales();
	    	}

			mainApp.conexion.cerrarConexion();
			
			// Se cierra la ventana despues de guardar los datos.
			cerrarVentana();

		} catch (SQLException e2) {
			// The window stays open so the user can retry the save.
			e2.printStackTrace();
			// Se cierra la conexión y se avisa al usuario; la ventana sigue abierta.
			mainApp.conexion.cerrarConexion();
			mainApp.showAlert(Alert.AlertType.ERROR, mainApp.getTranslatedText("mainapp_alert_header_error"),
					mainApp.getTranslatedText("mainapp_alert_body_error"));
		}

    	
    }

    /**
     * Controla que los datos introducidos son válidos.
     * @return booleano que indica si no hay errores.
     */
    private boolean checkFields() {
    	// Every check runs even after one fails, so the user may see up to three warnings.
    	boolean fieldsChecked = true;
    	
    	// Compares selected indices, which equal the values; registro 0 is not accepted.
    	if (terminal.getTerminalNo() == 0) {
    		
    		mainApp.showAlert(Alert.AlertType.WARNING, 
    				mainApp.getTranslatedText("terminal_alert_checkfields_header"),
    				mainApp.getTranslatedText("terminal_alert_checkfields_body_registro_0")); 
    		fieldsChecked = false;
    		
    	}
    	
		// BDU 0 is only allowed on STANDARD and TELEFONOS boards, where the BDU combo is disabled.
		if (terminal.getCodigoPulsadorBDU() == 0
				&& !placa.getTipoPlaca().equals(Placa.STANDARD)
				&& !placa.getTipoPlaca().equals(Placa.TELEFONOS)) {	
			
    		mainApp.showAlert(Alert.AlertType.WARNING, 
    				mainApp.getTranslatedText("terminal_alert_checkfields_header"),
    				mainApp.getTranslatedText("terminal_alert_checkfields_body_rd_gb2_0")); 
    		fieldsChecked = false;
    		
    	}
    	
    	if (terminal.getCodigoPulsadorTerminal() == 0) {
    		
    		mainApp.showAlert(Alert.AlertType.WARNING, 
    				mainApp.getTranslatedText("terminal_alert_checkfields_header"),
    				mainApp.getTranslatedText("terminal_alert_checkfields_body_terminal_0")); 
    		fieldsChecked = false;
    		
    	}     	
    	
    	return fieldsChecked;
    }
    
    /**
     * Acción del botón cerrar.
     */
    @FXML
    private void cerrarVentana() {
    	
    	// Se elimina la referencia a un objeto terminal ya cargado en Storage.
    	Storage.SetTerminalId(PlacaController.class, 0);
    	
		// If the connection fails, the window still closes but the other windows are not
		// refreshed.
		try {
			mainApp.conexion.establecerConexion(); 
		} catch (SQLException e) {
			e.printStackTrace();
			// Sin conexión no se actualizan las ventanas; solo se cierra esta.
			mainApp.terminal.close();
			return;
		}    	

    	// Se actualiza la ventana principal si existe.
    	if (mainApp.modulo != null && mainApp.modulo.isShowing()) {
    		mainApp.moduloController.configuraBotonesModulo();
    	}

    	if (mainApp.moduloCode != null && mainApp.moduloCode.isShowing()) {
    		mainApp.moduloCodeController.cargarTablaTerminales();
    	}

		mainApp.conexion.cerrarConexion();

    	mainApp.terminal.close();

    }

	/**
	 * Carga los datos de los campos de formulario en el objeto terminal.
	 */
	public void getTerminalDataForm() {

		// Transfiere valores individuales del form.
		terminal.setIdTerminal(Storage.GetTerminalId(ModuloController.class));
		terminal.setIdModulo(Storage.GetModuloId(ModuloController.class));
		terminal.setPulsadorNo(Storage.GetTerminalNum(ModuloController.class));
		// The selected index is stored as the value, which holds only while items equal their
		// indices.
		terminal.setTerminalNo(cmbNumRegistro.getSelectionModel().getSelectedIndex());
		terminal.setTextoPulsador(textoPulsador.getText());
		terminal.setCodigoPulsadorBDU(cmbNumBDU.getSelectionModel().getSelectedIndex());
    	terminal.setCodigoPulsadorTerminal(cmbNumTerminal.getSelectionModel().getSelectedIndex());

	}
	
	/**
	 * Carga los valores de un objeto Terminal en la ventana.
	 */
	public void setTerminalDataForm() {
		
		// select(int) selects by index, which is also the value.
		cmbNumRegistro.getSelectionModel().select(terminal.getTerminalNo());
		textoPulsador.setText(terminal.getTextoPulsador());
		cmbNumBDU.getSelectionModel().select(terminal.getCodigoPulsadorBDU());
		cmbNumTerminal.getSelectionModel().select(terminal.getCodigoPulsadorTerminal());
		
	}
	
	/**
	 * Método que se llama desde el controlador principal. Da una referencia de la aplicación principal al
	 * controlador.
	 * @param mainApp
	 */
	public void setMainApp(MainApp mainApp) {

		this.mainApp = mainApp;
		
		try {
			this.mainApp.conexion.establecerConexion();

			// Carga los valores del pulsador o botón.
			terminal.cargarTerminal(this.mainApp.conexion.getConnection(), Storage.GetTerminalId(ModuloController.class));
			// An id of 0 after loading by id means no row was found, so the terminal is looked up
			// by module and button number.
			if (terminal.getIdTerminal() == 0) {
				// Si no se cargó por Id de Terminal es que es un terminal nuevo. Entonces se carga por ModuloId y TerminalNum.
				terminal.cargarTerminal(this.mainApp.conexion.getConnection(), 
						Storage.GetModuloId(ModuloController.class), 
						Storage.GetTerminalNum(ModuloController.class));
			}
			
			// Se cargan otros objetos.
			modulo.cargarModulo(this.mainApp.conexion.getConnection(), 
					Storage.GetPlaca(InstalacionController.class), 
					Storage.GetModuloNum(PlacaController.class));
			// The connection is closed right after this, so everything that needs the database has
			// to be loaded before that point.
			placa.leerPlaca(this.mainApp.conexion.getConnection(), 
					Storage.GetPlaca(InstalacionController.class));
			
			// Cierra la conexión después de cargar los datos de la placa, para no retenerla.
			this.mainApp.conexion.cerrarConexion();
			
			TablaPulsadores tablaPulsadores = new TablaPulsadores();	
	    	Pulsador pulsador = tablaPulsadores.getPulsador(placa.getTipoPlaca(), 
	    							placa.getPulsadores(), modulo.getBotoneraNo(), 
	    							Storage.GetTerminalNum(ModuloController.class));

			// Table defaults apply only to new terminals; an existing terminal keeps its stored
			// codes.
			if (terminal.getIdTerminal() == 0) {
		    	terminal.setTerminalNo(pulsador.getRegistro());
		    	terminal.setCodigoPulsadorBDU(pulsador.getBdu());
		    	terminal.setCodigoPulsadorTerminal(pulsador.getTerminal());
			}

			// Si es tipo Bloque Telefónico, va hasta 128 el terminal, y no se usa bloque.
	    	if (placa.getTipoPlaca().equals(Placa.TELEFONOS)) {

		    	// The 0..128 list replaces the 0..32 one before setTerminalDataForm runs, so
		    	// stored codes above 32 can be selected.
		    	listaNumTerminal = FXCollections.observableArrayList();
				for (int i=0; i<129; i++) { listaNumTerminal.add(i); }
				cmbNumTerminal.setItems(listaNumTerminal);   
				
	    		cmbNumBDU.setDisable(true);
	    	}
			
			// Si el módulo es codificado, se habilitan los comboBox.
	    	if (placa.getPulsadores().equals(Placa.CODIFICADA)) {
	    		cmbNumBDU.setDisable(false);
				// The registro combo is enabled only while the moduloCode window is showing.
				if (mainApp.moduloCode.isShowing()) {
					cmbNumRegistro.setDisable(false);
				}
	    		// TELEFONOS disables BDU again after the codificada branch enabled it.
	    		if (placa.getTipoPlaca().equals(Placa.TELEFONOS)) {
	    			cmbNumBDU.setDisable(true);
	    		}
	    	}

	    	// Si es tipo Standard, no se usa BDU.
	    	if (placa.getTipoPlaca().equals(Placa.STANDARD)) {
	    		// Runs last, so STANDARD always ends with BDU disabled.
	    		cmbNumBDU.setDisable(true);
	    	}

			setTerminalDataForm();
			
		} catch (SQLException e) {
			// On failure the form keeps the placeholder values.
			e.printStackTrace();
			// Se cierra la conexión y se avisa al usuario de que no se cargaron los datos.
			this.mainApp.conexion.cerrarConexion();
			mainApp.showAlert(Alert.AlertType.ERROR, mainApp.getTranslatedText("mainapp_alert_header_error"),
					mainApp.getTranslatedText("mainapp_alert_body_error"));
		}
		
	}
}
