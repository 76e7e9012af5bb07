/*
 * Starts and coordinates the JavaFX desktop application: init restores the saved language,
 * prepares the database schema and the file-size setting before any window exists, and start
 * builds the main window, shows the first-run dialog when needed, opens the installation view or
 * simple mode by the stored start mode, offers to import a file given as a launch argument and
 * starts a version check. Almost every show method repeats one pattern: loadView gives an
 * FXMLLoader the translated bundle, the view is loaded, its controller is stored in a public field
 * and handed this instance, and a new Stage with icon, owner and modality is kept in a public
 * field so controllers reach each other through this class. Slow work (version check, download,
 * configuration import) runs on plain threads and returns to the FX thread through
 * Platform.runLater. Most catch blocks persist debug mode 1 through Storage, log the error and
 * show the stack window only when DEBUG_STACK is on.
 */
package es.callanix.addressmanagergb2;

import es.callanix.addressmanagergb2.check.Version;
import es.callanix.addressmanagergb2.helper.ConfigFile;
import es.callanix.addressmanagergb2.helper.FileChooserG;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.db.ConexionMySQL;
import es.callanix.addressmanagergb2.helper.db.ConexionSQLITE;
import es.callanix.addressmanagergb2.helper.exception.FileException;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Archivo;
import es.callanix.addressmanagergb2.model.Configuration;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.view.AboutController;
import es.callanix.addressmanagergb2.view.FileManagerController;
import es.callanix.addressmanagergb2.view.FirstRunController;
import es.callanix.addressmanagergb2.view.ImportarPlacaController;
import es.callanix.addressmanagergb2.view.InstalacionController;
import es.callanix.addressmanagergb2.view.ListaInstalacionesController;
import es.callanix.addressmanagergb2.view.LoadingController;
import es.callanix.addressmanagergb2.view.ModuloCodeController;
import es.callanix.addressmanagergb2.view.ModuloController;
import es.callanix.addressmanagergb2.view.NuevaPlacaController;
import es.callanix.addressmanagergb2.view.PlacaController;
import es.callanix.addressmanagergb2.view.PlacaGeograficaController;
import es.callanix.addressmanagergb2.view.PreferencesController;
import es.callanix.addressmanagergb2.view.RootController;
import es.callanix.addressmanagergb2.view.SimpleModeController;
import es.callanix.addressmanagergb2.view.StackErrorController;
import es.callanix.addressmanagergb2.view.TerminalController;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.DataFormat;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Description: Esta clase es la encargada de inicializar la aplicación y llamar
 * a las clases que hagan falta dependiendo de las acciones del usuario.
 */

public class MainApp extends Application {

    /**
     * Window handed to start by the JavaFX launcher; most dialogs below use it as owner, and
     * setLocale passes it to start again when the language changes.
     */
    public Stage primaryStage;
    /**
     * Root pane loaded from RootLayout.fxml by initRootLayout; showInstalacion puts the
     * installation view in its center, so initRootLayout has to run first.
     */
    private BorderPane rootLayout;
    public Stage fileUploader;
    /**
     * openNewVersion opens this file's absolute path, so it must hold a file before that method is
     * called; start declares a local with the same name for the launch argument, which leaves this
     * field untouched.
     */
    public File file = null;
    /**
     * Created anew by checkVersion; downloadNewVersion reads index 0 of its nombre and link lists,
     * so it needs a finished check that found at least one entry.
     */
    public Version version;
    /**** STAGES ***********************************************************************************/
    public Stage about;
    /**
     * Kept so other code can reach the first-run window; showFirstRun blocks on it with
     * showAndWait until it closes.
     */
    public Stage firstRun;
    /**
     * Built by either showLoading overload; importConfig and closeLoadingAndShowError close it on
     * the FX thread, so it has to be shown before the worker thread can finish or fail.
     */
    public Stage loading;
    public Stage listaInstalaciones;
    public Stage nuevaPlaca;
    public Stage importarPlaca;
    public Stage preferences;
    public Stage placa;
    public Stage placaGeografica;
    /**
     * Starts as an empty Stage that is never shown, so the terminal close handler's isShowing test
     * is false until showModulo puts the real module window here.
     */
    public Stage modulo = new Stage();
    /**
     * Root pane of the module window, kept after showModulo loads it.
     */
    public AnchorPane moduloPage;
    /**
     * Same start rule as modulo: an unshown Stage until showModuloCode replaces it, so the
     * terminal close handler can call isShowing before that window was ever opened.
     */
    public Stage moduloCode = new Stage();
    public Stage terminal;
    public Stage fileManager;
    public Stage stackError;
    public Stage simpleMode;
    /**** CONTROLLERS ******************************************************************************/
    public RootController rootController;
    /**
     * Like rootController and the controller fields below, filled by the matching show method from
     * loader.getController() and replaced each time that view is loaded again, so it refers to the
     * latest window of that kind.
     */
    public FirstRunController firstRunController;
    public InstalacionController instalacionController;
    public PreferencesController preferencesController;
    public ListaInstalacionesController listaInstalacionesController;
    public NuevaPlacaController nuevaPlacaController;
    public ImportarPlacaController importarPlacaController;
    public PlacaController placaController;
    public FileManagerController fileManagerController;
    public PlacaGeograficaController placaGeograficaController;
    public ModuloController moduloController;
    public ModuloCodeController moduloCodeController;
    public TerminalController terminalController;
    public AboutController aboutController;
    public SimpleModeController simpleModeController;
    public LoadingController loadingController;
    /**** CUSTOM TYPES *****************************************************************************/
    /* .............. MANEJADORES DE CONEXIONES ............. */
    public Conexion conexion;

    /* .............. INFORMACION SOBRE LA APLICACION ............. */
    // NOMBRE DE LA APLICACION
    public String app_name = "Address Manager GB2";
    // VERSION DE LA APLICACION
    public String app_version = "1.04";
    // VERSION COMPARABLE DESDE UNA FUENTE OBTENIDA DE INTERNET
    public int publishedAppVersion = 104;
    /* ............. CONSTANTES RELACIONADAS CON EL DRAG AND DROP ..........*/
    public static final DataFormat SERIALIZED_MIME_TYPE = new DataFormat("application/x-java-serialized-object");

    // Traduccion de textos mediante lenguas alternativas
    public Locale locale;

    /* Modos de ejecución de la interfaz de usuario */
    public static final int NORMAL_MODE = 0;
    /**
     * The two start modes: showNormalMode and showSimpleMode store one of them with
     * Storage.SetInitMode, and start compares the stored value to pick the first window; a stored
     * value matching neither opens no installation or simple window.
     */
    public static final int SIMPLE_MODE = 10;

    // Indica si la información de los errores se va mostrar en pantalla al usuario
    public boolean DEBUG_STACK = false;

    // Permite escribir archivos LOG durante la ejecución de la aplicación
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

    public String getApp_name() {
        return app_name;
    }

    public String getApp_version () {
        return app_version;
    }

    /**
     * Returns the integer form of the version, not the dotted string of getApp_version: release
     * 1.04 is held as 104.
     */
    public int getAppVersion(){
        return publishedAppVersion;
    }

    // Realiza una serie de tareas antes de iniciar la GUI
    @Override
    public void init() throws Exception {
        // The anonymous new Object(){} gives the enclosing method's name, here "init", for the log
        // line; every method below logs its start and end the same way. init runs on the launcher
        // thread before start, so no window exists yet.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName() + " Version: " + getApp_version(), this.getClass().toString());

        // Obtiene las preferencias de idioma
        locale = getLocalePreferences();
        setLocalePreferences(locale);

        // Intentamos establecer la conexion con la base de datos
        establecerConexionConDB();

        // Writes back the size Storage reports, the same limit that the upload pickers show in
        // their warning when a chosen file is too large.
        Storage.SetMaxFileSize(MainApp.class, Storage.GetMaxFileSize(MainApp.class));

        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }


    /** Inicia la interfaz gráfica
     */
    @Override
    public void start(Stage primaryStage) {

        // Se desactivan las opciones de accesibilidad
        System.setProperty("glass.accessible.force", "false");

        // Runs on the FX thread; setLocale calls it again with the same stage, so the title, scene
        // and start window are all rebuilt on a stage that may already be showing.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        this.primaryStage = primaryStage;
        // Establecemos el título y el icono de la ventana
        if (Storage.GetDebugMode(MainApp.class) == 1){
            this.primaryStage.setTitle(getApp_name() + " - " + getTranslatedText("mainapp_title_version") + " " + getApp_version() + " DEBUG MODE ON ");
            DEBUG_STACK = true;
        }
        if (Storage.GetDebugMode(MainApp.class) == 0) {
            this.primaryStage.setTitle(getApp_name() + " - " + getTranslatedText("mainapp_title_version") + " " + getApp_version());
            DEBUG_STACK = false;
        }
        // Loaded from the class path next to this class; the same icon is added to every window
        // and alert below.
        this.primaryStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));

        // Settings del layout central
        initRootLayout();

        // Abrimos la pestaña de primer uso
        if (Storage.GetFirstRun(MainApp.class)) {
            // CANCEL ends the process at once; OK and null, which showFirstRun returns when its
            // window fails to load, both fall through to the normal start.
            ButtonType mode = showFirstRun();
            if (mode == ButtonType.CANCEL){
                System.exit(0);
            }
            else if (mode == ButtonType.OK){

            }
        }

        // The first window is opened only when conexion holds a connection; otherwise the
        // connection setup runs again and, if it fails, shows a warning and opens preferences
        // instead of a main window.
        if (conexion.getConnection() != null) {
            if(Storage.GetInitMode(MainApp.class) == NORMAL_MODE)
                showInstalacion();
            else if(Storage.GetInitMode(MainApp.class) == SIMPLE_MODE)
                showSimpleMode();
        } else {
            // Si la primera conexión a la base de datos es errónea, vete a la pantalla de preferencias
            establecerConexionConDB();
        }

        // With debug mode still stored as 1 the user is asked whether to keep it;
        // showAlertModeDebugOn turns it off on CANCEL.
        if(Storage.GetDebugMode(MainApp.class) == 1)
            showAlertModeDebugOn();

        // Revisa si se ha ejecutado con un archivo como argumento
        List<String> params = getParameters().getUnnamed();
        // Only the first unnamed launch argument is looked at, and only when it names an existing
        // regular file; directories and missing paths are skipped without a message.
        if (params.size() > 0) {
            File file = new File(params.get(0));
            if (file.isFile()) {
                Optional<ButtonType> respuesta = showAlert(Alert.AlertType.CONFIRMATION, getTranslatedText("alert_confirm_import_title"), getTranslatedText("alert_confirm_import_body"));
                // Any answer other than CANCEL starts the import, which shows the loading window
                // and continues on its own thread.
                if (respuesta.get() != ButtonType.CANCEL)
                    importConfig(file);
            }
        }

        // Comprueba si hay una versión nueva publicada
        checkVersion();

        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    // Comprueba si hay una versión nueva publicada
    public void checkVersion(){
        // The status moves from initial to checking on the FX thread before the worker starts, and
        // the worker sets checking again through runLater. A new Version object is made for each
        // check, replacing any earlier result.
        rootController.setCheckVersionStatusInitial();
        rootController.setCheckVersionStatusChecking();
        version = new Version(this);
        // The check runs on its own thread so the window stays responsive; only the status changes
        // go back through Platform.runLater, because JavaFX controls may only be changed on the FX
        // thread.
        Thread t = new Thread(new Runnable(){
            @Override
            public void run(){
                // (1) Checking on the UI thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        rootController.setCheckVersionStatusChecking();
                    }
                });
                // Blocks only this worker thread; the update posted below runs after it returns
                // and reads the result it left in version.
                version.checkVersion();
                // (2) Updates on the UI thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // A result that is not up to date shows that a newer version exists, which
                        // is the state from which a download is offered; otherwise the status
                        // reads up to date.
                        if(!version.isUpToDate()) {
                            rootController.setCheckVersionStatusNewVersionAvailable();
                        }
                        else {
                            rootController.setCheckVersionStatusUpToDate();
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Descarga la nueva versión publicada en segundo plano.
     */
    public void downloadNewVersion(){
        // Downloads on its own thread, using the first name and link found by the last check; call
        // it only after checkVersion reported a newer version, since both lists are read at index
        // 0.
        Thread t = new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    // On IOException the status goes back to "new version available" so the user
                    // can try again, and an error alert shows the message; the return keeps the
                    // downloaded status from being set.
                    version.downloadNewVersion(version.nombre.get(0), version.link.get(0));
                } catch (IOException e) {
                    e.printStackTrace();
                    // La descarga ha fallado: se avisa y se vuelve a ofrecer
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            rootController.setCheckVersionStatusNewVersionAvailable();
                            showAlertError(e);
                        }
                    });
                    return;
                }
                // (2) Updates on the UI thread
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        rootController.setCheckVersionStatusNewVersionAvailableFileDownloaded();
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Hands the absolute path of file to the host services, which open it with the system's
     * default handler, then ends the JVM at once without waiting for anything else.
     */
    public void openNewVersion(){
        this.getHostServices().showDocument(file.getAbsolutePath());
        System.exit(0);
    }

    /**
     * Abre la pestaña de primer uso. Le pedimos al usuario que introduzca los datos para las preferencias.
     * @return botón pulsado por el usuario, o null si hubo un error.
     */
    public ButtonType showFirstRun(){
        // Blocks in showAndWait until the first-run window closes, then returns the button its
        // controller recorded; start exits the program when that button is CANCEL.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/FirstRun.fxml"));
            AnchorPane page = loader.load();
            // Damos acceso al controller de la pestaña
            firstRunController = loader.getController();
            firstRunController.setMainApp(this);
            Scene scene = new Scene(page);
            scene.getStylesheets().add(this.getClass().getResource("view/css/application.css").toExternalForm());
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            stage.setTitle(getApp_name());
            firstRun = stage;
            firstRun.showAndWait();
            ButtonType response = firstRunController.getResult();

            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            return response;
        }catch (Exception e) {
            // The failure is persisted as debug mode 1, so the next launch starts with the debug
            // title, the debug prompt and stack windows; DEBUG_STACK for the current run is not
            // changed, so a stack window appears now only if debugging was already on. Most catch
            // blocks below repeat this.
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
            // null means the window could not be built; start treats it like OK and carries on.
            return null;
        }
    }

    /**
     * Returns the main stage.
     * @return priamryStage
     */
    public Stage getPrimaryStage() {
        return primaryStage;
    }

    public static void main(String[] args) {
        // launch creates the application object, runs init, then start on the FX thread, and
        // returns only when the application exits.
        launch(args);
    }

    /**
     * Imports a configuration file in the background: the loading window appears first on the FX
     * thread, reading and saving run on a worker thread, and the closing of the loading window and
     * the view refresh go back through runLater. A null file is only logged.
     */
    public void importConfig(File file){
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        if(file != null) {
            // Inside the anonymous Runnable classes this refers to the Runnable, so the
            // application is captured here for ConfigFile and for the controller refreshes.
            final MainApp mainApp = this;
            // Shown before the thread starts so that every later close call, on success or
            // failure, finds a window to close.
            showLoading(primaryStage);
            new Thread(new Runnable() {
                public void run() {
                    // Here this.getClass() is the anonymous Runnable, so the log names that class
                    // rather than the application.
                    logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
                    final ConfigFile configFile = new ConfigFile(mainApp, file);
                    try {
                        // A file that cannot be read as configuration throws IOException; the
                        // loading window is closed and an error alert shown, and the return skips
                        // saving so nothing is written.
                        configFile.importData();
                    } catch (IOException e) {
                        // No es un archivo de configuración: se avisa y no se importa nada
                        closeLoadingAndShowError(e);
                        return;
                    }
                    // Saves the imported data with all four flags set to true.
                    configFile.saveData(true, true, true, true);
                    Platform.runLater(new Runnable() {
                        public void run() {
                            logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
                            loading.close();
                            // The new installation id becomes the stored current installation;
                            // then only views that are showing are reloaded, the installation view
                            // on the main window and the list in simple mode, and hidden ones are
                            // left as they are.
                            Storage.SetInstalacion(InstalacionController.class, configFile.newIdInstalacion);
                            if(primaryStage != null) {
                                if (primaryStage.isShowing())
                                    mainApp.instalacionController.cargarInstalacion();
                            }
                            if(simpleMode != null) {
                                if (simpleMode.isShowing())
                                    mainApp.simpleModeController.fillListView();
                            }
                            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
                        }
                    });
                }
            }).start();
        }
        // Logged as done right after the thread starts, before the import itself has finished.
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Consutructor del layout central
     */
    public void initRootLayout() {
        // Loads RootLayout.fxml into a new Scene on primaryStage, replacing any earlier scene, so
        // a second call, as from showNormalMode, also drops the installation view that sat in the
        // old center.
        try {
            logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/RootLayout.fxml"));
            rootLayout = loader.load();
            Scene scene = new Scene(rootLayout);
            primaryStage.setScene(scene);
            rootController = loader.getController();
            rootController.setMainApp(this);
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        } catch (IOException e) {
            // Both catch blocks do the same: persist debug mode 1, log, and show the stack window
            // only if debugging is already on.
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña principal de la instalación
     */
    public void showInstalacion(){
        // Loads the installation view into the center of rootLayout and only then shows the
        // primary stage; only IOException is caught here, so other exceptions raised while loading
        // go to the caller.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/Instalacion.fxml"));
            BorderPane instalacion = loader.load();
            instalacionController = loader.getController();
            instalacionController.setMainApp(this);
            rootLayout.setCenter(instalacion);
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            primaryStage.show();
        } catch (IOException e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Esconde la pestaña principal de la instalación
     */
    public void hideInstalacion(){
        // Hides the main window instead of closing it, so showSimpleMode can still use it as owner
        // and as the source of its bound title.
        primaryStage.hide();
    }

    /**
     * Abre una ventana para mover, mostrar o borrar archivos
     * @param front ventana principal
     */
    public void showFileManager(Stage front){
        // Non-modal window owned by front: it stays above front and closes with it, while other
        // windows stay usable.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/FileManager.fxml"));
            AnchorPane page = loader.load();
            fileManagerController = loader.getController();
            fileManagerController.setMainApp(this);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initOwner(front);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("filemanager_title") + " - " + getApp_name());
            fileManager = stage;
            fileManager.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Selector de archivos
     * @param front ventana principal
     * @return archivo cargado
     */
    public File showFileUploader(Stage front){
        // Opens the picker in the folder used last and, when a file is chosen, remembers that
        // file's parent folder for the next picker; returns null on cancel or on a FileException.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        FileChooserG fileChooser = new FileChooserG(getTranslatedText("filemanager_uploader_add_file_title"), Storage.GetLastPath(MainApp.class));
        File selectedFile = null;
        try {
            selectedFile = fileChooser.showOpenDialog(front);
            if(selectedFile != null)
                Storage.SetLastPath(MainApp.class, selectedFile.getParent());

            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            return selectedFile;
        }catch (FileException e) {
            // "max_file_exceeded" is the only FileException message that gets a warning; the
            // translated body is filled with the stored limit and the chosen file's size, both
            // formatted by Archivo.getLengthString. Other messages are only logged, and this catch
            // does not persist debug mode.
            if(e.getMessage().equals("max_file_exceeded")){
                showAlert(Alert.AlertType.WARNING, getTranslatedText("filemanager_warning_max_size_header"), String.format(getTranslatedText("filemanager_warning_max_size_body"), Archivo.getLengthString(Storage.GetMaxFileSize(MainApp.class)), Archivo.getLengthString(e.getFileSize())));
            }
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
            return null;
        }
    }

    /**
     * Selector de archivos declarando que el archivo es .dat
     * @param front ventana principal
     * @return archivo cargado
     */
    public File showFileConfigUploader(Stage front){
        // Same flow as showFileUploader, folder memory and size warning included, but the picker
        // offers only the *.dat filter.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter("DAT Files (*.dat)", "*.dat");

        FileChooserG fileChooser = new FileChooserG(getTranslatedText("filemanager_uploader_add_file_title"), Storage.GetLastPath(MainApp.class), new FileChooser.ExtensionFilter[]{extensionFilter});
        File selectedFile = null;
        try {
            selectedFile = fileChooser.showOpenDialog(front);
            if(selectedFile != null)
                Storage.SetLastPath(MainApp.class, selectedFile.getParent());

            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            return selectedFile;
        }catch (FileException e) {
            if(e.getMessage().equals("max_file_exceeded")){
                showAlert(Alert.AlertType.WARNING, getTranslatedText("filemanager_warning_max_size_header"), String.format(getTranslatedText("filemanager_warning_max_size_body"), Archivo.getLengthString(Storage.GetMaxFileSize(MainApp.class)), Archivo.getLengthString(e.getFileSize())));
            }
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
            return null;
        }
    }

    /**
     * Selector de destino de descarga de archivo
     * @param front ventana principal
     * @return archivo
     */
    public File showFileDownloader(Stage front, String fileName, String fileExtenstion){
        // Save dialog opened in the last folder with fileName filled in and fileExtenstion
        // selected; the returned File is only the chosen destination, nothing is written here. Any
        // exception persists debug mode and returns null.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        FileChooserG fileChooser = new FileChooserG(getTranslatedText("filemanager_uploader_download_file_title"), Storage.GetLastPath(MainApp.class));
        fileChooser.setFileExtensionSelected(fileExtenstion);
        fileChooser.setFileName(fileName);
        File selectedFile = null;

        try {
            selectedFile = fileChooser.showSaveDialog(front);
            if(selectedFile != null)
                Storage.SetLastPath(MainApp.class, selectedFile.getParent());

            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            return selectedFile;
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
            return null;
        }
    }

    /**
     * Selector de destino de descarga de archivo específicamente declarando que es de tipo .dat
     * @param front ventana principal
     * @return archivo
     */
    public File showFileConfigGenerator(Stage front){
        // Save counterpart of showFileConfigUploader: the destination picker offers only the *.dat
        // filter and remembers the chosen folder the same way.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter("DAT Files (*.dat)", "*.dat");
        FileChooserG fileChooser = new FileChooserG(getTranslatedText("filemanager_uploader_download_file_title"), Storage.GetLastPath(MainApp.class), new FileChooser.ExtensionFilter[]{extensionFilter});
        File selectedFile = null;

        try {
            selectedFile = fileChooser.showSaveDialog(front);
            if(selectedFile != null)
                Storage.SetLastPath(MainApp.class, selectedFile.getParent());

            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            return selectedFile;
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
            return null;
        }
    }

    /**
     * Consutructor de la pestaña de preferencias
     */
    public void showPreferences(){
        // Window modal to primaryStage and fixed in size, shown without waiting, so callers such
        // as establecerConexionConDB continue at once while preferences stay open.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/Preferences.fxml"));
            BorderPane preferencesLayout = loader.load();
            // Damos acceso al controller de la pestaña
            preferencesController = loader.getController();
            preferencesController.setMainApp(this);
            Scene scene = new Scene(preferencesLayout);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primaryStage);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_preferences") + " - " + getApp_name());
            preferences = stage;
            stage.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña con la lista de instalaciones
     */
    public void showListaInstalaciones() {
        // Modal to primaryStage like preferences, but this window can be resized.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/ListaInstalaciones.fxml"));
            AnchorPane page = loader.load();
            listaInstalacionesController = loader.getController();
            listaInstalacionesController.setMainApp(this);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primaryStage);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_lista_instalaciones") + " - " + getApp_name());
            listaInstalaciones = stage;
            listaInstalaciones.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña para crear una nueva placa en la instalación
     */
    public void showNuevaPlaca() {
        // Modal, fixed-size window owned by primaryStage for creating a board in the current
        // installation.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/NuevaPlaca.fxml"));
            AnchorPane page = loader.load();
            nuevaPlacaController = loader.getController();
            nuevaPlacaController.setMainApp(this);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primaryStage);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_nueva_placa") + " - " + getApp_name());
            nuevaPlaca = stage;
            nuevaPlaca.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña para importar una placa
     */
    public void showImportarPlaca() {
        // Non-modal window owned by primaryStage; the done message is logged after the try, so it
        // appears even when loading failed.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
       try {
           // Cargamos el layout de la pestaña
           FXMLLoader loader = new FXMLLoader();
           // Asignamos los textos traducidos
           loadView(locale,loader);
           loader.setLocation(MainApp.class.getResource("view/ImportarPlaca.fxml"));
           AnchorPane page = loader.load();
           importarPlacaController = loader.getController();
           importarPlacaController.setMainApp(this);
           Scene scene = new Scene(page);
           // Creamos el stage
           Stage stage = new Stage();
           stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
           stage.initOwner(primaryStage);
           stage.setScene(scene);
           stage.setTitle(getTranslatedText("mainapp_title_importar_placa") + " - " + getApp_name());
           importarPlaca = stage;
           importarPlaca.show();
       }catch (Exception e) {
           Storage.SetDebugMode(MainApp.class, 1);
           logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
           if(DEBUG_STACK)
               showStack(e);
       }

        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Consutructor de la pestaña que muestra una placa seleccionada con tabla Address ASCII
     */
    public void showPlaca(){
        // Modal window owned by primaryStage using the shared application.css; the stage kept in
        // placa becomes the owner of the module, module code and geographic windows opened later.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale, loader);
            loader.setLocation(MainApp.class.getResource("view/Placa.fxml"));
            BorderPane page = loader.load();
            // Damos acceso al controller de la pestaña
            placaController = loader.getController();
            placaController.setMainApp(this);
            Scene scene = new Scene(page);
            scene.getStylesheets().add(this.getClass().getResource("view/css/application.css").toExternalForm());
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primaryStage);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_placa") + " - " + getApp_name());
            placa = stage;
            placa.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña que muestra una placa seleccionada en una cuadrícula
     */
    public void showPlacaGeografica(){
        // Owned by placa, so showPlaca should have run first. The window is placed and sized to
        // the visual bounds of the primary screen, and the controller gets the same width and
        // height only after show.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/PlacaGeografica.fxml"));
            AnchorPane page = loader.load();
            // Damos acceso al controller de la pestaña
            placaGeograficaController = loader.getController();
            placaGeograficaController.setMainApp(this);
            Scene scene = new Scene(page);
            scene.getStylesheets().add(this.getClass().getResource("view/css/application.css").toExternalForm());
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(placa);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_placa") + " - " + getApp_name());
            placaGeografica = stage;
            // Damos formato a la ventana
            Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
            placaGeografica.setX(primaryScreenBounds.getMinX());
            placaGeografica.setY(primaryScreenBounds.getMinY());
            placaGeografica.setWidth(primaryScreenBounds.getWidth());
            placaGeografica.setHeight(primaryScreenBounds.getHeight());
            stage.show();
            placaGeograficaController.resizeWindow(primaryScreenBounds.getWidth(), primaryScreenBounds.getHeight());
            // Mouse handlers are installed last, after the window is shown and its content
            // resized.
            placaGeograficaController.setMouseActions();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña que muestra una placa seleccionada en una cuadrícula
     */
    public void showPlacaGeografica(Instalacion instalacion, Placa placa) {
        // Same full-screen geographic window, but the controller receives the installation and
        // board directly instead of reading them itself, and the window is owned by the simple
        // mode window.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/PlacaGeografica.fxml"));
            AnchorPane page = loader.load();
            // Damos acceso al controller de la pestaña
            placaGeograficaController = loader.getController();
            placaGeograficaController.setMainApp(this, instalacion, placa);
            Scene scene = new Scene(page);
            scene.getStylesheets().add(this.getClass().getResource("view/css/application.css").toExternalForm());
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(simpleMode); // TODO compatible usarlo desde aqui para placa o simplemode, comprobar cual tiene más sentido
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_placa") + " - " + getApp_name());
            placaGeografica = stage;
            // Damos formato a la ventana
            Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
            placaGeografica.setX(primaryScreenBounds.getMinX());
            placaGeografica.setY(primaryScreenBounds.getMinY());
            placaGeografica.setWidth(primaryScreenBounds.getWidth());
            placaGeografica.setHeight(primaryScreenBounds.getHeight());
            stage.show();
            placaGeograficaController.resizeWindow(primaryScreenBounds.getWidth(), primaryScreenBounds.getHeight());
            placaGeograficaController.setMouseActions();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña de módulo
     */
    public void showModulo(){
        // Replaces the placeholder in modulo with a new modal, fixed-size window owned by placa;
        // moduloPage keeps the loaded pane for later use.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try{
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/Modulo.fxml"));
            moduloPage = loader.load();
            moduloController = loader.getController();
            Scene scene = new Scene(moduloPage);
            scene.getStylesheets().add(this.getClass().getResource("view/css/application.css").toExternalForm());
            // Creamos el stage
            modulo = new Stage();
            modulo.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            modulo.initModality(Modality.WINDOW_MODAL);
            modulo.initOwner(placa);
            modulo.resizableProperty().setValue(Boolean.FALSE);
            modulo.setScene(scene);
            modulo.setTitle(getTranslatedText("mainapp_title_modulo") + " - " + getApp_name());
            // moduloController es el controlador, se le transfiere a traves del inicializador la propia clase con sus metodos
            moduloController.setMainApp(this);
            modulo.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña de códigos del módulo
     */
    public void showModuloCode(){
        // Module code window, modal to placa and fixed in size; its controller is refreshed by the
        // terminal close handler while it is showing.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try{
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/ModuloCode.fxml"));
            BorderPane page = loader.load();
            moduloCodeController = loader.getController();
            moduloCodeController.setMainApp(this);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(placa);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_modulo_code") + " - " + getApp_name());
            moduloCode = stage;
            moduloCode.show();

            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña de terminal
     * @param front window en la que se incrustará este stage
     */
    public void showTerminal(Stage front){
        // Modal window owned by front. Closing it resets the terminal id stored for
        // PlacaController to 0, opens the connection, refreshes whichever of the module and module
        // code windows is showing, and closes the connection again.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/Terminal.fxml"));
            BorderPane page = loader.load();
            terminalController = loader.getController();
            terminalController.setMainApp(this);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(front);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_terminal") + " - " + getApp_name());
            terminal = stage;
            terminal.show();
            terminal.setOnCloseRequest(new EventHandler<WindowEvent>() {
                public void handle(WindowEvent we) {
                    Storage.SetTerminalId(PlacaController.class, 0L);
                    try {
                        // The refreshes run while this connection is open; on SQLException a stack
                        // window appears even when DEBUG_STACK is off, and the return skips the
                        // refreshes.
                        conexion.establecerConexion();
                    } catch (SQLException e) {
                        showStack(e);
                        // Sin conexión no se actualizan las ventanas; solo se cierra esta
                        return;
                    }
                    if(!modulo.equals(null)) {
                        if (modulo.isShowing())
                            moduloController.configuraBotonesModulo();
                    }
                    if(!moduloCode.equals(null)) {
                        if (moduloCode.isShowing())
                            moduloCodeController.cargarTablaTerminales();
                    }
                    conexion.cerrarConexion();
                }
            });

            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Loading window owned by primaryStage; this overload sets no resource bundle on the loader
     * and adds a centered Label with id lblText to the page, while the title is still translated.
     */
    public void showLoading(){
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("view/Loading.fxml"));
            BorderPane page = loader.load();
            loadingController = loader.getController();
            loadingController.setMainApp(this);
            Label label = new Label();
            label.setId("lblText");
            label.setAlignment(Pos.CENTER);
            page.getChildren().addAll(label);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primaryStage);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_loading") + " - " + getApp_name());
            loading = stage;
            loading.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Same loading window owned by front, without the extra label; importConfig calls this
     * overload with primaryStage.
     */
    public void showLoading(Stage front){
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("view/Loading.fxml"));
            BorderPane page = loader.load();
            loadingController = loader.getController();
            loadingController.setMainApp(this);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(front);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("mainapp_title_loading") + " - " + getApp_name());
            loading = stage;
            loading.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña de errores que muestra el Stack
     * @param exception excepción
     */
    public void showStack(Exception exception){
        // Shows the exception in a resizable window modal to primaryStage, with no title set;
        // catch blocks call it only when DEBUG_STACK is on, and the terminal close handler calls
        // it regardless.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/StackError.fxml"));
            BorderPane page = loader.load();
            StackErrorController controller = loader.getController();
            controller.setMainApp(this,exception);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primaryStage);
            stage.resizableProperty().setValue(Boolean.TRUE);
            stage.setScene(scene);
            stackError = stage;
            stackError.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Consutructor de la pestaña de errores que muestra el Stack
     * @param text texto
     */
    public void showStack(String text){
        // Text variant of the stack window; establecerConexionConDB uses it when opening the
        // connection leaves no connection.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/StackError.fxml"));
            BorderPane page = loader.load();
            StackErrorController controller = loader.getController();
            controller.setMainApp(this,text);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primaryStage);
            stage.resizableProperty().setValue(Boolean.TRUE);
            stage.setScene(scene);
            stackError = stage;
            stackError.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Intenta una primera conexion con la base de datos, si falla abre el consutructor de la pestaña preferencias
     */
    public boolean establecerConexionConDB() {
        // Picks the connection class from the stored type, opens the connection, makes sure the
        // base tables exist, upgrades the schema step by step to the software's version and closes
        // the connection. Returns true on success; on failure alerts, opens preferences and
        // returns false.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // The stored type is compared with two fixed class names; address, port, database name,
        // user and password come from the settings stored for PreferencesController. The port goes
        // through Integer.valueOf, so a non-numeric port ends in the generic catch below.
        String tipoConexion = Storage.GetDatabaseConnectionType(PreferencesController.class);
        String sqliteClass = "es.callanix.addressmanagergb2.helper.ConexionSQLITE";
        String mysqlClass = "es.callanix.addressmanagergb2.helper.ConexionMySQL";

        if (tipoConexion.equals(sqliteClass))
            conexion = new ConexionSQLITE(Storage.GetDatabaseAddress(PreferencesController.class), Integer.valueOf(Storage.GetDatabasePort(PreferencesController.class)), Storage.GetDatabaseName(PreferencesController.class),Storage.GetDatabaseUser(PreferencesController.class), Storage.GetDatabasePassword(PreferencesController.class));
        else if (tipoConexion.equals(mysqlClass))
            conexion = new ConexionMySQL(Storage.GetDatabaseAddress(PreferencesController.class), Integer.valueOf(Storage.GetDatabasePort(PreferencesController.class)), Storage.GetDatabaseName(PreferencesController.class), Storage.GetDatabaseUser(PreferencesController.class), Storage.GetDatabasePassword(PreferencesController.class));

        try {
            conexion.establecerConexion();
            if (conexion.getConnection() == null) {
                showStack("Can't connect to database");
            }
            // Crea las tablas si no existen para guardar todos los datos
            Statement pst;
            // Each CREATE runs on a new Statement from the same connection, using the SQL strings
            // held by the Conexion object.
            pst = conexion.getConnection().createStatement();
            pst.execute(conexion.CREATE_TABLA_INSTALACION);
            pst = conexion.getConnection().createStatement();
            pst.execute(conexion.CREATE_TABLA_PLACA);
            pst = conexion.getConnection().createStatement();
            pst.execute(conexion.CREATE_TABLA_MODULO);
            pst = conexion.getConnection().createStatement();
            pst.execute(conexion.CREATE_TABLA_TERMINAL);
            pst = conexion.getConnection().createStatement();
            pst.execute(conexion.CREATE_TABLA_CONFIGURACION);
            // Realizamos actualizacion de bases de datos
            Configuration configuracion = new Configuration(conexion.getConnection());
            int versionBD = configuracion.getCurrentDBVersion();
            // Each case runs one upgrade step and stores its number. Stored version 2 with
            // software version 5: x starts at 3, case 3 adds the terminal position, case 4 creates
            // the file tables, case 5 updates file links and checksums, and the loop stops once
            // the stored version reaches 5. Stored version 0 runs all five cases.
            for(int x = versionBD + 1; configuracion.getCurrentDBVersion() < configuracion.getSoftDBVersion(); x++){
                switch (x){
                    case 1:
                        // empty
                        configuracion.setCurrentDBVersion(1);
                        // Saving after every step means an upgrade that fails partway keeps the
                        // last finished version, and the next run resumes with the step after it.
                        configuracion.guardaConfiguracion();
                        break;
                    case 2:
                        // PARAMETRO POSITION X
                        pst = conexion.getConnection().createStatement();
                        pst.execute(conexion.UPDATE_TABLA_MODULO_POSITION_X);
                        // PARAMETRO POSITION Y
                        pst = conexion.getConnection().createStatement();
                        pst.execute(conexion.UPDATE_TABLA_MODULO_POSITION_Y);
                        configuracion.setCurrentDBVersion(2);
                        configuracion.guardaConfiguracion();
                        break;
                    case 3:
                        // PARAMETRO POSITION
                        pst = conexion.getConnection().createStatement();
                        pst.execute(conexion.UPDATE_TABLA_TERMINAL_POSITION);
                        configuracion.setCurrentDBVersion(3);
                        configuracion.guardaConfiguracion();
                        break;
                    case 4:
                        // TABLAS FILE Y FILE_CONTENT
                        pst = conexion.getConnection().createStatement();
                        pst.execute(conexion.CREATE_TABLA_FILE);
                        pst = conexion.getConnection().createStatement();
                        pst.execute(conexion.CREATE_TABLA_FILE_CONTENT);
                        configuracion.setCurrentDBVersion(4);
                        configuracion.guardaConfiguracion();
                        break;
                    case 5:
                        // UPDATE TABLE FILE LINK TO
                        pst = conexion.getConnection().createStatement();
                        pst.execute(conexion.UPDATE_TABLA_FILE_LINK_TO);
                        // UPDATE TABLE FILE_CONTENT CHECKSUM
                        pst = conexion.getConnection().createStatement();
                        pst.execute(conexion.UPDATE_TABLA_FILE_CONTENIDO_CHECKSUM);
                        configuracion.setCurrentDBVersion(5);
                        configuracion.guardaConfiguracion();
                        break;
                    default:
                        break;
                }
            }
            // Cierra la conexion
            conexion.cerrarConexion();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

            return true;
        } catch (SQLException e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            // Cierra la conexion, y con ella sus sentencias, si llegó a abrirse
            if (conexion.getConnection() != null)
                conexion.cerrarConexion();
            if(DEBUG_STACK)
                showStack(e);
            showAlert(Alert.AlertType.WARNING, getTranslatedText("mainapp_alert_header_atencion"), getTranslatedText("mainapp_alert_body_atencion") + "\n" + e.getMessage());
            // Preferences open so the settings can be corrected; the window does not block, so
            // false is returned right away.
            showPreferences();
            return false;

        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            // Cierra la conexion, y con ella sus sentencias, si llegó a abrirse
            if (conexion.getConnection() != null)
                conexion.cerrarConexion();
            if(DEBUG_STACK)
                showStack(e);
            showAlert(Alert.AlertType.ERROR, getTranslatedText("mainapp_alert_header_error"), getTranslatedText("mainapp_alert_body_error") + "\n." + e.getMessage() + "\n." + e.getClass());
            e.printStackTrace();
            showPreferences();
            return false;
        }
    }

    /**
     * Muestra una alerta y espera la respuesta del usuario
     * @param type CONFIRMATION, ERROR ...
     * @param title título
     * @param content cuerpo del mensaje
     */
    public Optional<ButtonType> showAlert(Alert.AlertType type, String title, String content){
        // Builds an alert with the application icon, no header and content as its body, blocks
        // until it closes and returns the pressed button; returns null rather than an empty
        // Optional if building or showing fails.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            Alert alert = new Alert(type);
            // The dialog's window is reached through its pane's scene so the icon can be added to
            // it.
            Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            alert.setTitle(title);
            alert.setHeaderText(null);
            alert.setContentText(content);
            Optional<ButtonType> result = alert.showAndWait();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            return result;
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
            return null;
        }
    }

    /**
     * Muestra la alerta de error inesperado con el mensaje de la excepción
     * @param e excepción
     */
    public void showAlertError(Exception e){
        // Uses the generic translated error text with the exception message on a new line;
        // downloadNewVersion and closeLoadingAndShowError call it on the FX thread.
        showAlert(Alert.AlertType.ERROR, getTranslatedText("mainapp_alert_header_error"), getTranslatedText("mainapp_alert_body_error") + "\n" + e.getMessage());
    }

    /**
     * Desde un hilo de trabajo: cierra la ventana de carga y muestra la alerta de error inesperado
     * @param e excepción
     */
    public void closeLoadingAndShowError(Exception e){
        // For worker threads: both steps run later on the FX thread, the close first and then the
        // alert; the loading window must already exist.
        Platform.runLater(() -> {
            loading.close();
            showAlertError(e);
        });
    }

    /**
     * Establece el idioma de la aplicación a uno diferente mediante localización y L10n
     * @param locale
     */
    public void setLocale(Locale locale){
        // Changes language at runtime by storing it and running the whole start sequence again on
        // the same primaryStage: title, root scene, first-run check, first window and version
        // check. stop() is the Application method, not overridden in this class, so it does not
        // end the program; simple mode is hidden because start opens the stored first window
        // again.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        this.locale = locale;
        setLocalePreferences(locale);
        try {
            stop();
            if(simpleMode != null)
                hideSimpleMode();
            start(primaryStage);
        }catch (Exception e) {
            // Errors are logged and printed; the new language is already stored by then, so it
            // applies on the next start.
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            e.printStackTrace();
        }
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Establece el idioma de la aplicación al sistema para futuros inicios
     * @param locale
     */
    public void setLocalePreferences(Locale locale){
        // Uses the per-user preferences node of this package. A locale writes its language and
        // country; null removes both, so the next start falls back to the system default. new
        // Locale("en", "GB") stores "en" and "GB", while Locale.ENGLISH stores "en" and an empty
        // country.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        Preferences prefs = Preferences.userNodeForPackage(MainApp.class);

        if (locale != null){
            prefs.put("locale_lang", locale.getLanguage());
            prefs.put("locale_country", locale.getCountry());
        }
        else {
            prefs.remove("locale_lang");
            prefs.remove("locale_country");
        }
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * retorna el idioma de la aplicación antes seleccionado
     * @return locale
     */
    private Locale getLocalePreferences(){
        // The stored language decides: when present, the country saved with it by
        // setLocalePreferences completes the Locale; when absent, the system default is returned.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        Preferences prefs = Preferences.userNodeForPackage(MainApp.class);

        String language = prefs.get("locale_lang", null);
        String country = prefs.get("locale_country", null);

        if (language != null) {
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            return new Locale(language, country);
        }
        else {
            Locale locale = Locale.getDefault();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            return locale;
        }
    }

    /**
     * Attaches the "lang" bundle for locale to the loader so %keys in the FXML resolve to that
     * language; ResourceBundle falls back from es_ES to es to the base bundle. Has to be called
     * before loader.load().
     */
    public void loadView(Locale locale, FXMLLoader loader) throws IOException{
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        loader.setResources(ResourceBundle.getBundle("es.callanix.addressmanagergb2.view.locale.lang", locale));
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Looks the bundle up on every call with the current locale, so a language change through
     * setLocale takes effect at once; a missing key throws MissingResourceException.
     */
    public String getTranslatedText(String key){
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), key, this.getClass().toString());
        String text = ResourceBundle.getBundle("es.callanix.addressmanagergb2.view.locale.lang",locale).getString(key);
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), text, this.getClass().toString());
        return text;
    }

    /**
     * Leaves simple mode: stores the normal start mode, builds a new root scene on primaryStage
     * and shows the installation view only when conexion holds a connection.
     */
    public void showNormalMode() {
        Storage.SetInitMode(MainApp.class, NORMAL_MODE);
        initRootLayout();
        // Abrimos la ventana principal
        if (conexion.getConnection() != null) {
            showInstalacion();
        }
    }

    /**
     * Stores the simple start mode before loading, so it is kept even if the window fails to load.
     * The window is owned by primaryStage, which is hidden just before the simple window is shown.
     */
    public void showSimpleMode(){
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        Storage.SetInitMode(MainApp.class, SIMPLE_MODE);
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/SimpleMode.fxml"));
            AnchorPane simpleModePane = loader.load();
            // Damos acceso al controller de la pestaña
            simpleModeController = loader.getController();
            simpleModeController.setMainApp(this);
            Scene scene = new Scene(simpleModePane);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.initOwner(primaryStage);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            // El título sigue al de la ventana principal, que dice si el modo depuración está activo
            stage.titleProperty().bind(Bindings.concat(getTranslatedText("root_menu_simple_mode") + " - ", primaryStage.titleProperty()));
            simpleMode = stage;
            hideInstalacion();
            simpleMode.show();
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Needs simpleMode to have been created by showSimpleMode; setLocale checks for null before
     * calling it.
     */
    public void hideSimpleMode(){
        simpleMode.hide();
    }

    /**
     * Modal, fixed-size window with no owner set, titled with the translated help menu text.
     */
    public void showAbout(){
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        try {
            // Cargamos el layout de la pestaña
            FXMLLoader loader = new FXMLLoader();
            // Asignamos los textos traducidos
            loadView(locale,loader);
            loader.setLocation(MainApp.class.getResource("view/About.fxml"));
            AnchorPane page = loader.load();
            aboutController = loader.getController();
            aboutController.setMainApp(this);
            Scene scene = new Scene(page);
            // Creamos el stage
            Stage stage = new Stage();
            stage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
            stage.initModality(Modality.WINDOW_MODAL);
            stage.resizableProperty().setValue(Boolean.FALSE);
            stage.setScene(scene);
            stage.setTitle(getTranslatedText("root_menu_ayuda_about") + " - " + getApp_name());
            about = stage;
            about.show();
            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
        }catch (Exception e) {
            Storage.SetDebugMode(MainApp.class, 1);
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if(DEBUG_STACK)
                showStack(e);
        }
    }

    /**
     * Persists debug mode 1, switches the main title to the debug form and turns stack windows on
     * for this run, so the setting holds now and at the next start.
     */
    public void modeDebugOn(){
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        Storage.SetDebugMode(MainApp.class, 1);
        primaryStage.setTitle(getApp_name() + " - " + getTranslatedText("mainapp_title_version") + " " + getApp_version() + " DEBUG MODE ON ");
        DEBUG_STACK = true;
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(DEBUG_STACK), this.getClass().toString());
    }

    /**
     * Mirror of modeDebugOn: persists 0, restores the plain title and turns stack windows off.
     */
    public void modeDebugOff(){
        Storage.SetDebugMode(MainApp.class, 0);
        primaryStage.setTitle(getApp_name() + " - " + getTranslatedText("mainapp_title_version") + " " + getApp_version());
        DEBUG_STACK = false;
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(DEBUG_STACK), this.getClass().toString());
    }

    /**
     * Muestra la alerta de activación del modo depuración
     */
    public void showAlertModeDebugOn(){
        // Asked by start when debug mode is stored as 1: any answer other than CANCEL keeps it on,
        // while CANCEL switches it off and restores the plain title.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        Optional<ButtonType> respuesta = showAlert(Alert.AlertType.CONFIRMATION, getTranslatedText("debug_mode_warning_header"), getTranslatedText("debug_mode_warning_body"));
        if (respuesta.get() != ButtonType.CANCEL)
            modeDebugOn();
        if (respuesta.get() == ButtonType.CANCEL)
            modeDebugOff();
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
}
