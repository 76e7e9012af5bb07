/*
 * Backs the preferences dialog, which chooses between an SQLite and a MySQL connection, edits the
 * MySQL connection fields, and toggles debug mode and the initial-window flag. Each value is
 * written straight to Storage when its control's handler fires, so there is no separate save step.
 * initialize fills the controls from Storage without needing mainApp. setMainApp then wires the
 * two checkboxes, and conectarConBDD uses mainApp to connect, open or refresh the main window, and
 * close the dialog.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class PreferencesController implements Initializable
{
	// Reference to the main application.
	private MainApp 				mainApp;

    @FXML
    private RadioButton 			rdbtSQLITE;

    @FXML
    private RadioButton 			rdbtMySQL;

	@FXML
	private TextField 				txtAddress;
	@FXML
	private TextField 				txtPort;
	@FXML
	private TextField 				txtName;
	@FXML
	private TextField 				txtUser;
	@FXML
	private TextField 				txtPassword;
    
    @FXML
    private CheckBox 				prefCHBDebugMode;

    @FXML
    private CheckBox 				prefCHBInitialWindowShow;
	
    private LoggerCallanix logger = LoggerCallanix.getLogger( this.getClass().toString() );
    
	// Constructor
    public PreferencesController()
    {
	}
	
    @Override
	public void initialize(URL location, ResourceBundle resources)
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		// Define constants
		String sqlite = "es.callanix.addressmanagergb2.helper.ConexionSQLITE";
		// The stored connection type is a fully qualified class name, so these strings must match
		// exactly what the two setters below write.
		String mysql = "es.callanix.addressmanagergb2.helper.ConexionMySQL";
		
		// See what database is selected to activate the corresponding field
		if ( Storage.GetDatabaseConnectionType( PreferencesController.class ).equals( sqlite ) )
		{
			rdbtSQLITE.setSelected(true);
			rdbtMySQL.setSelected(false);
		}
		else if ( Storage.GetDatabaseConnectionType( PreferencesController.class ).equals( mysql ) )
		{
			rdbtSQLITE.setSelected(false);
			rdbtMySQL.setSelected(true);
			txtAddress.setDisable(false);
			txtPort.setDisable(false);
			txtName.setDisable(false);
			txtUser.setDisable(false);
			txtPassword.setDisable(false);
		}
		
		// Load the text field values
		txtAddress.setText( Storage.GetDatabaseAddress( PreferencesController.class ) );
		txtPort.setText( Storage.GetDatabasePort( PreferencesController.class ) );
		txtName.setText( Storage.GetDatabaseName( PreferencesController.class ) );
		txtUser.setText( Storage.GetDatabaseUser( PreferencesController.class ) );
		txtPassword.setText( Storage.GetDatabasePassword( PreferencesController.class ) );
		
		// Debug mode is stored as an int, and only 1 counts as on.
		prefCHBDebugMode.setSelected(Storage.GetDebugMode( MainApp.class ) == 1);
		prefCHBInitialWindowShow.setSelected(Storage.GetFirstRun( MainApp.class ));
				
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
    
    @FXML
    public void setDatabaseConexionSQLITE()
    {
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		Storage.SetDatabaseConnectionType( PreferencesController.class, "es.callanix.addressmanagergb2.helper.ConexionSQLITE" );
		// Reset any database selection if new database is selected
		Storage.SetInstalacion( InstalacionController.class, 0 );
		Storage.SetPlaca( InstalacionController.class, 0 );

		// SQLite does not use the address, port, name, user or password fields, so they are
		// disabled.
		txtAddress.setDisable(true);
		txtPort.setDisable(true);
		txtName.setDisable(true);
		txtUser.setDisable(true);
		txtPassword.setDisable(true);
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
    }

    @FXML
    public void setDatabaseConexionMySQL()
    {
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		Storage.SetDatabaseConnectionType( PreferencesController.class , "es.callanix.addressmanagergb2.helper.ConexionMySQL" );
		// Reset any database selection if new database is selected
		Storage.SetInstalacion( InstalacionController.class, 0 );
		Storage.SetPlaca( InstalacionController.class, 0 );
		
		txtAddress.setDisable(false);
		txtPort.setDisable(false);
		txtName.setDisable(false);
		txtUser.setDisable(false);
		txtPassword.setDisable(false);
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
    }

    @FXML
    public void setDatabaseAddress()
    {
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );

		// The field text is written to Storage as is, with no trimming or validation; the port,
		// name, user and password setters below do the same.
		Storage.SetDatabaseAddress( PreferencesController.class, txtAddress.getText() );
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
    }

    @FXML
    public void setDatabasePort()
    {
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );

		Storage.SetDatabasePort( PreferencesController.class, txtPort.getText() );
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}

    @FXML
    public void setDatabaseName()
    {
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );

		Storage.SetDatabaseName( PreferencesController.class, txtName.getText() );
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
    }

    @FXML
    public void setDatabaseUser()
    {
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );

		Storage.SetDatabaseUser( PreferencesController.class, txtUser.getText() );
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}

    @FXML
    public void setDatabasePassword()
    {
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );

		Storage.SetDatabasePassword( PreferencesController.class, txtPassword.getText() );
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
	@FXML
	public void conectarConBDD()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		// Si aún no hay ventana principal, se abre la del modo de inicio
		if (mainApp.establecerConexionConDB() && mainApp.instalacionController == null && mainApp.simpleModeController == null) {
			if (Storage.GetInitMode(MainApp.class) == MainApp.NORMAL_MODE)
				mainApp.showInstalacion();
			else if (Storage.GetInitMode(MainApp.class) == MainApp.SIMPLE_MODE)
				mainApp.showSimpleMode();
		}
		// This refresh and the next run whenever their controller exists, whatever the connection
		// result above.
		if (mainApp.instalacionController != null) {
			mainApp.instalacionController.clearFields();
			mainApp.instalacionController.cargarInstalacion();
		}
		// The dialog then closes through txtAddress's window, since this controller holds no Stage
		// reference of its own.
		if (mainApp.simpleModeController != null) {
			mainApp.simpleModeController.fillListView();
		}
		((Stage) txtAddress.getScene().getWindow()).close();
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
    
    public void setMainApp(MainApp mainApp)
    {
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
    	
        this.mainApp = mainApp;
        // The checkbox handlers are attached here rather than in initialize because the debug
        // toggle needs mainApp, which is not yet set when FXML loading calls initialize.
        this.prefCHBDebugMode.setOnAction((event) ->
        {
        	if (this.prefCHBDebugMode.isSelected())
        		mainApp.modeDebugOn();
        	else
        		mainApp.modeDebugOff();
        });
        // Each click saves the checkbox state to Storage as the first-run flag.
        this.prefCHBInitialWindowShow.setOnAction((event) ->
        {
			boolean initialWindowShow = this.prefCHBInitialWindowShow.isSelected();
    		Storage.SetFirstRun( MainApp.class, initialWindowShow );
        });
        
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
    }

}
