/*
 * Tests the import-plate window on the main screen. Before each test the application restarts in
 * normal mode with reset preferences and database, and the test opens its own connection to the
 * same SQLite file. Through that connection it writes installations, plates, modules and terminals
 * with the model classes. It then opens the window with pulsaEnInstalacion and drives the tree,
 * table, filter combos and menu items on the JavaFX thread. Results are checked in the window's
 * nodes and by querying the database directly.
 */
package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.callanix.addressmanagergb2.controls.StringTreeView;
import es.callanix.addressmanagergb2.helper.enumerations.TiposPlaca;
import es.callanix.addressmanagergb2.helper.enumerations.TiposPulsadores;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ventana de importar placa, abierta desde el botón de la pantalla principal. */
class ImportarPlacaTest extends AppTestBase {

    /**
     * Owned by the test: opened in arranca, closed in cierra, and used by the instalacion and
     * placa helpers.
     */
    private Connection bd;

    @BeforeEach
    void arranca() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        // Opened only after startApp, which deletes the SQLite file, so it works on the same fresh
        // database the application uses.
        bd = DriverManager.getConnection("jdbc:sqlite:address_manager_gb2.sqlite");
    }

    @AfterEach
    void cierra() throws Exception {
        bd.close();
    }

    @Test
    void elArbolYLaTablaMuestranLasPlacasFiltranYOrdenan() throws Exception {
        int id = instalacion("Torre", "C-1", "Ana", "R-1");
        placa(id, "Bravo", Placa.ROUTER, Placa.SIMPLE, 2);
        placa(id, "Alfa", Placa.STANDARD, Placa.DOBLE, 1);
        placa(id, "Charlie", Placa.ROUTER, Placa.DOBLE, 1);
        int otra = instalacion("Otra", "C-2", "Eva", "R-2");
        placa(otra, "Delta", Placa.TELEFONOS, Placa.CODIFICADA, 3);
        pulsaEnInstalacion(id, "#btnImportarPlaca");
        TableView<Placa> tabla = nodo("#tblPlacasList");
        ComboBox<TiposPlaca> tipo = nodo("#cmbTipoPlaca");
        ComboBox<TiposPulsadores> pulsadores = nodo("#cmbTipoPulsadores");
        ComboBox<String> modulos = nodo("#cmbNumModulos");
        // On opening, the table lists only the current installation's plates, in the order they
        // were saved.
        assertEquals(List.of("Bravo", "Alfa", "Charlie"), nombres(tabla));
        // A single click on the root lists the plates of every installation; a click on a folder
        // narrows the list to that installation, so child 1, the second installation, shows only
        // Delta.
        fx(() -> clicEnArbol(arbol().getRoot(), 1));
        assertEquals(List.of("Bravo", "Alfa", "Charlie", "Delta"), nombres(tabla));
        fx(() -> clicEnArbol(arbol().getRoot().getChildren().get(1), 1));
        assertEquals(List.of("Delta"), nombres(tabla));
        fx(() -> clicEnArbol(arbol().getRoot().getChildren().get(0), 1));

        // Filters combine: the router type keeps Bravo and Charlie, and the double pulsador type
        // then keeps only Charlie.
        fx(() -> tipo.getSelectionModel().select(TiposPlaca.ROUTER_TXT));
        assertEquals(List.of("Bravo", "Charlie"), nombres(tabla));
        fx(() -> pulsadores.getSelectionModel().select(TiposPulsadores.DOBLE_TXT));
        assertEquals(List.of("Charlie"), nombres(tabla));
        fx(() -> ((Button) nodo("#btnClearFilter")).fire());
        assertEquals(List.of("Bravo", "Alfa", "Charlie"), nombres(tabla));
        // With the modules filter at "1", Bravo, which has 2 modules, drops out.
        fx(() -> modulos.getSelectionModel().select("1"));
        assertEquals(List.of("Alfa", "Charlie"), nombres(tabla));

        // With the table sorted by its first column, selecting the empty module value refilters,
        // and the sort order must still hold on the new list.
        fx(() -> tabla.getSortOrder().setAll(tabla.getColumns().get(0)));
        fx(() -> modulos.getSelectionModel().select(""));
        assertEquals(List.of("Alfa", "Bravo", "Charlie"), nombres(tabla));
    }

    @Test
    void enUnaInstalacionSinPlacasLosFiltrosDejanLaFilaVaciaSinErrores() throws Exception {
        placa(instalacion("Torre", "C-1", "Ana", "R-1"), "Alfa", Placa.ROUTER, Placa.SIMPLE, 1);
        int vacia = instalacion("Vacía", "C-2", "Eva", "R-2");
        pulsaEnInstalacion(vacia, "#btnImportarPlaca");
        TableView<Placa> tabla = nodo("#tblPlacasList");
        List<Throwable> errores = new ArrayList<>();
        // The JavaFX thread's uncaught-exception handler is swapped for one that collects errors
        // raised while filtering, and is restored in finally so later tests get the previous
        // handler back.
        Thread.UncaughtExceptionHandler anterior = fx(() -> Thread.currentThread().getUncaughtExceptionHandler());
        fx(() -> Thread.currentThread().setUncaughtExceptionHandler((hilo, error) -> errores.add(error)));
        try {
            fx(() -> ((ComboBox<TiposPlaca>) nodo("#cmbTipoPlaca")).getSelectionModel().select(TiposPlaca.ROUTER_TXT));
        } finally {
            fx(() -> Thread.currentThread().setUncaughtExceptionHandler(anterior));
        }
        assertEquals(List.of(), errores);
        // With no plates to show, the table holds exactly one null item, the empty row of the test
        // name.
        assertEquals(1, (int) fx(() -> tabla.getItems().size()));
        assertEquals(null, fx(() -> tabla.getItems().get(0)));
        // La etiqueta y la carpeta abierta son las de la instalación actual aunque no tenga placas
        assertEquals("00000002", fx(() -> ((Label) nodo("#lblActualProject")).getText()));
        assertTrue(fx(() -> arbol().getRoot().getChildren().get(1).isExpanded()));
    }

    @Test
    void elOrdenYLaEtiquetaSeGuardanParaLaSiguienteApertura() throws Exception {
        instalacion("Zeta", "C-9", "Ana", "R-2");
        int actual = instalacion("Alfa", "C-7", "Luis", "R-3");
        instalacion("Media", "C-8", "Eva", "R-1");
        pulsaEnInstalacion(actual, "#btnImportarPlaca");
        // By default each folder is labelled with a space and the padded id, in id order.
        assertEquals(List.of(" 00000001", " 00000002", " 00000003"), carpetas());

        // Sorting by name and adding the client name gives Alfa (id 2, Luis), Media (id 3, Eva),
        // Zeta (id 1, Ana).
        fx(() -> elige("rmiName"));
        fx(() -> elige("cmigetClienteNombre"));
        assertEquals(List.of(" 00000002 Luis", " 00000003 Eva", " 00000001 Ana"), carpetas());

        // Closing and reopening checks that the chosen sort and label options are read back on the
        // next opening.
        fx(() -> mainApp.importarPlacaController.closeWindow());
        pulsaEnInstalacion(actual, "#btnImportarPlaca");
        assertTrue(fx(() -> ((RadioMenuItem) menu("rmiName")).isSelected()));
        assertTrue(fx(() -> ((CheckMenuItem) menu("cmigetIdInstalacionTXT")).isSelected()));
        assertTrue(fx(() -> ((CheckMenuItem) menu("cmigetClienteNombre")).isSelected()));
        // getClienteNo es el principio de getClienteNombre: no debe quedar marcado
        assertFalse(fx(() -> ((CheckMenuItem) menu("cmigetClienteNo")).isSelected()));
        assertEquals(List.of(" 00000002 Luis", " 00000003 Eva", " 00000001 Ana"), carpetas());
    }

    @Test
    void importarCopiaPlacaModulosYTerminalesUnaSolaVezAunqueCambieElOrden() throws Exception {
        int origen = instalacion("Origen", "C-1", "Ana", "R-2");
        int idPlaca = placa(origen, "Portal", Placa.ROUTER, Placa.SIMPLE, 2);
        // placa saves only the plate row, so its modules and terminals are saved here: two
        // modules, the first with two terminals.
        int modulo1 = new Modulo(0, idPlaca, 1, "EL610D").guardarNuevoModulo(bd);
        int modulo2 = new Modulo(0, idPlaca, 2, "EL610D").guardarNuevoModulo(bd);
        new Terminal(0, modulo1, 1, 1, "1A", 1, 1, 0, "").guardarNuevoTerminal(bd);
        new Terminal(0, modulo1, 2, 2, "1B", 2, 2, 0, "").guardarNuevoTerminal(bd);
        new Terminal(0, modulo2, 1, 3, "2A", 3, 3, 0, "").guardarNuevoTerminal(bd);
        int destino = instalacion("Destino", "C-2", "Eva", "R-1");
        List<Boolean> enHiloFx = new ArrayList<>();
        // Records whether each change to the main screen's plate table happens on the JavaFX
        // thread.
        fx(() -> ((TableView<?>) mainApp.primaryStage.getScene().lookup("#tblViewPlacas")).getItems()
                .addListener((ListChangeListener<Object>) c -> enHiloFx.add(Platform.isFxApplicationThread())));
        pulsaEnInstalacion(destino, "#btnImportarPlaca");

        // A double click asks for confirmation; answering Cancel must copy nothing and leave the
        // window open.
        answering(ButtonType.CANCEL, () -> clicEnArbol(placaDelArbol(idPlaca), 2));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM gb2_placa WHERE id_instalacion = " + destino));
        assertTrue(fx(() -> mainApp.importarPlaca.isShowing()));

        // Changing the sort and the folder labels before importing; the import that follows must
        // still create a single copy.
        fx(() -> elige("rmiName"));
        fx(() -> elige("rmiReferencia"));
        fx(() -> elige("cmigetNombre"));
        answering(ButtonType.OK, () -> clicEnArbol(placaDelArbol(idPlaca), 2));
        // After the OK the import window closes and the loading window must also be hidden before
        // the database is checked.
        waitUntil(() -> !mainApp.importarPlaca.isShowing() && !mainApp.loading.isShowing());

        assertEquals(1, cuenta("SELECT COUNT(*) FROM gb2_placa WHERE id_instalacion = " + destino));
        int copia = cuenta("SELECT id_placa FROM gb2_placa WHERE id_instalacion = " + destino);
        assertNotEquals(idPlaca, copia);
        assertEquals(2, cuenta("SELECT COUNT(*) FROM gb2_modulo WHERE id_placa = " + copia));
        // The copy keeps the three terminals with their button texts.
        assertEquals(3, cuenta("SELECT COUNT(*) FROM gb2_terminal t JOIN gb2_modulo m ON t.id_modulo = m.id_modulo"
                + " WHERE m.id_placa = " + copia + " AND t.texto_pulsador IN ('1A', '1B', '2A')"));
        // The original is unchanged, so the terminal table holds the 3 original rows plus the 3
        // copies, 6 in all.
        assertEquals(2, cuenta("SELECT COUNT(*) FROM gb2_modulo WHERE id_placa = " + idPlaca));
        assertEquals(6, cuenta("SELECT COUNT(*) FROM gb2_terminal"));
        // La pantalla principal muestra la copia, rellenada en el hilo de JavaFX
        assertEquals(1, (int) fx(() -> ((TableView<?>) mainApp.primaryStage.getScene().lookup("#tblViewPlacas")).getItems().size()));
        // At least one change reached the listener, and none of them happened off the JavaFX
        // thread.
        assertFalse(enHiloFx.isEmpty());
        assertFalse(enHiloFx.contains(false));
    }

    @Test
    void alPlegarUnaCarpetaLasCeldasQueMostrabanPlacasPierdenSuMenu() throws Exception {
        int id = instalacion("Torre", "C-1", "Ana", "R-1");
        placa(id, "Alfa", Placa.ROUTER, Placa.SIMPLE, 1);
        // An empty second installation, so the tree holds another folder besides the one with the
        // plate.
        instalacion("Vacía", "C-2", "Eva", "R-2");
        pulsaEnInstalacion(id, "#btnImportarPlaca");
        assertTrue(fx(() -> soloLasHojasLlevanMenu(arbol(), arbol().getRoot().getChildren().get(0))));
    }

    private int instalacion(String nombre, String clienteNo, String clienteNombre, String referencia) {
        // Returns what guardarNuevaInstalacion returns, which the tests use as the new
        // installation's id.
        return new Instalacion(0, nombre, "Calle", "1", "", "", "", clienteNo, clienteNombre, referencia, "").guardarNuevaInstalacion(bd);
    }

    private int placa(int idInstalacion, String nombre, String tipo, String pulsadores, int modulos) {
        // Saves only the plate row, with a fixed address and serial; no modules are created.
        return new Placa(0, idInstalacion, nombre, "Calle", "1", "", "", "", "", tipo, pulsadores, "SN-12345", modulos, "").guardarNuevaPlaca(bd);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Node> T nodo(String id) {
        // Unchecked cast to the type the caller expects; a mismatch fails with ClassCastException
        // where the node is used.
        return (T) mainApp.importarPlaca.getScene().lookup(id);
    }

    private static MenuItem menu(String id) {
        // Only the direct items of each menu in the window's menu bar are searched; an unknown id
        // fails the test.
        for (Menu menu : ((MenuBar) mainApp.importarPlaca.getScene().lookup(".menu-bar")).getMenus())
            for (MenuItem item : menu.getItems())
                if (id.equals(item.getId()))
                    return item;
        throw new AssertionError(id);
    }

    /** Marca el elemento del menú y lanza su acción, como hace el menú al pulsarlo. */
    private static void elige(String id) {
        MenuItem item = menu(id);
        // fire() only sends the action event, so the selection a click would make is set first: a
        // radio item is selected, a check item is toggled.
        if (item instanceof RadioMenuItem)
            ((RadioMenuItem) item).setSelected(true);
        else
            ((CheckMenuItem) item).setSelected(!((CheckMenuItem) item).isSelected());
        item.fire();
    }

    private static List<String> nombres(TableView<Placa> tabla) throws Exception {
        return fx(() -> tabla.getItems().stream().map(Placa::getNombre).collect(Collectors.toList()));
    }

    private static TreeView<StringTreeView> arbol() {
        return nodo("#tvProjectPlatesList");
    }

    private static List<String> carpetas() throws Exception {
        return fx(() -> arbol().getRoot().getChildren().stream().map(item -> item.getValue().getText()).collect(Collectors.toList()));
    }

    private static TreeItem<StringTreeView> placaDelArbol(int idPlaca) {
        // Plates sit on the second level, inside the installation folders, and are matched by
        // getIntIdAffected; a missing plate throws.
        return arbol().getRoot().getChildren().stream().flatMap(i -> i.getChildren().stream())
                .filter(i -> i.getValue().getIntIdAffected() == idPlaca).findFirst().orElseThrow();
    }

    /** Clic (o doble clic) sobre la celda del árbol que muestra el elemento, como lo entrega el ratón. */
    private static void clicEnArbol(TreeItem<StringTreeView> item, int clics) {
        TreeView<StringTreeView> arbol = arbol();
        // The parent folder is expanded and the item selected and laid out so that a cell showing
        // it exists.
        if (item.getParent() != null)
            item.getParent().setExpanded(true);
        arbol.getSelectionModel().select(item);
        arbol.layout();
        TreeCell<?> celda = (TreeCell<?>) arbol.lookupAll(".tree-cell").stream()
                .filter(n -> ((TreeCell<?>) n).getTreeItem() == item).findFirst().orElseThrow();
        // Sends a primary-button click with the given click count at (5, 5) inside the cell,
        // marked as not moved since the press, as a real mouse click would be.
        Event.fireEvent(celda, new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 0, 0, MouseButton.PRIMARY, clics,
                false, false, false, false, false, false, false, false, false, true, new PickResult(celda, 5, 5)));
    }
}
