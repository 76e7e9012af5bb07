/*
 * Exercises the main installation screen end to end against the application's SQLite database.
 * Each test starts the application in normal mode and writes its starting rows directly through
 * the model classes. It then drives the form by firing buttons found by fx:id and checks both what
 * the form shows and row counts taken with SQL. The current installation is the id kept in Storage
 * under InstalacionController: muestra sets it and actual reads it back, so most checks compare
 * that id before and after an action. Delete and import finish later, so their tests wait on the
 * current id and on the loading window, and .dat files are written under a per-test temporary
 * folder.
 */
package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.javafx.application.ParametersImpl;
import es.callanix.addressmanagergb2.helper.ConfigFile;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;
import es.callanix.addressmanagergb2.view.InstalacionController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Trabajos de la pantalla principal (Instalacion), la lista de instalaciones y los archivos .dat, sobre SQLite. */
class InstalacionTest extends AppTestBase {

    /**
     * JUnit injects a new temporary directory for each test, so the exported and hand-written .dat
     * files of one test never reach another.
     */
    @TempDir
    Path carpeta;

    /**
     * Scene.lookup takes a CSS selector, so the fx:id gets a "#" prefix. The cast is unchecked, so
     * a wrong expected type only fails where the caller uses the node, and an unknown id yields
     * null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Node> T nodo(Stage stage, String id) {
        return (T) stage.getScene().lookup("#" + id);
    }

    private static String texto(String id) throws Exception {
        // Reads a text field of the main window by id. The read goes through fx like every other
        // scene access in this class.
        return fx(() -> ((TextField) nodo(mainApp.primaryStage, id)).getText());
    }

    private static void pulsa(String id) throws Exception {
        // fire() runs the button's action handler just as a click would, without any mouse events.
        fx(() -> ((Button) nodo(mainApp.primaryStage, id)).fire());
    }

    /**
     * A value of 0 means no installation is current, which is what the delete test expects after
     * the last row is removed.
     */
    private static int actual() {
        return Storage.GetInstalacion(InstalacionController.class);
    }

    /** Guarda con los modelos una instalación con una placa, un módulo y un terminal; devuelve su id. */
    private static int creaInstalacion(String nombre, String numSerie) throws Exception {
        // The connection is opened at the start and closed before the id is returned, so the
        // application's own later queries start from a closed connection.
        return fx(() -> {
            mainApp.conexion.establecerConexion();
            Connection c = mainApp.conexion.getConnection();
            // The reference is "REF-" plus the name; the import test reads it back, and the list
            // filter test finds it with "ref-gam".
            int id = new Instalacion(0, nombre, "Calle Mayor", "7", "Getafe", "Madrid", "España", "C-1", "Ana", "REF-" + nombre, "Notas").guardarNuevaInstalacion(c);
            // With a null serial number only the installation row is written, which gives an
            // installation with no plate, module or terminal.
            if (numSerie != null) {
                // Each insert returns the new id, which becomes the parent key of the next row:
                // installation, then plate, then module, then terminal. Deleting or copying the
                // installation can therefore be checked across all four tables.
                int idPlaca = new Placa(0, id, "Portal " + nombre, "Calle Mayor", "7", "B", "2", "3", "C", "STANDARD", "SIMPLE", numSerie, 1, "Nota placa").guardarNuevaPlaca(c);
                int idModulo = new Modulo(0, idPlaca, 1, "EL632", 10, 20).guardarNuevoModulo(c);
                new Terminal(0, idModulo, 1, 3, "Pérez", 11, 12, 1, "STANDARD").guardarNuevoTerminal(c);
            }
            // Closing here comes before the return inside the lambda, so the connection is
            // released even though the caller only needs the id.
            mainApp.conexion.cerrarConexion();
            return id;
        });
    }

    /**
     * The id is stored before cargarInstalacion runs, because the form is expected to show
     * whatever id Storage holds; swapping the two lines would load the previous installation.
     */
    private static void muestra(int id) throws Exception {
        Storage.SetInstalacion(InstalacionController.class, id);
        fx(() -> mainApp.instalacionController.cargarInstalacion());
    }

    @Test
    void newSavesAndBecomesCurrentAndCancelRestoresThePreviousOne() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int anterior = creaInstalacion("Alfa", null);
        muestra(anterior);

        pulsa("btnNuevaInstalacion");
        // Nuevo clears the form, so the name field is empty before anything is typed.
        assertEquals("", texto("txtNombre"));
        fx(() -> ((TextField) nodo(mainApp.primaryStage, "txtNombre")).setText("Beta"));
        fx(() -> ((TextField) nodo(mainApp.primaryStage, "txtCiudad")).setText("Sevilla"));
        pulsa("btnGuardarInstalacion");
        // Saving makes the new row current, so its id has to differ from the Alfa row shown
        // before.
        int nueva = actual();
        assertNotEquals(anterior, nueva);
        assertEquals("Beta", texto("txtNombre"));
        // The SQL check proves that both typed fields reached the stored row of that exact id.
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " = " + nueva
                + " AND " + Conexion.CNI_NOMBRE + " = 'Beta' AND " + Conexion.CNI_CIUDAD + " = 'Sevilla'"));

        pulsa("btnNuevaInstalacion");
        fx(() -> ((TextField) nodo(mainApp.primaryStage, "txtNombre")).setText("Gamma"));
        // Cancel drops the unsaved "Gamma" and brings Beta back; the count of two shows that
        // nothing extra was inserted.
        pulsa("btnCancelar");
        assertEquals("Beta", texto("txtNombre"));
        assertEquals(nueva, actual());
        assertEquals(2, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION));
    }

    /** Espera a que se abra una alerta, la cierra y devuelve su texto. */
    private static String cierraAlerta() throws Exception {
        // A window whose scene root is a DialogPane is taken to be an open alert, so the helper
        // waits until one appears.
        waitUntil(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane));
        return fx(() -> {
            // The first matching window is used and its first button type is fired to close it.
            // The text is read from the pane object after the close.
            DialogPane pane = (DialogPane) Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane)
                    .findFirst().get().getScene().getRoot();
            ((Button) pane.lookupButton(pane.getButtonTypes().get(0))).fire();
            return pane.getContentText();
        });
    }

    @Test
    void aNewInstallationTheDatabaseRefusesShowsAnErrorAndStaysUnsaved() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int anterior = creaInstalacion("Alfa", null);
        muestra(anterior);
        // From here on the database refuses INSERTs into the installation table, so the save below
        // fails.
        rechaza("INSERT", Conexion.TABLE_INSTALACION);

        pulsa("btnNuevaInstalacion");
        fx(() -> ((TextField) nodo(mainApp.primaryStage, "txtNombre")).setText("Beta"));
        // The click is queued with Platform.runLater instead of going through fx, so the test does
        // not wait on the handler and can close the error alert it opens.
        Platform.runLater(() -> ((Button) nodo(mainApp.primaryStage, "btnGuardarInstalacion")).fire());
        assertEquals(mainApp.getTranslatedText("instalacion_alert_update_body_error"), cierraAlerta());
        // After the failure the form keeps the typed name and the save button stays enabled, so
        // the user can try again.
        assertEquals("Beta", texto("txtNombre"));
        assertFalse(fx(() -> ((Button) nodo(mainApp.primaryStage, "btnGuardarInstalacion")).isDisabled()));
        // The current id is still the earlier installation, and the count shows that no row was
        // added.
        assertEquals(anterior, actual());
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION));
    }

    @Test
    void aDeleteTheDatabaseRefusesShowsAnErrorAndKeepsTheInstallation() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        creaInstalacion("Alfa", null);
        int id = creaInstalacion("Beta", null);
        muestra(id);
        // DELETEs on the installation table are refused, so confirming the removal must fail.
        rechaza("DELETE", Conexion.TABLE_INSTALACION);

        // OK answers the confirmation dialog, so the delete really runs and reaches the refused
        // statement.
        answering(ButtonType.OK, () -> ((Button) nodo(mainApp.primaryStage, "btnEliminarInstalacion")).fire());
        assertEquals(mainApp.getTranslatedText("mainapp_alert_body_error"), cierraAlerta());
        // The loading window must be gone after the error, or it would stay over the main window.
        assertFalse(fx(() -> mainApp.loading.isShowing()));
        assertEquals(id, actual());
        assertEquals("Beta", texto("txtNombre"));
        assertEquals(2, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION));
    }

    @Test
    void updateSavesTheFormAndTheAlertSaysWhetherItWorked() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        // Every window that opens while the listener is attached has its alert text recorded in
        // order, so one list covers both update attempts.
        List<String> alertas = new ArrayList<>();
        ListChangeListener<Window> anota = anotaAlertas(alertas);
        fx(() -> Window.getWindows().addListener(anota));

        // Sin instalación actual no hay nada que actualizar
        answering(ButtonType.OK, () -> ((Button) nodo(mainApp.primaryStage, "btnActualizarInstalacion")).fire());
        // The installations are created only after the first update attempt, so that attempt runs
        // with no installation current.
        int id = creaInstalacion("Alfa", null);
        creaInstalacion("Beta", null);
        muestra(id);
        fx(() -> ((TextField) nodo(mainApp.primaryStage, "txtNombre")).setText("Alfa cambiada"));
        answering(ButtonType.OK, () -> ((Button) nodo(mainApp.primaryStage, "btnActualizarInstalacion")).fire());
        fx(() -> Window.getWindows().removeListener(anota));

        // The first alert is the error from the update with nothing current, and the second
        // confirms the real update.
        assertEquals(List.of(mainApp.getTranslatedText("instalacion_alert_update_body_error"),
                mainApp.getTranslatedText("instalacion_alert_update_body")), alertas);
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_ID + " = " + id
                + " AND " + Conexion.CNI_NOMBRE + " = 'Alfa cambiada'"));
        // Beta is unchanged, so the update wrote only the row of the current id.
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION + " WHERE " + Conexion.CNI_NOMBRE + " = 'Beta'"));
    }

    @Test
    void deleteRemovesTheInstallationWithItsPlatesModulesAndTerminals() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int anterior = creaInstalacion("Alfa", "SN-1");
        int id = creaInstalacion("Beta", "SN-2");
        muestra(id);

        // Cancel on the confirmation leaves both installations in place.
        answering(ButtonType.CANCEL, () -> ((Button) nodo(mainApp.primaryStage, "btnEliminarInstalacion")).fire());
        assertEquals(2, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION));
        answering(ButtonType.OK, () -> ((Button) nodo(mainApp.primaryStage, "btnEliminarInstalacion")).fire());
        // The delete finishes later; the test waits until the remaining installation is current
        // and the loading window has closed.
        waitUntil(() -> actual() == anterior && !mainApp.loading.isShowing());

        assertEquals("Alfa", texto("txtNombre"));
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION));
        // One row is left in each table, and it belongs to Alfa; the SN-2 check shows the deleted
        // installation's plate went with it.
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_PLACA));
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_MODULO));
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_TERMINAL));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_PLACA + " WHERE " + Conexion.CNP_NUM_SERIE + " = 'SN-2'"));
    }

    @Test
    void deletingTheFirstShowsTheNextAndDeletingTheOnlyOneLeavesNoCurrentInstallation() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int primera = creaInstalacion("Alfa", null);
        int siguiente = creaInstalacion("Beta", null);
        muestra(primera);

        // Deleting the first installation makes the next one (Beta) current.
        answering(ButtonType.OK, () -> ((Button) nodo(mainApp.primaryStage, "btnEliminarInstalacion")).fire());
        waitUntil(() -> actual() == siguiente && !mainApp.loading.isShowing());
        assertEquals("Beta", texto("txtNombre"));

        // Deleting the only installation left sets the current id to 0.
        answering(ButtonType.OK, () -> ((Button) nodo(mainApp.primaryStage, "btnEliminarInstalacion")).fire());
        waitUntil(() -> actual() == 0 && !mainApp.loading.isShowing());
        assertEquals("", texto("txtNombre"));
        // The controller's model is reset to id 0 as well, and the new-plate button is disabled
        // because there is no installation to hang a plate on.
        assertEquals(0, mainApp.instalacionController.instalacion.getIdInstalacion());
        assertTrue(fx(() -> ((Button) nodo(mainApp.primaryStage, "btnNuevaPlaca")).isDisabled()));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION));
    }

    @Test
    void navigationGoesFirstPreviousNextLast() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int a = creaInstalacion("Alfa", null);
        int b = creaInstalacion("Beta", null);
        int c = creaInstalacion("Gamma", null);
        // Starting from the middle row means that every move below has a neighbour in its
        // direction.
        muestra(b);

        // Go to first, forward one, go to last, back one: a=Alfa, b, c=Gamma, then b again,
        // checked both by current id and by the name shown.
        pulsa("btnRetrocedeTodo");
        assertEquals(a, actual());
        assertEquals("Alfa", texto("txtNombre"));
        pulsa("btnAvanza");
        assertEquals(b, actual());
        pulsa("btnAvanzaTodo");
        assertEquals(c, actual());
        assertEquals("Gamma", texto("txtNombre"));
        pulsa("btnRetrocede");
        assertEquals(b, actual());
        assertEquals("Beta", texto("txtNombre"));
    }

    @Test
    void listFiltersOnColumnsAndSerialNumbersAndSelectingARowMakesItCurrent() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        creaInstalacion("Alfa", "SN-1");
        int beta = creaInstalacion("Beta", "SN-AbC123");
        creaInstalacion("Gamma", null);

        // btnListarInstalcion is the id as spelled in the view; it opens the list window, whose
        // stage the application keeps in listaInstalaciones.
        pulsa("btnListarInstalcion");
        Stage lista = mainApp.listaInstalaciones;
        TableView<Instalacion> tabla = fx(() -> nodo(lista, "tblViewInstalaciones"));
        TextField filtro = fx(() -> nodo(lista, "txtFilterField"));
        // With no filter, all three installations are listed.
        assertEquals(3, (int) fx(() -> tabla.getItems().size()));

        // Con la casilla marcada filtra al escribir, también por el número de serie de las placas
        fx(() -> ((CheckBox) nodo(lista, "chbFindWhenType")).setSelected(true));
        // "abc1" matches only Beta's plate serial "SN-AbC123", so the match is a case-insensitive
        // substring that also covers plate serial numbers.
        fx(() -> filtro.setText("abc1"));
        assertEquals(List.of("Beta"), fx(() -> tabla.getItems().stream().map(Instalacion::getNombre).toList()));
        // "ref-gam" matches the reference "REF-Gamma", so the reference column is searched too.
        fx(() -> filtro.setText("ref-gam"));
        assertEquals(List.of("Gamma"), fx(() -> tabla.getItems().stream().map(Instalacion::getNombre).toList()));

        // Sin la casilla filtra solo con Intro o con Buscar
        fx(() -> ((CheckBox) nodo(lista, "chbFindWhenType")).setSelected(false));
        // With the box unchecked, typing does not refilter, so the earlier single Gamma row stays.
        fx(() -> filtro.setText("sn-"));
        assertEquals(1, (int) fx(() -> tabla.getItems().size()));
        // A synthetic Enter key press applies "sn-", which matches the two installations that have
        // plates.
        fx(() -> filtro.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false)));
        assertEquals(2, (int) fx(() -> tabla.getItems().size()));
        // All three share the city "Getafe", so Buscar brings back all three rows.
        fx(() -> filtro.setText("Getafe"));
        fx(() -> ((Button) nodo(lista, "btnFind")).fire());
        assertEquals(3, (int) fx(() -> tabla.getItems().size()));

        // Selecting Beta's row makes it current in Storage and loads it into the main form.
        fx(() -> tabla.getSelectionModel().select(tabla.getItems().stream().filter(i -> i.getIdInstalacion() == beta).findFirst().get()));
        assertEquals(beta, actual());
        assertEquals("Beta", texto("txtNombre"));
        // openSelectedSite is called with a null event and closes the list window.
        fx(() -> mainApp.listaInstalacionesController.openSelectedSite(null));
        assertFalse(fx(() -> lista.isShowing()));
    }

    @Test
    void exportAndImportMakeANewCopyWithNewIds() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int id = creaInstalacion("Alfa", "SN-9");
        muestra(id);
        File dat = carpeta.resolve("alfa.dat").toFile();

        // El FileChooser no se puede manejar en pruebas: se llama al código que corre tras él (showExportConfig)
        fx(() -> mainApp.showLoading(mainApp.primaryStage));
        new ConfigFile(mainApp, dat).exportData(id);
        fx(() -> mainApp.loading.close());
        // A non-empty file is the only check on the export itself; the import below shows that its
        // content is usable.
        assertTrue(dat.length() > 0);

        fx(() -> mainApp.importConfig(dat));
        // The import finishes later: the copy becomes current, so the test waits for an id other
        // than the source's and for the loading window to close.
        waitUntil(() -> actual() != id && !mainApp.loading.isShowing());
        int copia = actual();
        assertEquals("Alfa", texto("txtNombre"));
        assertEquals("REF-Alfa", texto("txtReferencia"));

        // The plate table shows the copy's single plate. It keeps the serial SN-9 but points at
        // the new installation id.
        List<Placa> placas = fx(() -> new ArrayList<>(((TableView<Placa>) nodo(mainApp.primaryStage, "tblViewPlacas")).getItems()));
        assertEquals(1, placas.size());
        assertEquals("SN-9", placas.get(0).getNumSerie());
        assertEquals(copia, placas.get(0).getIdInstalacion());
        assertEquals(2, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_PLACA));
        ArrayList<Terminal> terminales = new ArrayList<>();
        // The copy's terminals are read with their own connection, opened and closed inside fx.
        fx(() -> {
            mainApp.conexion.establecerConexion();
            Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), terminales, placas.get(0).getIdPlaca());
            mainApp.conexion.cerrarConexion();
            return null;
        });
        assertEquals(1, terminales.size());
        assertEquals("Pérez", terminales.get(0).getTextoPulsador());
        assertEquals(2, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_TERMINAL));
        // Two distinct plate ids among the modules show that the copied module points at the
        // copied plate and not the source plate.
        assertEquals(2, cuenta("SELECT COUNT(DISTINCT " + Conexion.CNM_ID_PLACA + ") FROM " + Conexion.TABLE_MODULO));
    }

    @Test
    void exportIntoAFolderThatCannotBeWrittenReportsTheFailure() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int id = creaInstalacion("Alfa", "SN-9");
        // La carpeta elegida es en realidad un archivo: no se puede escribir en ella
        File noCarpeta = carpeta.resolve("archivo").toFile();
        // A regular file now exists where the export expects a folder, so writing alfa.dat
        // "inside" it has to fail.
        noCarpeta.createNewFile();
        fx(() -> mainApp.showLoading(mainApp.primaryStage));
        // The failure surfaces as an IOException from exportData; the loading window is closed
        // afterwards by hand.
        assertThrows(IOException.class, () -> new ConfigFile(mainApp, new File(noCarpeta, "alfa.dat")).exportData(id));
        fx(() -> mainApp.loading.close());
    }

    @Test
    void importingAFileThatIsNoConfigurationReportsItAndImportsNothing() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int id = creaInstalacion("Alfa", null);
        muestra(id);
        File texto = carpeta.resolve("notas.dat").toFile();
        // A plain text file with a .dat name stands for a file that is not a configuration.
        Files.writeString(texto.toPath(), "no es una configuración");

        fx(() -> mainApp.importConfig(texto));
        // Only the first line of the alert is compared; it has to be the generic error message.
        assertEquals(mainApp.getTranslatedText("mainapp_alert_body_error"), cierraAlerta().split("\n")[0]);
        // No loading window is left, the current id is unchanged and no installation was added.
        assertFalse(fx(() -> mainApp.loading.isShowing()));
        assertEquals(id, actual());
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION));
    }

    @Test
    void aDatGivenOnTheCommandLineIsImportedOnlyIfTheUserAgrees() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int id = creaInstalacion("Alfa", "SN-9");
        File dat = carpeta.resolve("alfa.dat").toFile();
        fx(() -> mainApp.showLoading(mainApp.primaryStage));
        // The file is exported from the first application, which is then closed before the
        // restarts below.
        new ConfigFile(mainApp, dat).exportData(id);
        closeAllWindows();

        // Arranca otra vez la aplicación, como MainApp.start con el archivo como primer argumento
        for (ButtonType respuesta : new ButtonType[] {ButtonType.CANCEL, ButtonType.OK}) {
            MainApp app = fx(() -> new MainApp());
            // Registering ParametersImpl gives the new application the .dat path as its first raw
            // argument before init and start run.
            ParametersImpl.registerParameters(app, new ParametersImpl(new String[] {dat.getPath()}));
            app.init();
            answering(respuesta, () -> app.start(new Stage()));
            // mainApp is replaced so that helpers such as texto read the newest application's
            // window.
            mainApp = app;
        }
        waitUntil(() -> actual() != id && !mainApp.loading.isShowing());
        // Two installations means the source plus one copy: the cancelled start added nothing.
        assertEquals(2, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_INSTALACION));
        assertEquals("Alfa", texto("txtNombre"));
        assertEquals(2, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_TERMINAL));
    }

    @Test
    void platesTableFillsEveryColumnStoresTheFirstPlateAndItsMenuDeletes() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        int id = creaInstalacion("Alfa", "SN-1");
        // MAX of the plate ids is the id of the plate just created, since it is the only plate.
        int idPlaca = cuenta("SELECT MAX(" + Conexion.CNP_ID + ") FROM " + Conexion.TABLE_PLACA);
        // The stored plate is cleared first, so the next check proves that loading the
        // installation stores its first plate.
        Storage.SetPlaca(InstalacionController.class, 0);
        muestra(id);

        TableView<Placa> tabla = fx(() -> nodo(mainApp.primaryStage, "tblViewPlacas"));
        assertEquals(idPlaca, Storage.GetPlaca(InstalacionController.class));
        // Every column of the first row must hold a non-empty value; the column id is the failure
        // message.
        for (TableColumn<Placa, ?> columna : fx(() -> new ArrayList<>(tabla.getColumns()))) {
            Object valor = fx(() -> columna.getCellObservableValue(0).getValue());
            assertFalse(valor == null || valor.toString().isEmpty(), columna.getId());
        }
        // The eighth column (index 7) shows the plate type STANDARD given when it was created.
        assertEquals("STANDARD", fx(() -> tabla.getColumns().get(7).getCellObservableValue(0).getValue()));

        // Al pulsar otra placa queda guardada como la actual
        int otra = fx(() -> {
            mainApp.conexion.establecerConexion();
            int idOtra = new Placa(0, id, "Garaje", "", "", "", "", "", "", "TELEFONOS", "DOBLE", "SN-2", 1, "").guardarNuevaPlaca(mainApp.conexion.getConnection());
            mainApp.conexion.cerrarConexion();
            return idOtra;
        });
        // The installation is shown again so that the table picks up the second plate inserted
        // directly.
        muestra(id);
        // Selecting row 1 stores that plate's id as the current one.
        fx(() -> tabla.getSelectionModel().select(1));
        assertEquals(otra, Storage.GetPlaca(InstalacionController.class));
        fx(() -> tabla.getSelectionModel().select(0));
        // Aunque la placa guardada sea otra (abierta antes), el menú borra la placa de su fila
        Storage.SetPlaca(InstalacionController.class, otra);

        // Rows are rendered later, so the test waits until some row cell holds an item.
        waitUntil(() -> tabla.lookupAll(".table-row-cell").stream().anyMatch(n -> ((TableRow<?>) n).getItem() != null));
        // La fila se busca y su menú se pulsa sin que medie un pulso de JavaFX, que puede vaciarla
        answering(ButtonType.OK, () -> {
            TableRow<?> fila = (TableRow<?>) tabla.lookupAll(".table-row-cell").stream()
                    .filter(n -> ((TableRow<?>) n).getItem() != null && ((TableRow<?>) n).getIndex() == 0).findFirst().get();
            ContextMenu menu = fila.getContextMenu();
            // The row's context menu has four items, and the fourth (index 3) deletes; OK answers
            // its confirmation.
            assertEquals(4, menu.getItems().size());
            menu.getItems().get(3).fire();
        });
        // Only SN-2 is left. No terminal is left either, because the one terminal belonged to the
        // deleted SN-1 plate.
        assertEquals(List.of("SN-2"), fx(() -> tabla.getItems().stream().map(Placa::getNumSerie).toList()));
        assertEquals(1, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_PLACA));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM " + Conexion.TABLE_TERMINAL));
    }
}
