package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.model.Instalacion;

import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Window listing installations. Selecting a row stores its id and reloads the main screen, and a
 * text filter can search across every field.
 */
public class ListaInstalacionesController implements Initializable{
	
	MainApp mainApp;
	
	@FXML private TableColumn<Instalacion, String> clmnnombre;
	@FXML private TableColumn<Instalacion, String> clmndireccion;
	@FXML private TableColumn<Instalacion, String> clmnnumero;
	@FXML private TableColumn<Instalacion, String> clmnpoblacion;
	@FXML private TableColumn<Instalacion, String> clmnciudad;
	@FXML private TableColumn<Instalacion, String> clmnpais;
	@FXML private TableColumn<Instalacion, String> clmnclienteNo;
	@FXML private TableColumn<Instalacion, String> clmnclienteNombre;
	@FXML private TableColumn<Instalacion, String> clmnreferencia;
	@FXML private TableColumn<Instalacion, String> clmnnotas;
	@FXML private TextField txtFilterField;
	@FXML private CheckBox chbFindWhenType;
	@FXML private Button btnFind;
	
	@FXML private TableView<Instalacion> tblViewInstalaciones;
	
    /**
     * Source list filled from the database. After gestionarEventos the table shows it through a
     * FilteredList and a SortedList, so rows must be added here, not to the table's items.
     */
    private ObservableList<Instalacion> listaInstalaciones;
	
	
	public void initialize(URL location, ResourceBundle resources) {

		// Inicializamos los elementos de la lista de objetos de la tabla que alimentará los datos.
		listaInstalaciones = FXCollections.observableArrayList();
		// Informamos a la tabla (de instalaciones) acerca de la lista a utilizar.
		tblViewInstalaciones.setItems(listaInstalaciones);

		// Definimos para cada columna, de que objeto de la lista se toman los datos.
		clmnnombre.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("nombre"));
        // PropertyValueFactory finds each value by property name through reflection. A name that
        // matches no property or getter leaves the column blank without any error.
        clmndireccion.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("direccion"));
        clmnnumero.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("numero"));
        clmnpoblacion.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("poblacion"));
        clmnciudad.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("ciudad"));
        clmnpais.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("pais"));
        clmnclienteNo.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("clienteNo"));
        clmnclienteNombre.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("clienteNombre"));
        clmnreferencia.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("referencia"));
        clmnnotas.setCellValueFactory(new PropertyValueFactory<Instalacion, String>("notas"));
        
        // Agregamos el evento para filtrar el contenido.
        txtFilterField.setOnKeyPressed(new EventHandler<KeyEvent>() {
			
			// Only ENTER starts the filter, so with live search off, typing alone changes nothing
			// shown.
			@Override
			public void handle(KeyEvent event) {
				// Cuando se pulsa la tecla ENTER se realiza el filtrado de la información.
				if (event.getCode().equals(KeyCode.ENTER)) filterData();
				
			}
		});
        
        
	}
	
	public void activaGestionarEventos() {
		
	}
	
	/**
	 * Call once, after listaInstalaciones is loaded. Each call adds another listener and replaces
	 * the table's items with new wrapper lists.
	 */
	public void gestionarEventos() {
		
		// Añadimos un "listener" para saber si ha cambiado la instalación seleccionada en la lista de instalaciones.
		tblViewInstalaciones.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Instalacion>() {
			
			// "changed" guarda la instalación seleccionada y carga sus datos en la pantalla principal.
			public void changed(ObservableValue<? extends Instalacion> observable, Instalacion oldValue, Instalacion newValue) {
				// newValue is null when the selection is cleared, for example when filtering
				// removes the selected row. The stored id is kept then.
				if (newValue != null) {
					
					// The id is stored before the main screen is reloaded. Keep this order so the
					// reload works with the new selection.
					Storage.SetInstalacion(InstalacionController.class, newValue.getIdInstalacion()) ;
					
					// Rellenamos los datos de la instalación en la pantalla principal.
					mainApp.instalacionController.cargarInstalacion();
					
				}
				
			}
			
		});
		
		// Evento para que puedan seleccionar una instalación pulsando dos veces sobre una línea de la tabla.
		tblViewInstalaciones.setRowFactory( tv -> {
			TableRow<Instalacion> row = new TableRow<>();
			row.setOnMouseClicked(event ->
				{
					// The first click already selected the row and fired the selection listener,
					// so here the window only has to close. Clicks on empty rows below the data
					// are ignored.
					if (event.getClickCount() == 2 && (! row.isEmpty())) {
						// Cerramos la ventana de la lista de instalaciones.
						mainApp.listaInstalaciones.close();
					}
				}
			);
			
			return row;
		});
		
		// Unido a busqueda.
		// Encapsulamos la lista de observación de instalaciones en una FilteredList (lista filtrada).
		// Por defecto se muestran todas las instalaciones --()-> true--
		FilteredList<Instalacion> filteredData = new FilteredList<>(listaInstalaciones, p -> true);
		// Definimos un listener, "escuchador de eventos" de la propiedad de texto (...property()),
		// Cada vez que hay un cambio en el contenido del texto de filtro.
		txtFilterField.textProperty().addListener((observable, oldText, newText) -> {
			// Si no está seleccionado el cambio en tiempo real no filtrará los datos.
			if (chbFindWhenType.isSelected()) {
				// Runs before the new predicate is applied, so the stored installation is
				// reselected among the rows shown before this change.
				seleccionaSelected();

				// The predicate captures newText from this event. Every getter used below, and
				// listaPlacas, must return non-null text or the filter throws.
				filteredData.setPredicate(instalacion -> {
					// Si el filtro está vacío se mostrarán todas las instalaciones.
					if (newText == null || newText.isEmpty()) {
						// An empty or null filter shows every installation.
						return true;
					}

					// Hacemos que compare mayúsculas con minúsculas (toLowerCase o toUpperCase).
					String lowerCaseFilter = newText.toLowerCase();

					// Definimos qué campos de las instalaciones se tienen en cuenta para filtrar.
					if (instalacion.getNombre().toLowerCase().contains(lowerCaseFilter)) {
						// Matching is a case-insensitive substring test: "CALLE" matches "calle
						// mayor". The first field that matches shows the row.
						return true; // Si hay algún campo vale se muestra el registro.
					}
					else if (instalacion.getDireccion().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}
					else if (instalacion.getNumero().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}
					else if (instalacion.getPoblacion().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}
					else if (instalacion.getCiudad().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}
					else if (instalacion.getPais().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}
					else if (instalacion.getClienteNo().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}
					else if (instalacion.getClienteNombre().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}
					else if (instalacion.getReferencia().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}
					else if (instalacion.getNotas().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}else if (instalacion.listaPlacas.get().toLowerCase().contains(lowerCaseFilter)) {
						return true; // Si hay algún campo vale se muestra el registro.
					}
					
					return false; // No hay coincidencia al filtrar, no se mostrará en la tabla.

				});
				
			}
			
		});

		// Convertimos la FilteredList en una SortedList, que envuelve a la lista filtrada.
		SortedList<Instalacion> sortedData = new SortedList<>(filteredData);

		// Una vez ordenada establecemos el comparador con la tabla.
		// Amarramos la SortedList (lista ordenada) con el comparador de la TableView (tabla).
		sortedData.comparatorProperty().bind(tblViewInstalaciones.comparatorProperty());


		// Fijamos de nuevo los items a la tabla de registros.
		tblViewInstalaciones.setItems(sortedData);
	}

	
	/**
	 * Forces the text listener to run again with the current text, since setting the same text
	 * fires no change event.
	 */
	public void filterData(){
		
		// Si no está el cambio en tiempo real activado lo activamos y volvemos a aplicar el campo de filtrado.
		if (!chbFindWhenType.isSelected()) {
			// The listener filters only while this box is checked, so it is checked for the two
			// updates and unchecked again afterwards.
			chbFindWhenType.setSelected(true);
			// Adding and then removing "_" produces two real changes. The last one filters with
			// the original text, e.g. "abc" -> "abc_" -> "abc".
			txtFilterField.setText(txtFilterField.getText() + "_");
			txtFilterField.setText(txtFilterField.getText().substring(0, (txtFilterField.getText().length() - 1)));
			// Finalmente volvemos a desactivar el cambio en tiempo real.
			chbFindWhenType.setSelected(false);
		} else {
			txtFilterField.setText(txtFilterField.getText() + "_");
			txtFilterField.setText(txtFilterField.getText().substring(0, (txtFilterField.getText().length() - 1)));
			
		}
		
	}
	
	/**
	 * Selects and scrolls to the installation whose id is stored for InstalacionController. If
	 * none matches, the selection is left as it is. If several match, the last one wins.
	 */
	public void seleccionaSelected() {
		
		Instalacion instalacion = null;
		
		// Recorremos la lista de instalaciones para buscar el registro que necesitamos seleccionar.
		for (int i = 0; i < listaInstalaciones.size(); i++) {
			
			// Se busca el registro de la instalación a editar en la lista, para que se seleccione y nos muestre dicho registro en pantalla.
			if (listaInstalaciones.get(i).getIdInstalacion() == Storage.GetInstalacion(InstalacionController.class)) {
					
				instalacion = listaInstalaciones.get(i);
				// Seleccionamos el registro de la instalación.
				tblViewInstalaciones.getSelectionModel().select(instalacion);
				// Hacemos un scroll hasta la posición del registro seleccionado.
				tblViewInstalaciones.scrollTo(instalacion);
			}
			
		}
		
	}
	
	
	/**
	 * Order matters: data first, then listeners, then selection. This way the initial selection
	 * fires the listener and loads that installation on the main screen.
	 */
	public void setMainApp(MainApp mainApp) {
		
		this.mainApp = mainApp;
		
		// On SQLException the stack trace is printed and the window still opens with whatever rows
		// were loaded.
		try {
			
			// Cargamos la tabla con los datos.
			// Establecemos la conexión a la base de datos.
			mainApp.conexion.establecerConexion();
			// Llamamos al método que cargará la información en la tabla.
			Instalacion.llenarInformacionInstalaciones(mainApp.conexion.getConnection(), listaInstalaciones);
			// Cerramos la conexión.
			mainApp.conexion.cerrarConexion();

		} catch (SQLException e) {
			
			e.printStackTrace();
			
		}
		
		// Iniciamos a gestionar los eventos de esta ventana.
		gestionarEventos();
		// Seleccionamos el registro en la tabla de instalaciones de la instalación que estamos editando.
		seleccionaSelected();

	}
	

}
