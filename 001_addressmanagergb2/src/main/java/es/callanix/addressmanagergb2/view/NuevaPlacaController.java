/*
 * Backs the new-plate dialog, turning its text fields, plate-type and push-button radio buttons
 * and module-count combo box into a Placa that is written to the database together with its
 * modules. Radio-button handlers rebuild the combo box's list of allowed module counts, and the
 * coded push-button option always has the last word. Saving reads the form into the shared placa
 * field, validates it, inserts the plate and its modules over mainApp's connection, reloads the
 * installation's plate table and closes the window. setMainApp must be called before saving or
 * closing, because both go through mainApp.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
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

public class NuevaPlacaController implements Initializable
{
	/**
	 * Set by setMainApp after FXML loading; it supplies the connection, translated texts, alerts
	 * and the dialog's stage.
	 */
	MainApp							mainApp;
	/**
	 * One Placa per dialog instance; getPlacaDataForm overwrites it field by field on each save
	 * attempt, and setPlacaDataToForm reads it.
	 */
	Placa							placa = new Placa();
    
    @FXML
    private TextField 				txtNombre;

    @FXML
    private TextField 				txtDireccion;

    @FXML
    private TextField 				txtNumero;

    @FXML
    private TextField 				txtEdificio;
    
    @FXML
    private TextField 				txtEscalera;
    
    @FXML
    private TextField 				txtPiso;
    
    @FXML
    private TextField 				txtPuerta;
	
	@FXML
	private TextField 				txtNoSerie;
	
	@FXML
	private ComboBox<Integer> 		cmbNumModulos;
	/**
	 * Each mode handler replaces this with a fresh list and hands it to the combo box; the items
	 * are always 0..n-1, so a selected index equals the selected value.
	 */
	private ObservableList<Integer> listaNumModulos;
    
    @FXML
    private RadioButton 			rdbtnEdificio;

    @FXML
    private RadioButton 			rdbtnGeneral;

    @FXML
    private RadioButton 			rdbtnParcial;
    
    @FXML
    private RadioButton 			rdbtnTelefonos;
    
    @FXML
    private RadioButton 			rdbtnPSimple;
    
    @FXML
    private RadioButton 			rdbtnPDoble;
    
    @FXML
    private RadioButton 			rdbtnCodificada;
    
    @FXML
    private Button 					btnAceptar;
    
    @FXML
    private Button 					btnCancelar;
    
    private LoggerCallanix logger = LoggerCallanix.getLogger( this.getClass().toString() );
    
    @Override
	public void initialize(URL location, ResourceBundle resources)
	{
		// The anonymous Object subclass exists only so getEnclosingMethod can supply the current
		// method's name for the log entry; the same pattern opens and closes every method here.
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		listaNumModulos = FXCollections.observableArrayList();
		// Starts with counts 0 to 14 before any radio-button handler narrows the range.
		for (int i = 0; i < 15; i++)
			listaNumModulos.add(i);
		cmbNumModulos.setItems(listaNumModulos);
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}

	/**
	 * Re-runs every mode handler; each acts only if its own radio button is selected, and any that
	 * fires ends in setModoCodificada, so coded push buttons shrink the list to just 0 whatever
	 * the plate type.
	 */
	@FXML
	private void calculaLargoComboBox()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );

		setModoEstandard();
		setModoRouter();
		setModoGateway();
		setModoTelefonos();
		setModoCodificada();
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
	@FXML
	void setModoEstandard()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		// Standard plate: double push buttons allow 0-3 modules and simple ones 0-7; if neither is
		// selected the list stays empty until setModoCodificada fills it.
		if (rdbtnParcial.isSelected())
		{
			listaNumModulos = FXCollections.observableArrayList();
			if (rdbtnPDoble.isSelected())
				for (int i = 0; i < 4; i++)
					listaNumModulos.add(i);
			if (rdbtnPSimple.isSelected())
				for (int i = 0; i < 8; i++)
					listaNumModulos.add(i);
			cmbNumModulos.setItems(listaNumModulos);
			// Called last so that a coded push-button selection overrides the list just built.
			setModoCodificada();
		}
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
	@FXML
	void setModoRouter()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		// A router plate allows 0-14 modules whatever push buttons are chosen.
		if (rdbtnEdificio.isSelected())
		{
			listaNumModulos = FXCollections.observableArrayList();
			for (int i = 0; i < 15; i++)
				listaNumModulos.add(i);
			cmbNumModulos.setItems(listaNumModulos);
			setModoCodificada();
		}
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
	@FXML
	void setModoGateway()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		if (rdbtnGeneral.isSelected())
		{
			listaNumModulos = FXCollections.observableArrayList();
			for (int i = 0; i < 15; i++)
				listaNumModulos.add(i);
			cmbNumModulos.setItems(listaNumModulos);
			setModoCodificada();
		}
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
	@FXML
	void setModoTelefonos()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		// Telephone plate: double push buttons give 0-13 and simple ones 0-14.
		if (rdbtnTelefonos.isSelected())
		{
			listaNumModulos = FXCollections.observableArrayList();
			if (rdbtnPDoble.isSelected())
				for (int i = 0; i < 14; i++)
					listaNumModulos.add(i);
			if (rdbtnPSimple.isSelected())
				for (int i = 0; i < 15; i++)
					listaNumModulos.add(i);
			cmbNumModulos.setItems(listaNumModulos);
			setModoCodificada();
		}
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
	@FXML
	void setModoCodificada()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		// Coded push buttons allow only a module count of 0; when this button is not selected the
		// current list is left as it is.
		if (rdbtnCodificada.isSelected())
		{
			listaNumModulos = FXCollections.observableArrayList();
			for (int i = 0; i < 1; i++)
				listaNumModulos.add(i);
			cmbNumModulos.setItems(listaNumModulos);
		}
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
	@FXML
	public void guardarNuevoRegistro()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
        
		// The form is copied into placa first so that checkFields validates what the user typed.
		getPlacaDataForm();
        
        // An invalid form shows a warning and returns without closing the window, so the user can
        // correct it.
        if (!checkFields())
        {
        	mainApp.showAlert(Alert.AlertType.WARNING, mainApp.getTranslatedText("nueva_placa_alert_check_fields_header"), mainApp.getTranslatedText("nueva_placa_alert_check_fields_body"));
            logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
        	return;
        }
        
        try
        {
			mainApp.conexion.establecerConexion();
			// The new plate id is kept in Storage under the PlacaController key, and the module
			// rows below read it from there; a returned id of 0 is turned into a SQLException so
			// the catch block handles it.
			Storage.SetPlaca( PlacaController.class, placa.guardarNuevaPlaca(mainApp.conexion.getConnection()) );
			// Los modelos devuelven 0 si no se ha podido guardar
			if (Storage.GetPlaca( PlacaController.class ) == 0)
				throw new SQLException("guardarNuevaPlaca");
			// Add main placa module
			Modulo modulo = new Modulo(0, Storage.GetPlaca( PlacaController.class ), 0, Modulo.EL632GB2);
			// Slot 0 is always the main EL632GB2 module, added even when the chosen count is 0.
			if (modulo.guardarNuevoModulo(mainApp.conexion.getConnection()) == 0)
				throw new SQLException("guardarNuevoModulo");
			// The row is saved before its position is set, and only then are slot 0's default
			// coordinates written with modificarPosicionModulo.
			modulo.setPositionX(Modulo.GetDefaultX(0));
			modulo.setPositionY(Modulo.GetDefaultY(0));
			modulo.modificarPosicionModulo(mainApp.conexion.getConnection());
			// Add rest of modules
			for (int i = 1; i <= placa.getNumModulos(); i++)
			{
				// Extra EL610D modules fill slots 1 to numModulos, so a count of 3 gives four
				// modules in all (slots 0 to 3), each placed at its slot's default position.
				modulo = new Modulo(0, Storage.GetPlaca( PlacaController.class ), i, Modulo.EL610D);
				if (modulo.guardarNuevoModulo(mainApp.conexion.getConnection()) == 0)
					throw new SQLException("guardarNuevoModulo");
				modulo.setPositionX(Modulo.GetDefaultX(i));
				modulo.setPositionY(Modulo.GetDefaultY(i));
				modulo.modificarPosicionModulo(mainApp.conexion.getConnection());
			}
			// The connection is closed before cargaTablaPlacas reloads the plate table.
			mainApp.conexion.cerrarConexion();
			
	    	mainApp.instalacionController.cargaTablaPlacas();
		}
        catch (SQLException e)
		{
			mainApp.conexion.cerrarConexion();
			// Stack details are logged and shown only when DEBUG_STACK is on; the error alert
			// appears either way.
			if (mainApp.DEBUG_STACK)
			{
		        logger.severe(logger.doneError( new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage() ), this.getClass().toString() );
				mainApp.showStack(e);
			}
			mainApp.showAlert(Alert.AlertType.ERROR, mainApp.getTranslatedText("placa_alert_update_header_error"), mainApp.getTranslatedText("placa_alert_update_body_error"));
		}
        
        // Reached after a success or a SQL error, so in both cases the dialog closes.
        cerrarVentana();
		
        logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
	private boolean checkFields()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		boolean valid = true;
		
		// The serial number must be non-blank and at least 5 characters long; the length test uses
		// the untrimmed text.
		if (placa.getNumSerie().trim().equals(""))
			valid = false;

		if (placa.getNumSerie().length() < 5)
			valid = false;
		
		// A value of -1 is the combo box's selected index when nothing has been chosen.
		if (placa.getNumModulos() == -1)
			valid = false;
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), String.valueOf(valid), this.getClass().toString() );
		return valid;
	}
	
    @FXML 
    private void cerrarVentana()
    {
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
    	
		// Closes the stage held in mainApp.nuevaPlaca.
		mainApp.nuevaPlaca.close();
        
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
    }
	
	public void getPlacaDataForm()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		placa.setNombre(txtNombre.getText());
		placa.setDireccion(txtDireccion.getText());
		placa.setNumero(txtNumero.getText());
		placa.setEdificio(txtEdificio.getText());
		placa.setEscalera(txtEscalera.getText());
		placa.setPiso(txtPiso.getText());
		placa.setPuerta(txtPuerta.getText());
		placa.setNumSerie(txtNoSerie.getText());
		// Stores the selected index as the module count; because the items are 0..n-1 this is the
		// chosen number, or -1 when nothing is selected.
		placa.setNumModulos(cmbNumModulos.getSelectionModel().getSelectedIndex());
        // Maps the selected plate-type button to its Placa constant, checked in this order, and
        // falls back to an empty string when none is selected.
        placa.setTipoPlaca( 	rdbtnEdificio.isSelected() ?	Placa.ROUTER :
        						rdbtnParcial.isSelected() ?		Placa.STANDARD :
								rdbtnGeneral.isSelected() ?		Placa.GATEWAY :
								rdbtnTelefonos.isSelected() ?	Placa.TELEFONOS :
								"");
        // Push-button type is mapped the same way, with an empty string when no button is
        // selected.
        placa.setPulsadores(	rdbtnPSimple.isSelected() ?		Placa.SIMPLE :
								rdbtnPDoble.isSelected() ?		Placa.DOBLE :
								rdbtnCodificada.isSelected() ?	Placa.CODIFICADA :
								"");
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}

	/**
	 * Reverse of getPlacaDataForm for the text fields and radio buttons; the module-count combo
	 * box is not set here.
	 */
	public void setPlacaDataToForm()
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );

        txtNombre.setText(placa.getNombre());
        txtDireccion.setText(placa.getDireccion());
        txtNumero.setText(placa.getNumero());
        txtEdificio.setText(placa.getEdificio());
        txtEscalera.setText(placa.getEscalera());
        txtPiso.setText(placa.getPiso());
        txtPuerta.setText(placa.getPuerta());
        txtNoSerie.setText(placa.getNumSerie());
		rdbtnEdificio.setSelected(placa.getTipoPlaca().equals( Placa.ROUTER ));
		rdbtnParcial.setSelected(placa.getTipoPlaca().equals( Placa.STANDARD ));
		rdbtnGeneral.setSelected(placa.getTipoPlaca().equals( Placa.GATEWAY ));
		rdbtnTelefonos.setSelected(placa.getTipoPlaca().equals( Placa.TELEFONOS ));
        // If the stored type matches none of the four constants, the router (Edificio) button is
        // selected by default.
        if (!rdbtnEdificio.isSelected() && !rdbtnGeneral.isSelected() && !rdbtnParcial.isSelected() &&
        	!rdbtnTelefonos.isSelected())
        	rdbtnEdificio.setSelected(true);
		rdbtnPSimple.setSelected(placa.getPulsadores().equals( Placa.SIMPLE ));
		rdbtnPDoble.setSelected(placa.getPulsadores().equals( Placa.DOBLE ));
		rdbtnCodificada.setSelected(placa.getPulsadores().equals( Placa.CODIFICADA ));
        // Likewise, double push buttons become the default when no push-button value matches.
        if (!rdbtnPSimple.isSelected() && !rdbtnPDoble.isSelected() && !rdbtnCodificada.isSelected())
        	rdbtnPDoble.setSelected(true);
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
	/**
	 * Must run before guardarNuevoRegistro or cerrarVentana, since both dereference mainApp.
	 */
	public void setMainApp(MainApp mainApp)
	{
		logger.info( new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString() );
		
		this.mainApp = mainApp;
		
		logger.info(logger.done( new Object() {}.getClass().getEnclosingMethod().getName() ), this.getClass().toString() );
	}
	
}
