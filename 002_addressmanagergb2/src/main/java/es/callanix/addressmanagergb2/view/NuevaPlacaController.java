/*
 * Collects a new panel from a form and saves it together with its modules. The radio buttons for
 * panel type and button kind rebuild the module-count choices: each type handler acts only when
 * its own button is selected, and each one ends by calling setModoCodificada, so coded buttons
 * always cut the list down to the single value 0. On accept, the form is copied into placa and
 * checked. Then the panel, a module 0 and one module for each number from 1 to the chosen count
 * are written over one connection, and the window closes only if everything was saved.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;

import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

public class NuevaPlacaController implements Initializable {

	MainApp mainApp;
	/**
	 * Holds the form data between getPlacaDataForm, checkFields and guardarNuevaPlaca.
	 */
	Placa placa = new Placa();

	@FXML private TextField txtNombre;
	@FXML private TextField txtDireccion;
	@FXML private TextField txtNumero;
	@FXML private TextField txtEdificio;
	@FXML private TextField txtEscalera;
	@FXML private TextField txtPiso;
	@FXML private TextField txtPuerta;
	@FXML private TextField txtNoSerie;

	@FXML private ComboBox<Integer> cmbNumModulos;
	/**
	 * Always holds consecutive numbers starting at 0, so the selected index equals the selected
	 * count.
	 */
	private ObservableList<Integer> listaNumModulos;

	@FXML private RadioButton rdbtnEdificio;
	@FXML private RadioButton rdbtnGeneral;
	@FXML private RadioButton rdbtnParcial;
	@FXML private RadioButton rdbtnTelefonos;

	@FXML private RadioButton rdbtnPSimple;
	@FXML private RadioButton rdbtnPDoble;
	@FXML private RadioButton rdbtnCodificada;

	@FXML private Button btnAceptar;
	@FXML private Button btnCancelar;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Until a type is chosen, counts 0 to 14 are offered.
		listaNumModulos = FXCollections.observableArrayList();
	    for (int i = 0; i < 15; i++) {
	      listaNumModulos.add(i);
	    }
	    cmbNumModulos.setItems(listaNumModulos);
	}

	/**
	 * Re-runs every type handler. Only the one for the selected type changes the list, and
	 * setModoCodificada runs last so coded buttons take priority.
	 */
	@FXML private void calculaLargoComboBox(){
		setModoEstandard();
		setModoRouter();
		setModoGateway();
		setModoTelefonos();
		setModoCodificada();
	}

	@FXML void setModoEstandard(){

		// For partial panels, double buttons allow 0 to 3 modules and simple buttons 0 to 7. If
		// neither is selected the list stays empty until setModoCodificada may put 0 in it.
		if (rdbtnParcial.isSelected()) {

			listaNumModulos = FXCollections.observableArrayList();
			if (rdbtnPDoble.isSelected()) {
				for (int i = 0; i < 4; i++) { listaNumModulos.add(i); }
			}
			if (rdbtnPSimple.isSelected()) {
				for (int i = 0; i < 8; i++) { listaNumModulos.add(i); }
			}
			cmbNumModulos.setItems(listaNumModulos);

			setModoCodificada();

		}

	}

	@FXML void setModoRouter(){

		if (rdbtnEdificio.isSelected()) {

			listaNumModulos = FXCollections.observableArrayList();
			for (int i = 0; i < 15; i++) { listaNumModulos.add(i); }
			cmbNumModulos.setItems(listaNumModulos);

			setModoCodificada();
		}

	}

	@FXML void setModoGateway(){

		if (rdbtnGeneral.isSelected()) {

			listaNumModulos = FXCollections.observableArrayList();
			for (int i = 0; i < 15; i++) { listaNumModulos.add(i); }
			cmbNumModulos.setItems(listaNumModulos);

			setModoCodificada();
		}

	}

	@FXML void setModoTelefonos(){

		if (rdbtnTelefonos.isSelected()){

			listaNumModulos = FXCollections.observableArrayList();
			if (rdbtnPDoble.isSelected()) {
				// For phone panels, double buttons allow 0 to 13 modules and simple buttons 0 to
				// 14.
				for (int i = 0; i < 14; i++) { listaNumModulos.add(i); }
			}
			if (rdbtnPSimple.isSelected()) {
				for (int i = 0; i < 15; i++) { listaNumModulos.add(i); }
			}
			cmbNumModulos.setItems(listaNumModulos);

			setModoCodificada();
		}

	}

	@FXML void setModoCodificada(){
		if (rdbtnCodificada.isSelected()){
			listaNumModulos = FXCollections.observableArrayList();
			// The loop runs once, so the list is just [0].
			for (int i = 0; i < 1; i++) { listaNumModulos.add(i); }
			cmbNumModulos.setItems(listaNumModulos);
		}
	}

	/**
	 * The panel must be saved first, because its new id, stored under PlacaController's key, is
	 * the parent of every module. Any save returning 0 is turned into an SQLException so that a
	 * single handler deals with all failures.
	 */
	@FXML public void guardarNuevoRegistro(){

		getPlacaDataForm();

		if (!checkFields()){
			mainApp.showAlert(Alert.AlertType.WARNING, mainApp.getTranslatedText("nueva_placa_alert_check_fields_header"), mainApp.getTranslatedText("nueva_placa_alert_check_fields_body"));
			return;
		}

		try {

			/////// CONEXION
			mainApp.conexion.establecerConexion();

			// GUARDADO DE PLACA (0 si no se ha podido guardar)
			Storage.SetPlaca(PlacaController.class, placa.guardarNuevaPlaca(mainApp.conexion.getConnection()));
			if (Storage.GetPlaca(PlacaController.class) == 0)
				throw new SQLException("guardarNuevaPlaca");

			// GUARDADO DEL MODULO 0
			Modulo moduloInicial = new Modulo(0, Storage.GetPlaca(PlacaController.class), 0, Modulo.EL632GB2);
			if (moduloInicial.guardarNuevoModulo(mainApp.conexion.getConnection()) == 0)
				throw new SQLException("guardarNuevoModulo");

			// With a count of 3, modules 1, 2 and 3 are saved after module 0, so four module rows
			// in all.
			for (int i=1; i<=placa.getNumModulos(); i++) {
				Modulo modulo = new Modulo(0, Storage.GetPlaca(PlacaController.class), i, Modulo.EL610D);
				if (modulo.guardarNuevoModulo(mainApp.conexion.getConnection()) == 0)
					throw new SQLException("guardarNuevoModulo");
			}

			////// CIERRE DE CONEXION
			mainApp.conexion.cerrarConexion();

			// Refreshes the panel table after the connection is closed, so the new panel appears
			// there.
			mainApp.instalacionController.cargaTablaPlacas();

		} catch (SQLException e) {
			// Nothing that was already written is removed here. The window stays open with its
			// input so the user can try again.
			e.printStackTrace();
			// Sin guardar: se cierra la conexión, se avisa y la ventana sigue abierta con lo escrito
			if (mainApp.conexion.getConnection() != null)
				mainApp.conexion.cerrarConexion();
			mainApp.showAlert(Alert.AlertType.ERROR, mainApp.getTranslatedText("placa_alert_update_header_error"), mainApp.getTranslatedText("placa_alert_update_body_error"));
			return;
		}

		cerrarVentana();

	}

	/**
	 * Rejects a serial number that is blank after trimming or shorter than 5 characters, and a
	 * count with nothing selected (index -1). Five spaces pass the length check but fail the trim
	 * check.
	 */
	private boolean checkFields(){

		boolean valido = true;

		if (placa.getNumSerie().trim().equals(""))
			valido = false;
		if (placa.getNumSerie().length() < 5)
			valido = false;
		if (placa.getNumModulos() == -1)
			valido = false;

		return valido;

	}

	@FXML private void cerrarVentana(){ mainApp.nuevaPlaca.close(); }

	/**
	 * Guarda información de formulario en clase Placa
	 */
	public void getPlacaDataForm() {
		placa.setNombre(txtNombre.getText());
		placa.setDireccion(txtDireccion.getText());
		placa.setNumero(txtNumero.getText());
		placa.setEdificio(txtEdificio.getText());
		placa.setEscalera(txtEscalera.getText());
		placa.setPiso(txtPiso.getText());
		placa.setPuerta(txtPuerta.getText());
		placa.setNumSerie(txtNoSerie.getText());
		// The index is used as the count, which works because the items run 0, 1, 2 and so on.
		// With no selection the value is -1.
		placa.setNumModulos(cmbNumModulos.getSelectionModel().getSelectedIndex());
		// The checks are made in this order: Edificio, Parcial, General, Telefonos. With none
		// selected the type is an empty string.
		placa.setTipoPlaca(
				(rdbtnEdificio.isSelected()) ? Placa.ROUTER :
					(rdbtnParcial.isSelected()) ? Placa.STANDARD :
						(rdbtnGeneral.isSelected()) ? Placa.GATEWAY :
							(rdbtnTelefonos.isSelected()) ? Placa.TELEFONOS : "");
		placa.setPulsadores(
				(rdbtnPSimple.isSelected()) ? Placa.SIMPLE :
					(rdbtnPDoble.isSelected()) ? Placa.DOBLE :
						(rdbtnCodificada.isSelected()) ? Placa.CODIFICADA : "");
	}

	/**
	 * Loads placa into the form. When the stored type or button kind matches none of the
	 * constants, Edificio and double buttons are selected instead, so each group always has a
	 * choice.
	 */
	public void setPlacaDataToForm() {
		txtNombre.setText(placa.getNombre());
		txtDireccion.setText(placa.getDireccion());
		txtNumero.setText(placa.getNumero());
		txtEdificio.setText(placa.getEdificio());
		txtEscalera.setText(placa.getEscalera());
		txtPiso.setText(placa.getPiso());
		txtPuerta.setText(placa.getPuerta());
		txtNoSerie.setText(placa.getNumSerie());
		rdbtnEdificio.setSelected(placa.getTipoPlaca().equals(Placa.ROUTER));
		rdbtnParcial.setSelected(placa.getTipoPlaca().equals(Placa.STANDARD));
		rdbtnGeneral.setSelected(placa.getTipoPlaca().equals(Placa.GATEWAY));
		rdbtnTelefonos.setSelected(placa.getTipoPlaca().equals(Placa.TELEFONOS));

		if (!rdbtnEdificio.isSelected() && !rdbtnGeneral.isSelected() &&
				!rdbtnParcial.isSelected() && !rdbtnTelefonos.isSelected())
			rdbtnEdificio.setSelected(true);

		rdbtnPSimple.setSelected(placa.getPulsadores().equals(Placa.SIMPLE));
		rdbtnPDoble.setSelected(placa.getPulsadores().equals(Placa.DOBLE));
		rdbtnCodificada.setSelected(placa.getPulsadores().equals(Placa.CODIFICADA));

		if (!rdbtnPSimple.isSelected() && !rdbtnPDoble.isSelected() && !rdbtnCodificada.isSelected())
			rdbtnPDoble.setSelected(true);
	}

	public void setMainApp(MainApp mainApp) { this.mainApp = mainApp; }

}
