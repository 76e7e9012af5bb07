package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

/** CONTROLADOR DE LA INTERFAZ "ABOUT"
 * Controla eventos, gestiona cambio de información y muestra fichero con licencia.
 */
public class AboutController implements Initializable {
    @FXML   // ATRIBUTOS FXML: etiqueta de versión y caja de texto con licencia.
    public Label aboutVersion;
    @FXML
    public TextArea aboutLicense;

    private MainApp mainApp; // MainApp principal.
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The anonymous Object subclass exists only so getEnclosingMethod() gives this method's
        // name for the log. Every logged method in these controllers uses the same idiom.
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // Rellenar etiqueta con %VERSION%.
        aboutVersion.setText("%VERSION%");
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /** Sustituir etiqueta y caja de texto.
     * Las etiquetas se sustituyen con los valores que el usuario haya establecido en el idioma correspondiente.
     * @param mainApp MainApp principal.
     */
    public void setMainApp(MainApp mainApp) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // This runs after initialize, so the version placeholder set there is always overwritten.
        // mainApp must be stored first, because readLicense uses it when a read error occurs.
        this.mainApp = mainApp;
        // Modificar etiqueta de versión de la aplicación.
        aboutVersion.setText(this.mainApp.getTranslatedText("mainapp_title_version") + " " +
                this.mainApp.getApp_version());

        // Modificar caja de texto con el texto de la licencia.
        try {
            // Only a missing file reaches the catch below. Other read errors are logged inside
            // readLicense, and whatever text was read before the error is shown.
            aboutLicense.setText(readLicense());
        } catch (FileNotFoundException e) {
            // Se muestra el error en lugar de la licencia.
            logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            aboutLicense.setText(e.getMessage());
            if (mainApp.DEBUG_STACK) { mainApp.showStack(e); }
        }
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /** Leer fichero con licencia.
     * @return Cadena de texto con la licencia cargada en disco.
     * @throws FileNotFoundException Excepción lanzada si no se localiza el archivo de licencia.
     */
    public String readLicense() throws FileNotFoundException {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        String licence = "";
        try {
            // The path is resolved against the working directory, not the classpath. The license
            // is found only when the program starts from the folder that holds
            // resources/files/licencia.txt. FileReader decodes with the platform default charset.
            File archivo = new File(System.getProperty("user.dir") + File.separator + "resources" + File.separator + "files" + File.separator + "licencia.txt");
            FileReader fr = new FileReader(archivo);
            // El lector se cierra también si falla la lectura.
            try (BufferedReader br = new BufferedReader(fr)) {
                String str = null;
                while ((str = br.readLine()) != null) {
                    // Each line gets a leading newline, so lines "A" and "B" give "\nA\nB", and an
                    // empty file gives "".
                    licence += "\n" + str;
                }
            }
        } catch (FileNotFoundException e) {
            // Archivo de licencia no localizado: lo gestiona quien llama.
            throw e;
        } catch (IOException e) {
            logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if (mainApp.DEBUG_STACK) { mainApp.showStack(e); }
        }
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), licence, this.getClass().toString());
        return licence;
    }
}
