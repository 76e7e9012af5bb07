package es.callanix.addressmanagergb2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.callanix.addressmanagergb2.controls.StringTreeView;
import es.callanix.addressmanagergb2.model.Archivo;
import es.callanix.addressmanagergb2.model.Instalacion;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.robot.Robot;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Gestor de archivos, abierto desde el botón de documentos de la pantalla principal. */
class FileManagerTest extends AppTestBase {

    @TempDir
    File carpeta;
    private Connection bd;
    private int torre;
    private int casa;

    @BeforeEach
    void arranca() throws Exception {
        startApp(MainApp.NORMAL_MODE);
        bd = DriverManager.getConnection("jdbc:sqlite:address_manager_gb2.sqlite");
        torre = new Instalacion(0, "Torre", "Calle", "1", "", "", "", "C-1", "Ana", "R-1", "").guardarNuevaInstalacion(bd);
        casa = new Instalacion(0, "Casa", "Calle", "2", "", "", "", "C-2", "Eva", "R-2", "").guardarNuevaInstalacion(bd);
    }

    @AfterEach
    void cierra() throws Exception {
        bd.close();
    }

    @Test
    void subirElMismoContenidoDosVecesLoGuardaUnaVezEnlazado() throws Exception {
        sube(torre, "plano.pdf", "contenido A");
        sube(torre, "copia.pdf", "contenido A");
        sube(torre, "notas.txt", "contenido B");
        pulsaEnInstalacion(torre, "#btnAddDocumento");

        assertEquals(List.of("plano.pdf", "copia.pdf", "notas.txt"), nombres());
        assertEquals(List.of("plano.pdf", "copia.pdf", "notas.txt"), fx(() -> arbol().getRoot().getChildren().get(0).getChildren().stream()
                .map(item -> item.getValue().getText()).collect(Collectors.toList())));
        assertEquals(2, cuenta("SELECT COUNT(*) FROM gb2_archivos_contenido"));
        assertEquals(2, cuenta("SELECT links FROM gb2_archivos_contenido WHERE id_archivo_content = "
                + "(SELECT link_to FROM gb2_archivos WHERE nombre = 'copia.pdf')"));
        assertEquals(cuenta("SELECT link_to FROM gb2_archivos WHERE nombre = 'plano.pdf'"),
                cuenta("SELECT link_to FROM gb2_archivos WHERE nombre = 'copia.pdf'"));
    }

    @Test
    void descargarDevuelveLosMismosBytesQueSeSubieron() throws Exception {
        File subido = sube(torre, "plano.pdf", "%PDF-1.4 \u00f1\u0000\u00ff fin");
        pulsaEnInstalacion(torre, "#btnAddDocumento");

        // Lo que hace Archivo.descargarArchivo tras el diálogo de guardar, con la fila de la tabla
        Archivo fila = fx(() -> tabla().getItems().get(0));
        fila.cargarContenidoDeLinkArchivo(bd, fila.getLinkIdArchivoContenido(), fila.getFileExt());
        assertArrayEquals(Files.readAllBytes(subido.toPath()), Files.readAllBytes(fila.getArchivoContenido().getContenido().toPath()));
    }

    @Test
    void papeleraRestaurarYBorrarDelTodoQuitaElContenidoConElUltimoEnlace() throws Exception {
        sube(torre, "plano.pdf", "contenido A");
        sube(torre, "copia.pdf", "contenido A");
        pulsaEnInstalacion(torre, "#btnAddDocumento");
        ToggleButton papelera = (ToggleButton) fx(() -> mainApp.fileManager.getScene().lookup("#tglBtPapelera"));

        fx(() -> menuDeFila("plano.pdf", 3));
        assertEquals(List.of("copia.pdf"), nombres());
        fx(() -> papelera.fire());
        assertEquals(List.of("plano.pdf"), nombres());
        fx(() -> menuDeFila("plano.pdf", 1));
        assertEquals(0, cuenta("SELECT eliminado FROM gb2_archivos WHERE nombre = 'plano.pdf'"));
        fx(() -> papelera.fire());
        assertEquals(List.of("plano.pdf", "copia.pdf"), nombres());

        fx(() -> menuDeFila("plano.pdf", 3));
        fx(() -> menuDeFila("copia.pdf", 3));
        fx(() -> papelera.fire());
        answering(ButtonType.OK, () -> menuDeFila("plano.pdf", 3));
        assertEquals(List.of("copia.pdf"), nombres());
        assertEquals(1, cuenta("SELECT links FROM gb2_archivos_contenido"));
        answering(ButtonType.OK, () -> menuDeFila("copia.pdf", 3));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM gb2_archivos"));
        assertEquals(0, cuenta("SELECT COUNT(*) FROM gb2_archivos_contenido"));
    }

    @Test
    void borrarDelTodoNoQuitaElContenidoQueOtroArchivoEnlazoDespues() throws Exception {
        sube(torre, "plano.pdf", "contenido A");
        pulsaEnInstalacion(torre, "#btnAddDocumento");
        fx(() -> menuDeFila("plano.pdf", 3));
        fx(() -> ((ToggleButton) mainApp.fileManager.getScene().lookup("#tglBtPapelera")).fire());
        // Con la papelera abierta, otro puesto sobre la misma base sube el mismo contenido
        sube(torre, "copia.pdf", "contenido A");

        answering(ButtonType.OK, () -> menuDeFila("plano.pdf", 3));
        assertEquals(1, cuenta("SELECT links FROM gb2_archivos_contenido WHERE id_archivo_content = "
                + "(SELECT link_to FROM gb2_archivos WHERE nombre = 'copia.pdf')"));
    }

    @Test
    void arrastrarUnArchivoDelArbolALaTablaLoEnlazaEnLaInstalacionActual() throws Exception {
        sube(torre, "esquema.txt", "cableado");
        pulsaEnInstalacion(casa, "#btnAddDocumento");
        Robot robot = fx(() -> new Robot());
        // Desde la celda del archivo en la carpeta de la otra instalación...
        Point2D desde = fx(() -> {
            TreeView<StringTreeView> arbol = arbol();
            arbol.getRoot().getChildren().get(0).setExpanded(true);
            arbol.layout();
            return arbol.lookupAll(".tree-cell").stream().filter(n -> "esquema.txt".equals(((TreeCell<?>) n).getText()))
                    .findFirst().orElseThrow().localToScreen(20, 8);
        });
        // ...hasta la fila de la tabla cuyo índice es el id del archivo arrastrado
        Point2D hasta = fx(() -> {
            tabla().layout();
            return tabla().lookupAll(".table-row-cell").stream().filter(n -> ((TableRow<?>) n).getIndex() == 1)
                    .findFirst().orElseThrow().localToScreen(30, 8);
        });
        fx(() -> robot.mouseMove(desde));
        fx(() -> robot.mousePress(MouseButton.PRIMARY));
        for (int paso = 1; paso <= 10; paso++) {
            Point2D punto = desde.add(hasta.subtract(desde).multiply(paso / 10.0));
            fx(() -> robot.mouseMove(punto));
            Thread.sleep(50);
        }
        fx(() -> robot.mouseRelease(MouseButton.PRIMARY));
        waitUntil(() -> mainApp.loading != null && !mainApp.loading.isShowing());

        assertSame(mainApp.fileManager, mainApp.loading.getOwner());
        assertEquals(List.of("esquema.txt"), nombres());
        assertEquals(1, cuenta("SELECT COUNT(*) FROM gb2_archivos WHERE id_instalacion = " + casa + " AND id_archivo <> 1"));
        assertEquals(2, cuenta("SELECT links FROM gb2_archivos_contenido"));
    }

    @Test
    void alPlegarUnaCarpetaLasCeldasQueMostrabanArchivosPierdenSuMenu() throws Exception {
        sube(torre, "esquema.txt", "cableado");
        pulsaEnInstalacion(torre, "#btnAddDocumento");
        assertTrue(fx(() -> soloLasHojasLlevanMenu(arbol(), arbol().getRoot().getChildren().get(0))));
    }

    /**
     * Lo que hace FileManagerController.showFileUploader con el archivo que devuelve el diálogo de abrir,
     * que no se puede manejar en las pruebas.
     */
    private File sube(int idInstalacion, String nombre, String texto) throws Exception {
        File archivo = new File(carpeta, nombre);
        Files.writeString(archivo.toPath(), texto);
        new Archivo(0, 0, idInstalacion, 0, archivo.getName(), archivo.length(), new Date(System.currentTimeMillis()), null, 0, archivo)
                .guardarNuevoArchivo(bd);
        return archivo;
    }

    @SuppressWarnings("unchecked")
    private static TableView<Archivo> tabla() {
        return (TableView<Archivo>) mainApp.fileManager.getScene().lookup("#tblFilesList");
    }

    @SuppressWarnings("unchecked")
    private static TreeView<StringTreeView> arbol() {
        return (TreeView<StringTreeView>) mainApp.fileManager.getScene().lookup("#tvProjectFilesList");
    }

    private static List<String> nombres() throws Exception {
        return fx(() -> tabla().getItems().stream().filter(Objects::nonNull).map(Archivo::getNombre).collect(Collectors.toList()));
    }

    /** Pulsa el elemento dado del menú contextual de la fila del archivo. */
    private static void menuDeFila(String nombre, int elemento) {
        TableView<Archivo> tabla = tabla();
        tabla.layout();
        TableRow<?> fila = (TableRow<?>) tabla.lookupAll(".table-row-cell").stream()
                .filter(n -> ((TableRow<?>) n).getItem() != null && nombre.equals(((Archivo) ((TableRow<?>) n).getItem()).getNombre()))
                .findFirst().orElseThrow();
        fila.getContextMenu().getItems().get(elemento).fire();
    }
}
