/*
 * Controller for the simplified view: a list of Placa records from the current installation, with
 * actions on the selected one. Importing a configuration file asks for confirmation, then imports
 * and saves it on a background thread. After that, on the JavaFX thread, it stores the new
 * installation id and reloads the list from the database through fillListView. Exporting writes
 * the selected Placa's terminals to a text file in UTF-16LE with a byte-order mark, then moves
 * that file into a Namelist.bin folder beside the chosen location. Language, about, preferences
 * and mode switching are passed on to MainApp.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.ConfigFile;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.interfaces.SetMainApp;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.FileChooser;

public class SimpleModeController implements SetMainApp, Initializable {

    // Referncia a la aplicación principal
    MainApp mainApp;

    /**
     * Named after this class's toString(). Each log call also names the calling method, taken from
     * an anonymous Object's enclosing method.
     */
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

    //------------------------------------
    // Componenetes del SimpleMode
    //------------------------------------


    @FXML
    ListView<Placa> lvPlacas;

    /**
     * Backs lvPlacas. fillListView refills it, and the ListView updates from its change events.
     */
    ObservableList<Placa> lvPlacasList = FXCollections.observableArrayList();

    /**
     * A field, so the background import thread and the runLater block it queues share the same
     * ConfigFile.
     */
    ConfigFile configFile;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        lvPlacas.setItems(lvPlacasList);
        // Shows each Placa by its name, not by its toString().
        lvPlacas.setCellFactory(param -> new ListCell<Placa>() {
            @Override
            protected void updateItem(Placa item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused while scrolling, so an empty cell must clear its text, or it
                // would keep the name of an earlier Placa.
                if (empty || item == null) {
                    setText(null);
                } else {
                    setText(item.getNombre());
                }
            }
        });
    }

    /**
     * Fija la referencia al MainApp
     *
     * @param mainApp
     */

    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
    }


    /**
     * Muestra el diálogo para pedir al usuario la ubicación del archivo de configuración a cargar
     */
    @FXML
    private void showImportConfig(Event event) {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // null when the dialog is cancelled, and then nothing happens.
        final File file = mainApp.showFileConfigUploader(mainApp.placa);

        if (file != null) {

            Optional<ButtonType> result = mainApp.showAlert(Alert.AlertType.CONFIRMATION,
                    mainApp.getTranslatedText("alert_confirm_import_title"),
                    mainApp.getTranslatedText("alert_confirm_import_body"));

            // Any answer other than CANCEL goes on with the import.
            if (result.get() != ButtonType.CANCEL) {

                // The loading window covers the import and is closed in the runLater block, or by
                // closeLoadingAndShowError if the file cannot be read.
                mainApp.showLoading(mainApp.primaryStage);

                // importData and saveData run off the JavaFX thread so the loading window keeps
                // drawing.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());

                        configFile = new ConfigFile(mainApp, file);
                        try {
                            configFile.importData();
                        } catch (IOException e) {
                            // No es un archivo de configuración: se avisa y no se importa nada
                            mainApp.closeLoadingAndShowError(e);
                            return;
                        }
                        // Stores everything imported, with all four flags set to true. It runs
                        // only when importData did not throw.
                        configFile.saveData(true, true, true, true);

                        // Execute in the Application Thread
                        Platform.runLater(new Runnable() {
                            public void run() {

                                logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),
                                        getClass().toString());

                                // Actualizar, en caso de que existe, el Id de la nueva instalación
                                Storage.SetInstalacion(InstalacionController.class, configFile.newIdInstalacion);

                                // fillListView reads the installation id from Storage, so it must
                                // run after SetInstalacion to list the imported installation's
                                // Placa records.
                                fillListView();

                                mainApp.loading.close();

                                logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                                        getClass().toString());
                            }
                        });

                    }
                });
                thread.start();

            }

        }

        // Logged right after the thread starts, before the import ends.
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Muestra la lista de instalaciones
     *
     */
    @FXML
    private void showInstalacionList(){
        mainApp.showListaInstalaciones();

    }

    /**
     * Rebuilds lvPlacasList from the database for the installation held in Storage. It opens a
     * connection, fills the list and closes the connection. On SQLException the error is logged
     * and the list may stay empty or partly filled.
     */
    public void fillListView(){

        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        try {
            // Cleared first, so refilling after an import does not add the same Placa twice.
            lvPlacasList.clear();
            mainApp.conexion.establecerConexion();
            Placa.llenarInformacionPlacas(mainApp.conexion.getConnection(), lvPlacasList, Storage.GetInstalacion(InstalacionController.class));
            mainApp.conexion.cerrarConexion();

            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

        } catch (SQLException e) {
            logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            e.printStackTrace();
        }
    }

    /**
     * Exporta los datos de la placa seleccionada a un archivo TXT
     */
    @FXML
    public void exportarDatos() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        try {

            ArrayList<Terminal> listaTerminales = new ArrayList<>();

            // The text that will be written for the selected Placa.
            String Exportar = "";
            Placa placa = lvPlacas.getSelectionModel().getSelectedItem();

            // With nothing selected, the method only logs.
            if (placa != null) {

                // Actualizar Id de Placa
                Storage.SetPlaca(PlacaController.class, placa.getIdPlaca());

                mainApp.conexion.establecerConexion();
                // Obtener lista de terminales de la placa seleccionada
                Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), listaTerminales,
                        placa.getIdPlaca(), Conexion.CNT_POSICION_TERMINAL);
                mainApp.conexion.cerrarConexion();

                // The text starts with one space because SaveFile overwrites its first two encoded
                // bytes with the byte-order mark. In UTF-16LE the space takes exactly those two
                // bytes, so only the space is replaced and no terminal data is lost.
                String NamelistAux = " ";

                // Recorrer la lista de terminales para añadir la información
                // al fichero txt
                Exportar = NamelistAux;
                for (Terminal terminal : listaTerminales) {
                    // Each terminal adds its toString2() text directly, with no separator. No
                    // terminals leaves just the single space.
                    Exportar += terminal.toString2();
                }

                FileChooser fileChooser = new FileChooser();

                // Set extension filter
                FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("TXT files (*.txt)", "*.txt");
                fileChooser.getExtensionFilters().add(extFilter);

                // Obtener la referencia al fichero en el que exportar la
                // información
                // (arbol de directorios donde crear este fichero)
                fileChooser.setInitialFileName("Namelist.txt");
                // The dialog's owner is mainApp.placa. A null result means the user cancelled, and
                // nothing is written.
                File fichero = fileChooser.showSaveDialog(mainApp.placa);
                if (fichero != null) {
                    // crear el fichero si no existe y añadir la información
                    SaveFile(Exportar, fichero);
                    // Shown only after SaveFile returns without throwing.
                    mainApp.showAlert(Alert.AlertType.INFORMATION,
                            mainApp.getTranslatedText("placa_alert_save_sd_header"),
                            mainApp.getTranslatedText("placa_alert_save_sd_body"));
                }

            }

        } catch (Exception e1) {
            // The detailed log and the stack window appear only when DEBUG_STACK is set, but the
            // error alert is always shown.
            if (mainApp.DEBUG_STACK) {
                logger.severe(logger.doneError(new Object() {
                }.getClass().getEnclosingMethod().getName() + " " + e1.getMessage()), this.getClass().toString());
                mainApp.showStack(e1);
            }
            mainApp.showAlertError(e1);
        }
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    /**
     * Writes Namelist to Archivo and then moves Archivo into a Namelist.bin folder in the same
     * parent directory. The final file is therefore Namelist.bin/<chosen name>, and the path the
     * user picked is left empty. Namelist must hold at least one character, whose two bytes become
     * the byte-order mark.
     */
    private void SaveFile(String Namelist, File Archivo) throws IOException {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        try {
            // Carpeta Namelist.bin junto al fichero elegido
            File Directorio = new File(Archivo.getParent(), "Namelist.bin");

            // Se borran todos los ficheros que pueda haber

            if (Directorio.exists()) {
                // Only the files directly inside Namelist.bin are deleted, so the folder holds
                // just the new export.
                File[] TextFiles = Directorio.listFiles();
                for (File TextFile : TextFiles) {
                    TextFile.delete();
                }
            }

            // Se genera la carpeta para el fichero
            if (!Directorio.mkdir()) {
            }

            // Guardado en formato UTF-16LE con BOM utilizando FileOutputStream
            ByteBuffer bufferUTF16LEBOM = Charset.forName("UTF-16LE").encode(Namelist);
            // Absolute puts write the mark FF FE over the first encoded character without moving
            // the buffer's position, so the write below still starts at byte 0. A space encodes as
            // 20 00, and those two bytes become FF FE.
            bufferUTF16LEBOM.put(0, (byte) 0xFF);
            bufferUTF16LEBOM.put(1, (byte) 0xFE);
            // The second argument false opens the file for overwrite: an existing file at the
            // chosen path is truncated, not appended to.
            try (FileOutputStream outUTFLEBOM = new FileOutputStream(Archivo, false)) {
                FileChannel outChannelUTFLEBOM = outUTFLEBOM.getChannel();
                outChannelUTFLEBOM.write(bufferUTF16LEBOM);
            }
            // Se mueve el TXT a la carpeta BIN; si no se puede, la exportación ha fallado
            if (!Archivo.renameTo(new File(Directorio, Archivo.getName())))
                throw new IOException(new File(Directorio, Archivo.getName()).getPath());

        } catch (IOException e) {
            // The exception is rethrown after the optional logging, so exportarDatos shows it to
            // the user.
            if (mainApp.DEBUG_STACK) {
                logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this
                        .getClass().toString());
                mainApp.showStack(e);
            }
            throw e;
        } catch (Exception e) {
            if (mainApp.DEBUG_STACK) {
                logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this
                        .getClass().toString());
                mainApp.showStack(e);
            }
            throw e;
        }

        // Reached only when the file was written and moved.
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    /**
     * Muestra la ventana de la placa seleccionada de manera geográfica
     */
    @FXML
    public void showPlacageografica() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // With no Placa selected nothing is opened. Otherwise its id is stored in Storage before
        // the geographic view opens.
        Placa placa = lvPlacas.getSelectionModel().getSelectedItem();

        if (placa != null) {
            Storage.SetPlaca(PlacaController.class, placa.getIdPlaca());
            // Show Placa geografica View
            mainApp.showPlacaGeografica();
        }

        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                this.getClass().toString());
    }


    //------------------------------------
    // MÉTODOS SECUNDARIOS
    //------------------------------------

    /**
     * Cierra la aplicación
     */
    @FXML
    public void closeApp() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // Ends the JVM at once with status 0.
        System.exit(0);
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), "Adios!!", this.getClass().toString());
    }

    //------------------------------------
    // Cambio de IDIOMA
    //------------------------------------

    /**
     * Fija la aplicación en idioma español
     */
    @FXML
    protected void setSpanish() throws IOException {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // Each language goes through setLocale, which hands the Locale to MainApp.
        setLocale(new Locale("es", "ES"));
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                this.getClass().toString());
    }

    /**
     * Fija la aplicación en idioma inglés
     */
    @FXML
    protected void setEnglish() throws IOException {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        setLocale(new Locale("en", "EN"));
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                this.getClass().toString());
    }

    /**
     * Fija la aplicación en idioma holandés
     */
    @FXML
    protected void setNederlands() throws IOException {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        setLocale(new Locale("nl", "NL"));
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                this.getClass().toString());
    }


    /**
     * Fija el locale del mainApp
     */
    private void setLocale(Locale locale) throws IOException {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        this.mainApp.setLocale(locale);
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                this.getClass().toString());
    }

    /**
     * Muestra el about del programa
     */
    @FXML
    private void showAbout() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        this.mainApp.showAbout();
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                this.getClass().toString());
    }

    /**
     * Cambia al modo de edición normal del software
     */
    @FXML
    private void showEditMode() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // The normal mode is shown first and this simple window is hidden afterwards.
        this.mainApp.showNormalMode();
        this.mainApp.hideSimpleMode();
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                this.getClass().toString());
    }

    /**
     * Llama a show preferences del mainApp para mostrar preferencias
     *
     */
    @FXML
    public void showPreferences() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // Opens the shared preferences through MainApp, the same as the main window does.
        mainApp.showPreferences();
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
}
