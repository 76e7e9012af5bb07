/*
 * Checks that the about window, opened from the simple-mode menu bar, shows the version text and
 * the licence read from the shipped licence file. The licence is copied first into the working
 * folder's resources/files, and the window's text area is then compared with that file's content.
 */
package es.callanix.addressmanagergb2;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;

class AboutTest extends AppTestBase {

    @Test
    void aboutShowsTheVersionAndTheShippedLicence() throws Exception {
        // La licencia va en <proyecto>/resources/files, donde la encuentra el programa arrancado desde el proyecto;
        // las pruebas corren en target/test-run, así que se copia allí
        Path licencia = Path.of(System.getProperty("basedir"), "resources", "files", "licencia.txt");
        Path destino = Path.of(System.getProperty("user.dir"), "resources", "files", "licencia.txt");
        Files.createDirectories(destino.getParent());
        Files.copy(licencia, destino, REPLACE_EXISTING);

        MainApp app = startApp(MainApp.SIMPLE_MODE);
        // Fires the first item of the third menu of the main window's menu bar, which the test
        // expects to open the window held in app.about.
        fx(() -> ((MenuBar) app.simpleMode.getScene().lookup(".menu-bar")).getMenus().get(2).getItems().get(0).fire());

        assertEquals("Version 1.04", ((Label) app.about.getScene().lookup("#aboutVersion")).getText());
        // The text area holds the trimmed file content preceded by one newline.
        assertEquals("\n" + Files.readString(licencia).trim(), ((TextArea) app.about.getScene().lookup("#aboutLicense")).getText());
    }
}
