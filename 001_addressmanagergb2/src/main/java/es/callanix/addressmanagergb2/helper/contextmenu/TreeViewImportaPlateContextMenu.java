/*
 * Builds the right-click menu for rows of a plate-import tree, with one item to preview a plate
 * and one to import it as a copy. getContextMenu wires both handlers, appends them to the rowMenu
 * field and returns it; that field is created once per instance. Each handler reads the clicked
 * row's StringTreeView at click time and acts only when it is tagged with the Placa class. Preview
 * stores the plate id through Storage and opens the map view. Import loads the plate from the
 * database and hands it to mainApp's import controller to copy.
 */
package es.callanix.addressmanagergb2.helper.contextmenu;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.controls.StringTreeView;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.view.InstalacionController;

import java.sql.SQLException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;

public class TreeViewImportaPlateContextMenu extends ContextMenu {

    
    final ContextMenu rowMenu = new ContextMenu();

	
	MainApp mainApp;

	private LoggerCallanix logger = LoggerCallanix.getLogger(getClass().toString());
	
	// Constructor
	public TreeViewImportaPlateContextMenu(MainApp mainApp) {
		this.mainApp = mainApp;
		
	}

	public ContextMenu getContextMenu(final TreeView<?> tree, final TreeCell<?> row) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
	
		// Show plate
		MenuItem showContext = new MenuItem(mainApp.getTranslatedText("importa_placa_context_preview"));
	    showContext.setOnAction(new EventHandler<ActionEvent>() {
	    	public void handle(ActionEvent event) {
	    		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
	    		
	    		// The cast and the id read assume the row holds a non-null StringTreeView; any
	    		// other item throws before the Placa test is reached.
	    		StringTreeView elemento = (StringTreeView)row.getItem();
	    		
	    		int id_plate = elemento.getIntIdAffected();
	    		
	    		if (elemento.getClasse().equals(Placa.class)) {
                    
	    			// The id is stored under the InstalacionController.class key before the view
	    			// is shown.
	    			Storage.SetPlaca(InstalacionController.class, id_plate);
	    			mainApp.showPlacaGeografica();
	    			
	    		}
	    		
	    		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
	    	}
	    });
		
		// Import plate as a copy
	    MenuItem redoNewPlate = new MenuItem(mainApp.getTranslatedText("importa_placa_context_import"));
	    redoNewPlate.setOnAction(new EventHandler<ActionEvent>() {
	    	public void handle(ActionEvent event) {
	    		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
	    		
	    		StringTreeView elemento = (StringTreeView)row.getItem();
	    		
	    		int id_plate = elemento.getIntIdAffected();
	    		
	    		if (elemento.getClasse().equals(Placa.class)) {
                    
					try {
						Placa currentPlaca = new Placa();
						// Opens the connection that leerPlaca reads from; a failure here or in
						// leerPlaca skips the import.
						mainApp.conexion.establecerConexion();
						currentPlaca.leerPlaca(mainApp.conexion.getConnection(), id_plate);
	    		
						// makeCopyPlaca takes no arguments, so the loaded plate is put into the
						// controller's currentPlaca field first.
						mainApp.importarPlacaController.currentPlaca = currentPlaca;
						mainApp.importarPlacaController.makeCopyPlaca();
						
					} catch (SQLException e) {
	    				// Reported only when DEBUG_STACK is set; otherwise the failure passes
	    				// silently.
	    				if ( mainApp.DEBUG_STACK ) {
	    					logger.severe(logger.doneError( new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
	    					mainApp.showStack(e);
	    				}
					} 
	    			
	    		}
	    		
	    		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
	    	}
	    });
	    
	    // Add the items to the row menu
	    rowMenu.getItems().addAll(showContext, redoNewPlate);
	    
	    logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), rowMenu.toString(), getClass().toString());

	    return rowMenu;
	}

    
}
