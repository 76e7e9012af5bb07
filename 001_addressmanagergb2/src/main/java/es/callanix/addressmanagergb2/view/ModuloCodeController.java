/*
 * Shows the terminals of the selected board in a table, and lets the user add, open, delete and
 * reorder them. The rows come from the database through the shared connection held by MainApp.
 * Storage keeps the chosen terminal id and number under the ModuloController key, so other views
 * can use them. The order of calls is fixed: initialize binds the columns to an empty list, and
 * then setMainApp loads the rows and registers the listeners. Sorting and drag and drop both write
 * each row's new position back to the database on a background thread while a loading dialog is
 * shown.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Terminal;

import java.net.URL;
import java.sql.SQLException;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * Controlador que gestiona la tabla de terminales de un modulo
 *
 */
public class ModuloCodeController implements Initializable {
    /**
     * Set by setMainApp. Every database action goes through its conexion, so no loading, deleting
     * or reordering can happen before it is set.
     */
    MainApp                 mainApp;
    /**
     * Used only as the object on which eliminarTerminal is called. Its constructor arguments are
     * all zero or empty strings.
     */
    Terminal                terminal = new Terminal(0, 0, 0, 0, "", 0, 0, 0, "");

    @FXML
    private TableView<Terminal> tblViewTerminales;
    @FXML
    private TableColumn<Terminal, Integer> clmnterminalNo;
    @FXML
    private TableColumn<Terminal, String>  clmntextoPulsador;
    @FXML
    private TableColumn<Terminal, Integer> clmncodigoPulsadorBDU;
    @FXML
    private TableColumn<Terminal, Integer> clmncodigoPulsadorTerminal;
    /**
     * Created once in initialize and refilled in place by cargarTablaTerminales, so the table
     * keeps observing the same list instance across reloads.
     */
    private ObservableList<Terminal> listaTerminales;
    private LoggerCallanix logger = LoggerCallanix.getLogger(getClass().toString());

    /**
     * Inicializar la tabla de información del modulo
     */
    @Override
    public void initialize(URL url, ResourceBundle bundle) {
        // The empty anonymous subclass gives its enclosing method, so the log line carries the
        // current method's name. The same pattern is used at the start and end of each method.
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
        listaTerminales = FXCollections.observableArrayList();
        tblViewTerminales.setItems(listaTerminales);
        // Each PropertyValueFactory looks up the Terminal property or getter whose name matches
        // the given string.
        clmnterminalNo.setCellValueFactory(new PropertyValueFactory<Terminal, Integer>("terminalNo"));
        clmntextoPulsador.setCellValueFactory(new PropertyValueFactory<Terminal, String>("textoPulsador"));
        clmncodigoPulsadorBDU.setCellValueFactory(new PropertyValueFactory<Terminal, Integer>("codigoPulsadorBDU"));
        clmncodigoPulsadorTerminal.setCellValueFactory(new PropertyValueFactory<Terminal, Integer>("codigoPulsadorTerminal"));
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    /**
     * Carga la tabla con los terminales asociados a la placa seleccionada
     */
    public void cargarTablaTerminales() {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
        // The steps run in a fixed order: open the connection, clear the list, fill it for the
        // board stored under InstalacionController, then close the connection.
        try {
            // Establecer conexion
            mainApp.conexion.establecerConexion();
            // Borrar lista
            listaTerminales.clear();
            // Cargar lista de terminales
            Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), listaTerminales, Storage.GetPlaca(InstalacionController.class), Conexion.CNT_POSICION_TERMINAL);
            // Cerrar conexion
            mainApp.conexion.cerrarConexion();
            // Escoger el primero de los codigos de pulsador
            if (!tblViewTerminales.getItems().isEmpty()) {
                // The first row is selected and its id and number are stored explicitly. On the
                // first load the selection listener from gestionarEventos is not registered yet,
                // so Storage would otherwise not be updated.
                tblViewTerminales.getSelectionModel().select(0);
                Storage.SetTerminalId(ModuloController.class, tblViewTerminales.getSelectionModel().getSelectedItem().getIdTerminal());
                Storage.SetTerminalNum(ModuloController.class, tblViewTerminales.getSelectionModel().getSelectedItem().getPulsadorNo());
            }
        } catch (SQLException e) {
            // The connection is closed on failure as well. The list may already have been cleared
            // at that point, so the table can be left empty.
            mainApp.conexion.cerrarConexion();
            // The error is logged and the stack shown only when DEBUG_STACK is set; otherwise the
            // failure passes silently.
            if (mainApp.DEBUG_STACK) {
                logger.severe(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
                mainApp.showStack(e);
            }
        }
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    /**
     * Añadir nuevo terminal a la tabla de terminales de la placa
     */
    @FXML
    private void nuevoTerminal() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
        // Builds a blank terminal and stores its id together with the fixed number 3 in Storage
        // before the terminal view is opened.
        Terminal terminal = new Terminal(0, 0, 0, 0, "", 0, 0, 0, "");
        Storage.SetTerminalId(ModuloController.class, terminal.getIdTerminal());
        Storage.SetTerminalNum(ModuloController.class, 3);
        showTerminal();
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    /**
     * Pasar a ventana de mostrar Terminal
     */
    @FXML
    public void showTerminal() {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
        // Opens the terminal view with moduloCode as its argument. The view receives no terminal
        // object, only what Storage already holds.
        mainApp.showTerminal(mainApp.moduloCode);
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    /**
     * Elimina el registro seleccionado en la tabla y recarga la tabla
     *
     */
    @FXML
    public void eliminarRegistro() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
        // With no row selected there is nothing to delete, so the method returns without asking
        // the user.
        if (tblViewTerminales.getSelectionModel().getSelectedItem() == null)
            return;

        Optional<ButtonType> result = mainApp.showAlert(Alert.AlertType.CONFIRMATION, mainApp.getTranslatedText("modulo_code_alert_delete_header"), mainApp.getTranslatedText("modulo_code_alert_delete_body"));
        // Any answer other than Cancel counts as confirmation.
        if (result.get() != ButtonType.CANCEL) {
            try {
                // The id comes from Storage, not from the selected row. Storage is kept in step
                // with the selection by the listener and by cargarTablaTerminales.
                long terminalId = Storage.GetTerminalId(ModuloController.class);
                // Establecer conexion
                mainApp.conexion.establecerConexion();
                // Eliminar terminal
                terminal.eliminarTerminal(mainApp.conexion.getConnection(), terminalId);
                // Cerrar conexion
                mainApp.conexion.cerrarConexion();
                // Cargar tabla terminales
                cargarTablaTerminales();
            } catch (SQLException e) {
                // As in the other handlers, a failure is reported only when DEBUG_STACK is set.
                if (mainApp.DEBUG_STACK) {
                    logger.severe(logger.doneError(new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()),
                            getClass().toString());
                    mainApp.showStack(e);
                }
            }
        }
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    /**
     * Al cambiar el orden avisando a la BBDD del nuevo
     */
    @FXML
    public void onChangedSort(Event event) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
        //Modal
        mainApp.showLoading(mainApp.moduloCode);
        // El evento llega antes de ordenar la tabla: se guarda el orden después
        Platform.runLater(new Thread(new Runnable() {
            @Override
            public void run() {
                // Inside the Runnable, the logged method name is run and getClass is the anonymous
                // class.
                logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
                try {
                    // Establecer conexion
                    mainApp.conexion.establecerConexion();
                    // Actualiza los datos
                    int cnt = 0;
                    for (Terminal terminal: tblViewTerminales.getItems()) {
                        terminal.setPosicionTerminal(cnt);
                        terminal.modificarTerminal(mainApp.conexion.getConnection());
                        cnt ++;
                    }
                    // Cerrar conexion
                    mainApp.conexion.cerrarConexion();
                } catch (Exception e) {
                    // The connection is closed on any exception, not only SQLException, so a
                    // failure partway through leaves earlier rows saved and later ones unchanged.
                    mainApp.conexion.cerrarConexion();
                    if (mainApp.DEBUG_STACK) {
                        logger.severe(logger
                                .doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
                        mainApp.showStack(e);
                    }
                }
                // The loading dialog is a UI element, so closing it is posted back to the FX
                // thread, whether the save succeeded or not.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
                        mainApp.loading.close();
                        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
                    }
                });
                logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
            }
        })::start);
    }

    /**
     * Gestionar el selecction listener, mouse clicked y arrastrar filas
     */
    public void gestionarEventos() {
        logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
        // Copies the newly selected terminal's id and number into Storage. A null selection, such
        // as when the list is cleared, is ignored, so Storage keeps the last values.
        tblViewTerminales.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Terminal>() {
            @Override
            public void changed(ObservableValue<? extends Terminal> observable, Terminal oldValue, Terminal newValue) {
                logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
                if (newValue != null) {
                    Storage.SetTerminalId(ModuloController.class, newValue.getIdTerminal());
                    Storage.SetTerminalNum(ModuloController.class, newValue.getPulsadorNo());
                    logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), newValue.toString2(), getClass().toString());
                }
            }
        });
        // Each row the table creates gets its own handlers for double click and for the three
        // drag-and-drop stages.
        tblViewTerminales.setRowFactory(v -> {
            TableRow<Terminal> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // A double click on an empty filler row is ignored. On a filled row it opens the
                // terminal view for the selection already stored.
                if (event.getClickCount() == 2 && (! row.isEmpty())) {
                    showTerminal();
                }
            });
            // The drag carries only the source row's index under MainApp.SERIALIZED_MIME_TYPE,
            // with a snapshot of the row as the drag image.
            row.setOnDragDetected(event -> {
                if (! row.isEmpty()) {
                    Integer index = row.getIndex();
                    Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
                    db.setDragView(row.snapshot(null,  null));
                    ClipboardContent cc = new ClipboardContent();
                    cc.put(MainApp.SERIALIZED_MIME_TYPE, index);
                    db.setContent(cc);
                    event.consume();
                }
            });
            row.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(MainApp.SERIALIZED_MIME_TYPE)) {
                    // The drop is accepted only over a different row, so releasing a row on itself
                    // does nothing.
                    if (row.getIndex() != ((Integer) db.getContent(MainApp.SERIALIZED_MIME_TYPE)).intValue()) {
                        event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                        event.consume();
                    }
                }
            });
            row.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(MainApp.SERIALIZED_MIME_TYPE)) {
                    // The item is removed before it is reinserted, so the drop index applies to
                    // the shortened list. With A,B,C,D, dragging index 0 onto row 2 gives B,C,D
                    // and then B,C,A,D.
                    int draggedIndex = (Integer) db.getContent(MainApp.SERIALIZED_MIME_TYPE);
                    Terminal draggedPerson = tblViewTerminales.getItems().remove(draggedIndex);

                    int dropIndex;
                    // A drop on an empty row past the data appends the item: the size is read
                    // after the removal, so it is a valid insert index.
                    if (row.isEmpty()) {
                        dropIndex = tblViewTerminales.getItems().size();
                    } else {
                        dropIndex = row.getIndex();
                    }

                    tblViewTerminales.getItems().add(dropIndex, draggedPerson);
                    event.setDropCompleted(true);
                    // Selecting the moved row fires the selection listener, which stores that
                    // row's id and number in Storage.
                    tblViewTerminales.getSelectionModel().select(dropIndex);
                    //Modal
                    mainApp.showLoading(mainApp.moduloCode);
                    // The list already has its final order here, so the thread is started
                    // directly. It saves positions 0 to n-1, which for B,C,A,D gives B=0, C=1,
                    // A=2, D=3.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
                            try {
                                // Establecer conexion
                                mainApp.conexion.establecerConexion();
                                // Actualiza los datos
                                int cnt = 0;
                                for (Terminal terminal: tblViewTerminales.getItems()) {
                                    terminal.setPosicionTerminal(cnt);
                                    terminal.modificarTerminal(mainApp.conexion.getConnection());
                                    cnt ++;
                                }
                                // Cerrar conexion
                                mainApp.conexion.cerrarConexion();
                            } catch (Exception e) {
                                mainApp.conexion.cerrarConexion();
                                if (mainApp.DEBUG_STACK) {
                                    logger.severe(logger
                                            .doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
                                    mainApp.showStack(e);
                                }
                            }
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
                                    // The dialog opened before the thread started is closed on the
                                    // FX thread once the saves finish or fail.
                                    mainApp.loading.close();
                                    logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
                                }
                            });
                            logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
                        }
                    }).start();
                    // Consuming the event marks the drop as handled by this row.
                    event.consume();
                }
            });
            return row ;
        });
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    /**
     * Recibe la aplicacion principal, carga la tabla y registra los eventos
     */
    public void setMainApp(MainApp mainApp) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
        // mainApp must be assigned first, because cargarTablaTerminales uses its connection. The
        // table is loaded before the listeners are registered, which is why the first load stores
        // the selection itself.
        this.mainApp = mainApp;
        // Cargar tabla terminales
        cargarTablaTerminales();
        // Gestiones
        gestionarEventos();
        logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
    }
}
