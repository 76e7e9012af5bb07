/*
 * Starts the application in both of its modes and checks what a first launch leaves behind. In
 * normal mode the SQLite database must contain the seven tables named by Conexion. Its stored
 * configuration must report schema version 5, and the main window must be showing with the plate
 * table in its centre. In simple mode only the simple-mode window and its controller are checked.
 */
package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.model.Configuration;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import javafx.scene.layout.BorderPane;

import org.junit.jupiter.api.Test;

class StartTest extends AppTestBase {

    @Test
    void freshStartCreatesTheDatabaseAtVersion5AndShowsTheMainView() throws Exception {
        MainApp app = startApp(MainApp.NORMAL_MODE);

        // The connection is opened just for the database checks and closed again before the window
        // assertions.
        app.conexion.establecerConexion();
        Set<String> tablas = new HashSet<>();
        // sqlite_master lists every table in the SQLite file; gathering the names in a set lets
        // containsAll tolerate extra tables, and the set's text becomes the failure message.
        try (ResultSet rs = app.conexion.getConnection().createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type='table'")) {
            while (rs.next())
                tablas.add(rs.getString(1));
        }
        assertTrue(tablas.containsAll(Set.of(Conexion.TABLE_INSTALACION, Conexion.TABLE_PLACA, Conexion.TABLE_MODULO,
                Conexion.TABLE_TERMINAL, Conexion.TABLE_CONFIG, Conexion.TABLE_FILE, Conexion.TABLE_FILE_CONTENIDO)), tablas.toString());
        assertEquals(5, new Configuration(app.conexion.getConnection()).getCurrentDBVersion());
        app.conexion.cerrarConexion();

        assertNotNull(app.instalacionController);
        assertNotNull(app.rootController);
        assertTrue(fx(() -> app.primaryStage.isShowing()));
        // The cast assumes the scene root is a BorderPane; lookup searches the centre node's
        // subtree for the id.
        assertNotNull(fx(() -> ((BorderPane) app.primaryStage.getScene().getRoot()).getCenter().lookup("#tblViewPlacas")));
    }

    @Test
    void simpleModeStartShowsThePlateList() throws Exception {
        MainApp app = startApp(MainApp.SIMPLE_MODE);
        assertNotNull(app.simpleModeController);
        assertTrue(fx(() -> app.simpleMode.isShowing()));
    }
}
