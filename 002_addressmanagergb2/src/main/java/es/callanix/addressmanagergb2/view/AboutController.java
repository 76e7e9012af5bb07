package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

/**
 * Shows the application version and the license text; both are filled in by setMainApp.
 */
public class AboutController {
    @FXML public Label aboutVersion;
    @FXML public TextArea aboutLicense;

    // Reference to the main application.
    private MainApp mainApp;

    /**
     * The constructor.
     * The constructor is called before the initialize() method.
     */
    public AboutController() {
    }

    /**
     * Initializes the controller class. This method is automatically called
     * after the fxml file has been loaded.
     */
    @FXML
    protected void initialize() {
        // Placeholder.
        aboutVersion.setText("%VERSION%");
    }

    /**
     * Sets the reference to the main application.
     *
     * @param mainApp MainApp.
     */
    public void setMainApp(MainApp mainApp) {
        // Assigned before anything else, because readLicense reports read errors through mainApp.
        this.mainApp = mainApp;

        aboutVersion.setText(this.mainApp.getTranslatedText("mainapp_title_version")
                + " " + this.mainApp.getApp_version());
        try {
            aboutLicense.setText(readLicense());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads licencia.txt from resources/files under the working directory. Each line gets a
     * leading newline, so the text starts with one, and an empty file gives "". On a read error
     * the lines read so far are returned.
     */
    public String readLicense() throws  FileNotFoundException {
        String text = "";
        try {
            File file = new File(System.getProperty("user.dir") + "\\resources\\files\\licencia.txt");

            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);

            String line = null;

            while ((line = bufferedReader.readLine()) !=null) {
                text = text + "\n" + line;
            }

            bufferedReader.close();

        } catch (IOException e) {
            mainApp.showStack(e);
        }
        return text;
    }
}
