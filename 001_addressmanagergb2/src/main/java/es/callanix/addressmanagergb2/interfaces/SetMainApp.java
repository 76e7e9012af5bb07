package es.callanix.addressmanagergb2.interfaces;

import es.callanix.addressmanagergb2.MainApp;

/**
 * Gives the implementing class the shared MainApp instance to work with.
 */
public interface SetMainApp {

	/**
	 * Este metodo debe ser implementado por todas las clases 
	 * que trabajen con una instancia de la clase principal 
	 * llamada mainApp
	 * 
	 * @param mainApp
	 * 			es la clase principal
	 */
	public void setMainApp(MainApp mainApp);
}
