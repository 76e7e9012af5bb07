/*
 * Drives the main window's menu and its update-status bar, passing each action on to the shared
 * MainApp. The update status is set through the setCheckVersionStatus methods, and while a
 * download runs, setPercentage fills the progress bar. Exporting and importing configuration each
 * pick a file on the JavaFX thread, do the file and database work on a new background thread, and
 * then go back to the JavaFX thread through Platform.runLater to close the loading window.
 * setMainApp has to be called before any handler runs, because every handler uses mainApp.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.ConfigFile;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class RootController implements Initializable {

    // Referencia a la aplicación principal
    MainApp mainApp;

    @FXML
    Circle crclStatus;
    @FXML
    Label lblStatus;
    @FXML
    Label lblDownloading;
    @FXML
    ProgressBar piDownloading;

    /**
     * Named after this class's toString(). Each log call is also passed the calling method's name,
     * taken from an anonymous Object's enclosing method.
     */
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

    public void setCheckVersionStatusInitial() {
        // Grey circle with an empty label, before any version check has run.
        crclStatus.setFill(Color.GREY);
        lblStatus.setText("");
    }

    public void setCheckVersionStatusChecking() {
        // Hides the download label and button, so a "new version" or "downloading" state left from
        // an earlier check does not stay on screen.
        crclStatus.setFill(Color.YELLOW);
        lblStatus.setText(mainApp.getTranslatedText("root_updater_checking"));
        lblDownloading.setVisible(false);
        btnDownloadnNewFile.setVisible(false);
    }

    public void setCheckVersionStatusUpToDate() {
        crclStatus.setFill(Color.GREEN);
        // The translated text is used as a String.format pattern, and the application version
        // fills its first specifier. A translation with no specifier just drops the version.
        lblStatus.setText(String.format(mainApp.getTranslatedText("root_updater_up_to_date"), mainApp.getApp_version()));
        lblDownloading.setVisible(false);
    }

    public void setCheckVersionStatusNewVersionAvailable() {
        crclStatus.setFill(Color.RED);
        // The trailing space separates the message from the download button shown next to it.
        lblStatus.setText(mainApp.getTranslatedText("root_updater_out_of_date") + " ");
        btnDownloadnNewFile.setVisible(true);
        lblDownloading.setVisible(false);
    }

    public void setCheckVersionStatusNewVersionAvailableFileDownloaded() {
        // Only the buttons and label change here: the circle and status text keep the red "out of
        // date" state set before.
        btnOpenNewFile.setVisible(true);
        lblDownloading.setVisible(false);
        btnDownloadnNewFile.setVisible(false);
    }

    @FXML
    Button btnOpenNewFile;
    @FXML
    Button btnDownloadnNewFile;
    public void downloadNewVersion(Event event) {
        // The button is hidden before the download starts, so it cannot be clicked a second time
        // while the download runs; the percentage label takes its place.
        btnDownloadnNewFile.setVisible(false);
        lblDownloading.setVisible(true);
        mainApp.downloadNewVersion();
    }

    public void openNewVersion(Event event) {
        // Passes straight to MainApp; it only makes sense after
        // setCheckVersionStatusNewVersionAvailableFileDownloaded has shown this button.
        mainApp.openNewVersion();
    }

    public void setPercentage(double percent) {
        // Expects a fraction from 0 to 1. For example 0.4567 puts the bar at 45.67 % and the label
        // at "45.67%"; String.format uses the default locale, so the decimal separator may be a
        // comma.
        piDownloading.setProgress(percent);
        lblDownloading.setText(String.format("%.2f", percent * 100) + "%");
    }


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The anonymous Object gives the name of the method it sits in, here "initialize", which
        // is logged with this class's name.
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    }

    /**
     * Llama a show preferences del mainApp para mostrar preferencias
     *
     */
    @FXML
    public void showPreferences() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        mainApp.showPreferences();
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    //------------------------------------
    // MÉTODOS SECUNDARIOS
    //------------------------------------

    /**
     * Exporta la información de la instalación actual a un archivo de configuración
     */
    @FXML
    public void showExportConfig(Event event) throws IOException {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        final File file;
        // null when the user cancels the save dialog, and then nothing is exported.
        file = mainApp.showFileConfigGenerator(mainApp.placa);

        final SecureRandom random = new SecureRandom();
        // The temporary file gets a unique name from a 130-bit random number written in base 32.
        // It is created even when the dialog was cancelled, and deleteOnExit removes it when the
        // JVM exits.
        final File temp_file = File.createTempFile("export_callanix_" + new BigInteger(130, random).toString(32),
                                                    "tmp");
        temp_file.deleteOnExit();

        if (file != null) {

            // The loading window stays open until the runLater block below closes it, on success
            // or on failure.
            mainApp.showLoading(mainApp.primaryStage);

            // The export and the database read run on this thread, so the JavaFX thread stays free
            // to draw the loading window.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        ConfigFile configFile = new ConfigFile(mainApp, temp_file);
                        // The data is written to the temporary file, not to the chosen file, and
                        // the installation exported is the one Storage holds for
                        // InstalacionController.
                        configFile.exportData(Storage.GetInstalacion(InstalacionController.class));

                        // Sustituye al archivo elegido solo cuando el nuevo está escrito, aunque esté en otra unidad
                        Files.move(temp_file.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException | SQLException e) {
                        logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " "
                                + e.getMessage()), getClass().toString());
                        // The error alert must be shown on the JavaFX thread. After it is queued,
                        // the code goes on to queue the closing of the loading window as well.
                        Platform.runLater(() -> mainApp.showAlertError(e));
                    }

                    // Execute in the Application Thread
                    Platform.runLater(new Runnable() {
                        public void run() {
                        // Inside this anonymous Runnable, the method logged is "run" and
                        // getClass() names the anonymous class, not RootController.
                        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),
                                getClass().toString());
                            mainApp.loading.close();
                        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                                getClass().toString());
                        }
                    });

                }
            });
            thread.start();

        }


        // Logged as soon as the thread has started, so the export may still be running.
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Ejecuta el proceso de Importar los datos de configuración de un archivo de configuración
     */
    @FXML
    public void showImportConfig(Event event) {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // The file to import; null when the dialog is cancelled.
        final File file = mainApp.showFileConfigUploader(mainApp.placa);

        if (file != null) {

            mainApp.showLoading(mainApp.primaryStage);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());

                    // Created on the worker thread, and captured by the runLater block that reads
                    // newIdInstalacion.
                    final ConfigFile configFile = new ConfigFile(mainApp, file);
                    try {
                        configFile.importData();
                    } catch (IOException e) {
                        // No es un archivo de configuración: se avisa y no se importa nada
                        mainApp.closeLoadingAndShowError(e);
                        // Returning here skips saveData and the runLater block, so
                        // closeLoadingAndShowError is what ends the loading state.
                        return;
                    }
                    // Stores the imported data, with all four flags set to true.
                    configFile.saveData(true, true, true, true);

                    // Execute in the Application Thread
                    Platform.runLater(new Runnable() {
                        public void run() {

                            logger.info(new Object() {}.getClass().getEnclosingMethod().getName(),
                                    getClass().toString());

                            mainApp.loading.close();

                            // The new installation id is stored before the reload below, so the
                            // installation screen is filled with the imported installation.
                            Storage.SetInstalacion(InstalacionController.class, configFile.newIdInstalacion);
                            // En el modo simple no hay pantalla de la instalación que recargar
                            if (mainApp.instalacionController != null)
                                mainApp.instalacionController.cargarInstalacion();

                            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                                    getClass().toString());

                        }
                    });

                }
            });
            thread.start();

        }


        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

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
        // Every language change goes through setLocale, which hands the Locale to MainApp.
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
     * Cambia a modo simple el modo de edición del software
     */
    @FXML
    private void showSimpleMode() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        this.mainApp.showSimpleMode();
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                this.getClass().toString());
    }


    /**
     * Fija el mainApp
     *
     * @param mainApp
     */

    public void setMainApp(MainApp mainApp) {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // Stores the reference that the handlers and status methods use.
        this.mainApp = mainApp;
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()),
                this.getClass().toString());
    }
}
