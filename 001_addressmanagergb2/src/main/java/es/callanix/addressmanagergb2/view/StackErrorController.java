/*
 * Fills a text area with an error report. It is either an exception's message followed by its full
 * stack trace, or any string passed in.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;

public class StackErrorController implements Initializable {

    // Referncia a la aplicación principal
    public MainApp mainApp;

    @FXML
    private TextArea stackTraceOut;

    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

    public void initialize(URL location, ResourceBundle resources) {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // Empty until one of the two setMainApp overloads supplies the text.
        stackTraceOut.setText("");
    }

    public void setText(String text) {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        stackTraceOut.setText(text);
    }

    public void setMainApp(MainApp mainApp, Exception exception) {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        this.mainApp = mainApp;

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes into the StringWriter instead of the console, giving the trace as
        // one string.
        exception.printStackTrace(pw);
        String sStackTrace = sw.toString(); // stack trace as a string

        // The message comes first; the trace after it starts with the exception's own toString(),
        // so the message usually appears twice. A null message shows as "null".
        setText(exception.getMessage() + "\n" + sStackTrace);
    }

    public void setMainApp(MainApp mainApp, String string) {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        this.mainApp = mainApp;
        // The string is shown as given, with no stack trace added.
        setText(string);
    }

}
