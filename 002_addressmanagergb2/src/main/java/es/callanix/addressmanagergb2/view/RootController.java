package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;

/**
 * Menu handlers for the root layout. Every handler except closeApp forwards to mainApp, so
 * setMainApp must run before the menu is used.
 */
public class RootController implements Initializable {
	
	// Referencia a la aplicación principal.
	MainApp mainApp;

	/**
	 * The constructor.
	 * The constructor is called before the initialize() method.
	 */
	public RootController() {
	}
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
	}
	
	/**
	 * Método que se llama desde el controlador principal. Da una referencia de la aplicación principal al
	 * controlador. 
	 * @param mainApp
	 */
	public void setMainApp(MainApp mainApp) {
		this.mainApp = mainApp;
	}
	
	/**
	 * Muestra la ventana de preferencias.
	 */
	@FXML
	public void showPreferences() {
		mainApp.showPreferences();
	}
	
	@FXML
	public void closeApp() {
		// This ends the JVM at once, so JavaFX never calls Application.stop().
		System.exit(0);
	}
	
	@FXML
	protected void setSpanish() throws IOException {

		this.setLocale(new Locale("es", "ES"));
		
	}
	
	@FXML
	protected void setEnglish() throws IOException {

		this.setLocale(new Locale("en", "EN"));
		
	}
	
	@FXML
	protected void setNederlands() throws IOException {

		this.setLocale(new Locale("nl", "NL"));
		
	}
	
	private void setLocale(Locale locale) throws IOException {
		
		// Switching the locale is left to mainApp; this controller keeps no locale of its own.
		mainApp.setLocale(locale);
		
	}

	// Cuando se presiona "Sobre AdminGB2", abre una nueva ventana.
	@FXML
	private void showAbout() {

		mainApp.showAbout();
	}

	
}
