package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.model.Terminal;

import java.net.URL;
import java.sql.SQLException;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * Lists the terminals of the placa stored for InstalacionController and keeps the selected
 * terminal's id in Storage under ModuloController.
 */
public class ModuloCodeController implements Initializable {
	
	// Referencia a la aplicación principal.
	MainApp mainApp;
	
	/**
	 * Instance used here only to call eliminarTerminal with the id read from Storage.
	 */
	Terminal terminal = new Terminal(0, 0, 0, 0, "", 0, 0);
	
	@FXML private TableView<Terminal> tblViewTerminales;
	
    /**
     * Each PropertyValueFactory name must match a property or getter of Terminal, or the column
     * stays blank with no error.
     */
    @FXML private TableColumn<Terminal, Integer> clmnterminalNo;
    @FXML private TableColumn<Terminal, String> clmntextoPulsador;
    @FXML private TableColumn<Terminal, Integer> clmncodigoPulsadorBDU;
    @FXML private TableColumn<Terminal, Integer> clmncodigoPulsadorTerminal; 
    
    private ObservableList<Terminal> listaTerminales;

	
    @Override
	public void initialize(URL location, ResourceBundle resources) {
    	
    	// Inicializamos los elementos de la lista de objetos de la tabla que alimentará los datos.
    	listaTerminales = FXCollections.observableArrayList();
		// Informamos a la tabla (de terminales) acerca de la lista a utilizar.
        tblViewTerminales.setItems(listaTerminales);
        
		// Definimos para cada columna, de que objeto de la lista se toman los datos.
        clmnterminalNo.setCellValueFactory(new PropertyValueFactory<Terminal, Integer>("terminalNo"));
        clmntextoPulsador.setCellValueFactory(new PropertyValueFactory<Terminal, String>("textoPulsador"));
        clmncodigoPulsadorBDU.setCellValueFactory(new PropertyValueFactory<Terminal, Integer>("codigoPulsadorBDU"));
        clmncodigoPulsadorTerminal.setCellValueFactory(new PropertyValueFactory<Terminal, Integer>("codigoPulsadorTerminal"));

	}
	
	// Cargamos la tabla de terminales de la placa.
	public void cargarTablaTerminales() {
		
		// With no terminals, nothing is selected and the stored terminal id keeps its previous
		// value. If the query fails after clearing, the table stays empty.
		try {
			
			// Establecemos la conexión con la base de datos.
			mainApp.conexion.establecerConexion();
			// Vaciamos la tabla para cargar la nueva placa.
			listaTerminales.clear();
			// Llenamos la tabla con los datos de la placa seleccionada.
			Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), listaTerminales, Storage.GetPlaca(InstalacionController.class));
			// Cerramos la conexión, ya que no la vamos a necesitar durante un tiempo.
			mainApp.conexion.cerrarConexion();
			
			// Si la tabla de terminales no está vacía
			if (!tblViewTerminales.getItems().isEmpty()) {
				
				// Ponemos el primer registro seleccionado por defecto.
				tblViewTerminales.getSelectionModel().select(0);
				// Recuperamos el identificador del terminal del primer registro de la tabla.
				Storage.SetTerminalId(ModuloController.class, tblViewTerminales.getSelectionModel().getSelectedItem().getIdTerminal());
			}
			

		} catch (SQLException e) {

			e.printStackTrace();

		}
		
	}
	
	
	// Creamos un nuevo terminal para la placa en la que estamos.
	@FXML
	private void nuevoTerminal() {
		
		// Creamos una instancia temporal con los datos por defecto.
		Terminal terminal = new Terminal(0, 0, 0, 0, "", 0, 0);
		
		// Guardamos en la clase Storage el id del terminal.
		Storage.SetTerminalId(ModuloController.class, terminal.getIdTerminal());
		// Guardamos en la clase Storage el número de terminal.
		Storage.SetTerminalNum(ModuloController.class, 3);
		
		// Mostramos la ventana del terminal de edición.
		showTerminal();
		
	}


	@FXML
	public void showTerminal() {
		
		mainApp.showTerminal(mainApp.moduloCode);
		
	}
	
	
	// Eliminamos el registro seleccionado para la placa en la que estamos.
	@FXML
	public void eliminarRegistro() {

		// Mostrar el cuadro de diálogo de alerta de confirmación.
		Optional<ButtonType> result = mainApp.showAlert(Alert.AlertType.CONFIRMATION, mainApp.getTranslatedText("modulo_code_alert_delete_header"), mainApp.getTranslatedText("modulo_code_alert_delete_body"));

		// Hacer algo dependiendo de la opción elegida por el usuario
		if (result.get() == ButtonType.CANCEL) {
			// ... no se hace nada el usuario ha cancelado la operación y se cierra la ventana de alerta.
		} else {

			// Borramos el registro de la base de datos según el id recuperado.
			try {

				// Recuperamos el id de la instancia terminal para poder eliminarlo de la base de datos.
				long idTerminal = Storage.GetTerminalId(InstalacionController.class);

				// Establecemos la conexión.
				mainApp.conexion.establecerConexion();
				// LLamamos al método que se encarga de borrar el terminal de la base de datos.
				terminal.eliminarTerminal(mainApp.conexion.getConnection(), idTerminal);
				// Cerramos la conexión.
				mainApp.conexion.cerrarConexion();
				
				// Actualizamos la lista de terminales para la placa en la que estemos.
				cargarTablaTerminales();
				

			} catch (SQLException e1) {

				// On failure the trace is printed and the table is not reloaded, so it may still
				// show the terminal.
				e1.printStackTrace();

			}

		}

	}
	
	
	/**
	 * Call once: each call adds another selection listener and replaces the row factory.
	 */
	public void gestionarEventos() {
		
		// Añadimos un "listener" para saber si ha cambiado el registro seleccionado en la lista de registros.
		tblViewTerminales.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Terminal>() {
						
			// "changed" guarda el identificador del terminal seleccionado.
			public void changed(ObservableValue<? extends Terminal> observable, Terminal oldValue, Terminal newValue) {
				// newValue is null while listaTerminales is cleared for a reload. The stored id is
				// left unchanged then.
				if (newValue != null) {
					
					// Almacenamos en el Storage el identificador del terminal que hemos seleccionado para mostrar los datos en el formulario del terminal.
					Storage.SetTerminalId(ModuloController.class, newValue.getIdTerminal()) ;
					
				}
				
			}
			
		});
		
		// Evento para que puedan abrir un registro pulsando dos veces sobre una línea de la tabla.
		tblViewTerminales.setRowFactory( tv -> {
			TableRow<Terminal> row = new TableRow<>();
			row.setOnMouseClicked(event ->
			{
				// The first click of the double click selected the row, so the listener has
				// already stored its id before the form opens.
				if (event.getClickCount() == 2 && (! row.isEmpty())) {
					// Mostramos el formulario del registro seleccionado para editarlo.
					showTerminal();
				}
			}
					);
				
			return row;
		});
			
	}

	
	// Recibe la referencia a la clase principal (MainApp) y realiza la carga de los datos.
	public void setMainApp(MainApp mainApp) {
		
		// Loading runs before gestionarEventos, so the first select(0) in cargarTablaTerminales
		// fires no listener. That is why that method stores the id itself.
		this.mainApp = mainApp;
		
		// Cargamos la lista de terminales de la placa que se ha seleccionado.
		cargarTablaTerminales();
		
		// Llamamos al método que coordinará la actividad de la interfaz de usuario.
		gestionarEventos();

	}

}
