/*
 * Checks the geographic preview of a plate. Installations, plates and terminals are written
 * directly to the database. The plate's id is stored in Storage under InstalacionController, and
 * showPlacaGeografica opens the window. The tests count the sheets in the apPlacaGeograficaBody
 * pane and collect each sheet's Label texts with a breadth-first walk. They check that a plate of
 * another installation shows that installation's data and a coded plate shows only the list sheet.
 * They also zoom with the buttons and with Ctrl plus the wheel, and pan by dragging.
 */
package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;
import es.callanix.addressmanagergb2.view.InstalacionController;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;

class PlacaGeograficaTest extends AppTestBase {

    @Test
    void previewOfAnotherInstallationsPlateBuildsModulesAndListSheetsZoomsAndPans() throws Exception {
        MainApp app = startApp(MainApp.NORMAL_MODE);
        int actual = nuevaInstalacion(app, "Current site");
        int otra = nuevaInstalacion(app, "Other site");
        int idPlaca = nuevaPlacaConModulos(app, otra, "Double", Placa.ROUTER, Placa.DOBLE, 2);
        // One terminal, on module 1 with button 1, has to appear on both sheets.
        nuevoTerminal(app, idPlaca, 1, 1, "SMITH");

        // Como la vista previa de la ventana de importar: la instalación actual es otra
        Storage.SetInstalacion(InstalacionController.class, actual);
        Storage.SetPlaca(InstalacionController.class, idPlaca);
        fx(() -> app.showPlacaGeografica());
        Pane cuerpo = fx(() -> (Pane) app.placaGeografica.getScene().lookup("#apPlacaGeograficaBody"));

        // Hoja de módulos y hoja de la lista de pulsadores, cada una con su recuadro de información
        assertEquals(2, fx(() -> cuerpo.getChildren().size()));
        for (Node n : fx(() -> new ArrayList<>(cuerpo.getChildren()))) {
            List<String> hoja = textos((Parent) n);
            assertTrue(hoja.contains("SMITH"), hoja.toString());
            assertTrue(hoja.contains("Other site"), hoja.toString());
            // Each sheet shows the terminal text and the plate's installation name, never the name
            // of the current installation.
            assertFalse(hoja.contains("Current site"), hoja.toString());
        }

        // Zoom con los botones y con Ctrl+rueda; arrastrar desplaza la vista
        double escala = fx(() -> cuerpo.getScaleX());
        fx(() -> boton(app.placaGeografica, "placa_geografica_zoom_mas").fire());
        // Each zoom button moves the scale by 0.1 in its direction, so plus then minus returns to
        // the start.
        assertEquals(escala + 0.1, fx(() -> cuerpo.getScaleX()), 1e-9);
        fx(() -> boton(app.placaGeografica, "placa_geografica_zoom_menos").fire());
        assertEquals(escala, fx(() -> cuerpo.getScaleX()), 1e-9);
        // The ScrollEvent has controlDown set and a deltaY of 40, and it multiplies the scale by
        // 1.05.
        fx(() -> Event.fireEvent(cuerpo, new ScrollEvent(ScrollEvent.SCROLL, 0, 0, 0, 0, false, true, false, false,
                false, false, 0, 40, 0, 40, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null)));
        assertEquals(escala * 1.05, fx(() -> cuerpo.getScaleX()), 1e-9);
        // A press at x=100 followed by a drag to x=160 must move translateX by exactly 60.
        double x = fx(() -> cuerpo.getTranslateX());
        fx(() -> {
            Event.fireEvent(cuerpo, raton(MouseEvent.MOUSE_PRESSED, 100));
            Event.fireEvent(cuerpo, raton(MouseEvent.MOUSE_DRAGGED, 160));
        });
        assertEquals(x + 60, fx(() -> cuerpo.getTranslateX()), 1e-9);
    }

    @Test
    void codedPlatePreviewHasOnlyTheListSheet() throws Exception {
        MainApp app = startApp(MainApp.NORMAL_MODE);
        int idInstalacion = nuevaInstalacion(app, "Site");
        int idPlaca = nuevaPlacaConModulos(app, idInstalacion, "Coded", Placa.ROUTER, Placa.CODIFICADA, 0);
        // A coded plate's terminal is placed on module 0, button 3.
        nuevoTerminal(app, idPlaca, 0, 3, "JONES");

        Storage.SetPlaca(InstalacionController.class, idPlaca);
        fx(() -> app.showPlacaGeografica());
        Pane cuerpo = fx(() -> (Pane) app.placaGeografica.getScene().lookup("#apPlacaGeograficaBody"));
        // A coded plate gets only the list sheet, and that sheet holds the terminal text.
        assertEquals(1, fx(() -> cuerpo.getChildren().size()));
        assertTrue(textos(fx(() -> (Parent) cuerpo.getChildren().get(0))).contains("JONES"));
    }

    private static int nuevaInstalacion(MainApp app, String nombre) throws Exception {
        app.conexion.establecerConexion();
        int id = new Instalacion(0, nombre, "", "", "", "", "", "", "", "", "").guardarNuevaInstalacion(app.conexion.getConnection());
        app.conexion.cerrarConexion();
        return id;
    }

    private static void nuevoTerminal(MainApp app, int idPlaca, int botonera, int pulsador, String texto) throws Exception {
        app.conexion.establecerConexion();
        // cargarModulo chooses the plate's module by its number (botonera) before the terminal is
        // attached to it.
        Modulo modulo = new Modulo(0, 0, 0, "");
        modulo.cargarModulo(app.conexion.getConnection(), idPlaca, botonera);
        new Terminal(0, modulo.getIdModulo(), pulsador, 7, texto, 1, 7, 0, "").guardarNuevoTerminal(app.conexion.getConnection());
        app.conexion.cerrarConexion();
    }

    private static MouseEvent raton(javafx.event.EventType<MouseEvent> tipo, double x) {
        // y stays at 100 for both events, so only the x movement can pan. The primary button is
        // marked as down, as a drag needs.
        return new MouseEvent(tipo, x, 100, x, 100, MouseButton.PRIMARY, 1, false, false, false, false,
                true, false, false, false, false, false, null);
    }

    /**
     * Breadth-first walk over every descendant, collecting Label texts. Text shown by nodes other
     * than Label is not collected.
     */
    private static List<String> textos(Parent raiz) throws Exception {
        return fx(() -> {
            List<String> textos = new ArrayList<>();
            List<Node> pendientes = new ArrayList<>(List.of(raiz));
            while (!pendientes.isEmpty()) {
                Node n = pendientes.remove(0);
                if (n instanceof Label)
                    textos.add(((Label) n).getText());
                if (n instanceof Parent)
                    pendientes.addAll(((Parent) n).getChildrenUnmodifiable());
            }
            return textos;
        });
    }
}
