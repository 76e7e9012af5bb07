/*
 * Shows a fixed 600 by 300 undecorated splash window, styled by the application stylesheet, while
 * MainApp loads. It hides that window when the launcher signals that MainApp is about to start.
 */
package es.callanix.addressmanagergb2;

import javafx.application.Preloader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MyPreloader extends Preloader {
	  private Stage preloaderStage;

	    @Override
	    public void start(Stage primaryStage) throws Exception {
	        // Kept so that handleStateChangeNotification can hide the same stage later.
	        this.preloaderStage = primaryStage;

	        // Set preloader scene and show stage.	        
	        preloaderStage.resizableProperty().setValue(Boolean.FALSE);
	        preloaderStage.initStyle(StageStyle.UNDECORATED);
	        
	    	VBox box_equipo = new VBox(20);
	    	// Double.NEGATIVE_INFINITY equals Region.USE_PREF_SIZE, so the box cannot grow past
	    	// its preferred size inside the BorderPane.
	    	box_equipo.setMaxWidth(Double.NEGATIVE_INFINITY);
	    	box_equipo.setMaxHeight(Double.NEGATIVE_INFINITY);
	        BorderPane rootLayout = new BorderPane(box_equipo);
	        Scene scene = new Scene(rootLayout);        
	        scene.getStylesheets().add((this.getClass().getResource("view/css/application.css").toExternalForm()));
	        rootLayout.getStyleClass().add("root_bkg");
	        preloaderStage.setWidth(600);
	        preloaderStage.setHeight(300);

	        preloaderStage.setScene(scene);
	        preloaderStage.getIcons().add(new Image(this.getClass().getResource("resources/images/gb2.png").toExternalForm()));
	        preloaderStage.show();		
	    }

	    @Override
	    public void handleStateChangeNotification(StateChangeNotification info) {
	    	// BEFORE_START arrives after MainApp's init has finished and just before its start
	    	// method runs.
	    	if(info.getType() == StateChangeNotification.Type.BEFORE_START) {
                preloaderStage.hide();
            }
	    }
	}
