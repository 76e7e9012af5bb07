/*
 * Exercises the Preferences window by typing into its fields, choosing the database type and
 * firing connect. Each test then checks the stored preferences, the reloaded window, the database
 * reached or the dialogs shown. teclea pairs setText with a key-release event, and conectar fires
 * the connect button. The MariaDB test takes its server settings from system properties with local
 * defaults, and skips itself when no server answers outside CI. The SQLite test swaps the database
 * file for a folder and restores it in a finally block.
 */
package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.model.Archivo;
import es.callanix.addressmanagergb2.model.Configuration;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;
import es.callanix.addressmanagergb2.view.InstalacionController;
import es.callanix.addressmanagergb2.view.PreferencesController;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class PreferencesTest extends AppTestBase {

    /**
     * These settings can be overridden by system properties. They serve both the direct JDBC
     * cleanup and the values typed into Preferences.
     */
    private static final String MYSQL_USER = System.getProperty("addressmanagergb2.db.user", "gb2");
    private static final String MYSQL_PASSWORD = System.getProperty("addressmanagergb2.db.password", "gb2pass");
    private static final String MYSQL_PORT = System.getProperty("addressmanagergb2.db.port", "3306");
    private static final String MYSQL_NAME = System.getProperty("addressmanagergb2.db.name", "address_manager_gb2_test");

    /** Escribe en un campo de Preferencias como el usuario: el texto y la tecla soltada que llama a su setter. */
    private static void teclea(Scene scene, String id, String texto) {
        TextField campo = (TextField) scene.lookup("#" + id);
        campo.setText(texto);
        Event.fireEvent(campo, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.A, false, false, false, false));
    }

    @Test
    void thePasswordIsStoredEncryptedAndReadBackAndTheWelcomeWindowCanBeTurnedOff() throws Exception {
        MainApp app = startApp(MainApp.NORMAL_MODE);
        // Starting with first run on makes firing the checkbox the step that must clear it.
        Storage.SetFirstRun(MainApp.class, true);
        fx(() -> app.rootController.showPreferences());
        Scene scene = app.preferences.getScene();
        fx(() -> {
            ((RadioButton) scene.lookup("#rdbtMySQL")).fire();
            teclea(scene, "txtPassword", "s3creta");
            ((CheckBox) scene.lookup("#prefCHBInitialWindowShow")).fire();
        });
        assertFalse(Storage.GetFirstRun(MainApp.class));

        // Storage gives back the plain password, while the raw dbPass entry in the preferences
        // node must be non-empty and differ from it, so the persisted value is not the plain text.
        assertEquals("s3creta", Storage.GetDatabasePassword(PreferencesController.class));
        String guardada = Preferences.userNodeForPackage(PreferencesController.class).get("dbPass", "");
        assertFalse(guardada.isEmpty());
        assertNotEquals("s3creta", guardada);
    }

    @Test
    void connectInSimpleModeReloadsThePlateList() throws Exception {
        MainApp app = startApp(MainApp.SIMPLE_MODE);
        app.conexion.establecerConexion();
        Instalacion instalacion = new Instalacion(0, "Obra", "", "", "", "", "", "", "", "", "");
        // An installation and a router plate are saved directly, and the installation id is
        // stored, so the simple-mode list has a plate to load.
        int idInstalacion = instalacion.guardarNuevaInstalacion(app.conexion.getConnection());
        new Placa(0, idInstalacion, "Portal 1", "", "", "", "", "", "", Placa.ROUTER, Placa.SIMPLE, "12345", 1, "")
                .guardarNuevaPlaca(app.conexion.getConnection());
        app.conexion.cerrarConexion();
        Storage.SetInstalacion(InstalacionController.class, idInstalacion);

        fx(() -> app.simpleModeController.showPreferences());
        Scene scene = app.preferences.getScene();
        // Connecting must close Preferences and refresh the simple-mode list with the seeded
        // plate.
        fx(() -> conectar(scene));

        assertFalse(fx(() -> app.preferences.isShowing()));
        ListView<?> lista = (ListView<?>) app.simpleMode.getScene().lookup("#lvPlacas");
        assertEquals("Portal 1", fx(() -> ((Placa) lista.getItems().get(0)).getNombre()));
    }

    @Test
    void switchingToMySqlCreatesAndMigratesTheTablesOnMariaDbAndAPlateRoundTrips() throws Exception {
        String url = "jdbc:mysql://127.0.0.1:" + MYSQL_PORT + "/" + MYSQL_NAME;
        try (Connection c = DriverManager.getConnection(url, MYSQL_USER, MYSQL_PASSWORD)) {
            // All seven tables are dropped first, so the app must create them and bring them to
            // the current version from nothing.
            for (String tabla : new String[] {Conexion.TABLE_INSTALACION, Conexion.TABLE_PLACA, Conexion.TABLE_MODULO, Conexion.TABLE_TERMINAL,
                    Conexion.TABLE_CONFIG, Conexion.TABLE_FILE, Conexion.TABLE_FILE_CONTENIDO})
                c.createStatement().execute("DROP TABLE IF EXISTS " + tabla);
        } catch (java.sql.SQLException sinServidor) {
            // En CI (.ci/run arranca MariaDB) la prueba debe correr; un desarrollador sin MariaDB la salta
            assumeTrue("true".equals(System.getenv("CI")), "No MariaDB at " + url + ": " + sinServidor.getMessage());
            // assumeTrue aborts the test when CI is not "true". Under CI it passes, so the SQL
            // error is rethrown and the test fails.
            throw sinServidor;
        }
        MainApp app = startApp(MainApp.NORMAL_MODE);
        fx(() -> app.rootController.showPreferences());
        Scene scene = app.preferences.getScene();
        // MySQL is chosen, each field is typed in turn, and connect is fired, all in one FX call.
        fx(() -> {
            ((RadioButton) scene.lookup("#rdbtMySQL")).fire();
            teclea(scene, "txtAddress", "127.0.0.1");
            teclea(scene, "txtPort", MYSQL_PORT);
            teclea(scene, "txtName", MYSQL_NAME);
            teclea(scene, "txtUser", MYSQL_USER);
            teclea(scene, "txtPassword", MYSQL_PASSWORD);
            conectar(scene);
        });

        // After connecting, the app's URL must point at MySQL, the schema version must equal
        // DB_VERSION, and the file-content table must have the checksum column.
        assertTrue(app.conexion.url.startsWith("jdbc:mysql:"));
        app.conexion.establecerConexion();
        Connection conn = app.conexion.getConnection();
        assertEquals(Conexion.DB_VERSION, new Configuration(conn).getCurrentDBVersion());
        try (ResultSet rs = conn.getMetaData().getColumns(null, null, Conexion.TABLE_FILE_CONTENIDO, Conexion.CNFC_CHECKSUM)) {
            assertTrue(rs.next());
        }
        int idInstalacion = new Instalacion(0, "Obra MariaDB", "Calle", "1", "", "", "", "", "", "", "").guardarNuevaInstalacion(conn);
        int idPlaca = new Placa(0, idInstalacion, "Portal M", "", "", "", "", "", "", Placa.ROUTER, Placa.SIMPLE, "12345", 1, "").guardarNuevaPlaca(conn);
        Instalacion leida = new Instalacion();
        leida.leerInstalacion(conn, idInstalacion);
        ArrayList<Placa> placas = new ArrayList<>();
        Placa.llenarInformacionPlacas(conn, placas, idInstalacion);
        // Los caminos principales de módulos, terminales y archivos en MariaDB
        int idModulo = new Modulo(0, idPlaca, 1, Modulo.EL632GB2).guardarNuevoModulo(conn);
        Terminal terminal = new Terminal(0, idModulo, 1, 1, "Bajo A", 1, 1);
        terminal.guardarNuevoTerminal(conn);
        int siguiente = terminal.getNextTerminalPosition(conn, idPlaca);
        ArrayList<Terminal> terminales = new ArrayList<>();
        Terminal.llenarInformacionTerminales(conn, terminales, idPlaca, Conexion.CNT_POSICION_TERMINAL);
        File doc = File.createTempFile("doc", ".txt");
        Files.writeString(doc.toPath(), "contenido");
        // The stored file comes from a temp file holding "contenido". It is loaded again through
        // its link id and compared as text.
        Archivo archivo = new Archivo(0, 0, idInstalacion, idPlaca, "doc.txt", doc.length(), null, null, 0, doc);
        archivo.guardarNuevoArchivo(conn);
        Archivo leido = new Archivo();
        leido.cargarArchivo(conn, archivo.getIdArchivo());
        leido.cargarContenidoDeLinkArchivo(conn, leido.getLinkIdArchivoContenido(), ".txt");
        app.conexion.cerrarConexion();

        assertEquals("Obra MariaDB", leida.getNombre());
        assertEquals(1, placas.size());
        assertEquals(idPlaca, placas.get(0).getIdPlaca());
        assertEquals("Portal M", placas.get(0).getNombre());
        assertEquals(1, siguiente);
        assertEquals("Bajo A", terminales.get(0).getTextoPulsador());
        assertEquals("contenido", Files.readString(leido.getArchivoContenido().getContenido().toPath()));
    }

    @Test
    void debugModeShowsInTheTitleOpensTheStackOnAnErrorAndIsAskedAtTheNextStart() throws Exception {
        MainApp app = startApp(MainApp.SIMPLE_MODE);
        fx(() -> app.simpleModeController.showPreferences());
        Scene scene = app.preferences.getScene();
        fx(() -> ((CheckBox) scene.lookup("#prefCHBDebugMode")).fire());
        // The title gains the debug suffix as soon as the checkbox fires.
        assertTrue(app.simpleMode.getTitle().endsWith("DEBUG MODE ON "), app.simpleMode.getTitle());

        // Un error: conectar con un servidor MySQL que no responde
        fx(() -> {
            ((RadioButton) scene.lookup("#rdbtMySQL")).fire();
            // Port 9 makes the MySQL connection fail. With debug on, the error opens the stack
            // window with the SQLException message.
            teclea(scene, "txtPort", "9");
        });
        answering(ButtonType.OK, () -> conectar(scene));
        assertTrue(fx(() -> app.stackError.isShowing()));
        String traza = ((TextArea) app.stackError.getScene().lookup("#stackTraceOut")).getText();
        assertTrue(traza.contains("java.sql.SQLException: No connection to DB"), traza);

        // El siguiente inicio pregunta si se mantiene; Cancelar lo apaga
        Storage.SetDatabaseConnectionType(PreferencesController.class, Storage.DEFAULT_DB_CONNECTION);
        answering(ButtonType.CANCEL, () -> app.start(app.primaryStage));
        assertEquals(0, Storage.GetDebugMode(MainApp.class));
        assertFalse(app.simpleMode.getTitle().contains("DEBUG"));
    }

    @Test
    void connectingToAnSqliteFileThatCannotBeOpenedWarnsThatTheDatabaseIsUnreachable() throws Exception {
        MainApp app = startApp(MainApp.NORMAL_MODE);
        List<String> alertas = new ArrayList<>();
        ListChangeListener<Window> anota = anotaAlertas(alertas);
        File bd = new File("address_manager_gb2.sqlite");
        File aparte = new File("address_manager_gb2.sqlite.aparte");
        // En lugar del archivo de la base hay una carpeta, que SQLite no puede abrir
        assertTrue(bd.renameTo(aparte) && bd.mkdir());
        try {
            fx(() -> app.rootController.showPreferences());
            Scene scene = app.preferences.getScene();
            fx(() -> Window.getWindows().addListener(anota));
            answering(ButtonType.OK, () -> conectar(scene));
        } finally {
            // Whatever happens, the listener is removed, the empty folder is deleted and the file
            // is renamed back.
            fx(() -> Window.getWindows().removeListener(anota));
            bd.delete();
            aparte.renameTo(bd);
        }
        // The first collected alert must start with the translated attention text; the whole list
        // is shown on failure.
        assertTrue(alertas.get(0).startsWith(app.getTranslatedText("mainapp_alert_body_atencion")), alertas.toString());
    }

    /**
     * Fires the first node with the button style class that the scene finds; these tests use it as
     * the connect action.
     */
    private static void conectar(Scene scene) {
        ((Button) scene.lookup(".button")).fire();
    }
}
