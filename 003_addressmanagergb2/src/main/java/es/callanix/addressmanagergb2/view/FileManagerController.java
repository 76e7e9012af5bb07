/*
 * Backs a JavaFX file-manager view: a tree on the left lists every installation with its files,
 * and a table on the right lists the files of the installation whose id is held in Storage, or its
 * deleted files when the trash toggle is on. setMainApp opens the shared mainApp.conexion, fills
 * the tree, table and label, closes the connection and then wires the event handlers. Each refresh
 * repeats a fixed sequence: initData, fill list, fill tree, wire events, run between opening and
 * closing that connection. Uploads and drag-and-drop links write to the database on a background
 * thread and refresh on the FX thread. File icons come from the operating system through Swing and
 * are cached per extension.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.controls.StringTreeView;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.TreeCellArchivoImpl;
import es.callanix.addressmanagergb2.helper.contextmenu.TableFilesContextMenu;
import es.callanix.addressmanagergb2.helper.contextmenu.TableFilesContextMenuRestaura;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Archivo;
import es.callanix.addressmanagergb2.model.Instalacion;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * FXML controller that holds the widgets and row state; every fill method reads
 * mainApp.conexion.getConnection() without opening it, so callers must open the connection first.
 */
public class FileManagerController implements Initializable {

    /**
     * Set only by setMainApp, which runs after initialize; the date cells and row factories
     * installed earlier dereference it when they run, so it must be set before the table renders
     * rows.
     */
    MainApp mainApp;

    /**
     * Tree whose root holds one node per installation, each with one child per file.
     */
    @FXML
    TreeView<StringTreeView> tvProjectFilesList;
    @FXML
    Label lblActualProject;
    /**
     * Shows listaArchivos; rows hold the current installation's files, deleted files in trash
     * mode, or a single null placeholder row.
     */
    @FXML
    TableView<Archivo> tblFilesList;
    /**
     * When selected, gestionaPapelera switches the table to deleted files and the restore context
     * menu.
     */
    @FXML
    ToggleButton tglBtPapelera;
    /**
     * Button tied to the upload action, showFileUploader.
     */
    @FXML
    Button btnShowFileUploader;

    // table columns
    @FXML
    private TableColumn<Archivo, String> clmnnombre;
    @FXML
    private TableColumn<Archivo, String> clmnlength;
    @FXML
    private TableColumn<Archivo, Date> clmnfechacreacion;
    @FXML
    private TableColumn<Archivo, Date> clmnfechaeliminado;

    // diccionario iconos
    static HashMap<String,Image> mapOfFileExtToSmallIcon = new HashMap<String,Image>();

    /**
     * Rebuilt from scratch by every llenarTreeView call and set as the tree's root.
     */
    TreeItem<StringTreeView> rootNode;
    // listas
    private ObservableList<Archivo> listaArchivos;
    /**
     * Starts as an empty Instalacion; setMainApp loads it from the database, llenarTreeView may
     * replace it, and setLabel reads it.
     */
    private Instalacion currentInstalacion = new Instalacion();
    // menu contextual
    private ContextMenu rowMenu;
    // listener de selección de la tabla (se quita el anterior al añadir otro)
    private ChangeListener<Archivo> seleccionListener = (observableValue, archivo, nuevo) -> { };
    // Logger
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

    public void initialize(URL url, ResourceBundle resourceBundle) {
        // The empty anonymous class yields the enclosing method's name for the log; inside an
        // anonymous Runnable or handler it yields that inner method's name, such as run or
        // changed.
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        initData();
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Replaces listaArchivos with a new empty list and reinstalls the column factories; it runs
     * before every refresh, so fill methods always write into the list the table currently shows.
     */
    public void initData() {

        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Inicializa lista.
        listaArchivos = FXCollections.observableArrayList();
        // Binding the table to the list here means later clear and add calls on listaArchivos
        // update the table directly.
        tblFilesList.setItems(listaArchivos);

        // Nombre, tamano y fecha.

        clmnnombre.setCellValueFactory(new PropertyValueFactory("nombre"));

        clmnlength.setStyle( "-fx-alignment: CENTER-RIGHT;");
        // Reads a lengthString property, so the size is shown as text the model formats, aligned
        // right like numbers.
        clmnlength.setCellValueFactory(new PropertyValueFactory("lengthString"));

        clmnfechacreacion.setCellValueFactory(new PropertyValueFactory("fechaCreacion"));
        clmnfechaeliminado.setCellValueFactory(new PropertyValueFactory("fechaEliminado"));

        // Aspecto tabla
        clmnfechacreacion.setStyle( "-fx-alignment: CENTER;");
        // Formats creation dates by hand instead of relying on Date.toString.
        clmnfechacreacion.setCellFactory(new Callback<TableColumn<Archivo, Date>, TableCell<Archivo, Date>>() {
            @Override
            public TableCell<Archivo, Date> call(TableColumn<Archivo, Date> column) {
                return new TableCell<Archivo, Date>() {
                    @Override
                    protected void updateItem(Date item, boolean empty) {
                        super.updateItem(item, empty);
                        // Blank when the cell is unused, the row is the null placeholder, or the
                        // date prints as an empty string.
                        if (item == null || empty || item.toString().length() == 0) {
                            setText(null);
                        } else {
                            // Short date style in mainApp.locale, so the format follows the
                            // application's language setting rather than the JVM default.
                            setText(DateFormat.getDateInstance(DateFormat.SHORT, mainApp.locale).format(item));
                        }
                    }
                };
            }
        });

        // Same rendering as the creation column, for the deletion date that only the trash view
        // shows.
        clmnfechaeliminado.setStyle( "-fx-alignment: CENTER;");
        clmnfechaeliminado.setCellFactory(new Callback<TableColumn<Archivo, Date>, TableCell<Archivo, Date>>() {
            @Override
            public TableCell<Archivo, Date> call(TableColumn<Archivo, Date> column) {
                return new TableCell<Archivo, Date>() {
                    @Override
                    protected void updateItem(Date item, boolean empty) {
                        super.updateItem(item, empty);
                        if (item == null || empty || item.toString().length() == 0) {
                            setText(null);
                        } else {
                            setText(DateFormat.getDateInstance(DateFormat.SHORT, mainApp.locale).format(item));
                        }
                    }
                };
            }
        });

        // Name cells show the system icon for the file's extension next to the name.
        clmnnombre.setCellFactory(new Callback<TableColumn<Archivo, String>, TableCell<Archivo, String>>() {
            @Override
            public TableCell<Archivo, String> call(TableColumn<Archivo, String> column) {
                return new TableCell<Archivo, String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        // Clearing both text and graphic stops a reused cell from keeping the
                        // previous row's icon.
                        if (item == null || empty || item.length() == 0) {
                            setText(null);
                            setGraphic(null);
                        } else {
                            // getFileIcon may return null when no icon could be obtained, which
                            // leaves the ImageView empty.
                            setGraphic(new ImageView(FileManagerController.getFileIcon(item)));
                            setText(item);
                        }
                    }
                };
            }
        });

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }


    /**
     * Lets the user pick a file, stores it as a new record of the current installation on a
     * background thread, then refreshes the view; nothing happens when the dialog returns null.
     */
    public void showFileUploader() {

        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        File selectedFile = mainApp.showFileUploader(mainApp.fileManager);

        if (selectedFile != null) {
            final Calendar calendar = Calendar.getInstance();
            // The record takes the installation id from Storage, the file's name and byte length,
            // a creation date of the current moment, and the File itself for saving.
            final Archivo archivo = new Archivo(0, 0,
                                                Storage.GetInstalacion(InstalacionController.class), 0,
                                                selectedFile.getName(), selectedFile.length(), new Date(calendar.getTimeInMillis()), null,
                                                0, selectedFile);

            // The loading dialog is closed in the FX-thread callback below, after the save and
            // refresh finish.
            mainApp.showLoading(mainApp.fileManager);

            // The database write runs off the FX thread so the window stays responsive while the
            // file is stored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

                    try {
                        mainApp.conexion.establecerConexion();
                        archivo.guardarNuevoArchivo(mainApp.conexion.getConnection());
                        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
                        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
                    } catch (SQLException e) {
                        logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
                        e.printStackTrace();
                    }
                    // The refresh must run on the FX thread because it touches controls; it runs
                    // even when the save threw, so the view and the loading dialog are always
                    // reset.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
                            // Refresh
                            initData();
                            llenarListView();
                            llenarTreeView();
                            gestionarEventos();
                            // The connection opened in the worker thread stays open through the
                            // fill methods above and is closed only after they have read from it.
                            mainApp.conexion.cerrarConexion();
                            mainApp.loading.close();
                            logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
                        }
                    });
                }
            }).start();

        }

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    /**
     * Installs the normal-mode selection listener and row factory: context menu, double-click open
     * and drop target.
     */
    public void gestionarEventos() {

        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // selecciona el item
        tblFilesList.getSelectionModel().selectedItemProperty().removeListener(seleccionListener);
        // The previous listener is removed before the new one is added, so repeated refreshes and
        // mode switches keep exactly one listener on the selection.
        tblFilesList.getSelectionModel().selectedItemProperty().addListener(seleccionListener = new ChangeListener<Archivo>() {
            @Override
            public void changed(ObservableValue<? extends Archivo> observableValue, Archivo archivo, Archivo nuevo) {
                logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
                if (nuevo != null) {
                    // The selected id goes into Storage, where the double-click handler and the
                    // context menus can read it.
                    Storage.SetFileId(FileManagerController.class, nuevo.getIdArchivo());
                }
                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
            }
        });

        // menu contextual y doble click
        tblFilesList.setRowFactory((TableView<Archivo> view) -> {
            // The row factory runs for each row the table creates, so every row gets its own
            // handlers.
            TableRow<Archivo> row = new TableRow<>();
            // Each row gets a fresh menu; the field ends up holding only the menu of the last row
            // created.
            rowMenu = new TableFilesContextMenu(mainApp);

            // The menu appears only on rows with an item, so the null placeholder row and empty
            // rows get none.
            row.contextMenuProperty().bind(
                    Bindings.when(Bindings.isNotNull(row.itemProperty()))
                            .then(((TableFilesContextMenu) rowMenu).getContextMenu(tblFilesList, row))
                            .otherwise((TableFilesContextMenu) null)
            );

            // doble click: abre el archivo seleccionado.
            row.setOnMouseClicked((MouseEvent event) -> {
                // The first click of a double click has already selected the row, so the id that
                // Storage returns is this row's file.
                if (event.getClickCount() == 2 &&
                        (!row.isEmpty()) && row.getItem() != null) {
                    try {
                        mainApp.conexion.establecerConexion();
                        final Archivo archivo = new Archivo();
                        // The record is reloaded from the database by id, not taken from the row
                        // object.
                        archivo.cargarArchivo(mainApp.conexion.getConnection(), Storage.GetFileId(FileManagerController.class));
                        archivo.abrirArchivo(mainApp, mainApp.fileManager, mainApp.conexion.getConnection(), true);
                    } catch (Exception ex) {
                        logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + ex.getMessage()), this.getClass().toString());
                        ex.printStackTrace();
                    }
                }
            });

            // Al arrastrar sobre uno nuevo
            row.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                // Accepts only drags that carry the serialized id format, which the tree cells put
                // on the dragboard when a file is dragged.
                if (db.hasContent(MainApp.SERIALIZED_MIME_TYPE)) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                    event.consume();
                }
            });

            // Al soltar en un nuevo lugar
            row.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(MainApp.SERIALIZED_MIME_TYPE)) {

                    // The tree drag handler stores a Long file id under this format, so the cast
                    // matches what was put on the dragboard.
                    final Long draggedIdArchivo = (Long) db.getContent(MainApp.SERIALIZED_MIME_TYPE);
                    // Filled on the worker thread from the dragged file's id; the drop row's own
                    // item is not used.
                    final Archivo destinationArchivo = new Archivo();

                    // Like the upload, the link runs on a worker thread behind the loading dialog.
                    mainApp.showLoading(mainApp.fileManager);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
                            try {
                                mainApp.conexion.establecerConexion();
                                destinationArchivo.cargarArchivo(mainApp.conexion.getConnection(), draggedIdArchivo);
                                // The dragged file's record is pointed at the installation
                                // currently shown in the table before enlazarNuevoArchivo writes
                                // it.
                                destinationArchivo.setIdInstalacion(Storage.GetInstalacion(InstalacionController.class));
                                destinationArchivo.enlazarNuevoArchivo(mainApp.conexion.getConnection());
                                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
                            } catch (Exception ex) {
                                logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + ex.getMessage()), this.getClass().toString());
                                ex.printStackTrace();
                            }

                            // Same FX-thread refresh as after an upload; it rebuilds the tree so
                            // the linked file also appears under the current installation.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
                                    // Refresh
                                    initData();
                                    llenarListView();
                                    llenarTreeView();
                                    gestionarEventos();
                                    mainApp.conexion.cerrarConexion();
                                    mainApp.loading.close();
                                    logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
                                }
                            });
                        }
                    }).start();

                    /* marca el drop como completado */
                    event.setDropCompleted(true);
                    // The drop is reported complete right away, while the database work is still
                    // running on the worker thread.
                    event.consume();
                }
            });

            return row;
        });

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    // Gestiona los eventos de la tabla en modo papelera.
    public void gestionarEventosPapelera() {

        // Trash mode keeps the selection tracking but offers only the restore menu: no
        // double-click opening and no drop target.
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // selecciona el item
        tblFilesList.getSelectionModel().selectedItemProperty().removeListener(seleccionListener);
        // Swaps the listener with the same remove-then-add step as gestionarEventos, so toggling
        // modes never stacks listeners.
        tblFilesList.getSelectionModel().selectedItemProperty().addListener(seleccionListener = new ChangeListener<Archivo>() {
            @Override
            public void changed(ObservableValue<? extends Archivo> observableValue, Archivo archivo, Archivo nuevo) {

                logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

                if (nuevo != null) {
                    Storage.SetFileId(FileManagerController.class, nuevo.getIdArchivo());
                }

                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

            }
        });

        // menu contextual
        tblFilesList.setRowFactory((TableView<Archivo> view) -> {
            TableRow<Archivo> row = new TableRow<>();
            // Rows in trash mode use the restore variant of the context menu.
            rowMenu = new TableFilesContextMenuRestaura(mainApp);

            // As in normal mode, rows without an item get no menu.
            row.contextMenuProperty().bind(
                    Bindings.when(Bindings.isNotNull(row.itemProperty()))
                            .then(((TableFilesContextMenuRestaura) rowMenu).getContextMenu(tblFilesList, row))
                            .otherwise((TableFilesContextMenuRestaura) null)
            );

            return row;
        });

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    // Gestiona el boton de la papelera.
    public void gestionaPapelera() {

        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Opens the connection the fill methods need; the table is rebuilt from scratch in either
        // mode.
        try {
            mainApp.conexion.establecerConexion();
            // Selected shows deleted files; the tree is left as it is because it only lists active
            // files.
            if (tglBtPapelera.isSelected()) {
                // Refresh
                initData();
                llenarListViewPapelera();
                gestionarEventosPapelera();
            } else {
                // Refresh
                initData();
                llenarListView();
                llenarTreeView();
                gestionarEventos();
            }
            // Closed only when no SQLException was thrown before it.
            mainApp.conexion.cerrarConexion();
        } catch (SQLException e) {
            // Database errors are logged and shown only when DEBUG_STACK is on; otherwise the
            // toggle leaves whatever was filled before the failure.
            if (mainApp.DEBUG_STACK) {
                logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
                mainApp.showStack(e);
            }
        }

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    /**
     * Called once, from setMainApp; addEventHandler adds a handler each time, so calling it again
     * would make double clicks open files more than once.
     */
    private void gestionarEventosTreeView() {

        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        EventHandler<MouseEvent> mouseHandler = event -> {
            // The picked node tells whether the click hit a cell's text or a cell that shows text,
            // rather than empty space in the tree.
            Node node = event.getPickResult().getIntersectedNode();
            // Accept click on descendant nodes
            if (node instanceof Text || (node instanceof TreeCell && ((TreeCell) node).getText() != null)) {
                // Every tree item carries its id and model class in StringTreeView, set when
                // llenarTreeView builds it.
                Long idAffected = tvProjectFilesList.getSelectionModel().getSelectedItem().getValue().getIdAffected();
                Object classe = tvProjectFilesList.getSelectionModel().getSelectedItem().getValue().getClasse();

                // Doble click
                if (event.getClickCount() == 2 &&
                        event.getButton().equals(MouseButton.PRIMARY) &&
                        classe.equals(Archivo.class)) {
                    // Only double primary clicks on file nodes reach here; installation nodes and
                    // the root are not opened.
                    try {
                        mainApp.conexion.establecerConexion();
                        final Archivo archivo = new Archivo();
                        archivo.cargarArchivo(mainApp.conexion.getConnection(), idAffected);
                        archivo.abrirArchivo(mainApp, mainApp.fileManager, mainApp.conexion.getConnection(), true);
                    } catch (Exception ex) {
                        logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + ex.getMessage()), this.getClass().toString());
                        ex.printStackTrace();
                    }
                }
            }
        };
        // Ponemos el event handler
        tvProjectFilesList.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseHandler);

        //-----------------------------------------------------------------------------------------------------------
        // Drag & Drop
        //-----------------------------------------------------------------------------------------------------------
        tvProjectFilesList.setCellFactory(new Callback<TreeView<StringTreeView>, TreeCell<StringTreeView>>() {
            // Each tree cell is a TreeCellArchivoImpl with a drag source added, so files can be
            // dragged onto the table.
            @Override
            public TreeCell<StringTreeView> call(TreeView<StringTreeView> tree) {

                logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

                // La celda que contiene el treeitem que se esta pulsando.
                final TreeCellArchivoImpl treeCell = new TreeCellArchivoImpl(mainApp);

                // A drag starts only from non-empty cells whose item is a file; dragging other
                // nodes starts nothing.
                treeCell.setOnDragDetected(new EventHandler <MouseEvent> () {
                    public void handle(MouseEvent event) {

                        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

                        if (!treeCell.isEmpty()) {

                            if (treeCell.getItem().getClasse().equals(Archivo.class)) {
                                // Coge informacion del treeitem que se esta pulsando.
                                Long idAffected = treeCell.getItem().getIdAffected();
                                // The drag offers MOVE, which the table rows accept as one of
                                // COPY_OR_MOVE.
                                Dragboard dragboard = treeCell.startDragAndDrop(TransferMode.MOVE);
                                // The cell's own snapshot is used as the image that follows the
                                // pointer.
                                dragboard.setDragView(treeCell.snapshot(null, null));
                                ClipboardContent content = new ClipboardContent();
                                // Only the file id travels in the dragboard; the drop handler
                                // reloads the full record from the database.
                                content.put(MainApp.SERIALIZED_MIME_TYPE, idAffected);
                                dragboard.setContent(content);

                                event.consume();
                            }

                        }
                        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
                    }
                });

                logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

                return treeCell;
            }
        });

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    /**
     * Returns the lower-case extension of the provided file name, including the dot,
     * or "." if the name has no extension.
     * @param fileName the full path to the file.
     * @return String the extension.
     */
    private static String getFileExt(String fileName) {
        // Default for names without a dot; for example "notes" yields ".", "Report.PDF" yields
        // ".pdf" and "a.tar.gz" yields ".gz".
        String ext = ".";
        // The last dot wins, so only the final extension is used as the cache key.
        int dotLast = fileName.lastIndexOf('.');
        if (dotLast >= 0) {
            ext = fileName.substring(dotLast);
        }
        // normalise to lower case
        return ext.toLowerCase();
    }

    /**
     * Returns the system (real) icon corresponding to the provided file.
     * @param file the File to obtain system icon for.
     * @return Icon the system icon
     */
    private static javax.swing.Icon getJSwingIconFromFileSystem(File file) {
        // Asks the platform's file system view through Swing for the icon of an existing file.
        return javax.swing.filechooser.FileSystemView.getFileSystemView().getSystemIcon(file);
    }


    /**
     * Returns the system (real) icon corresponding to the provided filename.
     * The file itself may not exist. If it is an existing file, just pass filename.
     * This method creates temp file with extension to determine the system icon.
     * Note, the methid requires an access write rights to a temporary directory.
     * The method uses a cache for fast file access. Creation of temp file is performed
     * only once per file type that was not found in cache.
     *
     * @param fileName the full path to the file.
     * @return Image the system icon image or null if no icon found.
     */
    private static Image getFileIcon(String fileName) {
        // extension of real file or a dummy extension
        String fileExt = getFileExt(fileName);
        // search for a cached copy of the icon
        Image fxImage = mapOfFileExtToSmallIcon.get(fileExt);
        // the icon is not yet cached
        if(fxImage == null) {
            // Runs only on a cache miss, so each extension goes through the file system at most
            // once until an icon is found.
            javax.swing.Icon jswingIcon = null;
            File file = new File(fileName);
            // Names read from the database are resolved against the working directory; usually no
            // such file exists and the temporary-file path is taken.
            if (file.exists()) {
                // the file itself exists and can be processed without use of temporary file
                jswingIcon = getJSwingIconFromFileSystem(file);
            } else {
                // Need to access the physicsl type by creating a tempotary file
                File tempFile = null;
                try {
                    // A temporary file such as "icon" plus random digits plus ".pdf" has the right
                    // extension for the system to choose an icon.
                    tempFile = File.createTempFile("icon", fileExt);
                    jswingIcon = getJSwingIconFromFileSystem(tempFile);
                } catch (IOException ex) {
                    // Cannot create temporary file. Maybe caused by write protection.
                } finally {
                    // if tempFile was created, delete it
                    if(tempFile != null)
                        tempFile.delete();
                }
            }
            // Only successful lookups are cached, so an extension with no icon is tried again on
            // the next call.
            if (jswingIcon != null) { // <-- may happen in case of exception in the try / catch above
                // the swing icon has been obtained - convert it to the JavaFX Image
                fxImage = jswingIconToImage(jswingIcon);
                // save the Image in the cache for future use
                mapOfFileExtToSmallIcon.put(fileExt, fxImage);
            }
        }
        return fxImage;
    }

    /**
     * Converts a javax.swing.Icon to a javafx.scene.image.Image
     * @param jswingIcon a Swing Icon
     * @return Image a JavaFX Image
     */
    private static Image jswingIconToImage(javax.swing.Icon jswingIcon) {
        // The ARGB buffer is sized to the icon, keeping the transparency of the system icon.
        BufferedImage bufferedImage = new BufferedImage(jswingIcon.getIconWidth(), jswingIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        // Swing paints the icon into the buffer at the top-left corner; no component is needed
        // here.
        jswingIcon.paintIcon(null, bufferedImage.getGraphics(), 0, 0);
        // Converts the painted buffer into a JavaFX Image.
        return SwingFXUtils.toFXImage(bufferedImage, null);
    }

    /**
     * Must be called after FXML loading; it opens the connection, loads the current installation,
     * fills the tree, table and label, closes the connection and then wires the handlers.
     */
    public void setMainApp(MainApp mainApp) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        this.mainApp = mainApp;
        // Se conecta a bbdd
        try {
            // The fill methods below depend on this connection being open.
            mainApp.conexion.establecerConexion();

            // Lee la instalacion actual
            currentInstalacion.leerInstalacion(mainApp.conexion.getConnection(), Storage.GetInstalacion(InstalacionController.class));

            // Llena TreeView (Izquierda)
            llenarTreeView();

            // Llena ListView (Derecha)
            llenarListView();
            // Set Label
            setLabel();
            // Se desconecta
            mainApp.conexion.cerrarConexion();
        } catch (SQLException e) {
            // If any step fails, the rest of the filling and the close call are skipped; the error
            // is shown only when DEBUG_STACK is on.
            if (mainApp.DEBUG_STACK) {
                logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
                mainApp.showStack(e);
            }
        }

        // Gestiona eventos
        gestionarEventos();
        // The tree handlers are installed only here, unlike the table handlers that every refresh
        // reinstalls.
        gestionarEventosTreeView();

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Rebuilds the whole tree from the database on the already open connection: a root, one folder
     * per installation and one node per file.
     */
    public void llenarTreeView() {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Raiz (todas las instalaciones de todo el tiempo)
        rootNode = new TreeItem<>(new StringTreeView(mainApp.getTranslatedText("filemanager_header_tv")), new ImageView(new Image(MainApp.class.getResource("resources/images/root.png").toExternalForm())));
        // The root starts expanded so the installation folders are visible at once.
        rootNode.setExpanded(true);

        tvProjectFilesList.setRoot(rootNode);
        tvProjectFilesList.setShowRoot(true);

        Connection connection = mainApp.conexion.getConnection();

        // Instalaciones
        ArrayList<Instalacion> listaInstalaciones = new ArrayList<>();
        // Reads every installation into a local list before building the folder nodes.
        Instalacion.llenarInformacionInstalaciones(connection, listaInstalaciones);
        for (Instalacion instalacionItem : listaInstalaciones) {

            // The model class and id stored here let the click and drag handlers tell files from
            // installations and look records up by id.
            StringTreeView stringTreeViewInstalacion = new StringTreeView(
                    instalacionItem.getIdInstalacionTXT(),
                    instalacionItem.getClass(),
                    instalacionItem.getIdInstalacion(),
                    "",
                    ""
            );
            TreeItem<StringTreeView> tiInstalacion = new TreeItem<>(stringTreeViewInstalacion,
                    new ImageView(new Image(MainApp.class.getResource("resources/images/folder.png").toExternalForm()))
            );
            rootNode.getChildren().add(tiInstalacion);

            // Archivos
            ArrayList<Archivo> listaArchivos = new ArrayList<>();
            // This local list shadows the table's listaArchivos field, so filling the tree never
            // changes the table.
            Archivo.llenarInformacionArchivosInstalacion(connection, listaArchivos, instalacionItem.getIdInstalacion());
            for (Archivo archivoItem : listaArchivos) {

                StringTreeView stringTreeViewArchivo = new StringTreeView(
                        archivoItem.getNombre(),
                        archivoItem.getClass(),
                        archivoItem.getIdArchivo(),
                        "",
                        "");

                // File nodes use the same cached system icons as the table's name column.
                TreeItem<StringTreeView> tiArchivo = new TreeItem<>(stringTreeViewArchivo,
                        new ImageView( FileManagerController.getFileIcon( archivoItem.getNombre() ))
                );

                // The installation shown in the table is expanded and recorded in
                // currentInstalacion, which setLabel reads.
                if (Storage.GetInstalacion(InstalacionController.class) == instalacionItem.getIdInstalacion()) {
                    tiInstalacion.setExpanded(true);
                    currentInstalacion = instalacionItem;
                }
                tiInstalacion.getChildren().add(tiArchivo);
            }
        }

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    /**
     * Loads the active files of the installation whose id is in Storage into the list bound to the
     * table.
     */
    public void llenarListView() {

        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Connection connection = mainApp.conexion.getConnection();

        // Clearing the bound list makes the table drop old rows before the query adds new ones.
        listaArchivos.clear();

        Archivo.llenarInformacionArchivosInstalacion(connection, listaArchivos, Storage.GetInstalacion(InstalacionController.class));
        // A single null item gives a blank row; the cell factories, row menus and double-click
        // handler all treat a null item as empty.
        if (listaArchivos.size() == 0) {
            listaArchivos.add(null); // fila vacia cuando no hay archivos
        }

        // The deletion date is shown only in trash mode.
        clmnfechaeliminado.setVisible(false);

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    // Llena listview eliminados.
    public void llenarListViewPapelera() {

        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Connection connection = mainApp.conexion.getConnection();

        listaArchivos.clear();

        Archivo.llenarInformacionArchivosInstalacionEliminados(connection, listaArchivos, Storage.GetInstalacion(InstalacionController.class));

        // Makes the deletion date column visible, which llenarListView hides again.
        clmnfechaeliminado.setVisible(true);

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

    /**
     * Sets the header label from currentInstalacion, so it must run after the installation has
     * been read.
     */
    private void setLabel() {

        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // The label shows the installation's text id, then two spaces, a dash and the
        // installation's name.
        lblActualProject.setText(currentInstalacion.getIdInstalacionTXT() + "  - " + currentInstalacion.getNombre());
        lblActualProject.setFont(Font.font("Arial", FontWeight.BOLD, 15));

        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

    }

}
