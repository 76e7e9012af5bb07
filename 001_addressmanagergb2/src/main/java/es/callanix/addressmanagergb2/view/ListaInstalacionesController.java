package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Instalacion;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/** CONTROLADOR DE LA APLICACIÓN
 * Controlador de la interfaz gráfica de la lista de instalaciones de la base de datos.
 */
public class ListaInstalacionesController implements Initializable {
    MainApp mainApp;    // APP: Referencia al "MainApp" principal.

    // INTERFAZ: Enlaces con el FXML.
    @FXML private TableColumn<Instalacion, String> clmnnid;
    @FXML private TableColumn<Instalacion, String> clmnnombre;
    @FXML private TableColumn<Instalacion, String> clmndireccion;
    @FXML private TableColumn<Instalacion, String> clmnnumero;
    @FXML private TableColumn<Instalacion, String> clmnpoblacion;
    @FXML private TableColumn<Instalacion, String> clmnciudad;
    @FXML private TableColumn<Instalacion, String> clmnpais;
    @FXML private TableColumn<Instalacion, String> clmnclienteNo;
    @FXML private TableColumn<Instalacion, String> clmnclienteNombre;
    @FXML private TableColumn<Instalacion, String> clmnreferencia;
    @FXML private TableColumn<Instalacion, String> clmnnotas;
    @FXML private TextField txtFilterField;
    @FXML private CheckBox chbFindWhenType;
    @FXML private Button btnFind;
    @FXML private TableView<Instalacion> tblViewInstalaciones;

    // APP: "List" de instalaciones.
    private ObservableList<Instalacion> listaInstalaciones;

    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

    /** Carga inicial de interfaz y llenado de información.
     * @param location Ruta del archivo FXML con el GUI.
     * @param resources Recursos adicionales para el "Initializable".
     */
    public void initialize(URL location, ResourceBundle resources) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // GESTIÓN DE LA TABLA.
        // Vincular "list" de instalaciones con tabla.
        listaInstalaciones = FXCollections.observableArrayList();
        // The table starts on the raw list. gestionarEventos later swaps in a sorted, filtered
        // view over this same list, so rows added to the list stay visible.
        tblViewInstalaciones.setItems(listaInstalaciones);

        // Vincular columnas a los atributos correspondientes.
        clmnnid.setCellValueFactory(new PropertyValueFactory<>("idInstalacionTXT"));
        clmnnombre.setCellValueFactory(new PropertyValueFactory<>("nombre"));
        clmndireccion.setCellValueFactory(new PropertyValueFactory<>("direccion"));
        clmnnumero.setCellValueFactory(new PropertyValueFactory<>("numero"));
        clmnpoblacion.setCellValueFactory(new PropertyValueFactory<>("poblacion"));
        clmnciudad.setCellValueFactory(new PropertyValueFactory<>("ciudad"));
        clmnpais.setCellValueFactory(new PropertyValueFactory<>("pais"));
        clmnclienteNo.setCellValueFactory(new PropertyValueFactory<>("clienteNo"));
        clmnclienteNombre.setCellValueFactory(new PropertyValueFactory<>("clienteNombre"));
        clmnreferencia.setCellValueFactory(new PropertyValueFactory<>("referencia"));
        clmnnotas.setCellValueFactory(new PropertyValueFactory<>("notas"));
        // Notes render on one line. Each CR and each LF becomes a space, so "a\r\nb" shows as "a
        // b" with two spaces.
        clmnnotas.setCellFactory(column -> {
            return new TableCell<Instalacion, String>() {
                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    // Cells are reused, so an empty or null cell must clear its text or it would
                    // keep a previous row's notes.
                    if ((item != null) && !empty) {
                        setText(item.replaceAll("[\n\r]", " "));
                    } else {
                        setText(null);
                    }
                }
            };
        });

        // Gestionar filtro con pulsación de tecla INTRO en TextField.
        txtFilterField.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                // ENTER applies the filter even when find-as-you-type is off.
                if (keyEvent.getCode().equals(KeyCode.ENTER)) {
                    filterData();
                }
            }
        });
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * This method only logs. The event wiring happens in gestionarEventos.
     */
    public void activaGestionarEventos() {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /** Gestionar eventos de usuario sobre la tabla de instalaciones.
     */
    public void gestionarEventos() {
        // Each call adds another selection listener and another text listener and wraps the list
        // again. This should therefore run once, from setMainApp, after mainApp is stored.
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // AL SELECCIONAR INSTALACIÓN EN LA TABLA:
        tblViewInstalaciones.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Instalacion>() {
            @Override
            public void changed(ObservableValue<? extends Instalacion> observable, Instalacion oldValue, Instalacion
                    newValue) {
                // A null value, which comes when the selection is cleared, leaves the stored id at
                // the last selected installation.
                logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
                // Al seleccionar una instalación de la tabla:
                if (newValue != null) {
                    // 1. Seleccionar la instalación con la "INTERFAZ PRINCIPAL".
                    Storage.SetInstalacion(InstalacionController.class, newValue.getIdInstalacion());

                    // 2. Si es el "RootController" quien seleccionó la instalación, pedir actualización de campos.
                    if (mainApp.instalacionController != null) {
                        // Only the views already created are asked to reload from the id just
                        // stored.
                        mainApp.instalacionController.cargarInstalacion();
                    }
                    if (mainApp.simpleModeController != null) {
                        mainApp.simpleModeController.fillListView();
                    }

                    logger.info(
                            logger.done(new Object() {
                            }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
                }
            }
        });
        // Filtrar tabla con el contenido del "TextField".
        FilteredList<Instalacion> filteredData = new FilteredList<>(listaInstalaciones, p -> true);
        // A custom row factory lets double-clicks be caught per row. The filtered view above
        // starts with a predicate of true, so every row shows until the first filter.
        tblViewInstalaciones.setRowFactory(tv -> {
            TableRow<Instalacion> row = new TableRow<>();
            // AL HACER DOBLE-CLICK EN UNA INSTALACIÓN DE LA TABLE: abrir instalación seleccionada.
            row.setOnMouseClicked(evento -> {
                // Empty filler rows are ignored. Selecting the row already stored its id, so
                // closing the window is all it takes to open it.
                if (evento.getClickCount() == 2 && (! row.isEmpty())) {
                    mainApp.listaInstalaciones.close();
                }
            });
            return row;
        });
        // AL CAMBIAR "TEXTPROPERTY" de "TXTFILTERFILED": filtrar tabla con el contenido del "TextField".
        txtFilterField.textProperty().addListener((observable, oldValue, newValue) -> {
            // With the checkbox off, typing changes nothing. filterData ticks the checkbox briefly
            // to apply the current text.
            if (chbFindWhenType.isSelected()) {
                // The stored installation is re-selected before the predicate changes.
                seleccionaSelected();
                filteredData.setPredicate(instalacion -> {
                    // Si el filtro es nulo o vacío, cualquier instalación coincide.
                    if (newValue == null || newValue.isEmpty()) {
                        return true;
                    }

                    // Comparación del nombre, id o ninguna columna con el filtro.
                    String lowerCaseFilter = newValue.toLowerCase();
                    // Comparación con el nombre de la instalación.
                    if (instalacion.getNombre().toLowerCase().contains(lowerCaseFilter)) {
                        // Matching is a case-insensitive substring test over every column plus the
                        // plate list, so the filter "mad" matches the poblacion "Madrid". Each
                        // compared value must be non-null, or the predicate throws.
                        return true;
                    } 
                    // Comparación con el ID.
                    else if (instalacion.getIdInstalacionTXT().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con la dirección.
                    else if (instalacion.getDireccion().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con el número.
                    else if (instalacion.getNumero().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con la población.
                    else if (instalacion.getPoblacion().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con la ciudad.
                    else if (instalacion.getCiudad().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con el país.
                    else if (instalacion.getPais().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con el cliente No.
                    else if (instalacion.getClienteNo().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con el nombre del cliente.
                    else if (instalacion.getClienteNombre().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con la referencia.
                    else if (instalacion.getReferencia().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con las notas.
                    else if (instalacion.getNotas().toLowerCase().contains(lowerCaseFilter)) {
                        return true;
                    } 
                    // Comparación con las placas instaladas.
                    else if (instalacion.listaPlacas.get().toLowerCase().contains(lowerCaseFilter)) {
                        // The plate list is compared as one string, so a plate found anywhere in
                        // it matches.
                        return true;
                    }
                    // This is reached only when no column contains the filter text.
                    return false; // No coincide con ningún criterio.
                });
            }
        });

        // Sorting wraps the filter, so header clicks reorder only the view. listaInstalaciones
        // keeps its load order.
        SortedList<Instalacion> sortedData = new SortedList<>(filteredData);

        sortedData.comparatorProperty().bind(tblViewInstalaciones.comparatorProperty());

        // 5. Añade datos filtrados a la tabla.
        tblViewInstalaciones.setItems(sortedData);
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /** Forzar el filtrado de la tabla con el contenido actual del "TextField".
     */
    public void filterData() {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // Setting the text plus "_" and then the original text fires the text listener twice,
        // ending on the unchanged text, which re-runs the predicate: "abc" becomes "abc_" and then
        // "abc". The checkbox is ticked meanwhile so the listener acts, then it is restored.
        if (! chbFindWhenType.isSelected()) {
            chbFindWhenType.setSelected(true);
            // Modificar dato al azar para filtrar contenido.
            txtFilterField.setText(txtFilterField.getText() + "_");
            // Restablecer "TextField" al estado original.
            txtFilterField.setText(txtFilterField.getText().substring(0, txtFilterField.getText().length() - 1));
            chbFindWhenType.setSelected(false);
        } else {
            // Modificar dato al azar para filtrar contenido.
            txtFilterField.setText(txtFilterField.getText() + "_");
            // Restablecer "TextField" al estado original.
            txtFilterField.setText(txtFilterField.getText().substring(0, txtFilterField.getText().length() - 1));
        }
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /** Seleccionar instalación, marcarla como "selected" y hacer "scroll" para que sea visible.
     */
    public void seleccionaSelected() {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // There is no break, so if several rows share the stored id, the last one stays selected.
        // With no match, the selection is left as it was. Selecting fires the selection listener,
        // which writes the same id back to Storage.
        for (int i = 0; i < listaInstalaciones.size(); i++) {
            if (listaInstalaciones.get(i).getIdInstalacion() ==
                    Storage.GetInstalacion(InstalacionController.class)) {
                Instalacion instalacion = listaInstalaciones.get(i);
                tblViewInstalaciones.getSelectionModel().select(instalacion);
                tblViewInstalaciones.scrollTo(instalacion);
            }
        }
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /** Abrir instalación seleccionada.
     */
    @FXML public void openSelectedSite(Event event) {
        // Nothing else is needed here, because the selection listener has already stored the
        // chosen id.
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // Cerrar lista de instalaciones.
        mainApp.listaInstalaciones.close();
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /** Muestra la pantalla de configuración de exportación para obtener un archivo con el contenido de la instalación
     * seleccionada.
     */
    @FXML public void exportSelectedSite(Event event) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        // 1. Mostrar interfaz de opciones de exportación.
        try {
            // The list closes only if the export screen opened. On an IOException the list stays
            // open, and the error goes only to standard error.
            mainApp.rootController.showExportConfig(event);
            // 2. Cerrar lista de instalaciones.
            mainApp.listaInstalaciones.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /** Establecer referencia con "MainApp" principal.
     * @param mainApp MainApp principal.
     */
    public void setMainApp(MainApp mainApp) {
        logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        this.mainApp = mainApp;

        // LLENAR LA LISTA CON LAS INSTALACIONES EN LA BASE DE DATOS.
        try {
            // 1. Establecer conexión.
            mainApp.conexion.establecerConexion();
            // 2. Llenar lista de instalaciones con los datos de cada una de ellas.
            Instalacion.llenarInformacionInstalaciones(mainApp.conexion.getConnection(), listaInstalaciones);
            // 3. Cerrar conexión.
            mainApp.conexion.cerrarConexion();
        } catch (SQLException e) {
            // Cerrar conexión también si falla, y avisar al usuario.
            mainApp.conexion.cerrarConexion();
            logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if (mainApp.DEBUG_STACK) { mainApp.showStack(e); }
            mainApp.showAlertError(e);
        }
        // These calls run even after an SQL error, over whatever rows were loaded. The listeners
        // they add rely on mainApp, which is stored above.
        this.gestionarEventos();
        this.seleccionaSelected();
        logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
}
