/*
 * Drives a JavaFX form for one installation record and the table of Placa rows that belong to it.
 * The id of the current installation is kept in Storage under this controller's class. Save,
 * delete, navigation and load read or write that id, then open a connection through
 * mainApp.conexion, call the model method, close the connection and copy the model into the
 * fields. setMainApp must run after FXML injection and initialize, because it loads the current
 * record and installs table listeners that depend on mainApp. The buttons switch between an
 * editing state, where only save and cancel work, and a browsing state.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Placa;

import java.net.URL;
import java.sql.SQLException;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;

public class InstalacionController implements Initializable {

    /**
     * Null until setMainApp runs, and every database, alert and navigation method dereferences it,
     * so none of them may fire earlier.
     */
    MainApp mainApp;

    @FXML private TextField txtNombre;
    @FXML private TextField txtDireccion;
    @FXML private TextField txtNumero;
    @FXML private TextField txtPoblacion;
    @FXML private TextField txtCiudad;
    @FXML private TextField txtPais;
    @FXML private TextField txtNoCliente;
    @FXML private TextField txtNombreCliente;
    @FXML private TextField txtReferencia;
    @FXML private TextArea txtNotas;

    @FXML private Button btnNuevaInstalacion;
    @FXML private Button btnGuardarInstalacion;
    @FXML private Button btnCancelar;
    @FXML private Button btnEliminarInstalacion;
    @FXML private Button btnActualizarInstalacion;
    @FXML private Button btnListarInstalcion;
    @FXML private Button btnAvanza;
    @FXML private Button btnAvanzaTodo;
    @FXML private Button btnRetrocede;
    @FXML private Button btnRetrocedeTodo;
    @FXML private Button btnNuevaPlaca;

    @FXML private TableView<Placa> tblViewPlacas;
    @FXML private TableColumn<Placa, String> clmnnombre;
    @FXML private TableColumn<Placa, String> clmndireccion;
    @FXML private TableColumn<Placa, String> clmnnumero;
    @FXML private TableColumn<Placa, String> clmnedificio;
    @FXML private TableColumn<Placa, String> clmnescalera;
    @FXML private TableColumn<Placa, String> clmnpiso;
    @FXML private TableColumn<Placa, String> clmnpuerta;
    @FXML private TableColumn<Placa, String> clmntipoPlaca;
    @FXML private TableColumn<Placa, String> clmnpulsadores;
    @FXML private TableColumn<Placa, String> clmnnumSerie;
    @FXML private TableColumn<Placa, String> clmnnotas;

    /**
     * Created once in initialize and bound to the table; it is only cleared and refilled in place,
     * so the table binding never has to be redone.
     */
    private ObservableList<Placa> listaPlacas;

    /**
     * One model object is reused for every record: each read overwrites its fields, and save and
     * update send whatever getInstalacionDataForm last copied into it.
     */
    public Instalacion instalacion = new Instalacion();

    @Override
    public void initialize(URL url, ResourceBundle bundle) {
        // Initialize the table.
        listaPlacas = FXCollections.observableArrayList();
        tblViewPlacas.setItems(listaPlacas);
        clmnnombre.setCellValueFactory(new PropertyValueFactory<Placa, String>("nombre"));
        clmndireccion.setCellValueFactory(new PropertyValueFactory<Placa, String>("direccion"));
        clmnnumero.setCellValueFactory(new PropertyValueFactory<Placa, String>("numero"));
        clmnedificio.setCellValueFactory(new PropertyValueFactory<Placa, String>("edificio"));
        clmnescalera.setCellValueFactory(new PropertyValueFactory<Placa, String>("escalera"));
        clmnpiso.setCellValueFactory(new PropertyValueFactory<Placa, String>("piso"));
        clmnpuerta.setCellValueFactory(new PropertyValueFactory<Placa, String>("puerta"));
        clmnnumSerie.setCellValueFactory(new PropertyValueFactory<Placa, String>("numSerie"));
        clmnnotas.setCellValueFactory(new PropertyValueFactory<Placa, String>("notas"));
        // Wrapping keeps long notes readable without horizontal scrolling in the text area.
        txtNotas.setWrapText(true);
    }

    @FXML
    public void nuevoRegistro() {
        // Also empties the placa table, so rows of the previously shown installation do not appear
        // under a blank new record.
        clearFields();
        // Only save and cancel stay enabled, so navigation or delete cannot replace or act on the
        // unsaved form.
        btnGuardarInstalacion.setDisable(false);
        btnCancelar.setDisable(false);
        btnEliminarInstalacion.setDisable(true);
        btnActualizarInstalacion.setDisable(true);
        btnNuevaPlaca.setDisable(true);
        btnListarInstalcion.setDisable(true);
        btnAvanza.setDisable(true);
        btnAvanzaTodo.setDisable(true);
        btnRetrocede.setDisable(true);
        btnRetrocedeTodo.setDisable(true);
    }

    @FXML
    public void cancelarNuevoRegistro() {
        btnGuardarInstalacion.setDisable(true);
        btnCancelar.setDisable(true);
        btnEliminarInstalacion.setDisable(false);
        btnActualizarInstalacion.setDisable(false);
        btnNuevaPlaca.setDisable(false);
        btnListarInstalcion.setDisable(false);
        btnAvanza.setDisable(false);
        btnAvanzaTodo.setDisable(false);
        btnRetrocede.setDisable(false);
        btnRetrocedeTodo.setDisable(false);
        // Reloads the stored record, which discards anything typed; if the stored id is not
        // positive the fields keep their current text.
        cargarInstalacion();
    }

    @FXML
    public void guardarNuevoRegistro() {
        btnGuardarInstalacion.setDisable(true);
        btnCancelar.setDisable(true);
        btnEliminarInstalacion.setDisable(false);
        btnActualizarInstalacion.setDisable(false);
        btnNuevaPlaca.setDisable(false);
        btnListarInstalcion.setDisable(false);
        btnAvanza.setDisable(false);
        btnAvanzaTodo.setDisable(false);
        btnRetrocede.setDisable(false);
        btnRetrocedeTodo.setDisable(false);

        // The model must hold the form contents before the insert, because guardarNuevaInstalacion
        // reads from the model, not the fields.
        getInstalacionDataForm();

        try {
            mainApp.conexion.establecerConexion();
            // The value returned by the insert becomes the stored current id, so later loads,
            // deletes and new placas target the new row.
            Storage.SetInstalacion(InstalacionController.class, instalacion.guardarNuevaInstalacion(mainApp.conexion.getConnection()));
            mainApp.conexion.cerrarConexion();
        } catch (SQLException e) {
            mainApp.showStack(e);
        }
    }

    @FXML
    public void eliminarRegistro() {
        Optional<ButtonType> result = mainApp.showAlert(Alert.AlertType.CONFIRMATION, mainApp.getTranslatedText("instalacion_alert_delete_header"),
                mainApp.getTranslatedText("instalacion_alert_delete_body"));
        // Any button other than Cancel counts as confirmation.
        if (result.get() != ButtonType.CANCEL) {
            try {

                // Captured before the delete because the navigation below overwrites the stored
                // id.
                int idInstalacionDestruir = Storage.GetInstalacion(InstalacionController.class);

                mainApp.conexion.establecerConexion();
                instalacion.eliminarInstalacion(mainApp.conexion.getConnection(), idInstalacionDestruir);
                mainApp.conexion.cerrarConexion();
                // Moves to the previous record so the deleted one is no longer shown.
                cargarInstalacionAnterior();

                // Si he intentado destruir el primer registro,
                // se quedaría el mismo cargado, tendría que llamar
                // al siguiente para que no me muestre nada.
                if (idInstalacionDestruir == instalacion.getIdInstalacion()) {
                    // The check compares against the id the model holds after the backward step.
                    cargarInstalacionSiguiente();
                } // Fin if

            } catch (SQLException e) {
                mainApp.showStack(e);
            }
        } // Fin if
    }

    @FXML
    public void actualizarRegistro() {
        getInstalacionDataForm();

        try {
            mainApp.conexion.establecerConexion();
            // Only a return of exactly 1 is treated as success; zero or any other count shows the
            // error alert.
            if(instalacion.modificarInstalacion(mainApp.conexion.getConnection()) == 1) {
                mainApp.showAlert(Alert.AlertType.INFORMATION,
                        mainApp.getTranslatedText("instalacion_alert_update_header"),
                        mainApp.getTranslatedText("instalacion_alert_update_body"));
            } else {
                mainApp.showAlert(Alert.AlertType.ERROR,
                        mainApp.getTranslatedText("instalacion_alert_update_header_error"),
                        mainApp.getTranslatedText("instalacion_alert_update_body_error"));
            }
            mainApp.conexion.cerrarConexion();
        } catch (Exception e) {
            mainApp.showStack(e);
        }
    }

    @FXML
    public void clearFields () {
        txtNombre.setText("");
        txtDireccion.setText("");
        txtNumero.setText("");
        txtPoblacion.setText("");
        txtCiudad.setText("");
        txtPais.setText("");
        txtNoCliente.setText("");
        txtNombreCliente.setText("");
        txtReferencia.setText("");
        txtNotas.setText("");

        // Clearing the backing list also empties the table, since the two are bound.
        listaPlacas.clear();
    }

    @FXML
    public void cargarInstalacion() {
        int id;

        try {

            id = Storage.GetInstalacion(InstalacionController.class);

            // A non-positive id means there is no current record, so the form is left as is and
            // adding a placa is disabled.
            if (id > 0) {
                mainApp.conexion.establecerConexion();
                instalacion.leerInstalacion(mainApp.conexion.getConnection(), id);
                mainApp.conexion.cerrarConexion();
                setInstalacionDataToForm();
                btnNuevaPlaca.setDisable(false);
            } else {
                btnNuevaPlaca.setDisable(true);
            }

        } catch (SQLException e) {
            mainApp.showStack(e);
        }
    }

    @FXML
    public void cargarInstalacionSiguiente () {
        int id;
        try {
            // Each navigation first restores the browsing buttons through cancelarNuevoRegistro,
            // which also reloads the current record, so the stored id is valid before stepping
            // from it.
            cancelarNuevoRegistro();

            id = Storage.GetInstalacion(InstalacionController.class);
            mainApp.conexion.establecerConexion();
            instalacion.leerInstalacionSiguiente(mainApp.conexion.getConnection(), id);
            mainApp.conexion.cerrarConexion();

            // Stores the id the model now holds so the next step, delete or new placa starts from
            // this record.
            Storage.SetInstalacion(InstalacionController.class, instalacion.getIdInstalacion());

            setInstalacionDataToForm();
        } catch (SQLException e) {
            mainApp.showStack(e);
        }
    }

    @FXML
    public void cargarInstalacionUltima () {
        int id;
        try {
            cancelarNuevoRegistro();

            id = Storage.GetInstalacion(InstalacionController.class);
            mainApp.conexion.establecerConexion();
            instalacion.leerInstalacionUltima(mainApp.conexion.getConnection(), id);
            mainApp.conexion.cerrarConexion();

            // Same pattern as the other steps: the id the model ends up with becomes the stored
            // current id.
            Storage.SetInstalacion(InstalacionController.class, instalacion.getIdInstalacion());

            setInstalacionDataToForm();
        } catch (SQLException e) {
            mainApp.showStack(e);
        }
    }

    @FXML
    public void cargarInstalacionAnterior () {
        int id;

        try {
            cancelarNuevoRegistro();

            id = Storage.GetInstalacion(InstalacionController.class);
            mainApp.conexion.establecerConexion();
            instalacion.leerInstalacionAnterior(mainApp.conexion.getConnection(), id);
            mainApp.conexion.cerrarConexion();

            // Updating the stored id here is what lets eliminarRegistro compare the deleted id
            // with the one reached after stepping back.
            Storage.SetInstalacion(InstalacionController.class, instalacion.getIdInstalacion());

            setInstalacionDataToForm();
        } catch (SQLException e) {
            mainApp.showStack(e);
        }
    }

    @FXML
    public void cargarInstalacionPrimera () {
        int id;
        try {
            cancelarNuevoRegistro();

            id = Storage.GetInstalacion(InstalacionController.class);
            mainApp.conexion.establecerConexion();
            instalacion.leerInstalacionPrimera(mainApp.conexion.getConnection(), id);
            mainApp.conexion.cerrarConexion();

            // After this, the form, the placa table and the stored id all describe the same
            // record.
            Storage.SetInstalacion(InstalacionController.class, instalacion.getIdInstalacion());

            setInstalacionDataToForm();
        } catch (SQLException e) {
            mainApp.showStack(e);
        }
    }

    @FXML
    public void muestraListaInstalaciones() {

        // Loading
        Thread threadLoading = new Thread(){
            public void run(){
                mainApp.showLoading();
            }
        };

        Thread threadLayout = new Thread(){
            public void run(){
                mainApp.showListaInstalaciones();
            }
        };

        // Run synchronously on the calling thread
        threadLoading.run();
        // Both run() calls execute in order on the calling thread, so the loading window is shown,
        // then the list view, and only then is the loading window closed.
        threadLayout.run();
        mainApp.loading.close();
    }

    @FXML
    public void muestraNuevaPlaca() {
        // The dialog is opened first, and only then is its controller's placa filled with this
        // installation's id, address and number.
        mainApp.showNuevaPlaca();
        mainApp.nuevaPlacaController.placa.setNombre("");
        mainApp.nuevaPlacaController.placa.setIdInstalacion(Storage.GetInstalacion(InstalacionController.class));
        mainApp.nuevaPlacaController.placa.setDireccion(instalacion.getDireccion());
        mainApp.nuevaPlacaController.placa.setNumero(instalacion.getNumero());
        mainApp.nuevaPlacaController.placa.setNombre(mainApp.getTranslatedText("instalacion_nuevaPlacaController_nombre"));
        // Copies the prefilled placa into the dialog's fields; without it the values set above
        // would not appear.
        mainApp.nuevaPlacaController.setPlacaDataToForm();
    }

    public void cargaTablaPlacas() {
        try {
            mainApp.conexion.establecerConexion();
            // Cleared before filling so rows from the previously shown installation never mix with
            // the new ones.
            listaPlacas.clear();
            Placa.llenarInformacionPlacas(mainApp.conexion.getConnection(),
                    listaPlacas, Storage.GetInstalacion(InstalacionController.class));
            mainApp.conexion.cerrarConexion();

            // Selecting the first row and storing its id gives a current placa without a click; an
            // empty table leaves the previously stored placa id unchanged.
            if (!tblViewPlacas.getItems().isEmpty()) {
                tblViewPlacas.getSelectionModel().select(0);
                Storage.SetPlaca(InstalacionController.class,
                        tblViewPlacas.getSelectionModel().getSelectedItem().getIdPlaca());
            }
        } catch (SQLException e) {
            mainApp.showStack(e);
        }
    }

    /**
     * Meant to run once from setMainApp; each call adds another selection listener and replaces
     * the row factory.
     */
    public void gestionarEventos() {
        tblViewPlacas.getSelectionModel().selectedItemProperty().addListener(
                new ChangeListener<Placa>() {
                    @Override
                    public void changed(ObservableValue<? extends Placa> observable, Placa oldValue, Placa newValue) {
                        // newValue is null when the selection is cleared, for example when
                        // listaPlacas is emptied, and the stored placa id is then kept.
                        if (newValue != null) {
                            Storage.SetPlaca(InstalacionController.class, newValue.getIdPlaca());
                        }
                    }
                }
        ); // Fin gestion cliqueo fila normal
        tblViewPlacas.setRowFactory( tv -> {
            TableRow<Placa> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                // Double-clicks on empty filler rows are ignored; on a real row the selection
                // listener has already stored its id, so showPlaca opens that placa.
                if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                    mainApp.showPlaca();
                }
            });
            return row;
        });
    }

    /**
     * Llena la información al formulario.
     */
    public void setInstalacionDataToForm() {
        txtNombre.setText(instalacion.getNombre());
        txtDireccion.setText(instalacion.getDireccion());
        txtNumero.setText(instalacion.getNumero());
        txtPoblacion.setText(instalacion.getPoblacion());
        txtCiudad.setText(instalacion.getCiudad());
        txtPais.setText(instalacion.getPais());
        txtNoCliente.setText(instalacion.getClienteNo());
        txtNombreCliente.setText(instalacion.getClienteNombre());
        txtReferencia.setText(instalacion.getReferencia());
        txtNotas.setText(instalacion.getNotas());

        // Refreshes the placa table for the record just shown, which also stores the first placa's
        // id when there is one.
        cargaTablaPlacas();
    }

    /**
     * Copies all ten fields as typed, without trimming or validation, so empty fields reach the
     * model as empty strings.
     */
    public void getInstalacionDataForm() {
        instalacion.setNombre(txtNombre.getText());
        instalacion.setDireccion(txtDireccion.getText());
        instalacion.setNumero(txtNumero.getText());
        instalacion.setPoblacion(txtPoblacion.getText());
        instalacion.setCiudad(txtCiudad.getText());
        instalacion.setPais(txtPais.getText());
        instalacion.setClienteNo(txtNoCliente.getText());
        instalacion.setClienteNombre(txtNombreCliente.getText());
        instalacion.setReferencia(txtReferencia.getText());
        instalacion.setNotas(txtNotas.getText());
    }

    /**
     * Sets the reference to the main application.
     *
     * @param mainApp MainApp.
     */
    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;
        // Runs before gestionarEventos, so the first table fill happens with no listener yet;
        // cargaTablaPlacas stores the first placa id itself for that reason.
        cargarInstalacion();
        gestionarEventos();
    }

}
