/*
 * Shows one module of a stored panel as ten push-button slots, each with its BDU and terminal
 * values, and opens the terminal editor for the slot that is clicked. setMainApp is the entry
 * point: it opens the shared connection, loads the panel and module chosen earlier through
 * Storage, fills the slots with configuraBotonesModulo, and only then closes the connection,
 * because each slot reads a terminal row over that connection. Each slot starts from the default
 * values in TablaPulsadores; a stored terminal replaces them and turns that slot's rectangle
 * orange. A click saves the terminal number, looks up the terminal's id with a fresh connection
 * and hands over to MainApp.showTerminal.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Pulsador;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.TablaPulsadores;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class ModuloController implements Initializable {

	/**
	 * Set by setMainApp; every handler and database access goes through it, so setMainApp must run
	 * before any other method.
	 */
	MainApp mainApp;
	/**
	 * Filled by leerPlaca in setMainApp; its panel type and button kind choose the default slot
	 * values and whether even buttons are disabled.
	 */
	Placa placa = new Placa();
	Modulo modulo = new Modulo(0, 0, 0, "");
	/**
	 * Overwritten on each configuraBDUyTerminales call, so it only holds the terminal of the last
	 * slot looked up.
	 */
	Terminal terminal = new Terminal(0, 0, 0, 0, "", 0, 0);
	/**
	 * Written by configuraBDUyTerminales and read straight after each call, so the slot's colour
	 * depends on the call just before it; true means no stored terminal was found.
	 */
	boolean isDefault;

	@FXML Button boton1, boton2, boton3, boton4, boton5, boton6,
				boton7, boton8, boton9, boton10;

	@FXML Label bdu1, terminal1;
	@FXML Rectangle rectangle1;

	@FXML Label bdu2, terminal2;
	@FXML Rectangle rectangle2;

	@FXML Label bdu3, terminal3;
	@FXML Rectangle rectangle3;

	@FXML Label bdu4, terminal4;
	@FXML Rectangle rectangle4;

	@FXML Label bdu5, terminal5;
	@FXML Rectangle rectangle5;

	@FXML Label bdu6, terminal6;
	@FXML Rectangle rectangle6;

	@FXML Label bdu7, terminal7;
	@FXML Rectangle rectangle7;

	@FXML Label bdu8, terminal8;
	@FXML Rectangle rectangle8;

	@FXML Label bdu9, terminal9;
	@FXML Rectangle rectangle9;

	@FXML Label bdu10, terminal10;
	@FXML Rectangle rectangle10;

	@FXML Label lblNumModulo;
	@FXML ImageView imgDip;

	@Override
	public void initialize(URL location, ResourceBundle resources) { }

	/**
	 * Passes MainApp's own modulo field, not this controller's modulo, to the terminal view.
	 */
	@FXML public void showTerminal(){
		mainApp.showTerminal(mainApp.modulo);
	}

	/**
	 * Works out what one slot shows: the default from TablaPulsadores for this panel type, button
	 * kind and module button set, replaced by the stored terminal's BDU and terminal codes when
	 * one exists. It needs the connection to be open already, as it does not open one itself.
	 */
	public Pulsador configuraBDUyTerminales(int numTerminal){

		terminal = new Terminal(0,0,0,0,"",0,0);
		// The module id is read under this controller's Storage key, while loadTerminal reads it
		// under PlacaController's key.
		terminal.cargarTerminal(mainApp.conexion.getConnection(), Storage.GetModuloId(ModuloController.class), numTerminal);

		TablaPulsadores tPulsadores = new TablaPulsadores();
		Pulsador pulsador = tPulsadores.getPulsador(
				placa.getTipoPlaca(),
				placa.getPulsadores(),
				modulo.getBotoneraNo(),
				numTerminal);

		// An id still at 0 after loading is taken to mean no terminal is stored for this slot, so
		// the table default is kept.
		if (terminal.getIdTerminal()==0) {
			isDefault = true;
		} else {
			isDefault = false;
			pulsador.setBdu(terminal.getCodigoPulsadorBDU());
			pulsador.setTerminal(terminal.getCodigoPulsadorTerminal());
		}
		return pulsador;
	}

	/**
	 * Shows the DIP switch picture for a module number, so "3" loads resources/images/dip3.png
	 * next to MainApp. A URISyntaxException goes to MainApp.showStack.
	 */
	public void setImage(String numero) {
		try {
			Image image = new Image(MainApp.class.getResource("resources/images/dip" + numero + ".png").toURI().toString());
			imgDip.setImage(image);
		} catch (URISyntaxException e) {
			mainApp.showStack(e);
		}
	}

	/**
	 * Sets the module label, enables or disables the ten buttons and fills every shown slot, based
	 * on the module number saved under PlacaController's key.
	 */
	public void configuraBotonesModulo(){

		int numModulo = Storage.GetModuloNum(PlacaController.class);
		String pulsadores = placa.getPulsadores();

		// Module 0 shows only its reference and keeps the current picture. Any other number, such
		// as 4, shows "reference Nº: 4" and loads dip4.png.
		if (numModulo==0){
			lblNumModulo.setText(modulo.getReferencia());
		} else {
			lblNumModulo.setText(modulo.getReferencia() + " Nº: " + String.valueOf(numModulo));
			setImage(String.valueOf(numModulo));
		}

		switch (numModulo) {

		// Module 0 uses only two slots: buttons 3 to 10 are disabled and only slots 1 and 2 are
		// filled.
		case 0:

			boton3.setDisable(true);
			boton4.setDisable(true);
			boton5.setDisable(true);
			boton6.setDisable(true);
			boton7.setDisable(true);
			boton8.setDisable(true);
			boton9.setDisable(true);
			boton10.setDisable(true);

			Pulsador p1 = configuraBDUyTerminales(1);
			bdu1.setText(String.valueOf(p1.getBdu()));
			terminal1.setText(String.valueOf(p1.getTerminal()));
			if (!isDefault) { rectangle1.setFill(Color.ORANGE); }

			Pulsador p2 = configuraBDUyTerminales(2);
			bdu2.setText(String.valueOf(p2.getBdu()));
			terminal2.setText(String.valueOf(p2.getTerminal()));
			if (!isDefault) { rectangle2.setFill(Color.ORANGE); }

			break;

		default:

			// Every other module re-enables all ten buttons, undoing what an earlier module 0 may
			// have disabled, and then fills all ten slots.
			boton1.setDisable(false);
			boton2.setDisable(false);
			boton3.setDisable(false);
			boton4.setDisable(false);
			boton5.setDisable(false);
			boton6.setDisable(false);
			boton7.setDisable(false);
			boton8.setDisable(false);
			boton9.setDisable(false);
			boton10.setDisable(false);

			Pulsador p1a = configuraBDUyTerminales(1);
			bdu1.setText(String.valueOf(p1a.getBdu()));
			terminal1.setText(String.valueOf(p1a.getTerminal()));
			if (!isDefault) { rectangle1.setFill(Color.ORANGE); }

			Pulsador p2a = configuraBDUyTerminales(2);
			bdu2.setText(String.valueOf(p2a.getBdu()));
			terminal2.setText(String.valueOf(p2a.getTerminal()));
			if (!isDefault) { rectangle2.setFill(Color.ORANGE); }

			Pulsador p3a = configuraBDUyTerminales(3);
			bdu3.setText(String.valueOf(p3a.getBdu()));
			terminal3.setText(String.valueOf(p3a.getTerminal()));
			if (!isDefault) { rectangle3.setFill(Color.ORANGE); }

			Pulsador p4a = configuraBDUyTerminales(4);
			bdu4.setText(String.valueOf(p4a.getBdu()));
			terminal4.setText(String.valueOf(p4a.getTerminal()));
			if (!isDefault) { rectangle4.setFill(Color.ORANGE); }

			Pulsador p5a = configuraBDUyTerminales(5);
			bdu5.setText(String.valueOf(p5a.getBdu()));
			terminal5.setText(String.valueOf(p5a.getTerminal()));
			if (!isDefault) { rectangle5.setFill(Color.ORANGE); }

			Pulsador p6a = configuraBDUyTerminales(6);
			bdu6.setText(String.valueOf(p6a.getBdu()));
			terminal6.setText(String.valueOf(p6a.getTerminal()));
			if (!isDefault) { rectangle6.setFill(Color.ORANGE); }

			Pulsador p7a = configuraBDUyTerminales(7);
			bdu7.setText(String.valueOf(p7a.getBdu()));
			terminal7.setText(String.valueOf(p7a.getTerminal()));
			if (!isDefault) { rectangle7.setFill(Color.ORANGE); }

			Pulsador p8a = configuraBDUyTerminales(8);
			bdu8.setText(String.valueOf(p8a.getBdu()));
			terminal8.setText(String.valueOf(p8a.getTerminal()));
			if (!isDefault) { rectangle8.setFill(Color.ORANGE); }

			Pulsador p9a = configuraBDUyTerminales(9);
			bdu9.setText(String.valueOf(p9a.getBdu()));
			terminal9.setText(String.valueOf(p9a.getTerminal()));
			if (!isDefault) { rectangle9.setFill(Color.ORANGE); }

			Pulsador p10a = configuraBDUyTerminales(10);
			bdu10.setText(String.valueOf(p10a.getBdu()));
			terminal10.setText(String.valueOf(p10a.getTerminal()));
			if (!isDefault) { rectangle10.setFill(Color.ORANGE); }

			break;
		}

        // SI LOS PULSADORES SON SIMPLES LOS BOTONES PARES SE DESHABILITAN

        if (pulsadores.equals(Placa.SIMPLE)) {

        	// Runs after the switch so that it wins over the re-enabling above. For module 0 with
        	// simple buttons only boton1 is left enabled.
        	boton2.setDisable(true);
        	boton4.setDisable(true);
        	boton6.setDisable(true);
        	boton8.setDisable(true);
        	boton10.setDisable(true);

        }

    }

	/**
	 * Each handler saves its slot number first, then loads that slot's terminal and opens the
	 * terminal view.
	 */
	@FXML public void configuraTerminal1(){ Storage.SetTerminalNum(ModuloController.class, 1);  loadTerminal( 1); }
    @FXML public void configuraTerminal2(){ Storage.SetTerminalNum(ModuloController.class, 2);  loadTerminal( 2); }
    @FXML public void configuraTerminal3(){ Storage.SetTerminalNum(ModuloController.class, 3);  loadTerminal( 3); }
    @FXML public void configuraTerminal4(){ Storage.SetTerminalNum(ModuloController.class, 4);  loadTerminal( 4); }
    @FXML public void configuraTerminal5(){ Storage.SetTerminalNum(ModuloController.class, 5);  loadTerminal( 5); }
    @FXML public void configuraTerminal6(){ Storage.SetTerminalNum(ModuloController.class, 6);  loadTerminal( 6); }
    @FXML public void configuraTerminal7(){ Storage.SetTerminalNum(ModuloController.class, 7);  loadTerminal( 7); }
    @FXML public void configuraTerminal8(){ Storage.SetTerminalNum(ModuloController.class, 8);  loadTerminal( 8); }
    @FXML public void configuraTerminal9(){ Storage.SetTerminalNum(ModuloController.class, 9);  loadTerminal( 9); }
    @FXML public void configuraTerminal10(){ Storage.SetTerminalNum(ModuloController.class, 10);  loadTerminal( 10); }

    /**
     * Opens and closes its own connection. The id it stores is the one the terminal view will use,
     * so it must be saved before showTerminal runs. Any exception is only printed, and the view is
     * then not opened.
     */
    private void loadTerminal(int numTerminal){

    	try {

			/////// CONEXION
    		this.mainApp.conexion.establecerConexion();

    		Terminal terminalCargado = new Terminal(0,0,0,0,"",0,0);
    		// Unlike configuraBDUyTerminales, this reads the module id under PlacaController's
    		// key.
    		terminalCargado.cargarTerminal(mainApp.conexion.getConnection(), Storage.GetModuloId(PlacaController.class), numTerminal);

    		/////// CIERRE DE CONEXION
    		this.mainApp.conexion.cerrarConexion();

    		Storage.SetTerminalId(ModuloController.class, terminalCargado.getIdTerminal());

    		showTerminal();

		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Stores the MainApp reference and then draws the whole view. configuraBotonesModulo runs even
	 * if the panel or module read fails, and then works with whatever values those objects hold.
	 * The connection is closed only after that call.
	 */
	public void setMainApp(MainApp mainApp) {
    	this.mainApp = mainApp;

    	try {

    		/////// CONEXION
    		this.mainApp.conexion.establecerConexion();

    		/////// LECTURA DE PLACA
    		this.placa.leerPlaca(this.mainApp.conexion.getConnection(), Storage.GetPlaca(PlacaController.class));
        	// Loads the module by panel id and module number, both saved under PlacaController's
        	// key.
        	this.modulo.cargarModulo(this.mainApp.conexion.getConnection(), Storage.GetPlaca(PlacaController.class), Storage.GetModuloNum(PlacaController.class));

    	} catch (SQLException e) {
			e.printStackTrace();
		}

		configuraBotonesModulo();
		this.mainApp.conexion.cerrarConexion();

    }

}
