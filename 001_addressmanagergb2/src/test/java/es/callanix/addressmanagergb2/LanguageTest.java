/*
 * Checks switching the language at runtime and the three resource bundles. A language chosen from
 * the menu of the main window or of simple mode must relabel the windows that are open, and a new
 * MainApp must pick up that choice in init. The base, Spanish and Dutch property files must share
 * one key set.
 */
package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.Properties;

import javafx.scene.control.MenuBar;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class LanguageTest extends AppTestBase {

    private static MenuBar menu(Stage stage) {
        // The menu bar is found by its style class, because it has no id.
        return (MenuBar) stage.getScene().lookup(".menu-bar");
    }

    @Test
    void aLanguageChosenFromEitherMenuReloadsTheWindowsAndHoldsAtTheNextStart() throws Exception {
        MainApp app = startApp(MainApp.NORMAL_MODE);
        // Menú Idioma > Nederlands de la ventana principal
        fx(() -> menu(app.primaryStage).getMenus().get(1).getItems().get(2).fire());
        assertEquals("Bestand", fx(() -> menu(app.primaryStage).getMenus().get(0).getText()));

        // Menú Idioma > Español del modo simple
        fx(() -> app.showSimpleMode());
        fx(() -> menu(app.simpleMode).getMenus().get(1).getItems().get(0).fire());
        // Simple mode stays open after its language change and shows the Spanish labels.
        assertTrue(fx(() -> app.simpleMode.isShowing()));
        assertEquals("Archivo", fx(() -> menu(app.simpleMode).getMenus().get(0).getText()));
        fx(() -> app.showPreferences());
        assertEquals("Preferencias - Address Manager GB2", app.preferences.getTitle());

        MainApp siguiente = fx(() -> new MainApp());
        siguiente.init();
        // A new MainApp, after init, starts in Spanish, so the choice was kept between runs.
        assertEquals("es", siguiente.locale.getLanguage());
    }

    @Test
    void allThreeBundlesCarryEveryKey() throws Exception {
        Properties en = bundle(""), es = bundle("_es"), nl = bundle("_nl");
        assertEquals(en.keySet(), es.keySet());
        assertEquals(en.keySet(), nl.keySet());
        // lang_en.properties is empty, so English text comes from the base file.
        assertTrue(bundle("_en").isEmpty());
    }

    private static Properties bundle(String sufijo) throws Exception {
        Properties p = new Properties();
        // The path is relative to MainApp's package. A missing file gives a null stream, and then
        // load fails.
        try (InputStream in = MainApp.class.getResourceAsStream("view/locale/lang" + sufijo + ".properties")) {
            p.load(in);
        }
        return p;
    }
}
