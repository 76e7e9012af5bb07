/*
 * Acts as the JavaFX entry point and window manager: it builds every screen from FXML, hands each
 * controller a reference back to this object, and opens the dialogs as modal child windows.
 * Startup reads the saved locale, builds the root layout, then opens the database and creates the
 * tables; the main view appears only if that connection succeeds. The window stages, controllers,
 * `locale` and `conexion` are public or shared fields, so controllers can reach other windows and
 * the one connection object. Every view loads the same resource bundle for the current `locale`,
 * so `locale` must be set before any view or translated title is built. Load failures are sent to
 * `showStack`, which opens an error window.
 */
package es.callanix.addressmanagergb2;

import es.callanix.addressmanagergb2.helper.Conexion;
import es.callanix.addressmanagergb2.helper.ConexionMySQL;
import es.callanix.addressmanagergb2.helper.ConexionSQLITE;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.view.AboutController;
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
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class MainApp extends Application {

	private Stage primaryStage;
	private BorderPane rootLayout;
	/**
	 * Each public `Stage` field holds the window opened by the most recent call of its `show`
	 * method and is overwritten on the next call. Controllers use these fields to close or own
	 * their windows.
	 */
	public Stage preferences;
	public Stage listaInstalaciones;
	public Stage nuevaPlaca;
	public Stage placa;
	/**
	 * `modulo` and `moduloCode` start as unshown stages rather than null. This lets the terminal
	 * close handler call `isShowing()` on them safely before `showModulo` or `showModuloCode` has
	 * ever run.
	 */
	public Stage modulo = new Stage();
	public Stage moduloCode = new Stage();
	public Stage terminal;
	public Stage loading;
	public Stage stackError;
	public Stage about;

	private RootController rootController;
	private PreferencesController preferencesController;
	/**
	 * Like the stages, these controller fields are replaced each time their view is loaded. They
	 * therefore point at the controller of the latest window of that kind.
	 */
	public InstalacionController instalacionController;
	public ListaInstalacionesController listaInstalacionesController;
	public NuevaPlacaController nuevaPlacaController;
	public PlacaController placaController;
	public ModuloController moduloController;
	public ModuloCodeController moduloCodeController;
	public TerminalController terminalController;
	public AboutController aboutController;

	/**
	 * Name and version are appended to window titles. For example, the main title reads "<name> -
	 * <translated version label> 0.6".
	 */
	public String app_name = "Address Manager GB2";
	public String app_version = "0.6";
	/**
	 * Single connection object shared by the whole app. It is assigned in
	 * `establecerConexionConDB` and is opened and closed around each use rather than held open.
	 */
	public Conexion conexion;
	/**
	 * Current UI locale. Both `loadView` and `getTranslatedText` read it, so it must be set before
	 * any view or title is built.
	 */
	public Locale locale;

	public String getApp_name() { return this.app_name; }
	public String getApp_version() { return this.app_version; }

	@Override
	public void start(Stage primaryStage) {

    // Set at the very start of `start`, before any stage or scene is created, so it is in place
    // for every window.
    System.setProperty("glass.accessible.force", "false");
		//locale inicial por preferencias
		locale = getLocalePreferences();
		// The resolved locale is written back at once. If nothing was saved and the system default
		// is, say, es_ES, then es_ES is stored, and later launches keep it even if the system
		// default changes.
		setLocalePreferences(locale);

		//inicia stage
		this.primaryStage = primaryStage;
		// `getTranslatedText` depends on `locale`, which was assigned just above, so this line
		// must stay after the locale is read.
		this.primaryStage.setTitle(getApp_name() + " - " + getTranslatedText("mainapp_title_version") + " " + getApp_version());
		this.primaryStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));

		//inicia Layout
		initRootLayout();
		//muestra la vista de Instalacion
		if (establecerConexionConDB()) {
			// The main view is built only when the tables could be created. On failure the user
			// sees the root layout with an error window and an alert instead.
			showInstalacion();
		}
	}

	/**
	 * Builds the menu-bearing root `BorderPane` and shows the primary stage. When `setLocale`
	 * calls `start` again, this replaces the whole scene.
	 */
	public void initRootLayout() {
		try {
			// Load root layout from fxml file.
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
		  loader.setLocation(MainApp.class.getResource("view/RootLayout.fxml"));
			// `rootLayout` must be assigned before `showInstalacion` runs, because that method
			// places its view in this pane's center.
			rootLayout = loader.load();

			// Show the scene containing the root layout.
			Scene scene = new Scene(rootLayout);
			primaryStage.setScene(scene);

			// Gets root controller
			rootController = loader.getController();
			// The root controller gets this object so its menu actions can call the `show...`
			// methods.
			rootController.setMainApp(this);

			// Displays scene
			primaryStage.show();

		} catch (IOException e) {
			showStack(e);
		}
	}

	/**
	 * Shows the Instalacion view inside the root layout
	 */
	public void showInstalacion() {
		try {
			// Load Instalacion view inside root layout
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/Instalacion.fxml"));
			// Each call builds a fresh view and controller and replaces whatever view was in the
			// center of the root layout.
			BorderPane instalacionView = loader.load();

			// Get controller and config with main app object
			instalacionController = loader.getController();
			instalacionController.setMainApp(this);

			// Set instalacion view to center of border pane
			rootLayout.setCenter(instalacionView);

		} catch (IOException e) {
			showStack(e);
		}

	}

	/**
	 * Shows the Preferences view inside new stage
	 */
	public void showPreferences() {
		try {
			// Load Preferences view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/Preferences.fxml"));
			BorderPane preferencesView = loader.load();

			// Get controller and config with main app object
			preferencesController = loader.getController();
			preferencesController.setMainApp(this);

			// Show the view in a new modal stage
			Scene scene = new Scene(preferencesView);
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			// With `WINDOW_MODAL` and the primary stage as owner, the main window is blocked while
			// preferences are open, but other top-level windows are not.
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(primaryStage);

			stage.resizableProperty().setValue(Boolean.FALSE);
			stage.setScene(scene);
			stage.setTitle(getTranslatedText("mainapp_title_preferences") + " - " + getApp_name());
			preferences = stage;
			stage.show();

		} catch (Exception e) {
			showStack(e);
		}
	}

	/**
	 * shows list of installations view
	 */
	public void showListaInstalaciones() {
		try {
			// Load ListaInstalaciones view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/ListaInstalaciones.fxml"));
			// This view is an `AnchorPane` while several others are `BorderPane`. The declared
			// type must match the root element of each FXML file, or the assignment fails with a
			// `ClassCastException`, which is caught below.
			AnchorPane listaInstalacionesView = loader.load();

			// Get controller and config with main app object
			listaInstalacionesController = loader.getController();
			listaInstalacionesController.setMainApp(this);

			// Show the view in a new modal stage
			Scene scene = new Scene(listaInstalacionesView);
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(primaryStage);

			stage.setScene(scene);
			stage.setTitle(getTranslatedText("mainapp_title_lista_instalaciones") + " - " + getApp_name());
			listaInstalaciones = stage;
			stage.show();

		} catch (Exception e) {
			showStack(e);
		}
	}

	public void showNuevaPlaca() {
		try {
			// Load NuevaPlaca view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/NuevaPlaca.fxml"));
			AnchorPane nuevaPlacaView = loader.load();

			// Get controller and config with main app object
			nuevaPlacaController = loader.getController();
			nuevaPlacaController.setMainApp(this);

			// Show the view in a new modal stage
			Scene scene = new Scene(nuevaPlacaView);
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(primaryStage);

			stage.resizableProperty().setValue(Boolean.FALSE);
			stage.setScene(scene);
			stage.setTitle(getTranslatedText("mainapp_title_nueva_placa") + " - " + getApp_name());
			nuevaPlaca = stage;
			stage.show();

		} catch (Exception e) {
			showStack(e);
		}
	}

	public void showPlaca() {
		try {
			// Load Placa view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/Placa.fxml"));
			BorderPane placaView = loader.load();

			// Get controller and config with main app object
			placaController = loader.getController();
			placaController.setMainApp(this);

			// Show the view in a new modal stage
			Scene scene = new Scene(placaView);
			// Placa is the only window here given the `application.css` stylesheet.
			scene.getStylesheets().add(this.getClass().getResource("view/css/application.css").toExternalForm());
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(primaryStage);

			stage.resizableProperty().setValue(Boolean.FALSE);
			stage.setScene(scene);
			stage.setTitle(getTranslatedText("mainapp_title_placa") + " - " + getApp_name());
			placa = stage;
			stage.show();

		} catch (Exception e) {
			showStack(e);
		}
	}

	public void showModulo() {
		try {
			// Load Modulo view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/Modulo.fxml"));
			AnchorPane moduloView = loader.load();

			// Get controller and config with main app object
			moduloController = loader.getController();
			moduloController.setMainApp(this);

			// Show the view in a new modal stage
			Scene scene = new Scene(moduloView);
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			stage.initModality(Modality.WINDOW_MODAL);
			// The module window is owned by the `placa` stage, so it blocks the Placa window
			// rather than the main one. If `placa` is still null, the stage simply has no owner.
			stage.initOwner(placa);

			stage.resizableProperty().setValue(Boolean.FALSE);
			stage.setScene(scene);
			stage.setTitle(getTranslatedText("mainapp_title_modulo") + " - " + getApp_name());
			modulo = stage;
			stage.show();

		} catch (Exception e) {
			showStack(e);
		}
	}

	public void showModuloCode() {
		try {
			// Load ModuloCode view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/ModuloCode.fxml"));
			BorderPane moduloCodeView = loader.load();

			// Get controller and config with main app object
			moduloCodeController = loader.getController();
			moduloCodeController.setMainApp(this);

			// Show the view in a new modal stage
			Scene scene = new Scene(moduloCodeView);
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			stage.initModality(Modality.WINDOW_MODAL);
			// Like `showModulo`, this window is owned by and modal to the Placa window.
			stage.initOwner(placa);

			stage.resizableProperty().setValue(Boolean.FALSE);
			stage.setScene(scene);
			stage.setTitle(getTranslatedText("mainapp_title_modulo_code") + " - " + getApp_name());
			moduloCode = stage;
			stage.show();

		} catch (Exception e) {
			showStack(e);
		}
	}

	/**
	 * The caller passes the window that the terminal dialog should be modal to. This lets the
	 * terminal be opened from different parent windows.
	 */
	public void showTerminal(Stage stage) {
		try {
			// Load Terminal view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/Terminal.fxml"));
			BorderPane terminalView = loader.load();

			// Get controller and config with main app object
			terminalController = loader.getController();
			terminalController.setMainApp(this);

			// Show the view in a new modal stage
			Scene scene = new Scene(terminalView);
			Stage terminalStage = new Stage();
			terminalStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			terminalStage.initModality(Modality.WINDOW_MODAL);
			terminalStage.initOwner(stage);

			terminalStage.resizableProperty().setValue(Boolean.FALSE);
			terminalStage.setScene(scene);
			terminalStage.setTitle(getTranslatedText("mainapp_title_terminal") + " - " + getApp_name());
			terminal = terminalStage;
			terminalStage.show();

			/**
			 * listener para cuando se cierra la ventana: reinicia el id de terminal
			 * y refresca las ventanas de modulo abiertas
			 */
			terminal.setOnCloseRequest(new EventHandler<WindowEvent>() {
				// The handler runs when the user closes the terminal window. It clears the stored
				// terminal id, reopens the shared connection, refreshes any module windows still
				// showing so they see the change, and then closes the connection again.
				public void handle(WindowEvent e) {

					// Set terminal id to 0
					Storage.SetTerminalId(PlacaController.class, 0L);
					// Attends new connection
					try {
						// The connection is reopened here because the refresh calls below use the
						// shared `conexion`. If opening it fails, the error window is shown and
						// the refreshes are still attempted.
						conexion.establecerConexion();
					} catch (SQLException excepcion) {
						showStack(excepcion);
					}
					// `isShowing()` limits the refresh to a module window that is open now. A
					// stage that was shown earlier and then closed is skipped.
					if (!modulo.equals(null) && modulo.isShowing()) {
						moduloController.configuraBotonesModulo();
					}

					if (!moduloCode.equals(null) && moduloCode.isShowing()) {
						moduloCodeController.cargarTablaTerminales();
					}

					// The connection is closed at the end of the handler, keeping the
					// open-use-close pattern used elsewhere in this class.
					conexion.cerrarConexion();
				}
			});

		} catch (Exception e) {
			showStack(e);
		}
	}

	/**
	 * Shows the Loading view inside new stage
	 */
	public void showLoading() {
		try {
			// Load Loading view
			FXMLLoader loader = new FXMLLoader();
			// Unlike the other views, no resource bundle is set on this loader, so `Loading.fxml`
			// is loaded without translations.
			loader.setLocation(MainApp.class.getResource("view/Loading.fxml"));
			BorderPane loadingView = loader.load();

			// Show the view in a new modal stage
			Scene scene = new Scene(loadingView);
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(primaryStage);

			stage.resizableProperty().setValue(Boolean.FALSE);
			stage.setScene(scene);
			stage.setTitle(getTranslatedText("mainapp_title_loading") + " - " + getApp_name());
			loading = stage;
			stage.show();

		} catch (Exception e) {
			showStack(e);
		}
	}

	/**
	 * Shows stack trace inside stackerror window
	 */
	public void showStack(Exception e) {
		// This is the error reporter for every other method, so its own failures are swallowed
		// instead of passed back to `showStack`, which avoids endless recursion. The window has no
		// title and can be resized so long stack traces can be read.
		try {
			// Load StackError view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/StackError.fxml"));
			BorderPane stackErrorView = loader.load();

			// Get controller and config with main app object
			StackErrorController stackErrorController = loader.getController();
			// The exception object goes to the controller, which is responsible for rendering it.
			stackErrorController.setMainApp(this, e);

			// Show the view in a new modal stage
			Scene scene = new Scene(stackErrorView);
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(primaryStage);

			stage.resizableProperty().setValue(Boolean.TRUE);
			stage.setScene(scene);
			stackError = stage;
			stage.show();

		} catch (Exception e1) {
			// No hagas nada, porque no hay mas excepcion que recoger
		}

	}

	/**
	 * Shows a message inside stackerror window
	 */
	public void showStack(String message) {
		// Same window as the exception overload, but it shows a plain message. It also swallows
		// its own failures.
		try {
			// Load StackError view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/StackError.fxml"));
			BorderPane stackErrorView = loader.load();

			// Get controller and config with main app object
			StackErrorController stackErrorController = loader.getController();
			stackErrorController.setMainApp(this, message);

			// Show the view in a new modal stage
			Scene scene = new Scene(stackErrorView);
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(primaryStage);

			stage.resizableProperty().setValue(Boolean.TRUE);
			stage.setScene(scene);
			stackError = stage;
			stage.show();

		} catch (Exception e1) {
			// No hagas nada, porque no hay mas excepcion que recoger
		}

	}


	public boolean establecerConexionConDB() {


		// The saved connection type is the fully qualified class name of the helper to use. It is
		// compared as an exact string, and any other value creates no new connection object.
		String tipoConexion = Storage.GetDatabaseConnectionType(PreferencesController.class);
		String SQLITE = "es.callanix.addressmanagergb2.helper.ConexionSQLITE";
		String MYSQL = "es.callanix.addressmanagergb2.helper.ConexionMySQL";

		if (tipoConexion.equals(SQLITE)) {
			// `Integer.valueOf` parses the saved port. A non-numeric port throws
			// `NumberFormatException` here, before the try block, so it reaches the caller. The
			// same argument list is used for both database types.
			this.conexion = new ConexionSQLITE(
					Storage.GetDatabaseAddress(PreferencesController.class),
					Integer.valueOf(Storage.GetDatabasePort(PreferencesController.class)),
					Storage.GetDatabaseName(PreferencesController.class),
					Storage.GetDatabaseUser(PreferencesController.class),
					Storage.GetDatabasePassword(PreferencesController.class)
			);
		} else if (tipoConexion.equals(MYSQL)) {
			this.conexion = new ConexionMySQL(
					Storage.GetDatabaseAddress(PreferencesController.class),
					Integer.valueOf(Storage.GetDatabasePort(PreferencesController.class)),
					Storage.GetDatabaseName(PreferencesController.class),
					Storage.GetDatabaseUser(PreferencesController.class),
					Storage.GetDatabasePassword(PreferencesController.class)
			);
		}


		try {
			// Opens the connection before creating the tables. An error here skips the table
			// statements and goes to the matching catch block.
			conexion.establecerConexion();
			// The table-creation statements run in a fixed order: instalacion, placa, modulo,
			// terminal. Which statements they are comes from the chosen `Conexion` subclass.
			conexion.getConnection().createStatement().execute(conexion.CREATE_TABLA_INSTALACION);
			conexion.getConnection().createStatement().execute(conexion.CREATE_TABLA_PLACA);
			conexion.getConnection().createStatement().execute(conexion.CREATE_TABLA_MODULO);
			conexion.getConnection().createStatement().execute(conexion.CREATE_TABLA_TERMINAL);
			// The connection is closed after setup. Later users reopen it with
			// `establecerConexion` as they need it.
			conexion.cerrarConexion();
		} catch (SQLException e) {
			// Closes the connection only if one was obtained. The error window is then opened
			// before the blocking alert, so both are visible together.
			if (conexion.getConnection() != null)
				conexion.cerrarConexion();
			showStack(e);
			showAlert(
					Alert.AlertType.WARNING,
					getTranslatedText("mainapp_alert_header_atencion"),
					getTranslatedText("mainapp_alert_body_atencion") + "\n" + e.getMessage()
			);
			// Returning false stops `start` from loading the main view.
			return false;
		} catch (Exception e) {
			//Exception handling
			if (conexion.getConnection() != null)
				conexion.cerrarConexion();
			showStack(e);
			// SQL failures produce a WARNING alert. Every other exception produces an ERROR alert
			// with the exception message appended after a newline.
			showAlert(
					Alert.AlertType.ERROR,
					getTranslatedText("mainapp_alert_header_error"),
					getTranslatedText("mainapp_alert_body_error") + "\n." + e.getMessage()
			);
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Shows a blocking dialog with the app icon and returns the button the user pressed. If
	 * building or showing the dialog throws, the error window is shown and null is returned
	 * instead of an `Optional`.
	 */
	public Optional<ButtonType> showAlert(Alert.AlertType tipo, String header, String content) {
		try {
			Alert alert = new Alert(tipo);
			((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			// The header argument becomes the window title. The header text is set to null, so the
			// dialog has no separate header band.
			alert.setTitle(header);
			alert.setHeaderText(null);
			alert.setContentText(content);
			return alert.showAndWait();
		} catch (Exception e) {
			showStack(e);
		}
		return null;
	}

	/**
	 * Changes the language at runtime. It saves the locale, then calls `start` on the existing
	 * primary stage, which rebuilds the root scene, re-titles the window and runs the database
	 * setup again. Windows already open keep their old texts.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
		setLocalePreferences(locale);
		try {
			// Any exception from `stop()` is only printed, so the restart always goes ahead.
			stop();
		} catch (Exception e) { e.printStackTrace(); }
		start(primaryStage);
	}

	/**
	 * A non-null locale is saved as a language and country pair under this package's user
	 * preferences node. Passing null deletes both keys, so the next `getLocalePreferences` falls
	 * back to the system default.
	 */
	public void setLocalePreferences(Locale locale) {
		Preferences preferences = Preferences.userNodeForPackage(MainApp.class);
		if (locale != null) {
			preferences.put("locale_lang", locale.getLanguage());
			preferences.put("locale_country", locale.getCountry());
		} else {
			preferences.remove("locale_lang");
			preferences.remove("locale_country");
		}
	}
	/**
	 * Rebuilds the locale from the saved keys. For example, "en" and "GB" give en_GB. When no
	 * language is stored, the system default locale is returned.
	 */
	private Locale getLocalePreferences() {
		Preferences preferences = Preferences.userNodeForPackage(MainApp.class);
		String language = preferences.get("locale_lang", null);
		String country  = preferences.get("locale_country", null);
		if (language != null) {
			return new Locale(language, country);
		}
		return Locale.getDefault();
	}

	public void loadView(Locale locale, FXMLLoader loader) throws IOException  {
		// Every loader gets the same base bundle, chosen for the given locale by
		// `ResourceBundle`'s normal fallback lookup, so `%key` references in the FXML resolve to
		// this language.
		ResourceBundle bundle = ResourceBundle.getBundle("es.callanix.addressmanagergb2.view.locale.lang", locale);
		loader.setResources(bundle);
	}

	/**
	 * Looks the key up in the bundle for the current `locale`. A key missing from the bundle makes
	 * `getString` throw `MissingResourceException`.
	 */
	public String getTranslatedText(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("es.callanix.addressmanagergb2.view.locale.lang", locale);
		return bundle.getString(key);
	}

	/**
	 * Returns the main stage.
	 */
	public Stage getPrimaryStage() {
		return primaryStage;
	}

	/**
	 * `launch` creates the JavaFX application and calls `start` on the FX application thread.
	 */
	public static void main(String[] args) {
		launch(args);
	}

	public void showAbout() {
		try {
			// Load About view
			FXMLLoader loader = new FXMLLoader();
			loadView(locale, loader);
			loader.setLocation(MainApp.class.getResource("view/About.fxml"));
			AnchorPane aboutView = loader.load();
			// Get controller and config with main app object
			aboutController = loader.getController();
			aboutController.setMainApp(this);

			// Show the view in a new modal stage
			Scene scene = new Scene(aboutView);
			Stage stage = new Stage();
			stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
			// No owner is set, so under JavaFX rules this `WINDOW_MODAL` stage behaves as
			// non-modal and does not block other windows.
			stage.initModality(Modality.WINDOW_MODAL);
			stage.resizableProperty().setValue(Boolean.FALSE);
			stage.setScene(scene);
			stage.setTitle(getTranslatedText("root_menu_ayuda_about") + " - " + getApp_name());
			about = stage;
			stage.show();

		} catch (Exception e) {
			showStack(e);
		}
	}
}
