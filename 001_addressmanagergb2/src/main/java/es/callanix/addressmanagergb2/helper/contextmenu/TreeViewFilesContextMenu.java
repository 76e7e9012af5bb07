/*
 * Builds the right-click menu for rows of a file tree, offering to open or download the file a row
 * stands for. getContextMenu creates both items, wires each to a handler and appends them to the
 * rowMenu field, which is created once per instance and returned. When an item is clicked, its
 * handler checks that the row's item is a StringTreeView tagged with the Archivo class. It then
 * opens the database connection held by mainApp, loads the Archivo by the row's id, and opens or
 * downloads it. Database failures are reported only when mainApp.DEBUG_STACK is set.
 */
package es.callanix.addressmanagergb2.helper.contextmenu;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.controls.StringTreeView;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Archivo;

import java.sql.SQLException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;

public class TreeViewFilesContextMenu extends ContextMenu {

    
    /**
     * This is the menu handed to the tree; the code here never adds items to the class's own
     * ContextMenu base.
     */
    final ContextMenu rowMenu = new ContextMenu();

	
	MainApp mainApp;

	private LoggerCallanix logger = LoggerCallanix.getLogger(getClass().toString());
	
	// Constructor
	public TreeViewFilesContextMenu(MainApp mainApp) {
		this.mainApp = mainApp;
		
	}

	public ContextMenu getContextMenu(final TreeView<?> tree, final TreeCell<?> row) {
		// The anonymous Object's enclosing method gives the name of the current method, here
		// getContextMenu, for the log entry.
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
	
		// Open file
		MenuItem abrirArchivo = new MenuItem(mainApp.getTranslatedText("filemanager_context_open_file"));
	    abrirArchivo.setOnAction(new EventHandler<ActionEvent>() {
	    	public void handle(ActionEvent event) {
	    		// Inside the handler the anonymous Object is enclosed by handle, and getClass()
	    		// refers to the anonymous EventHandler class, so the log names those rather than
	    		// getContextMenu.
	    		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
	    		
	    		// The row's item is read when the action fires, not when the menu was built. An
	    		// item that is not a StringTreeView, or is not tagged as Archivo, makes the action
	    		// only log.
	    		if (	row.getItem() instanceof StringTreeView
	    			&&	((StringTreeView)row.getItem()).getClasse().equals(es.callanix.addressmanagergb2.model.Archivo.class)) {
	    		
		    		StringTreeView elemento = (StringTreeView)row.getItem();
		    		es.callanix.addressmanagergb2.model.Archivo archivo = new es.callanix.addressmanagergb2.model.Archivo();
		    		
		    		try {
		    			// The connection is established before getConnection is read, because both
		    			// the load and the open use it.
		    			mainApp.conexion.establecerConexion();
		    			archivo.cargarArchivo(mainApp.conexion.getConnection(), elemento.getIdAffected());
		    			archivo.abrirArchivo(mainApp, mainApp.fileManager, mainApp.conexion.getConnection(), true);
		    			
					} catch (SQLException e) {
	    				// With DEBUG_STACK off, a failed load or open produces no message here.
	    				if ( mainApp.DEBUG_STACK ) {
	    					logger.severe(logger.doneError( new Object() {}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
	    					mainApp.showStack(e);
	    				}
	    			} 
	    		}
	    		
	    		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), getClass().toString());
	    	}
	    });
		
		// Download file
		MenuItem descargarArchivo = new MenuItem(mainApp.getTranslatedText("filemanager_context_download_file"));
	    descargarArchivo.setOnAction(new EventHandler<ActionEvent>() {
	    	public void handle(ActionEvent event) {
	    		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
	    		
	    		// Same test as the open action: only StringTreeView items tagged with Archivo are
	    		// downloaded.
	    		if (	row.getItem() instanceof StringTreeView
	    			&&	((StringTreeView)row.getItem()).getClasse().equals(es.callanix.addressmanagergb2.model.Archivo.class)) {
	    		
		    		StringTreeView elemento = (StringTreeView)row.getItem();
		    		es.callanix.addressmanagergb2.model.Archivo archivo = new es.callanix.addressmanagergb2.model.Archivo();
		    		
		    		try {
		    			mainApp.conexion.establecerConexion();
		    			archivo.cargarArchivo(mainApp.conexion.getConnection(), elemento.getIdAffected());
		    			archivo.descargarArchivo(mainApp, mainApp.fileManager, mainApp.conexion.getConnection(), true);
		    			
					} catch (SQLException e) {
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
	    rowMenu.getItems().addAll(abrirArchivo, descargarArchivo);
	    
	    // Each call appends two more items to the same rowMenu instance before returning it.
	    logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), rowMenu.toString(), getClass().toString());

	    return rowMenu;
	}

    
}
