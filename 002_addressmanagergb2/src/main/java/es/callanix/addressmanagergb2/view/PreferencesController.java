/*
 * Edits the database settings kept in Storage and reconnects with them. On opening, the radio
 * button matching the stored connection class name is selected, MySQL also enables the server
 * fields, and all five fields are filled with the stored values. Switching the connection type
 * clears the stored installation and panel selections, since those ids belong to the other
 * database. Each field handler copies its text straight into Storage, and conectarConBDD
 * reconnects and reloads the installation view before closing the window.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

public class PreferencesController implements Initializable {

	// Reference to the main application.
	private MainApp mainApp;

	@FXML private RadioButton rdbtSQLITE;
	@FXML private RadioButton rdbtMySQL;

	@FXML private TextField txtAddress;
	@FXML private TextField txtPort;
	@FXML private TextField txtName;
	@FXML private TextField txtUser;
	@FXML private TextField txtPassword;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// The stored connection type is a fully qualified class name, so these strings must match
		// what the setters below write.
		final String sqlite = "es.callanix.addressmanagergb2.helper.ConexionSQLITE";
		final String mysql = "es.callanix.addressmanagergb2.helper.ConexionMySQL";

		// If the stored value matches neither name, no radio button is selected here and the
		// fields keep their initial state.
		if (Storage.GetDatabaseConnectionType(PreferencesController.class).equals(sqlite)){

			rdbtSQLITE.setSelected(true);
			rdbtMySQL.setSelected(false);

		} else if (Storage.GetDatabaseConnectionType(PreferencesController.class).equals(mysql)) {

			rdbtSQLITE.setSelected(false);
			rdbtMySQL.setSelected(true);

			txtAddress.setDisable(false);
			txtPort.setDisable(false);
			txtName.setDisable(false);
			txtUser.setDisable(false);
			txtPassword.setDisable(false);

		}

		txtAddress.setText(Storage.GetDatabaseAddress(PreferencesController.class));
		txtPort.setText(Storage.GetDatabasePort(PreferencesController.class));
		txtName.setText(Storage.GetDatabaseName(PreferencesController.class));
		txtUser.setText(Storage.GetDatabaseUser(PreferencesController.class));
		txtPassword.setText(Storage.GetDatabasePassword(PreferencesController.class));

	}

	@FXML public void setDatabaseConexionSQLITE() {

		Storage.SetDatabaseConnectionType(PreferencesController.class, "es.callanix.addressmanagergb2.helper.ConexionSQLITE");
		// Resets the installation and panel selections saved under InstalacionController's key to
		// 0.
		Storage.SetInstalacion(InstalacionController.class, 0);
		Storage.SetPlaca(InstalacionController.class, 0);

		// SQLite uses none of the server settings, so these fields are locked.
		txtAddress.setDisable(true);
		txtPort.setDisable(true);
		txtName.setDisable(true);
		txtUser.setDisable(true);
		txtPassword.setDisable(true);

	}

	@FXML public void setDatabaseConexionMySQL() {

		Storage.SetDatabaseConnectionType(PreferencesController.class, "es.callanix.addressmanagergb2.helper.ConexionMySQL");
		Storage.SetInstalacion(InstalacionController.class, 0);
		Storage.SetPlaca(InstalacionController.class, 0);

		txtAddress.setDisable(false);
		txtPort.setDisable(false);
		txtName.setDisable(false);
		txtUser.setDisable(false);
		txtPassword.setDisable(false);

	}

	/**
	 * Each field handler saves its text to Storage at once. Nothing is checked and no connection
	 * is made until conectarConBDD runs.
	 */
	@FXML public void setDatabaseAddress() {
		Storage.SetDatabaseAddress(PreferencesController.class, txtAddress.getText());
	}

	@FXML public void setDatabasePort() {
		Storage.SetDatabasePort(PreferencesController.class, txtPort.getText());
	}

	@FXML public void setDatabaseName() {
		Storage.SetDatabaseName(PreferencesController.class, txtName.getText());
	}

	@FXML public void setDatabaseUser() {
		Storage.SetDatabaseUser(PreferencesController.class, txtUser.getText());
	}

	@FXML public void setDatabasePassword() {
		Storage.SetDatabasePassword(PreferencesController.class, txtPassword.getText());
	}

	/**
	 * Connects with the current Storage values before clearing and reloading the installation
	 * view, so that it reads from the newly chosen database. Then the preferences window is
	 * closed.
	 */
	@FXML public void conectarConBDD() {
		mainApp.establecerConexionConDB();
		mainApp.instalacionController.clearFields();
		mainApp.instalacionController.cargarInstalacion();
		mainApp.preferences.close();
	}

	public void setMainApp(MainApp mainApp) {
		this.mainApp = mainApp;
	}

}
