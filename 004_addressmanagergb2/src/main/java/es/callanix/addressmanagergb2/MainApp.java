package es.callanix.addressmanagergb2;

import es.callanix.addressmanagergb2.helper.Conexion;
import es.callanix.addressmanagergb2.helper.ConexionMySQL;
import es.callanix.addressmanagergb2.helper.ConexionSQLITE;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.view.InstalacionController;
import es.callanix.addressmanagergb2.view.ListaInstalacionesController;
import es.callanix.addressmanagergb2.view.ModuloCodeController;
import es.callanix.addressmanagergb2.view.ModuloController;
import es.callanix.addressmanagergb2.view.NuevaPlacaController;
import es.callanix.addressmanagergb2.view.PlacaController;
import es.callanix.addressmanagergb2.view.PreferencesController;
import es.callanix.addressmanagergb2.view.RootController;
import es.callanix.addressmanagergb2.view.StackErrorController;
import es.callanix.addressmanagergb2.view.TerminalController;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Optional;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Application entry point. It keeps one Stage and one controller per window, plus the shared
 * Conexion that the controllers reach through setMainApp.
 */
public class MainApp extends Application {
	// Stages de las ventanas
	private Stage primaryStage;
	private BorderPane rootLayout;
	public Stage preferences;
	public Stage listaInstalaciones; 
	public Stage nuevaPlaca;
	public Stage placa;
	/**
	 * Created up front so the terminal close handler can call isShowing() even if showModulo or
	 * showModuloCode never ran. Each of those calls then replaces this Stage with the real window.
	 */
	public Stage modulo = new Stage();
	public Stage moduloCode = new Stage();
	public Stage terminal;
	public Stage loading;
	public Stage stackError;

	// Controllers de los layouts
	private RootController rootController;
	private PreferencesController preferencesController;
	public InstalacionController instalacionController;
	public ListaInstalacionesController listaInstalacionesController;
	public NuevaPlacaController nuevaPlacaController;
	public PlacaController placaController;
	public ModuloController moduloController;
	public ModuloCodeController moduloCodeController;
	public TerminalController terminalController;

	// Conexión de base de datos
	public Conexion conexion;
	
	
	@Override
	public void start(Stage primaryStage) {
		// Desactivamos el soporte de accesibilidad de JavaFX
		System.setProperty("glass.accessible.force","false");
		
		this.primaryStage = primaryStage;
		this.primaryStage.setTitle("Address Manager GB2 - Version 0.5");
		this.primaryStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
		
		// The root layout is built before connecting, so rootLayout exists for showInstalacion and
		// error windows have a visible owner.
		initRootLayout();
		
		//Establecemos conexión con la base de datos y mostramos la ventana por defecto
		if (establecerConexionConDB()) showInstalacion();
	}


	/**
	 * Función que lanza e inicializa el Layout principal
	 */
	public void initRootLayout() {
		try {
			//Cargamos el Layout principal
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/RootLayout.fxml"));
			rootLayout = loader.load();

			//Mostramos la escena conteniendo el Layout principal
			Scene scene = new Scene(rootLayout);
			primaryStage.setScene(scene);
			
			// Le damos acceso a la aplicación principal
			rootController = loader.getController();
			// The controller gets this instance so its menu actions can open the other windows.
			rootController.setMainApp(this);

			primaryStage.show();
		} catch (IOException e) {
			showStack(e);
		}
	}

	
	/**
	 * Función que muestra la ventana de instalación dentro del rootLayout
	 */
	public void showInstalacion() {
		try {
			// Cargamos el layout de la ventana de instalación
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/Instalacion.fxml"));
			BorderPane instalacion = loader.load();

			// Le damos acceso a la aplicación principal
			instalacionController = loader.getController();
			instalacionController.setMainApp(this);

			// Establecemos el contenido del root layout en la ventana instalación
			rootLayout.setCenter(instalacion);
		} catch (IOException e) {
			showStack(e);
		}
	}
	
	
	/**
	 * Función que muestra un cuadro de dialogo con las preferencias
	 */
	public void showPreferences() {
		try {
	        // Cargamos el layout de la ventana de las preferencias
	        FXMLLoader loader = new FXMLLoader();
	        loader.setLocation(MainApp.class.getResource("view/Preferences.fxml"));
	        BorderPane preferences = loader.load();
	        
	        // Le damos acceso a la aplicación principal
	        preferencesController = loader.getController();
	        // MainApp.this is the same instance as this, since there is no inner class here.
	        preferencesController.setMainApp(MainApp.this);
	        
	        Scene scene = new Scene(preferences);

	        // Creamos el stage las preferencias
	        Stage prefStage = new Stage();
	        prefStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        // WINDOW_MODAL blocks input to primaryStage only, and other top-level windows stay
	        // usable.
	        prefStage.initModality(Modality.WINDOW_MODAL);
	        prefStage.initOwner(primaryStage);
	        prefStage.resizableProperty().setValue(false);
	        prefStage.setScene(scene);
	        prefStage.setTitle("Preferences");

	        // Each call builds a new window and overwrites this field, so only the latest Stage
	        // can be reached from the controllers.
	        this.preferences = prefStage;
	        
	        prefStage.show();
	        
		} catch (Exception e) {
			showStack(e);
		}
	}

	
	/**
	 * Función que muestra la ventana con la lista de instalaciones
	 */
	public void showListaInstalaciones() {
		try {
			// Cargamos el layout de la ventana lista de instalaciones
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/ListaInstalaciones.fxml"));
			AnchorPane listaInstalaciones = loader.load();

			// Le damos acceso a la aplicación principal
			listaInstalacionesController = loader.getController();
			listaInstalacionesController.setMainApp(this);

			// Creamos la escena conteniendo el panel
			Scene scene = new Scene(listaInstalaciones);

			// Creamos el stage para la lista de instalaciones
			Stage listaInstalacionesStage = new Stage();
	        listaInstalacionesStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        listaInstalacionesStage.initModality(Modality.WINDOW_MODAL);
	        listaInstalacionesStage.initOwner(primaryStage);
			listaInstalacionesStage.setScene(scene);
			listaInstalacionesStage.setTitle("Lista instalaciones");

			this.listaInstalaciones = listaInstalacionesStage;
			
			// Mostramos la ventana
			listaInstalacionesStage.show();
			
		} catch (Exception e) {
			showStack(e);
		}
	}
	
	
	/**
	 * Función que muestra la ventana para la creación de una nueva placa
	 */
	public void showNuevaPlaca() {
		try {
			// Cargamos el layout de la ventana para la creación de una nueva placa
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/NuevaPlaca.fxml"));
			AnchorPane nuevaPlaca = loader.load();

			// Le damos acceso a la aplicación principal
			nuevaPlacaController = loader.getController();
			nuevaPlacaController.setMainApp(this);

			// Creamos la escena conteniendo el panel
			Scene scene = new Scene(nuevaPlaca);

			// Creamos el stage para nueva placa
			Stage nuevaPlacaStage = new Stage();
	        nuevaPlacaStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        nuevaPlacaStage.initModality(Modality.WINDOW_MODAL);
	        nuevaPlacaStage.initOwner(primaryStage);
	        nuevaPlacaStage.resizableProperty().setValue(false);
			nuevaPlacaStage.setScene(scene);
			nuevaPlacaStage.setTitle("Nueva placa");

			this.nuevaPlaca = nuevaPlacaStage;
			
			// Mostramos la ventana
			nuevaPlacaStage.show();
			
		} catch (Exception e) {
			showStack(e);
		}
	}
	
	
	/**
	 * Función que muestra la ventana con todos los datos de la placa
	 */
	public void showPlaca() {
		try {
			// Cargamos el layout de la ventana de la placa
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/Placa.fxml"));
			BorderPane placa = loader.load();

			// Le damos acceso a la aplicación principal
			placaController = loader.getController();
			placaController.setMainApp(this);

			// Creamos la escena conteniendo el panel
			Scene scene = new Scene(placa);
			// Only the placa window loads the application stylesheet.
			scene.getStylesheets().add(this.getClass().getResource("view/css/application.css").toExternalForm());

			// Creamos el stage para la placa
			Stage placaStage = new Stage();
			placaStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        placaStage.initModality(Modality.WINDOW_MODAL);
	        placaStage.initOwner(primaryStage);
	        placaStage.resizableProperty().setValue(false);
			placaStage.setScene(scene);
			placaStage.setTitle("Placa");

			this.placa = placaStage;
			
			// Mostramos la ventana
			placaStage.show();
			
		} catch (Exception e) {
			showStack(e);
		}
	}
	
	
	/**
	 * Función que muestra la ventana con la información del módulo seleccionado
	 */
	public void showModulo() {
		try {
			// Cargamos el layout de la ventana del módulo
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/Modulo.fxml"));
			AnchorPane modulo = loader.load();

			// Le damos acceso a la aplicación principal
			moduloController = loader.getController();
			moduloController.setMainApp(this);

			// Creamos la escena conteniendo el panel
			Scene scene = new Scene(modulo);

			// Creamos el stage para el módulo
			Stage moduloStage = new Stage();
			moduloStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        moduloStage.initModality(Modality.WINDOW_MODAL);
	        // Owned by the placa window, so it should be opened after showPlaca. WINDOW_MODAL
	        // blocks input only to that owner.
	        moduloStage.initOwner(placa);
	        moduloStage.resizableProperty().setValue(false);
			moduloStage.setScene(scene);
			moduloStage.setTitle("Módulo");

			this.modulo = moduloStage;
			
			// Mostramos la ventana
			moduloStage.show();
			
		} catch (Exception e) {
			showStack(e);
		}
	}
	
	
	/**
	 * Función que muestra la ventana con la información del módulo codificado seleccionado
	 */
	public void showModuloCode() {
		try {
			// Cargamos el layout de la ventana del módulo codificado
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/ModuloCode.fxml"));
			BorderPane moduloCode = loader.load();

			// Le damos acceso a la aplicación principal
			moduloCodeController = loader.getController();
			moduloCodeController.setMainApp(this);

			// Creamos la escena conteniendo el panel
			Scene scene = new Scene(moduloCode);

			// Creamos el stage para el módulo codificado
			Stage moduloCodeStage = new Stage();
			moduloCodeStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        moduloCodeStage.initModality(Modality.WINDOW_MODAL);
	        moduloCodeStage.initOwner(placa);
	        moduloCodeStage.resizableProperty().setValue(false);
			moduloCodeStage.setScene(scene);
			moduloCodeStage.setTitle("Módulo Codificado");

			this.moduloCode = moduloCodeStage;
			
			// Mostramos la ventana
			moduloCodeStage.show();
			
		} catch (Exception e) {
			showStack(e);
		}
	}

	
	/**
	 * Función que muestra la ventana del terminal con todos los datos del terminal seleccionado
	 * @param owner
	 */
	public void showTerminal(Stage owner) {
		try {
			// Cargamos el layout de la ventana del terminal
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/Terminal.fxml"));
			BorderPane terminal = loader.load();

			// Le damos acceso a la aplicación principal
			terminalController = loader.getController();
			terminalController.setMainApp(this);

			// Creamos la escena conteniendo el panel
			Scene scene = new Scene(terminal);

			// Creamos el stage para el terminal
			Stage terminalStage = new Stage();
			terminalStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        terminalStage.initModality(Modality.WINDOW_MODAL);
	        // The caller picks the owner, so the terminal is modal over whichever window opened
	        // it.
	        terminalStage.initOwner(owner);
	        terminalStage.resizableProperty().setValue(false);
			terminalStage.setScene(scene);
			terminalStage.setTitle("Terminal");
			
			this.terminal = terminalStage;
			
			// Mostramos la ventana
			terminalStage.show();
			
			// Al cerrar el terminal actualizamos las ventanas de módulo abiertas
			this.terminal.setOnCloseRequest(new EventHandler<WindowEvent>() {
				@Override
				public void handle(WindowEvent event) {
					// The terminal id stored under PlacaController is reset to 0 before the open
					// module windows are refreshed.
					Storage.SetTerminalId(PlacaController.class, 0L);
					
					// The refresh calls below use the shared connection, so it is opened here and
					// closed after them. If opening fails, the error window is shown and the
					// refresh still runs.
					try {
						conexion.establecerConexion();
					} catch (SQLException e) {
						showStack(e);
					}
					
					// A fresh Stage that was never shown reports isShowing() as false, so the
					// module windows are refreshed only while they are actually open.
					if (!modulo.equals(null) && modulo.isShowing()) {
						moduloController.configuraBotonesModulo();
					}
					if (!moduloCode.equals(null) && moduloCode.isShowing()) {
						moduloCodeController.cargarTablaTerminales();
					}
					
					conexion.cerrarConexion();
					
				}
			});
			
		} catch (Exception e) {
			showStack(e);
		}
	}
	
	
	public void showLoading() {
		// The loading window has no controller. It is closed through the loading field.
		try {
			// Cargamos el layout de la ventana de carga
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/Loading.fxml"));
			BorderPane loading = loader.load();

			// Creamos la escena conteniendo el panel
			Scene scene = new Scene(loading);

			// Creamos el stage para la ventana de carga
			Stage loadingStage = new Stage();
			loadingStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        loadingStage.initModality(Modality.WINDOW_MODAL);
	        loadingStage.initOwner(primaryStage);
	        loadingStage.resizableProperty().setValue(false);
			loadingStage.setScene(scene);
			loadingStage.setTitle("Loading...");
			
			this.loading = loadingStage;
			
			// Mostramos la ventana
			loadingStage.show();
			
		} catch (Exception e) {
			showStack(e);
		}
	}
	
	
	/**
	 * Función que muestra la ventana con el stacktrace en caso de error
	 * @param e
	 */
	public void showStack(Exception e) {
		// Failures while building the error window are swallowed, so showStack never calls itself
		// again.
		try {
			// Cargamos el layout de la ventana de error
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/StackError.fxml"));
			BorderPane stackError = loader.load();

			StackErrorController controller = loader.getController();
			controller.setMainApp(this, e);
			
			// Creamos la escena conteniendo el panel
			Scene scene = new Scene(stackError);

			// Creamos el stage para la ventana de error
			Stage stackErrorStage = new Stage();
			stackErrorStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        stackErrorStage.initModality(Modality.WINDOW_MODAL);
	        stackErrorStage.initOwner(primaryStage);
	        // Resizable so that long stack traces can be read.
	        stackErrorStage.resizableProperty().setValue(true);
	        stackErrorStage.setScene(scene);

			this.stackError = stackErrorStage;
			
			// Mostramos la ventana
			stackErrorStage.show();
			
		} catch (Exception ex) {}
	}
	
	
	/**
	 * Función que muestra la ventana de error con el mensaje dado
	 * @param text
	 */
	public void showStack(String text) {
		// Same window as showStack(Exception), but it is given a plain message instead of an
		// exception.
		try {
			// Cargamos el layout de la ventana de error
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(MainApp.class.getResource("view/StackError.fxml"));
			BorderPane stackError = loader.load();

			StackErrorController controller = loader.getController();
			controller.setMainApp(this, text);
			
			// Creamos la escena conteniendo el panel
			Scene scene = new Scene(stackError);

			// Creamos el stage para la ventana de error
			Stage stackErrorStage = new Stage();
			stackErrorStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        stackErrorStage.initModality(Modality.WINDOW_MODAL);
	        stackErrorStage.initOwner(primaryStage);
	        stackErrorStage.resizableProperty().setValue(true);
	        stackErrorStage.setScene(scene);

			this.stackError = stackErrorStage;
			
			// Mostramos la ventana
			stackErrorStage.show();
			
		} catch (Exception ex) {}
	}
	
	
	/**
	 * Función que lee los datos obtenidos de las preferencias y establece la conexion.
	 * 	Después crea las tablas necesarias en la base da datos.
	 * @return Devuelve TRUE cuando la conexión ha sido establecida
	 */
	public boolean establecerConexionConDB() {
		// Obtenemos los datos guardados de conexion con la DB
		String conn_type = Storage.GetDatabaseConnectionType(PreferencesController.class); 
		String sqlite = "es.callanix.addressmanagergb2.helper.ConexionSQLITE";
		String mysql = "es.callanix.addressmanagergb2.helper.ConexionMySQL";
		
		// Comprobamos cual es el tipo de conexión que tenemos establecido
		if (conn_type.equals(sqlite)) {
			conexion = new ConexionSQLITE(
					Storage.GetDatabaseAddress(PreferencesController.class), 
					Integer.valueOf(Storage.GetDatabasePort(PreferencesController.class)), 
					Storage.GetDatabaseName(PreferencesController.class), 
					Storage.GetDatabaseUser(PreferencesController.class), 
					Storage.GetDatabasePassword(PreferencesController.class));
		} else if (conn_type.equals(mysql)) {
			conexion = new ConexionMySQL(
					Storage.GetDatabaseAddress(PreferencesController.class), 
					Integer.valueOf(Storage.GetDatabasePort(PreferencesController.class)), 
					Storage.GetDatabaseName(PreferencesController.class), 
					Storage.GetDatabaseUser(PreferencesController.class), 
					Storage.GetDatabasePassword(PreferencesController.class));
		}

		// Establecemos conexión y en caso que de error, mostramos un mensaje
		try {
			conexion.establecerConexion();
			// The four tables are created in this order on every successful call, using the
			// statements of the Conexion subclass chosen above.
			conexion.getConnection().createStatement().execute(conexion.CREATE_TABLA_INSTALACION);
			conexion.getConnection().createStatement().execute(conexion.CREATE_TABLA_PLACA);
			conexion.getConnection().createStatement().execute(conexion.CREATE_TABLA_MODULO);
			conexion.getConnection().createStatement().execute(conexion.CREATE_TABLA_TERMINAL);
			conexion.cerrarConexion();
		} catch (SQLException e) {
			// cerrarConexion is called only when a connection exists, because establecerConexion
			// itself may be the call that failed.
			if (conexion.getConnection() != null)
				conexion.cerrarConexion();
			showStack(e);
			// The alert blocks until it is dismissed. Returning false then keeps start from
			// showing the installation view.
			showAlert(AlertType.WARNING, "Atención", "El servidor MySQL dió el siguiente error:\n" + e.getMessage());
			return false;
		} catch (Exception e) {
			if (conexion.getConnection() != null)
				conexion.cerrarConexion();
			showStack(e);
			showAlert(AlertType.ERROR, "Error", "Se ha producido un error con el siguiente mensaje:\n." + e.getMessage());
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Función que muestra un alert con la información dada.
	 * @param type
	 * @param title
	 * @param content
	 * @return Devuelve el botón que ha sido pulsado
	 */
	public Optional<ButtonType> showAlert(AlertType type, String title, String content) {
		// showAndWait blocks until a button is pressed. If the alert cannot be built, the error
		// window is shown and null is returned instead of an Optional.
		try {
			Alert alert = new Alert(type);
			alert.setTitle(title);
			alert.setHeaderText(null);
			alert.setContentText(content);

			return alert.showAndWait();
		} catch (Exception e) {
			showStack(e);
		}
		
		return null;
	}
	
	
	/**
	 * Getter para el primaryStage de la aplicación
	 * @return Devuelve el primaryStage de la apliación
	 */
	public Stage getPrimaryStage() {
		return primaryStage;
	}

	
	/**
	 * Main de la aplicación que lanza el start
	 * @param args
	 */
	public static void main(String[] args) {
		// launch creates the JavaFX application instance and calls start on the JavaFX thread.
		launch(args);
	}

}
