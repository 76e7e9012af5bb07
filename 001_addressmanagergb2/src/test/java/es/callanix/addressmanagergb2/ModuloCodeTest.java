/*
 * Drives the module window of a coded plate through a full cycle: edit, add, reorder by sorting
 * and delete. An installation, a coded router plate and one terminal are written directly to the
 * database. The plate, module number and module id are then stored in Storage under
 * PlacaController, and showModuloCode opens the window. Entries are edited and created through the
 * Terminal window, which guardarTerminal fills in and saves. Every step is checked on the table's
 * items and, through consulta, on gb2_terminal: fila reads one entry's numbers and posiciones
 * lists the entries by stored position.
 */
package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.callanix.addressmanagergb2.controls.RestrictiveTextField;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;
import es.callanix.addressmanagergb2.view.ModuloController;
import es.callanix.addressmanagergb2.view.PlacaController;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

class ModuloCodeTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    void codedEntryAddedEditedReorderedAndDeleted() throws Exception {
        MainApp app = startApp(MainApp.NORMAL_MODE);
        app.conexion.establecerConexion();
        int idInstalacion = new Instalacion(0, "Site", "", "", "", "", "", "", "", "", "").guardarNuevaInstalacion(app.conexion.getConnection());
        app.conexion.cerrarConexion();
        int idPlaca = nuevaPlacaConModulos(app, idInstalacion, "Coded", Placa.ROUTER, Placa.CODIFICADA, 0);
        app.conexion.establecerConexion();
        // An empty Modulo is filled by cargarModulo with the plate's module number 0, and its id
        // becomes the parent of the seeded terminal.
        Modulo modulo = new Modulo(0, 0, 0, "");
        modulo.cargarModulo(app.conexion.getConnection(), idPlaca, 0);
        // Una entrada que ya trae su número de pulsador (como las importadas de un .dat)
        new Terminal(0, modulo.getIdModulo(), 7, 9, "ZULU", 1, 9, 0, "").guardarNuevoTerminal(app.conexion.getConnection());
        app.conexion.cerrarConexion();

        // Como PlacaController.configuraModuloCode / loadModuloCode; terminal_num queda a 0 (preferencias nuevas)
        Storage.SetPlaca(PlacaController.class, idPlaca);
        Storage.SetModuloNum(PlacaController.class, 0);
        Storage.SetModuloId(PlacaController.class, modulo.getIdModulo());
        // The window opens on the single seeded entry.
        fx(() -> app.showModuloCode());
        assertEquals(List.of("ZULU"), textos(app));

        // Editar: la ventana Terminal se abre con la fila elegida y guarda su número de pulsador
        fx(() -> boton(app.moduloCode, "modulo_code_editar").fire());
        assertEquals("ZULU", fx(() -> ((RestrictiveTextField) app.terminal.getScene().lookup("#textoPulsador")).getText()));
        // -1 leaves the register combo alone, so only the text changes.
        guardarTerminal(app, "ZULU2", -1);
        // After the edit, button 7 and terminal 9 are still stored, so editing keeps the entry's
        // own button number.
        assertEquals("ZULU2|7|9", fila("ZULU2"));

        // Nuevo: dos entradas, cada una al final de la lista
        fx(() -> boton(app.moduloCode, "instalacion_nueva").fire());
        guardarTerminal(app, "ALPHA", 4);
        fx(() -> boton(app.moduloCode, "instalacion_nueva").fire());
        guardarTerminal(app, "MIKE", 5);
        assertEquals(List.of("ZULU2", "ALPHA", "MIKE"), textos(app));
        // The stored positions are 0-based and follow the order of creation: 0 for the edited
        // entry, then 1 and 2 for the two new ones.
        assertEquals("ZULU2|0 ALPHA|1 MIKE|2", posiciones());

        // Reordenar ordenando la columna de texto: el nuevo orden queda guardado y se ve al volver a abrir
        fx(() -> {
            TableView<Terminal> tabla = tabla(app);
            // Putting the text column (index 1) in the sort order starts the save of the new
            // order; the loading window marks when it has finished.
            tabla.getSortOrder().setAll((TableColumn<Terminal, ?>) tabla.getColumns().get(1));
        });
        waitUntil(() -> !app.loading.isShowing());
        assertEquals("ALPHA|0 MIKE|1 ZULU2|2", posiciones());
        // Closing and reopening the window shows that the table follows the stored positions.
        fx(() -> app.moduloCode.close());
        fx(() -> app.showModuloCode());
        assertEquals(List.of("ALPHA", "MIKE", "ZULU2"), textos(app));

        // Borrar la fila elegida
        fx(() -> tabla(app).getSelectionModel().select(1));
        answering(ButtonType.OK, () -> boton(app.moduloCode, "instalacion_eliminar").fire());
        assertEquals(List.of("ALPHA", "ZULU2"), textos(app));
    }

    /** Escribe el texto (y el registro si no es -1) en la ventana Terminal abierta y pulsa Guardar. */
    private static void guardarTerminal(MainApp app, String texto, int registro) throws Exception {
        fx(() -> {
            assertTrue(app.terminal.isShowing());
            ((RestrictiveTextField) app.terminal.getScene().lookup("#textoPulsador")).setText(texto);
            // select(int) picks the combo entry by its index in the items, not by its value.
            if (registro >= 0)
                ((ComboBox<Integer>) app.terminal.getScene().lookup("#cmbNumRegistro")).getSelectionModel().select(registro);
            boton(app.terminal, "instalacion_guardar").fire();
        });
        // The Terminal window closes after a successful save.
        assertTrue(!fx(() -> app.terminal.isShowing()));
    }

    @SuppressWarnings("unchecked")
    private static TableView<Terminal> tabla(MainApp app) {
        return (TableView<Terminal>) app.moduloCode.getScene().lookup("#tblViewTerminales");
    }

    private static List<String> textos(MainApp app) throws Exception {
        return fx(() -> tabla(app).getItems().stream().map(Terminal::getTextoPulsador).collect(Collectors.toList()));
    }

    private static String fila(String texto) throws Exception {
        // SQLite's || joins the text, button number and terminal number, for example "ZULU2|7|9";
        // only the first matching row is returned.
        return consulta("SELECT texto_pulsador || '|' || pulsador_no || '|' || terminal_no FROM gb2_terminal WHERE texto_pulsador = '" + texto + "'").get(0);
    }

    private static String posiciones() throws Exception {
        // Entries are joined by spaces in position order, for example "ZULU2|0 ALPHA|1 MIKE|2".
        return String.join(" ", consulta("SELECT texto_pulsador || '|' || posicion_terminal FROM gb2_terminal ORDER BY posicion_terminal"));
    }

    /**
     * Opens the application's connection, reads column 1 of every row, closes the connection and
     * returns the rows in order.
     */
    private static List<String> consulta(String sql) throws Exception {
        List<String> filas = new ArrayList<>();
        mainApp.conexion.establecerConexion();
        try (ResultSet rs = mainApp.conexion.getConnection().createStatement().executeQuery(sql)) {
            while (rs.next())
                filas.add(rs.getString(1));
        }
        mainApp.conexion.cerrarConexion();
        return filas;
    }
}
