package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.interfaces.SetMainApp;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

/**
 * This is the controller of the waiting window. Setters wrapped in runLater may be called from any
 * thread, but setText must run on the FX thread.
 */
public class LoadingController implements SetMainApp, Initializable {
    MainApp mainApp;

    @FXML
    ProgressBar prgbLoading;
    @FXML
    Label lblText;
    @FXML
    Label lblPctg;

    /** Cambiar el texto del título de la ventana de espera y en la etiqueta del ProgressBar
     * @param title Texto a utilizar.
     */
    public void setLoadingTitle(String title) {
        // The update is queued on the FX thread, so the stage title and label change later, not
        // when this method returns.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                mainApp.loading.setTitle(title);
                mainApp.loadingController.setText(title);
            }
        });
    }

    /** Cambiar el texto de la etiqueta del ProgressBar
     * @param text Texto a utilizar.
     */
    public void setText(String text) {
        lblText.setText(text);
    }

    /** Cambiar el progreso mostrado en la ventana de espera
     * @param progress Progreso a mostrar en el ProgressBar
     * @see ProgressBar#setProgress(double)
     */
    public void setProgress(final double progress) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                DecimalFormat format = new DecimalFormat("00.00");
                prgbLoading.setProgress(progress);
                // Progress runs from 0 to 1 and shows as a percent with at least two digits before
                // and exactly two after the point: 0.4567 gives "45.67 %", 0.05 gives "05.00 %",
                // and 1.0 gives "100.00 %".
                lblPctg.setText(format.format(progress * 100) + " %");
            }
        });
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {


    }

    /** Enlaza el MainApp de la aplicación.
     * @param mainApp MainApp de la aplicación.
     */
    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
    }
}
