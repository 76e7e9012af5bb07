package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

/**
 * Controlador para la ventana de StackError.
 *
 */
public class StackErrorController {

    // Programa principal.
    public MainApp mainApp;

    // Texto de la caja de error.
    @FXML
    private TextArea stackTraceOut;

    /**
     * Inicializa la caja de error vacía.
     */
    @FXML
    protected void initialize() {
        // Runs after stackTraceOut is injected and before setMainApp, so the box stays empty until
        // one of the setMainApp overloads fills it.
        stackTraceOut.setText("");
    }

    /**
     * Introducir mensaje en stack trace.
     * 
     * @param text
     *            String para mostrar
     */
    public void setText(String text) {
        // Replaces the whole content; earlier text is not kept.
        stackTraceOut.setText(text);
    }

    /**
     * Introducir stack trace y referencia al mainApp.
     * 
     * @param mainApp
     *            referencia al programa principal.
     * @param e
     *            excepcion para mostrar en stack trace en ventana.
     */
    public void setMainApp(MainApp mainApp, Exception e) {
        // Guarda referencia al mainApp pasado.
        this.mainApp = mainApp;

        // Captura el stack trace de la excepcion pasada.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The trace and its causes are written straight into sw, so sw can be read without a
        // flush. A null e throws here.
        e.printStackTrace(pw);

        // Muestra el stack trace.
        setText(sw.toString());
    }

    /**
     * Introducir mensaje en stack trace y referencia al mainApp.
     * 
     * @param mainApp
     *            referencia al programa principal.
     * @param text
     *            mensaje para mostrar en la ventana.
     */
    public void setMainApp(MainApp mainApp, String text) {
        // Guarda referencia al mainApp pasado.
        this.mainApp = mainApp;

        // Muestra el mensaje pasado.
        setText(text);
    }

}
