/*
 * Builds the right-click menu for files that can be restored, with download, restore and
 * permanent-delete actions on the row's Archivo. It subclasses TableFilesContextMenu only to reuse
 * its constructor and mainApp, and overrides getContextMenu outright, so the parent's open and
 * trash items do not appear. Restore and delete open mainApp.conexion, call the Archivo method
 * with its Connection, refill the list through llenarListViewPapelera and close the connection.
 * Restore also refills the tree view, and delete first asks for confirmation. SQL errors are
 * logged and shown only when DEBUG_STACK is set.
 */
package es.callanix.addressmanagergb2.helper.contextmenu;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Archivo;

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

public class TableFilesContextMenuRestaura extends TableFilesContextMenu {
	
    /**
     * The parent's logger is private and out of reach here, so this class keeps its own.
     */
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
    
    /**
     * This field hides the inherited rowMenu. This override fills and returns this field, leaving
     * the parent's field untouched.
     */
    final ContextMenu rowMenu = new ContextMenu();

    /**
     * The parent constructor stores mainApp, and this class reads it through the package-visible
     * field.
     */
    public TableFilesContextMenuRestaura(MainApp mainApp) {
		super(mainApp);
	}

	/**
	 * super.getContextMenu is never called, so this menu is built from scratch.
	 */
	@Override
	public ContextMenu getContextMenu(final TableView<?> table, final TableRow<?> row) {
    	
    	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
    			this.getClass().toString());
        
        SeparatorMenuItem separator = new SeparatorMenuItem();
		
        MenuItem item2 = new MenuItem(mainApp.getTranslatedText("filemanager_context_download_file"));
        item2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	
            	// A null or non-Archivo item skips the download, and the handler only logs.
            	if (row.getItem() instanceof Archivo) {
            		
    				Archivo archivo = (Archivo) row.getItem();
    				
    				try {
						
    					mainApp.conexion.establecerConexion();
    					
						archivo.descargarArchivo(mainApp, 
										mainApp.fileManager, mainApp.conexion.getConnection(), true);
						
					} catch (SQLException e) {
						// Without DEBUG_STACK a failed download gives no log line or message.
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
        
        

        MenuItem item3 = new MenuItem(mainApp.getTranslatedText("filemanager_context_restore_file"));
        item3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	            	
            	// Restore runs only for an Archivo row; the item is read from the row at click
            	// time.
            	if (row.getItem() instanceof Archivo) {
            		try {
            			
            			Archivo archivo = (Archivo) row.getItem();

            			// The connection is opened before restaurarArchivo and closed only after
            			// the list and tree have been refilled.
            			mainApp.conexion.establecerConexion();
            			archivo.restaurarArchivo(mainApp.conexion.getConnection());
            			mainApp.fileManagerController.llenarListViewPapelera();
            			mainApp.fileManagerController.llenarTreeView();
            			mainApp.conexion.cerrarConexion(); 
					} catch (SQLException e) {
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
        
        MenuItem item4 = new MenuItem(mainApp.getTranslatedText("filemanager_context_delete_file"));
        item4.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	            	
            	if (row.getItem() instanceof Archivo) {
            		try {
            			// borrar starts true, so the dialog's answer alone decides the delete.
            			boolean borrar = true;
            			Archivo archivo = (Archivo) row.getItem();
            			Optional<ButtonType> result = mainApp.showAlert(Alert.AlertType.CONFIRMATION, 
            					mainApp.getTranslatedText("filemanager_alert_confirm_delete_header"), 
            					mainApp.getTranslatedText("filemanager_alert_confirm_delete_body"));
            			// Only CANCEL stops it. An OK result leaves borrar true and the file is
            			// deleted; CANCEL sets it false and nothing is touched.
            			if (result.get() == ButtonType.CANCEL) {
            				borrar = false;
            			}
            			
            			if (borrar) {
            				mainApp.conexion.establecerConexion();
                			archivo.borrarArchivo(mainApp.conexion.getConnection());
                			// Only the list is refilled after a delete, while restore also refills
                			// the tree view.
                			mainApp.fileManagerController.llenarListViewPapelera();
                			mainApp.conexion.cerrarConexion();
            			}
					} catch (SQLException e) {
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
        
        
		
        // The menu reads download, restore, a separator, then delete.
        rowMenu.getItems().addAll(item2, item3, separator, item4);
        
        logger.info(logger.done(new Object() { }.getClass().getEnclosingMethod().getName()), 
        		rowMenu.toString(), this.getClass().toString());
        
        return rowMenu;
    }
}
