/*
 * Drives the plate screens of the JavaFX app end to end, and every test starts the app with one
 * saved installation. Most tests create a plate through the New Plate dialog, then check both the
 * UI controls and the rows read back through the model classes. UI work runs on the FX thread
 * through fx, and dialogs raised by an action are answered through answering. The helpers at the
 * bottom wrap the repeated steps: site and plate creation, opening the plate window, synthetic
 * clicks and drags, and reflective calls to a controller's SaveFile. Each direct database read
 * opens its connection and closes it again before the UI is touched.
 */
package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;
import es.callanix.addressmanagergb2.view.InstalacionController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * La placa: alta con sus módulos, edición y borrado, posición de los módulos, pulsadores en la ventana Modulo
 * y la lista de nombres para la tarjeta SD.
 */
class PlacaTest extends AppTestBase {

    @Test
    void newPlateIsSavedWithItsModulesAndShownInTheMainTable() throws Exception {
        MainApp app = startWithSite();
        // Uses a Parcial type with double pushbuttons and combo index 3. The assertions below
        // expect this to save a STANDARD, DOBLE plate with four modules.
        nuevaPlaca(app, "GB2A-00123", "rdbtnParcial", "rdbtnPDoble", 3);

        // A successful save closes the New Plate dialog and adds the plate as the only row of the
        // main table, tied to the installation id kept in Storage.
        assertFalse(fx(() -> app.nuevaPlaca.isShowing()));
        TableView<?> tabla = (TableView<?>) lookup(app.primaryStage, "#tblViewPlacas");
        assertEquals(1, fx(() -> tabla.getItems().size()));
        Placa placa = (Placa) fx(() -> tabla.getItems().get(0));
        assertEquals("GB2A-00123", placa.getNumSerie());
        assertEquals(Placa.STANDARD, placa.getTipoPlaca());
        assertEquals(Placa.DOBLE, placa.getPulsadores());
        assertEquals(Storage.GetInstalacion(InstalacionController.class), placa.getIdInstalacion());

        ArrayList<Modulo> modulos = new ArrayList<>();
        app.conexion.establecerConexion();
        Modulo.CargarListaModulos(app.conexion.getConnection(), modulos, placa.getIdPlaca());
        app.conexion.cerrarConexion();
        // Module 0 must carry EL632GB2 and every other module EL610D, each at the default position
        // Modulo gives for its botonera number, so a fresh plate has no moved modules.
        assertEquals(4, modulos.size());
        for (Modulo m : modulos) {
            assertEquals(m.getBotoneraNo() == 0 ? Modulo.EL632GB2 : Modulo.EL610D, m.getReferencia());
            assertEquals(Modulo.GetDefaultX(m.getBotoneraNo()), m.getPositionX());
            assertEquals(Modulo.GetDefaultY(m.getBotoneraNo()), m.getPositionY());
        }
    }

    @Test
    void newPlateTheDatabaseRefusesIsReportedAndNoModulesAreSaved() throws Exception {
        MainApp app = startWithSite();
        // Arranges for the plate insert to fail, so the dialog takes its error path.
        rechaza("INSERT", Conexion.TABLE_PLACA);
        List<String> alertas = new ArrayList<>();
        // Alert texts are collected only while the listener sits on the global window list; it is
        // removed right after, so later steps add nothing to this list.
        ListChangeListener<Window> anota = anotaAlertas(alertas);
        fx(() -> Window.getWindows().addListener(anota));
        nuevaPlaca(app, "GB2A-00123", "rdbtnParcial", "rdbtnPDoble", 3);
        fx(() -> Window.getWindows().removeListener(anota));

        // Expects exactly one alert, the translated update-error text, and no module rows, so
        // modules are not written once the plate insert has failed.
        assertEquals(List.of(app.getTranslatedText("placa_alert_update_body_error")), alertas);
        assertEquals(0, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_MODULO));
    }

    @Test
    void newPlateChecksTheSerialAndSizesTheModuleListByTheTwoTypes() throws Exception {
        MainApp app = startWithSite();
        fx(() -> ((Button) lookup(app.primaryStage, "#btnNuevaPlaca")).fire());
        Stage ventana = app.nuevaPlaca;
        ComboBox<?> combo = (ComboBox<?>) lookup(ventana, "#cmbNumModulos");

        // Each call fires a type radio and a pushbutton radio, then reads the combo's item count.
        // The count depends on both choices, e.g. Parcial gives 4 items with double pushbuttons
        // but 8 with single ones.
        assertEquals(15, tiposYModulos(ventana, combo, "rdbtnEdificio", "rdbtnPDoble"));
        assertEquals(4, tiposYModulos(ventana, combo, "rdbtnParcial", "rdbtnPDoble"));
        assertEquals(8, tiposYModulos(ventana, combo, "rdbtnParcial", "rdbtnPSimple"));
        assertEquals(14, tiposYModulos(ventana, combo, "rdbtnTelefonos", "rdbtnPDoble"));
        assertEquals(1, tiposYModulos(ventana, combo, "rdbtnGeneral", "rdbtnCodificada"));

        // This is the first refused case: serial "1234" with a module count chosen, and the
        // warning answered with OK.
        fx(() -> {
            ((TextField) lookup(ventana, "#txtNoSerie")).setText("1234");
            combo.getSelectionModel().select(0);
        });
        answering(ButtonType.OK, () -> ((Button) lookup(ventana, "#btnAceptar")).fire());

        // Con número de serie válido pero sin elegir los módulos, tampoco
        fx(() -> {
            ((TextField) lookup(ventana, "#txtNoSerie")).setText("GB2A-00123");
            combo.getSelectionModel().clearSelection();
        });
        answering(ButtonType.OK, () -> ((Button) lookup(ventana, "#btnAceptar")).fire());

        // Both refusals leave the dialog showing and no plate row written.
        assertTrue(fx(() -> ventana.isShowing()));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_PLACA));
    }

    @Test
    void plateEditIsSavedAndDeleteTakesItsModulesAndTerminals() throws Exception {
        // Opens a building-type plate created with combo index 1, and keeps its id for reading
        // rows back.
        int idPlaca = placaAbierta("rdbtnEdificio", 1);
        MainApp app = mainApp;

        // Editar y guardar, con la comprobación del número de serie
        fx(() -> {
            ((TextField) lookup(app.placa, "#txtNombre")).setText("Portal B");
            ((TextField) lookup(app.placa, "#txtNoSerie")).setText("12");
        });
        // Serial "12" is refused, so after this update the stored serial is still the one given at
        // creation.
        answering(ButtonType.OK, () -> app.placaController.actualizarRegistro());
        assertEquals("GB2A-00123", leePlaca(app, idPlaca).getNumSerie());

        fx(() -> {
            ((TextField) lookup(app.placa, "#txtNoSerie")).setText("GB2A-99999");
            ((RadioButton) lookup(app.placa, "#rdbtnParcial")).setSelected(true);
        });
        // With a valid serial and Parcial selected, the update stores the typed name, the new
        // serial and STANDARD as the type.
        answering(ButtonType.OK, () -> app.placaController.actualizarRegistro());
        Placa guardada = leePlaca(app, idPlaca);
        assertEquals("Portal B", guardada.getNombre());
        assertEquals("GB2A-99999", guardada.getNumSerie());
        assertEquals(Placa.STANDARD, guardada.getTipoPlaca());

        // Borrar: Cancelar no borra nada; Aceptar borra la placa, sus módulos y sus terminales
        Modulo modulo = new Modulo(0, 0, 0, "");
        app.conexion.establecerConexion();
        modulo.cargarModulo(app.conexion.getConnection(), idPlaca, 1);
        new Terminal(0, modulo.getIdModulo(), 1, 5, "Garcia", 0, 5).guardarNuevoTerminal(app.conexion.getConnection());
        app.conexion.cerrarConexion();

        // Cancel on the confirmation keeps the plate row.
        answering(ButtonType.CANCEL, () -> app.placaController.eliminarRegistro());
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_PLACA));

        answering(ButtonType.OK, () -> app.placaController.eliminarRegistro());
        // A confirmed delete closes the plate window, empties the plate, module and terminal
        // tables (this installation held only this plate) and clears the main table.
        assertFalse(fx(() -> app.placa.isShowing()));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_PLACA));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_MODULO));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_TERMINAL));
        assertEquals(0, fx(() -> ((TableView<?>) lookup(app.primaryStage, "#tblViewPlacas")).getItems().size()));
    }

    @Test
    void moduleDraggedInMoveModeKeepsItsNewPosition() throws Exception {
        // Builds a building-type plate with combo index 3; its module 2 is the one dragged.
        int idPlaca = placaAbierta("rdbtnEdificio", 3);
        MainApp app = mainApp;
        Node boton = lookup(app.placa, "#btnBoton2");
        AnchorPane upperPane = (AnchorPane) lookup(app.placa, "#upperPane");

        // Sin el modo mover, el módulo vuelve a su sitio y no se guarda nada
        arrastra(boton, 300, fx(() -> upperPane.getHeight()) + 250);
        assertEquals(Modulo.GetDefaultX(2), fx(() -> boton.getLayoutX()).intValue());
        assertEquals(Modulo.GetDefaultX(2), leeModulo(app, idPlaca, 2).getPositionX());

        fx(() -> ((ToggleButton) lookup(app.placa, "#toggleToDragable")).setSelected(true));
        // With move mode on, scene point (303, pane height + 248) is expected to be stored as
        // (250, 150), so what is saved is not the raw scene point.
        arrastra(boton, 303, fx(() -> upperPane.getHeight()) + 248);
        Modulo movido = leeModulo(app, idPlaca, 2);
        assertEquals(250, movido.getPositionX());
        assertEquals(150, movido.getPositionY());

        // Al abrir otra vez la placa, el módulo está donde se dejó
        fx(() -> app.placa.close());
        // Reopening must place the new button for module 2 at the saved position.
        abrirPlaca(app);
        Node otra = lookup(app.placa, "#btnBoton2");
        assertEquals(250, fx(() -> otra.getLayoutX()).intValue());
        assertEquals(150, fx(() -> otra.getLayoutY()).intValue());
    }

    @Test
    void terminalSavedIsMarkedInTheModuloWindowAndTheDetailsTree() throws Exception {
        placaAbierta("rdbtnParcial", 1);
        MainApp app = mainApp;
        Node modulo1 = lookup(app.placa, "#btnBoton1");

        // A double click opens the Modulo window for module 1. It shows the EL610D reference and
        // number, a marker rectangle not yet orange, and the DIP drawing styled for EL610D.
        clic(modulo1, 2);
        assertTrue(fx(() -> app.modulo.isShowing()));
        assertEquals("EL610D Nº: 1", fx(() -> ((Label) lookup(app.modulo, "#lblNumModulo")).getText()));
        Rectangle marca = (Rectangle) lookup(app.modulo, "#rectangle1");
        assertNotEquals(Color.ORANGE, fx(() -> marca.getFill()));
        assertTrue(fx(() -> ((HBox) lookup(app.modulo, "#dipRenderizado")).getChildren().get(0).getStyleClass().contains("dip-like-EL610D")));

        // Código de terminal 0: la comprobación lo impide
        fx(() -> ((Button) lookup(app.modulo, "#boton1")).fire());
        Stage ventana = app.terminal;
        TextField texto = (TextField) lookup(ventana, "#textoPulsador");
        // El texto admite 15 caracteres, tanto pegados como tecleados
        fx(() -> {
            // Pasting the 19-character name keeps the first 15, and the typed "X" at position 15
            // is dropped, leaving "Familia Perez G".
            texto.replaceSelection("Familia Perez Gomez");
            texto.replaceText(15, 15, "X");
        });
        assertEquals("Familia Perez G", fx(() -> texto.getText()));
        fx(() -> {
            texto.setText("Garcia 1A");
            ((ComboBox<?>) lookup(ventana, "#cmbNumTerminal")).getSelectionModel().select(0);
        });
        // With terminal code index 0 selected, saving is refused: the window stays open and no
        // terminal row exists.
        answering(ButtonType.OK, () -> boton(ventana, "instalacion_guardar").fire());
        assertTrue(fx(() -> ventana.isShowing()));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_TERMINAL));

        // Por defecto recupera el código de la tabla GB2, y se guarda
        fx(() -> boton(ventana, "terminal_defaults").fire());
        fx(() -> boton(ventana, "instalacion_guardar").fire());
        assertFalse(fx(() -> ventana.isShowing()));
        assertEquals("Garcia 1A", fx(() -> ((Label) lookup(app.modulo, "#text1")).getText()));
        assertEquals("11", fx(() -> ((Label) lookup(app.modulo, "#terminal1")).getText()));
        assertEquals(Color.ORANGE, fx(() -> marca.getFill()));

        fx(() -> app.modulo.close());
        // A single click on the module in the plate window fills the details tree, which must hold
        // one entry showing the saved text.
        clic(modulo1, 1);
        TreeView<?> arbol = (TreeView<?>) lookup(app.placa, "#tvModuloDetails");
        assertEquals(1, fx(() -> arbol.getRoot().getChildren().size()));
        assertTrue(fx(() -> arbol.getRoot().getChildren().get(0).getValue().toString()).contains("Garcia 1A"));
    }

    @Test
    void nameListIsWrittenInUtf16IntoNamelistBinNextToTheChosenFile() throws Exception {
        int idPlaca = placaAbierta("rdbtnParcial", 1);
        MainApp app = mainApp;
        Modulo modulo = leeModulo(app, idPlaca, 1);
        app.conexion.establecerConexion();
        // The terminal is saved with code 11 and an accented name, so the expected bytes check
        // both the line format and the UTF-16 encoding of the accent.
        new Terminal(0, modulo.getIdModulo(), 1, 11, "García", 0, 11).guardarNuevoTerminal(app.conexion.getConnection());
        app.conexion.cerrarConexion();

        byte[] esperado = bytesNamelist("[11][García][0][00][11]" + System.lineSeparator());
        File carpeta = Files.createTempDirectory("sd").toFile();

        // FileChooser no se puede manejar en las pruebas: se llama a lo que exportarDatos hace con el archivo elegido
        File elegido = new File(carpeta, "Namelist.txt");
        // Namelist.bin is made a folder holding an old file beforehand. SaveFile must write into
        // that folder, remove the old file, and leave nothing at the chosen path itself.
        new File(carpeta, "Namelist.bin").mkdir();
        File viejo = new File(carpeta, "Namelist.bin/viejo.txt");
        viejo.createNewFile();
        guardaNamelist(app.placaController, contenidoNamelist(app, idPlaca), elegido);
        assertArrayEquals(esperado, Files.readAllBytes(new File(carpeta, "Namelist.bin/Namelist.txt").toPath()));
        assertFalse(elegido.exists());
        assertFalse(viejo.exists());

        // Lo mismo desde el modo simple
        fx(() -> app.showSimpleMode());
        File otra = Files.createTempDirectory("sd").toFile();
        guardaNamelist(app.simpleModeController, contenidoNamelist(app, idPlaca), new File(otra, "Namelist.txt"));
        assertArrayEquals(esperado, Files.readAllBytes(new File(otra, "Namelist.bin/Namelist.txt").toPath()));
    }

    @Test
    void nameListThatCannotBeWrittenFailsInsteadOfBeingReportedAsSaved() throws Exception {
        placaAbierta("rdbtnParcial", 1);
        MainApp app = mainApp;
        fx(() -> app.showSimpleMode());
        // La carpeta elegida es en realidad un archivo: ni Namelist.bin ni el TXT se pueden crear
        File elegido = new File(Files.createTempFile("sd", ".txt").toFile(), "Namelist.txt");
        for (Object controller : new Object[] {app.placaController, app.simpleModeController}) {
            // fx reports the failure as an ExecutionException. Its cause is the
            // InvocationTargetException from Method.invoke, whose cause must be the IOException,
            // so the write error reaches the caller. The controller name is the assertion message.
            ExecutionException error = assertThrows(ExecutionException.class, () -> guardaNamelist(controller, " ", elegido));
            assertTrue(error.getCause().getCause() instanceof IOException, controller.toString());
        }
    }

    /* ---------------------------------------------------------------- auxiliares */

    private static MainApp startWithSite() throws Exception {
        // Starts in normal mode and saves one installation named "Calle Mayor 12". All three steps
        // run in one FX call, in order.
        MainApp app = startApp(MainApp.NORMAL_MODE);
        fx(() -> {
            ((Button) lookup(app.primaryStage, "#btnNuevaInstalacion")).fire();
            ((TextField) lookup(app.primaryStage, "#txtNombre")).setText("Calle Mayor 12");
            ((Button) lookup(app.primaryStage, "#btnGuardarInstalacion")).fire();
        });
        return app;
    }

    /** Una instalación con una placa doble del tipo dado, y la ventana de la placa abierta. */
    private static int placaAbierta(String tipo, int modulos) throws Exception {
        MainApp app = startWithSite();
        nuevaPlaca(app, "GB2A-00123", tipo, "rdbtnPDoble", modulos);
        abrirPlaca(app);
        // The id is read from Storage, where opening the plate is expected to record the selected
        // plate.
        return Storage.GetPlaca(InstalacionController.class);
    }

    private static void nuevaPlaca(MainApp app, String serie, String tipo, String pulsadores, int modulos) throws Exception {
        // The whole dialog run is inside answering, so any dialog raised by Aceptar gets OK.
        // modulos is a combo index, not a module count.
        answering(ButtonType.OK, () -> {
            ((Button) lookup(app.primaryStage, "#btnNuevaPlaca")).fire();
            Stage ventana = app.nuevaPlaca;
            ((TextField) lookup(ventana, "#txtNoSerie")).setText(serie);
            ((RadioButton) lookup(ventana, "#" + tipo)).fire();
            ((RadioButton) lookup(ventana, "#" + pulsadores)).fire();
            ((ComboBox<?>) lookup(ventana, "#cmbNumModulos")).getSelectionModel().select(modulos);
            ((Button) lookup(ventana, "#btnAceptar")).fire();
        });
    }

    /** Selecciona la primera placa de la tabla y abre su ventana, como el doble clic en la fila. */
    private static void abrirPlaca(MainApp app) throws Exception {
        fx(() -> {
            ((TableView<?>) lookup(app.primaryStage, "#tblViewPlacas")).getSelectionModel().select(0);
            // Calls showPlaca directly once row 0 is selected, instead of a real double click.
            app.showPlaca();
        });
        assertTrue(fx(() -> app.placa.isShowing()));
    }

    private static int tiposYModulos(Stage ventana, ComboBox<?> combo, String tipo, String pulsadores) throws Exception {
        // Both radios fire and the combo's item count is read within the same FX call.
        return fx(() -> {
            ((RadioButton) lookup(ventana, "#" + tipo)).fire();
            ((RadioButton) lookup(ventana, "#" + pulsadores)).fire();
            return combo.getItems().size();
        });
    }

    private static Node lookup(Stage stage, String id) {
        // Scene.lookup returns the first node matching the CSS selector, or null if none matches.
        return stage.getScene().lookup(id);
    }

    private static void clic(Node n, int veces) throws Exception {
        fx(() -> {
            // The event is placed at the node's centre in scene coordinates, with veces as the
            // click count. The primary button is down, stillSincePress is true, and the PickResult
            // targets the node itself.
            Bounds b = n.localToScene(n.getBoundsInLocal());
            Event.fireEvent(n, new MouseEvent(MouseEvent.MOUSE_CLICKED, b.getCenterX(), b.getCenterY(), 0, 0,
                    MouseButton.PRIMARY, veces, false, false, false, false, true, false, false, false, false, true,
                    new PickResult(n, b.getCenterX(), b.getCenterY())));
        });
    }

    /** Arrastra el nodo hasta el punto de la escena dado y lo suelta allí. */
    private static void arrastra(Node n, double x, double y) throws Exception {
        fx(() -> {
            // Sends a drag then a release at the same scene point, with no press first. The
            // primary button is marked down only on the drag, and stillSincePress is false for
            // both.
            for (javafx.event.EventType<MouseEvent> tipo : java.util.List.of(MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED))
                Event.fireEvent(n, new MouseEvent(tipo, x, y, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false,
                        tipo == MouseEvent.MOUSE_DRAGGED, false, false, false, false, false, new PickResult(n, x, y)));
        });
    }

    /**
     * Reads the plate row afresh through a new Placa, on a connection closed before returning.
     */
    private static Placa leePlaca(MainApp app, int idPlaca) throws Exception {
        Placa placa = new Placa();
        app.conexion.establecerConexion();
        placa.leerPlaca(app.conexion.getConnection(), idPlaca);
        app.conexion.cerrarConexion();
        return placa;
    }

    private static Modulo leeModulo(MainApp app, int idPlaca, int botonera) throws Exception {
        // Loads the module with the given botonera number of the plate into an empty Modulo.
        Modulo modulo = new Modulo(0, 0, 0, "");
        app.conexion.establecerConexion();
        modulo.cargarModulo(app.conexion.getConnection(), idPlaca, botonera);
        app.conexion.cerrarConexion();
        return modulo;
    }

    /** El texto que exportarDatos arma: un espacio (luego la marca BOM) y una línea por terminal. */
    private static String contenidoNamelist(MainApp app, int idPlaca) throws Exception {
        ArrayList<Terminal> terminales = new ArrayList<>();
        app.conexion.establecerConexion();
        Connection conn = app.conexion.getConnection();
        // Terminals are loaded for the whole plate, with CNT_POSICION_TERMINAL passed as the
        // column argument, and each contributes its toString2 line.
        Terminal.llenarInformacionTerminales(conn, terminales, idPlaca, Conexion.CNT_POSICION_TERMINAL);
        app.conexion.cerrarConexion();
        StringBuilder datos = new StringBuilder(" ");
        for (Terminal t : terminales)
            datos.append(t.toString2());
        return datos.toString();
    }

    private static void guardaNamelist(Object controller, String contenido, File archivo) throws Exception {
        // getDeclaredMethod finds only methods declared on the controller's own class, so each
        // controller must declare SaveFile(String, File) itself. setAccessible lets the call go
        // through whatever its access modifier.
        Method saveFile = controller.getClass().getDeclaredMethod("SaveFile", String.class, File.class);
        saveFile.setAccessible(true);
        fx(() -> saveFile.invoke(controller, contenido, archivo));
    }

    private static byte[] bytesNamelist(String lineas) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 0xFF 0xFE is the UTF-16 little-endian byte order mark. The lines follow in UTF-16LE,
        // with no leading space written as text.
        out.write(0xFF);
        out.write(0xFE);
        out.write(lineas.getBytes(StandardCharsets.UTF_16LE));
        return out.toByteArray();
    }
}
