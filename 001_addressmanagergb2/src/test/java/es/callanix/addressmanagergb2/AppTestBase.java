package es.callanix.addressmanagergb2;

import com.sun.javafx.application.ParametersImpl;
import es.callanix.addressmanagergb2.helper.Storage;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Base de las pruebas: arranca JavaFX una vez y la aplicación con preferencias y base de datos nuevas,
 * siguiendo el camino de MainApp.init() y MainApp.start().
 */
public abstract class AppTestBase {

    protected static MainApp mainApp;

    static {
        try {
            // The toolkit can only start once per JVM; a second start throws
            // IllegalStateException, which is ignored.
            Platform.startup(() -> { });
        } catch (IllegalStateException yaArrancado) {
            // El toolkit ya estaba arrancado por otra prueba
        }
        // Keeps JavaFX alive when closeAllWindows hides every window between tests.
        Platform.setImplicitExit(false);
    }

    /** Borra las preferencias y la base SQLite, y arranca la aplicación en el modo dado (sin la ventana de primer uso). */
    protected static MainApp startApp(int mode, String... args) throws Exception {
        closeAllWindows();
        // The order matters: windows close, preferences and database go, and the first-run and
        // mode flags are written after the removal, which would otherwise wipe them.
        Preferences.userRoot().node("es").removeNode();
        Preferences.userRoot().flush();
        new File("address_manager_gb2.sqlite").delete();
        Storage.SetFirstRun(MainApp.class, false);
        Storage.SetInitMode(MainApp.class, mode);
        MainApp app = fx(() -> new MainApp());
        // Registers parameters by hand because Application.launch is not used, so getParameters
        // still works.
        ParametersImpl.registerParameters(app, new ParametersImpl(args));
        // init runs off the JavaFX thread and start runs on it, as with the normal launcher.
        app.init();
        fx(() -> app.start(new Stage()));
        mainApp = app;
        return app;
    }

    /** Ejecuta en el hilo de JavaFX y espera el resultado. */
    protected static <T> T fx(Callable<T> task) throws Exception {
        CompletableFuture<T> future = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                // Any Throwable is handed to the future so the test fails with the real cause.
                future.complete(task.call());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        // Must not be called from the JavaFX thread: the task would wait behind the blocked caller
        // and time out after 60 seconds.
        return future.get(60, TimeUnit.SECONDS);
    }

    protected static void fx(Runnable task) throws Exception {
        fx(() -> {
            task.run();
            return null;
        });
    }

    /** Espera a que el hilo de JavaFX procese lo pendiente. */
    protected static void waitFx() throws Exception {
        fx(() -> { });
    }

    /** Espera hasta que la condición se cumpla en el hilo de JavaFX. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long limit = System.currentTimeMillis() + 30000;
        // Polls every 50 ms and fails after 30 seconds.
        while (!fx(condition)) {
            if (System.currentTimeMillis() > limit)
                throw new AssertionError("Timeout waiting for the condition");
            Thread.sleep(50);
        }
    }

    /**
     * Responde con el botón dado a los diálogos (alertas) que se abran mientras corre la acción,
     * que puede bloquear el hilo de JavaFX con showAndWait.
     */
    protected static void answering(ButtonType answer, Runnable action) throws Exception {
        // A separate thread is needed because showAndWait blocks the action; its nested event loop
        // still runs the runLater tasks posted here.
        Thread responder = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                Platform.runLater(() -> {
                    for (Window w : Window.getWindows().toArray(new Window[0])) {
                        if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                            DialogPane pane = (DialogPane) w.getScene().getRoot();
                            // If the dialog lacks the requested button, the first button is
                            // pressed.
                            ButtonType type = pane.getButtonTypes().contains(answer) ? answer : pane.getButtonTypes().get(0);
                            ((Button) pane.lookupButton(type)).fire();
                        }
                    }
                });
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread cannot keep the JVM alive if the interrupt is missed.
        responder.setDaemon(true);
        responder.start();
        try {
            fx(action);
        } finally {
            // A click already queued with runLater may still run once after the interrupt.
            responder.interrupt();
        }
    }

    /** Primer valor de la consulta, leído con una conexión propia a la base SQLite de la prueba; -1 si no hay filas. */
    protected static int cuenta(String sql) throws Exception {
        // Uses its own connection, so it only sees data the app has committed.
        try (Connection bd = DriverManager.getConnection("jdbc:sqlite:address_manager_gb2.sqlite");
             ResultSet rs = bd.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    /** Hace que la base rechace la orden dada (INSERT o DELETE) sobre la tabla, con un trigger. */
    protected static void rechaza(String orden, String tabla) throws Exception {
        try (Connection bd = DriverManager.getConnection("jdbc:sqlite:address_manager_gb2.sqlite")) {
            // The trigger name is fixed, so a second call on the same database fails; startApp
            // deletes the file, allowing one trigger per test.
            bd.createStatement().execute("CREATE TRIGGER rechaza BEFORE " + orden + " ON " + tabla
                    + " BEGIN SELECT RAISE(ABORT, 'rechazada'); END");
        }
    }

    /** El botón de la ventana cuyo texto es el de la clave dada del idioma actual. */
    protected static Button boton(Stage stage, String clave) {
        // Matches on translated text, so the result depends on the current language.
        String texto = mainApp.getTranslatedText(clave);
        for (javafx.scene.Node n : stage.getScene().getRoot().lookupAll(".button"))
            if (texto.equals(((Button) n).getText()))
                return (Button) n;
        throw new AssertionError("No button " + clave);
    }

    /** Un oyente de la lista de ventanas que anota el texto de cada alerta que se abre. */
    protected static ListChangeListener<Window> anotaAlertas(List<String> alertas) {
        return cambio -> {
            while (cambio.next())
                for (Window w : cambio.getAddedSubList())
                    if (w.getScene().getRoot() instanceof DialogPane)
                        alertas.add(((DialogPane) w.getScene().getRoot()).getContentText());
        };
    }

    /** Despliega y pliega la carpeta del árbol; dice si sólo las celdas de hojas con padre se quedan con menú contextual. */
    protected static boolean soloLasHojasLlevanMenu(TreeView<?> arbol, TreeItem<?> carpeta) {
        // Expanding and then collapsing reuses the cells that showed leaves, so those cells are
        // checked after they become empty or show folders.
        carpeta.setExpanded(true);
        arbol.layout();
        carpeta.setExpanded(false);
        arbol.layout();
        return arbol.lookupAll(".tree-cell").stream().map(n -> (TreeCell<?>) n)
                .filter(c -> c.isEmpty() || !c.getTreeItem().isLeaf() || c.getTreeItem().getParent() == null)
                .allMatch(c -> c.getContextMenu() == null);
    }

    protected static void closeAllWindows() throws Exception {
        fx(() -> {
            for (Window w : Window.getWindows().toArray(new Window[0]))
                w.hide();
        });
    }

    /**
     * Guarda una placa con sus módulos por los modelos, como NuevaPlacaController.guardarNuevoRegistro,
     * y devuelve su id.
     */
    protected static int nuevaPlacaConModulos(MainApp app, int idInstalacion, String nombre, String tipoPlaca,
            String pulsadores, int numModulos) throws Exception {
        es.callanix.addressmanagergb2.model.Placa placa = new es.callanix.addressmanagergb2.model.Placa(0, idInstalacion,
                nombre, "", "", "", "", "", "", tipoPlaca, pulsadores, "SN" + nombre, numModulos, "");
        app.conexion.establecerConexion();
        int idPlaca = placa.guardarNuevaPlaca(app.conexion.getConnection());
        // Creates numModulos + 1 modules: module 0 is EL632GB2 and the rest are EL610D. With
        // numModulos 2 that is modules 0, 1 and 2.
        for (int i = 0; i <= numModulos; i++) {
            es.callanix.addressmanagergb2.model.Modulo modulo = new es.callanix.addressmanagergb2.model.Modulo(0, idPlaca, i,
                    i == 0 ? es.callanix.addressmanagergb2.model.Modulo.EL632GB2 : es.callanix.addressmanagergb2.model.Modulo.EL610D);
            modulo.guardarNuevoModulo(app.conexion.getConnection());
            modulo.setPositionX(es.callanix.addressmanagergb2.model.Modulo.GetDefaultX(i));
            modulo.setPositionY(es.callanix.addressmanagergb2.model.Modulo.GetDefaultY(i));
            // Positions are written in a separate update after each module is saved.
            modulo.modificarPosicionModulo(app.conexion.getConnection());
        }
        app.conexion.cerrarConexion();
        return idPlaca;
    }

    /** Deja la instalación dada como actual en la pantalla principal y pulsa allí el botón dado (p. ej. "#btnImportarPlaca"). */
    protected static void pulsaEnInstalacion(int idInstalacion, String boton) throws Exception {
        // Storage must be set before cargarInstalacion reads it on the JavaFX thread.
        Storage.SetInstalacion(es.callanix.addressmanagergb2.view.InstalacionController.class, idInstalacion);
        fx(() -> {
            mainApp.instalacionController.cargarInstalacion();
            ((Button) mainApp.primaryStage.getScene().lookup(boton)).fire();
        });
    }
}
