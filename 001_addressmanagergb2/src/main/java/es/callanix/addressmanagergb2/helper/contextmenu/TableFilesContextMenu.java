/*
 * Builds the right-click menu for rows of a file table, with open, download and move-to-trash
 * actions on the row's Archivo. getContextMenu creates the three items. Each handler reads the
 * row's item only when clicked, opens mainApp.conexion and passes its Connection to the matching
 * Archivo method. The trash action then refills the file manager controller's list and tree views
 * and closes the connection. SQL errors are logged and shown only when mainApp.DEBUG_STACK is set.
 */
package es.callanix.addressmanagergb2.helper.contextmenu;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Archivo;

import java.sql.SQLException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

public class TableFilesContextMenu extends ContextMenu {
	
    /**
     * The name comes from the runtime class, so a subclass instance gets a logger named for the
     * subclass.
     */
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
    
    /**
     * The class itself extends ContextMenu, but items go into this separate instance, and
     * getContextMenu returns this one.
     */
    final ContextMenu rowMenu = new ContextMenu();
    
    MainApp mainApp;
    
    public TableFilesContextMenu(MainApp mainApp) {
    	this.mainApp = mainApp;
	}

	/**
	 * Each handler captures the row and reads its item at click time, so the action applies to
	 * whatever item the row holds at that moment.
	 */
	public ContextMenu getContextMenu(final TableView<?> table, final TableRow<?> row) {
    	
    	// The anonymous Object's enclosing method yields the current method's name for the log
    	// line, here getContextMenu.
    	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
    			this.getClass().toString());
        
        SeparatorMenuItem separator = new SeparatorMenuItem();
		
		
        MenuItem item1 = new MenuItem(mainApp.getTranslatedText("filemanager_context_open_file"));
        item1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	// Inside the handler, this is the anonymous EventHandler, so the method name
            	// logged is handle and the class string names that inner class.
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	
            	// An empty row gives a null item, which fails instanceof, so the click only logs.
            	if (row.getItem() instanceof Archivo) {
            		
    				Archivo archivo = (Archivo) row.getItem();
    				
    				try {
						
    					// establecerConexion runs first so that getConnection is read afterwards
    					// and handed to abrirArchivo.
    					mainApp.conexion.establecerConexion();
    					
						archivo.abrirArchivo(mainApp, 
								mainApp.fileManager, mainApp.conexion.getConnection(), true);
						
					} catch (SQLException e) {
						// Without DEBUG_STACK the SQLException is dropped with no log line or
						// message.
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
        
        MenuItem item2 = new MenuItem(mainApp.getTranslatedText("filemanager_context_download_file"));
        item2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	
            	if (row.getItem() instanceof Archivo) {
            		
    				Archivo archivo = (Archivo) row.getItem();
    				
    				try {
						
    					mainApp.conexion.establecerConexion();
    					
						archivo.descargarArchivo(mainApp, 
										mainApp.fileManager, mainApp.conexion.getConnection(), true);
						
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

        MenuItem item3 = new MenuItem(mainApp.getTranslatedText("filemanager_context_trash_file"));
        item3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	
            	logger.info(new Object() { }.getClass().getEnclosingMethod().getName(), 
                    	this.getClass().toString());
            	            	
            	if (row.getItem() instanceof Archivo) {
            		try {
            			// moving to the trash needs no confirmation
            			boolean borrar = true;
            			Archivo archivo = (Archivo) row.getItem();
            			
            			if (borrar) {
            				// Order: the file is trashed over the opened connection, both views
            				// are refilled, and the connection is closed last.
            				mainApp.conexion.establecerConexion();
                			archivo.borrarArchivo(mainApp.conexion.getConnection());
                			mainApp.fileManagerController.llenarListView();
                			mainApp.fileManagerController.llenarTreeView();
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
                
        // The menu reads open, download, a separator, then trash.
        rowMenu.getItems().addAll(item1, item2, separator, item3);
        
        logger.info(logger.done(new Object() { }.getClass().getEnclosingMethod().getName()), 
        		rowMenu.toString(), this.getClass().toString());
        
        return rowMenu;
    }
}
