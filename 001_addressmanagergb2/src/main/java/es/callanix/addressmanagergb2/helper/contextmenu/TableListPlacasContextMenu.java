/*
 * Builds the right-click menu for a table of Placa rows, with open, preview and delete actions.
 * Open and preview both store the row's plate id in Storage under the InstalacionController key,
 * then show a view: showPlaca or showPlacaGeografica. Delete asks for confirmation and removes the
 * plate by id over mainApp.conexion. It then closes the connection and reloads the table through
 * mainApp.instalacionController. On an SQL error the connection is closed as well, and the error
 * is logged and shown only when DEBUG_STACK is set.
 */
package es.callanix.addressmanagergb2.helper.contextmenu;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.view.InstalacionController;

import java.sql.SQLException;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

public class TableListPlacasContextMenu extends ContextMenu {
	
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
    
    /**
     * getContextMenu fills and returns this instance, not the ContextMenu the class extends.
     */
    final ContextMenu rowMenu = new ContextMenu();
    
    MainApp mainApp;
    
    /**
     * One separator is created with the object and placed between preview and delete by
     * getContextMenu.
     */
    SeparatorMenuItem separator = new SeparatorMenuItem();

    public TableListPlacasContextMenu(MainApp mainApp) {
    	this.mainApp = mainApp;
	}

	public ContextMenu getContextMenu(final TableView<?> table, final TableRow<?> row) {
    	
    	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
    			this.getClass().toString());
        
		
		
        MenuItem item1 = new MenuItem(mainApp.getTranslatedText("instalacion_context_abrir_placa"));
        item1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	            	
            	// Open and preview differ only in the view called after the id is stored.
            	if (row.getItem() instanceof Placa) {
    				Placa placa = (Placa) row.getItem();
            		Storage.SetPlaca(InstalacionController.class, placa.getIdPlaca());
    				mainApp.showPlaca();
    			}
            	
            	logger.info(logger.done(new Object() { }.getClass().getEnclosingMethod().getName()), 
                    	this.getClass().toString());
            	            	
            }
        });
        
        MenuItem item2 = new MenuItem(mainApp.getTranslatedText("instalacion_context_preview"));
        item2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	            	
            	if (row.getItem() instanceof Placa) {
    				Placa placa = (Placa) row.getItem();
            		Storage.SetPlaca(InstalacionController.class, placa.getIdPlaca());
    				mainApp.showPlacaGeografica();
    			}
            	
            	logger.info(logger.done(new Object() { }.getClass().getEnclosingMethod().getName()), 
                    	this.getClass().toString());
            	            	
            }
        });
        
        MenuItem item3 = new MenuItem(mainApp.getTranslatedText("instalacion_context_delete"));
        item3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	            	
            	if (row.getItem() instanceof Placa) {
            		// la placa a borrar es la de la fila pulsada, leída antes de que el diálogo deje pasar pulsos de JavaFX
            		int idPlaca = ((Placa) row.getItem()).getIdPlaca();
            		
            		Optional<ButtonType> result = mainApp.showAlert(Alert.AlertType.CONFIRMATION, 
            				mainApp.getTranslatedText("placa_alert_delete_header"), 
            				mainApp.getTranslatedText("placa_alert_delete_body"));
            		
            		
            		// Any answer other than CANCEL deletes. OK proceeds to the database call;
            		// CANCEL leaves the plate in place and only logs.
            		if (result.get() != ButtonType.CANCEL) {
	            		try {
	            			// A blank Placa serves as the receiver; the plate to remove is passed
	            			// as the idPlaca read from the row.
	            			Placa placa = new Placa();
	            			mainApp.conexion.establecerConexion();
	            			placa.eliminarPlaca(mainApp.conexion.getConnection(), idPlaca);
	            			// The connection is closed before cargaTablaPlacas reloads the table.
	            			mainApp.conexion.cerrarConexion();
	            			mainApp.instalacionController.cargaTablaPlacas();
						} catch (SQLException e) {
							// cerrarConexion is called on the failure path too, matching the
							// success path, before any logging.
							mainApp.conexion.cerrarConexion();
							if (mainApp.DEBUG_STACK) {
								logger.severe(logger.doneError(new Object() { }.getClass().
										getEnclosingMethod().getName()+" "+e.getMessage()), 
										this.getClass().toString());
			    		    	mainApp.showStack(e);
			    		    }
						}
	            		
            		}
            	}
            	
            	logger.info(logger.done(new Object() { }.getClass().getEnclosingMethod().getName()), 
                    	this.getClass().toString());
            	            	
            }
        });
                
        // The menu reads open, preview, the shared separator, then delete.
        rowMenu.getItems().addAll(item1, item2, separator, item3);
        
        logger.info(logger.done(new Object() { }.getClass().getEnclosingMethod().getName()), 
        		rowMenu.toString(), this.getClass().toString());
        
        return rowMenu;
    }
}
