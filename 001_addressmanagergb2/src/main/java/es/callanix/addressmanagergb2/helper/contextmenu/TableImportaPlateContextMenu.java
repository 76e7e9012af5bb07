/*
 * Builds the right-click menu for a table of Placa rows in the import screen, with preview and
 * import actions. Preview stores the row's plate id in Storage under the InstalacionController
 * key, then calls showPlacaGeografica. Import opens the database connection, hands the row's Placa
 * to mainApp.importarPlacaController and asks it to make a copy. SQL errors from the import are
 * logged and shown only when DEBUG_STACK is set.
 */
package es.callanix.addressmanagergb2.helper.contextmenu;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.view.InstalacionController;

import java.sql.SQLException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

public class TableImportaPlateContextMenu extends ContextMenu {
	
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
    
    /**
     * Items go into this instance, and getContextMenu returns it rather than the ContextMenu the
     * class extends.
     */
    final ContextMenu rowMenu = new ContextMenu();
    
    MainApp mainApp;

    public TableImportaPlateContextMenu(MainApp mainApp) {
    	this.mainApp = mainApp;
	}

	public ContextMenu getContextMenu(final TableView<?> table, final TableRow<?> row) {
    	
    	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
    			this.getClass().toString());
		
		
        MenuItem item1 = new MenuItem(mainApp.getTranslatedText("importa_placa_context_preview"));
        item1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	
            	// For an empty row or a non-Placa item, the click only logs.
            	if (row.getItem() instanceof Placa) {
    				Placa placa = (Placa) row.getItem();
            		// The id is put into Storage before the view is shown, so it is already stored
            		// when showPlacaGeografica runs.
            		Storage.SetPlaca(InstalacionController.class, placa.getIdPlaca());
    				mainApp.showPlacaGeografica();
    			}
            	
            	logger.info(logger.done(new Object() { }.getClass().getEnclosingMethod().getName()), 
                    	this.getClass().toString());
            	
            }
        });
        
        MenuItem item2 = new MenuItem(mainApp.getTranslatedText("importa_placa_context_import"));
        item2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	            	
            	if (row.getItem() instanceof Placa) {
            		try {
						// The connection is opened first. The row's Placa is then handed over
						// through the controller's currentPlaca field, which must be set before
						// makeCopyPlaca because that call takes no arguments.
						mainApp.conexion.establecerConexion();
            			mainApp.importarPlacaController.currentPlaca = (Placa) row.getItem();
            			mainApp.importarPlacaController.makeCopyPlaca();
					} catch (SQLException e) {
						// Without DEBUG_STACK a failed import gives no log line or message.
						if (mainApp.DEBUG_STACK) {
							logger.severe(logger.doneError(new Object() { }.getClass().
									getEnclosingMethod().getName()+" "+e.getMessage()), 
									this.getClass().toString());
		    		    	mainApp.showStack(e);
		    		    }
					}
    			}
            	
            	logger.info(logger.done(new Object() { }.getClass().getEnclosingMethod().getName()), 
                    	this.getClass().toString());
            	            	
            }
        });
                
        // Two items and no separator.
        rowMenu.getItems().addAll(item1, item2);
        
        logger.info(logger.done(new Object() { }.getClass().getEnclosingMethod().getName()), 
        		rowMenu.toString(), this.getClass().toString());
        
        return rowMenu;
    }
}
