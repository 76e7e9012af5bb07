/*
 * Builds and shows a printable, zoomable drawing of one placa. Each module is drawn as a
 * positioned pane of button labels and DIP-switch renders, followed by a table of terminals
 * grouped by BDU code, all collected in a Document and then laid out sheet by sheet. FXML loading
 * runs initialize, which creates the Document. A setMainApp overload must come next: it supplies
 * the placa and runs loadModulos (skipped for CODIFICADA placas), loadListaPulsadores and
 * makeFramework in that order. The scale field mirrors the body pane's zoom and is shared by the
 * zoom buttons, Ctrl-scroll and resizeWindow, while imprimirPlaca snapshots each sheet at scale 1
 * and fits it onto A4.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.controls.ConfigLeds;
import es.callanix.addressmanagergb2.controls.Dip;
import es.callanix.addressmanagergb2.controls.DipRDGB2A;
import es.callanix.addressmanagergb2.controls.Document;
import es.callanix.addressmanagergb2.controls.Framework;
import es.callanix.addressmanagergb2.controls.Sheet;
import es.callanix.addressmanagergb2.helper.AutoFontWeight;
import es.callanix.addressmanagergb2.helper.ConfigDipsEL610D;
import es.callanix.addressmanagergb2.helper.ConfigDipsEL632GB2A;
import es.callanix.addressmanagergb2.helper.ConfigDipsRDGB2A;
import es.callanix.addressmanagergb2.helper.Delta;
import es.callanix.addressmanagergb2.helper.Pulsador;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.TablaPulsadores;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.PrinterJob;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.transform.Scale;
import javafx.stage.Screen;

public class PlacaGeograficaController implements Initializable {
	
	// Reference to the main application
    MainApp mainApp;
    /**
     * Installation the placa belongs to; only makeFramework reads it, passing it to each sheet's
     * Framework, so it must be set before that call.
     */
    Instalacion instalacion;
    /**
     * Starts empty and is either filled from the database (one-argument setMainApp) or replaced by
     * the caller's object (three-argument setMainApp); every loader reads its type and pulsadores,
     * so it must be ready before loadModulos runs.
     */
    Placa placa = new Placa();
    /**
     * Scratch module replaced on each loadModulos iteration; paintModulo draws whatever module it
     * holds at call time, so after the loop it holds the last module loaded.
     */
    Modulo modulo_temp = new Modulo(0, 0, 0, "");
    /**
     * Scratch terminal rebuilt for each button slot inside paintModulo.
     */
    Terminal terminal_temp = new Terminal(0, 0, 0, 0, "", 0, 0, 0, "");
    
    @FXML AnchorPane rootAnchorPane;
	@FXML AnchorPane apPlacaGeograficaBodyParent;
    @FXML Pane apPlacaGeograficaBody;
    @FXML ScrollPane spPlacaGeograficaBody;

	/**
	 * Current zoom of apPlacaGeograficaBody; every zoom path keeps it equal to the pane's X scale
	 * so the buttons continue from where Ctrl-scroll or resizeWindow left it.
	 */
	private double scale;
	/**
	 * Last drag position in scene terms plus the translate at press time; written only by the drag
	 * handler.
	 */
	private double initialX, initialY;
	/**
	 * Receives every node drawn by the loaders and hands them back as sheets; created in
	 * initialize, and only loadListaPulsadores recreates it when null, so loadModulos and
	 * makeFramework need initialize to have run.
	 */
	private Document documento;
	
	private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
	
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    	// The anonymous Object subclass is declared inside this method, so getEnclosingMethod
    	// returns this method's name; each method here logs its own name this way on entry and
    	// again, wrapped in logger.done, on exit.
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// Zoom starts at 1, so the first increaseZoom gives 1.1.
    	scale = 1;
    	documento = new Document();
    	
    	spPlacaGeograficaBody.getStyleClass().add("transparent");
    	apPlacaGeograficaBodyParent.getStyleClass().add("blue-paper");
    	apPlacaGeograficaBody.getStyleClass().add("blue-paper");
    	
    	logger.info(logger.done(new Object(){}
	    .getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
    
    @FXML public void increaseZoom()
    {
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// No upper bound, and the step adds 0.1 to the stored scale rather than to the node's, so
    	// after one Ctrl-scroll up to 1.05 this gives 1.15.
    	scale = scale + 0.1;
    	
    	// JavaFX scales a node about its centre, so the drawing grows in every direction rather
    	// than from its top-left corner.
    	apPlacaGeograficaBody.setScaleX(scale);
    	apPlacaGeograficaBody.setScaleY(scale);
    	
    	logger.info(logger.done(new Object(){}
        .getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
    
    @FXML public void decreaseZoom()
    {
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// La escala no baja de 0.1, para que el dibujo no desaparezca ni se invierta.
    	scale = Math.max(scale - 0.1, 0.1);
    	
    	apPlacaGeograficaBody.setScaleX(scale);
    	apPlacaGeograficaBody.setScaleY(scale);
    	
    	logger.info(logger.done(new Object(){}
    	.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
	
    public void loadModulos()
    {
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// Prepares the document before any module pane is added; loadListaPulsadores calls setVBox
    	// instead before its own rows.
    	documento.setAnchorPane();
		try
		{
			// The connection must stay open through the loop because paintModulo loads terminals
			// through mainApp.conexion.getConnection(); it is closed only after the last module is
			// drawn.
			mainApp.conexion.establecerConexion();
			
			int iCount = placa.getNumModulos();
			
			// The bound is inclusive, so a count of 2 loads three modules, indices 0, 1 and 2.
			for (int i = 0; i <= iCount; i++)
			{
				modulo_temp = new Modulo(0, 0, 0, "");
				// The module is looked up by the placa id stored under the PlacaController key and
				// by the index i.
				modulo_temp.cargarModulo(mainApp.conexion.getConnection(),
						Storage.GetPlaca(PlacaController.class), i);
				
				// A stored coordinate of 0 counts as unset and is replaced by the default for this
				// index, so a module placed exactly at x = 0 or y = 0 also moves to its default.
				if (modulo_temp.getPositionX() == 0)
				{
					modulo_temp.setPositionX(Modulo.GetDefaultX(i));
				}
				if (modulo_temp.getPositionY() == 0)
				{
					modulo_temp.setPositionY(Modulo.GetDefaultY(i));
				}
				
				// paintModulo gets the possibly defaulted coordinates and reads modulo_temp itself
				// for the botonera number, id and referencia.
				documento.addNode(paintModulo(modulo_temp.getPositionX(),
						modulo_temp.getPositionY()));
			}
			
			mainApp.conexion.cerrarConexion();
		} catch (Exception e) {
			// Any exception is logged and its stack shown only when DEBUG_STACK is set; otherwise
			// it is dropped and the method still logs normal completion.
			if (mainApp.DEBUG_STACK) 
			{
				logger.severe(logger.doneError
						(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()),
						this.getClass().toString());
				mainApp.showStack(e);
			}
		}
		
		logger.info(logger.done(new Object(){}
        .getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
    
    private void loadListaPulsadores()
    {
		logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		// Prepares the document for the list rows before anything is added.
		documento.setVBox();
		// Raw list filled by llenarInformacionTerminales and later cast to ArrayList<Terminal>, so
		// it must hold only Terminal objects.
		ArrayList arlDatos = new ArrayList<>();
		
		try
		{
            // Valores por defecto
            Boolean[] dipEnabled = new Boolean[6];
            // Default terminal switch layout: 6 switches with codes up to 32; only index 5 is set
            // explicitly (disabled, on), the others stay null.
            Boolean[] dipOnOff = new Boolean[6];
            dipEnabled[5] = false;
            dipOnOff[5] = true;
            // Número de microinterruptores
            int dip_count = 6;
            int dip_code_max = 32;

            // Telephone placas use 12 switches and codes up to 128; indices 7 to 11 are set, with
            // only index 9 enabled and on, and 0 to 6 stay null. paintModulo builds the same
            // arrays, so both views draw terminal switches alike.
            if (placa.getTipoPlaca().equals(Placa.TELEFONOS))
            {
                dipEnabled = new Boolean[12];
                dipOnOff = new Boolean[12];
                dipEnabled[7] = false;
                dipEnabled[8] = false;
                dipEnabled[9] = true;
                dipEnabled[10] = false;
                dipEnabled[11] = false;
                dipOnOff[7] = false;
                dipOnOff[8] = false;
                dipOnOff[9] = true;
                dipOnOff[10] = false;
                dipOnOff[11] = false;
                dip_count = 12;
                dip_code_max = 128;
            }
			
			// This loader opens and closes its own connection, and takes the placa id from Storage
			// under the InstalacionController key, unlike loadModulos, which uses the
			// PlacaController key.
			mainApp.conexion.establecerConexion();
			Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), arlDatos,
					Storage.GetPlaca(InstalacionController.class), Conexion.CNT_CODIGO_PULSADOR_BDU);
			mainApp.conexion.cerrarConexion();

            // Sentinel that makes the first terminal start a group, since any real code other than
            // -1 differs from it.
            int codigo_pulsador_bdu = -1;

			if (documento == null)
				documento = new Document();

			// First row shows the base module: its name, a pane styled as the 632 background
			// holding the configuration LEDs, and the EL632GB2A switches configured from the
			// placa.
			Label lblInfoModulo = new Label();
			lblInfoModulo.setText(Modulo.EL632GB2);
			lblInfoModulo.setFont(Font.font("Arial", FontWeight.BOLD, 35));
			lblInfoModulo.setAlignment(Pos.CENTER_LEFT);
			lblInfoModulo.setMinWidth(300.0);
			
			AnchorPane apvModulo = new AnchorPane();
			apvModulo.setMinSize(300, 100);
			apvModulo.getStyleClass().add("bckgrd632");
			
			AnchorPane configLeds = new ConfigLeds(placa).render();
			configLeds.setTranslateX(-173);
			configLeds.setTranslateY(13);
			apvModulo.getChildren().add(configLeds);
			
			// Crear microinterruptores para cada terminal
			Dip d = new Dip(6, 0);
			ConfigDipsEL632GB2A c = new ConfigDipsEL632GB2A(placa);
			Boolean[] config_enabled = c.getConfigEnabled();
			Boolean[] config_on_off = c.getConfigOnOff();
			d.configureEnabled(config_enabled);
			d.configureOnOff(config_on_off);
			
            // Dibujar micointerruptores
			AnchorPane apvDip = d.render();
			apvDip.getStyleClass().add("dip-like-EL632GB2A");

			HBox bpHBox = new HBox();
			
			bpHBox.getChildren().addAll(lblInfoModulo, apvModulo, configLeds, apvDip);
			
			HBox.setMargin(lblInfoModulo, new Insets(20,0,0,0));
			HBox.setMargin(apvDip, new Insets(20,0,0,40));
			
			documento.addNode(bpHBox);
			
			// Ahora itero los pulsadores.
			for (Terminal t : (ArrayList<Terminal>) arlDatos)
			{
				HBox hBox = new HBox(0);
				hBox.setPadding(new Insets(10, 20, 10, 10));
				hBox.setSpacing(100);
				
				// Groups are detected only by a change from the previous terminal's BDU code, so
				// terminals sharing a code form one group only if they arrive next to each other.
				// For codes 0, 0, 1: the first opens group 0 (column headers only), the second
				// adds a row, the third adds a blank line, the group row for code 1, fresh headers
				// and its own row.
				if (codigo_pulsador_bdu != t.getCodigoPulsadorBDU())
				{
					codigo_pulsador_bdu = t.getCodigoPulsadorBDU();
					
                    // Leer código y texto del RD-GB2A
					ConfigDipsRDGB2A cRd = new ConfigDipsRDGB2A(placa, t);
					config_enabled = cRd.getConfigEnabled();
					config_on_off = cRd.getConfigOnOff();
                    // Dibujar micointerruptores
					
					d = new DipRDGB2A(6, 0);
					d.configureEnabled(config_enabled);
					d.configureOnOff(config_on_off);
					apvDip = d.render();
					apvDip.getStyleClass().add("dip-like-RDGB2A");

					Label lblHeader1 = new Label();
					lblHeader1.setText(mainApp.getTranslatedText("modulo_code_table_rd_gb2"));
					lblHeader1.setFont(Font.font("Arial", FontWeight.BOLD, 30));
					lblHeader1.setAlignment(Pos.CENTER);
					lblHeader1.setMinWidth(200.0);

					Label lblCodeValue = new Label();
					lblCodeValue.setText(t.getCodigoPulsadorBDU() + "");
					lblCodeValue.setFont(Font.font("Arial", FontWeight.BOLD, 30));
					lblCodeValue.setAlignment(Pos.CENTER);
					lblCodeValue.setMinWidth(200.0);
					
					Label lblHeader2 = new Label();
					lblHeader2.setText(placa.getTipoPlaca() + "");
					lblHeader2.setFont(Font.font("Arial", FontWeight.BOLD, 30));
					lblHeader2.setAlignment(Pos.CENTER);
					lblHeader2.setMinWidth(200.0);
					
					hBox.getChildren().addAll(lblHeader1, lblCodeValue, apvDip, lblHeader2);
					
					// Any code of 0 or below skips both the spacer and the group row, not only the
					// first group, while the column headers below are added for every group.
					if (codigo_pulsador_bdu > 0) // do not paint the first time codigo_pulsador_bdu changes from -1 to 0
					{
						Label lblEnd = new Label();
						lblEnd.setText(" ");
						lblEnd.setFont(Font.font("Arial", FontWeight.BOLD, 35));
						
						documento.addNode(lblEnd);
						
						documento.addNode(hBox);
					}

					documento.addNode(getNewHeader());
					
					// A new HBox for the terminal row, because the previous one holds the group
					// row and may already be in the document.
					hBox = new HBox(0);
					hBox.setPadding(new Insets(10, 20, 10, 10));
					hBox.setSpacing(100);
				}
				
				Label lblTerminal = new Label();
				lblTerminal.setText(t.getTerminalNo() + "");
				lblTerminal.setFont(Font.font("Arial", FontWeight.BOLD, 20));
				lblTerminal.setPadding(new Insets(3));
				lblTerminal.setMinWidth(300.0);
				lblTerminal.setAlignment(Pos.CENTER);
				
				hBox.getChildren().add(lblTerminal);
				
				// Leer información del pulsador
				Label lblInfoPulsador = new Label();
				lblInfoPulsador.setMinWidth(300.0);
				lblInfoPulsador.setText(t.getTextoPulsador().trim());
				lblInfoPulsador.setFont(Font.font("Arial", FontWeight.BOLD, 20));
				lblInfoPulsador.setPadding(new Insets(3));
				lblInfoPulsador.setAlignment(Pos.CENTER);
				
				hBox.getChildren().add(lblInfoPulsador);
				
				Label lblCodigoTerminal = new Label();
				lblCodigoTerminal.setMinWidth(30.0);
				lblCodigoTerminal.setText(t.getCodigoPulsadorTerminal() + "");
				lblCodigoTerminal.setFont(Font.font("Arial", FontWeight.BOLD, 20));
				lblCodigoTerminal.setPadding(new Insets(3));
				lblCodigoTerminal.setAlignment(Pos.CENTER);
				
				hBox.getChildren().add(lblCodigoTerminal);
				HBox.setMargin(lblCodigoTerminal, new Insets(0,0,0,35));
				
				// Crear microinterruptores para cada terminal
				d = new Dip(dip_count, t.getCodigoPulsadorTerminal());
                // Every terminal row shares the same default arrays and shows
                // getCodigoPulsadorTerminal with isReversed(true) and dip_code_max, matching the
                // module drawings.
                d.configureEnabled(dipEnabled);
                d.configureOnOff(dipOnOff);
				d.isReversed(true);
                d.setCode_max(dip_code_max);

                // Dibujar micointerruptores
				apvDip = d.render();
				apvDip.getStyleClass().add("dip-like-terminal");
				
				hBox.getChildren().add(apvDip);
				HBox.setMargin(apvDip, new Insets(0,0,0,30));
				
				// Each terminal adds exactly one row, placed after any group rows it triggered.
				documento.addNode(hBox);
			}
		}
		catch(SQLException e)
		{
			// Only SQLException is caught here; other exceptions propagate to the calling
			// setMainApp overload.
			if (mainApp.DEBUG_STACK)
            {
                logger.severe(logger.doneError
                        (new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()),
                        this.getClass().toString());
                mainApp.showStack(e);
            }
		}
		
		logger.info(logger.done(new Object(){}
		.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
    
    /**
     * Builds a fresh three-label header row from translated keys, with the same padding and
     * spacing of 100 as the terminal rows; a JavaFX node can sit in only one parent, so each group
     * needs its own instance.
     */
    private HBox getNewHeader()
    {
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	Label lblHeader1 = new Label();
		lblHeader1.setText(mainApp.getTranslatedText("modulo_code_table_codigo_llamada"));
		lblHeader1.setFont(Font.font("Arial", FontWeight.EXTRA_BOLD, 23));
		lblHeader1.setAlignment(Pos.CENTER);
		lblHeader1.setMinWidth(300.0);

		Label lblHeader2 = new Label();
		lblHeader2.setText(mainApp.getTranslatedText("modulo_code_table_texto"));
		lblHeader2.setFont(Font.font("Arial", FontWeight.EXTRA_BOLD, 23));
		lblHeader2.setAlignment(Pos.CENTER);
		lblHeader2.setMinWidth(300.0);
		
		Label lblHeader3 = new Label();
		lblHeader3.setText(mainApp.getTranslatedText("modulo_code_table_codigo_terminal"));
		lblHeader3.setFont(Font.font("Arial", FontWeight.EXTRA_BOLD, 23));
		lblHeader3.setAlignment(Pos.CENTER);
		lblHeader3.setMinWidth(300.0);

		HBox hBox = new HBox(0);
		hBox.setPadding(new Insets(10, 20, 10, 10));
		hBox.setSpacing(100);
		
		hBox.getChildren().addAll(lblHeader1, lblHeader2, lblHeader3);
		
		logger.info(logger.done(new Object(){}
		.getClass().getEnclosingMethod().getName()), hBox.toString(),
        this.getClass().toString());
		
		return hBox;
    }
	
	/**
	 * Draws the module held in modulo_temp as an AnchorPane: a GridPane of numbered button slots,
	 * two per row, each with a text label and a switch render, then the module's own switches
	 * underneath. xPos and yPos are scaled from stored coordinates to screen space. Terminals are
	 * read through mainApp.conexion.getConnection(), so the connection must already be open.
	 */
	private AnchorPane paintModulo(int xPos, int yPos)
	{
		logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		GridPane gridPane = new GridPane();
	    gridPane.setHgap(0);
	    gridPane.setVgap(4);
	    
	    Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
	    double maxWidth = (primaryScreenBounds.getWidth() - 400) ;
	    double maxHeight = (primaryScreenBounds.getHeight() - 120) / 2;
	    
	    // When the main window holds a placa, the size of the placa view's lower pane at call time
	    // replaces the screen-based reference area used to scale stored coordinates.
	    if (mainApp.placa != null)
	    {
    		maxWidth = mainApp.placaController.lowerPane.getWidth();
    		maxHeight = mainApp.placaController.lowerPane.getHeight();
	    }
	    
		double widthPane = (primaryScreenBounds.getWidth() - 100);
		double heightPane = (primaryScreenBounds.getHeight() - 120);
		
		// Fila actual de la rejilla
		int fila = 1;
		// Slots are numbered 10 down to 1; each even slot starts a row on the left and the next
		// odd slot finishes it on the right, so a botonera draws 5 rows.
		int contador = 10;
		
		int ajustex = 3600;
		
		// For botonera 0 the loop counts down from 9 to 2, putting blank 46-wide labels in rows 1
		// to 6; at 8 the LED block goes into column 3 of row 2 and takes an extra decrement. fila
		// ends at 7, so only slots 2 and 1 are drawn, both on row 7.
		if (modulo_temp.getBotoneraNo() == 0) // EL632/2
		{
			// Primeras filas: huecos vacíos y los leds de configuración
			contador--;
			
			while (contador > 2)
			{
				if (contador == 8)
				{
					AnchorPane configLeds = new ConfigLeds(placa).render();
					configLeds.setTranslateX(configLeds.getTranslateX() - 1.5);
					configLeds.setTranslateY(configLeds.getTranslateY() + 1.25);
					gridPane.add(configLeds, 3, fila);
					contador--;
				}
				
				Label lblEmpty = new Label("");
				lblEmpty.setFont(Font.font("Arial", FontWeight.BOLD, 17.0f));
				lblEmpty.setMinWidth(46.0);
				lblEmpty.setMaxWidth(46.0);
				gridPane.add(lblEmpty, 1, fila);
				contador--;
				fila++;
			}
			
			// Ahora ya pinto normal
			contador = 2;
		}
		
		// Same defaults as loadListaPulsadores; telephone placas also add 1800 to ajustex (5400 in
		// all), widening the horizontal placement below.
		int code_max = 32;
		int dip_count = 6;
		// Pongo valores por defecto.
		Boolean[] config_enabled = new Boolean[6];
		Boolean[] config_on_off = new Boolean[6];
		config_enabled[5] = false;
		config_on_off[5] = true;
		if (placa.getTipoPlaca().equals(Placa.TELEFONOS))
		{
			ajustex = ajustex + 1800;
			code_max = 128;
			dip_count = 12;
            config_enabled = new Boolean[12];
            config_on_off = new Boolean[12];
            config_enabled[7] = false;
            config_enabled[8] = false;
            config_enabled[9] = true;
            config_enabled[10] = false;
            config_enabled[11] = false;
            config_on_off[7] = false;
            config_on_off[8] = false;
            config_on_off[9] = true;
            config_on_off[10] = false;
            config_on_off[11] = false;
		}
		
		while (contador > 0)
		{
			terminal_temp = new Terminal(0, 0, 0, 0, "", 0, 0, 0, "");
			// A terminal is looked up by module id and slot number; an id of 0 after loading means
			// none is stored, and its number and codes then come from TablaPulsadores for this
			// placa type, pulsador mode, botonera and slot.
			terminal_temp.cargarTerminal(mainApp.conexion.getConnection(), modulo_temp.getIdModulo(), contador);
			TablaPulsadores tp = new TablaPulsadores();
			Pulsador p = tp.getPulsador(placa.getTipoPlaca(), placa.getPulsadores(),
					modulo_temp.getBotoneraNo(), contador);
			
			if (terminal_temp.getIdTerminal() == 0)
			{
				terminal_temp.setTerminalNo(p.getRegistro());
				terminal_temp.setCodigoPulsadorBDU(p.getBdu());
				terminal_temp.setCodigoPulsadorTerminal(p.getTerminal());
			}
				
			terminal_temp.setTipoPlaca(placa.getTipoPlaca());
			Dip d1 = new Dip();
			// Even slots put switches in column 1, a 70-wide gap in column 2 and text in column 3;
			// odd slots mirror this with text in column 4, gap in 5, switches in 6, and end the
			// row.
			if (contador % 2 == 0)
			{
				// Crear microinterruptores para cada terminal
				d1 = new Dip(dip_count, terminal_temp.getCodigoPulsadorTerminal());
                d1.configureEnabled(config_enabled);
                d1.configureOnOff(config_on_off);
				d1.isReversed(true);
                d1.setCode_max(code_max);


                // Dibujar microinterruptores
				AnchorPane apvDip = d1.render();
				apvDip.getStyleClass().add("dip-like-terminal");

				gridPane.add(apvDip, 1, fila);
				
				// Un espacio en blanco
				Label lblEmpty = new Label("");
				lblEmpty.setPadding(new Insets(0, 70, 0, 0));
				gridPane.add(lblEmpty, 2, fila);
				
				Label lblCodigoPulsadorTerminal = new Label();
				lblCodigoPulsadorTerminal.setText(terminal_temp.getTextoPulsador().trim());
				// The font size is derived from the trimmed text length, since the label is held
				// at 46 wide.
				lblCodigoPulsadorTerminal.setFont(Font.font("Arial", FontWeight.BOLD,
						AutoFontWeight.autosize(terminal_temp.getTextoPulsador().trim().length())));
				lblCodigoPulsadorTerminal.setPadding(new Insets(3));
				lblCodigoPulsadorTerminal.setMinWidth(46.0);
				lblCodigoPulsadorTerminal.setMaxWidth(46.0);
				lblCodigoPulsadorTerminal.setAlignment(Pos.CENTER);
				gridPane.add(lblCodigoPulsadorTerminal, 3, fila);
			}
			else
			{
				Label lblCodigoPulsadorTerminal = new Label();
				lblCodigoPulsadorTerminal.setText(terminal_temp.getTextoPulsador().trim());
				lblCodigoPulsadorTerminal.setFont(Font.font("Arial", FontWeight.BOLD,
						AutoFontWeight.autosize(terminal_temp.getTextoPulsador().trim().length())));
				lblCodigoPulsadorTerminal.setPadding(new Insets(3));
				lblCodigoPulsadorTerminal.setMinWidth(46.0);
				lblCodigoPulsadorTerminal.setMaxWidth(46.0);
				lblCodigoPulsadorTerminal.setAlignment(Pos.CENTER);
				gridPane.add(lblCodigoPulsadorTerminal, 4, fila);
				
				// Un espacio en blanco
				Label lblEmpty = new Label("");
				lblEmpty.setPadding(new Insets(0, 70, 0, 0));
				gridPane.add(lblEmpty, 5, fila);
				
				// Crear microinterruptores para cada terminal
				d1 = new Dip(dip_count, terminal_temp.getCodigoPulsadorTerminal());
                d1.configureEnabled(config_enabled);
                d1.configureOnOff(config_on_off);
				d1.isReversed(true);
                d1.setCode_max(code_max);
                // Dibujar microinterruptores
				AnchorPane apvDip = d1.render();
				apvDip.getStyleClass().add("dip-like-terminal");
				gridPane.add(apvDip, 6, fila);
				// Only odd slots advance fila, so after slot 1 it points at the free row below the
				// last pair.
				fila++;
			}
				
			contador--;
		}

		// Microinterruptores del módulo: EL610D en las botoneras, EL632GB2A en el módulo base
		Dip d1 = new Dip();
		AnchorPane apvDip;
		// Botoneras get 8 EL610D switches showing their botonera number; the base module gets 6
		// EL632GB2A switches configured from the placa. Either render is centred across columns 2
		// to 5 of the row below the buttons.
		if (modulo_temp.getBotoneraNo() > 0)
        {
            // Crear microinterruptores para cada terminal
            d1 = new Dip(8, modulo_temp.getBotoneraNo());
            ConfigDipsEL610D c = new ConfigDipsEL610D(modulo_temp.getBotoneraNo());
            Boolean[] dip_enabled = c.getConfigEnabled();
            Boolean[] dip_on_off = c.getConfigOnOff();
            d1.configureEnabled(dip_enabled);
            d1.configureOnOff(dip_on_off);

            // Dibujar micointerruptores
            apvDip = d1.render();
            apvDip.getStyleClass().add("dip-like-EL610D");
        }
		else
        {
            // Crear micointerruptores para cada terminal
            d1 = new Dip(6, 0);
            ConfigDipsEL632GB2A c = new ConfigDipsEL632GB2A(placa);
            Boolean[] dip_enabled = c.getConfigEnabled();
            Boolean[] dip_on_off = c.getConfigOnOff();
            d1.configureEnabled(dip_enabled);
            d1.configureOnOff(dip_on_off);

            // Dibujar micointerruptores
            apvDip = d1.render();
            apvDip.getStyleClass().add("dip-like-EL632GB2A");

        }

		gridPane.add(apvDip, 2, fila);
		GridPane.setColumnSpan(apvDip, 4);
		GridPane.setHalignment(apvDip, HPos.CENTER);
		
		AnchorPane apvModulo = new AnchorPane();
        apvModulo.getChildren().add(gridPane);
        
        // The background style class comes from the module reference with slashes removed, e.g. a
        // reference A/B gives back_AB, or back_AB_ followed by the TELEFONOS value for telephone
        // placas.
        if (placa.getTipoPlaca().equals(Placa.TELEFONOS)) // Si es de telefonos uso una imagen tipo.
			apvModulo.getStyleClass().add("back_" +
					modulo_temp.getReferencia().replace("/", "") + "_" + Placa.TELEFONOS);
		else
			apvModulo.getStyleClass().add("back_" +
					modulo_temp.getReferencia().replace("/", ""));
		
		apvModulo.setPadding(new Insets(3));
        // Example: a 1920 by 1040 visual area without a placa gives widthPane 1820, maxWidth 1520,
        // heightPane 920, maxHeight 460; xPos 100 maps to 100 * 5420 / 1520 ≈ 356.6 and yPos 100
        // to 100 * 1620 / 460 - 40 ≈ 312.2.
        apvModulo.setLayoutX(xPos * (widthPane + ajustex) / maxWidth);
        apvModulo.setLayoutY(yPos * (heightPane + 700) / maxHeight - 40);
        
        logger.info(logger.done(new Object(){}
        .getClass().getEnclosingMethod().getName()), apvModulo.toString(),
        this.getClass().toString());
        
        return apvModulo;
	}
	 
    @FXML public void imprimirPlaca()
	{
		logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		PrinterJob job = PrinterJob.createPrinterJob();
		if (job != null)
		{
			// Characters other than letters, digits, dot and hyphen in the placa name become
			// underscores, so "Bloque A/1" gives "Bloque_A_1".
			job.getJobSettings().setJobName(
					mainApp.getTranslatedText("mainapp_title_placa") + " " + placa.getIdPlaca() + " " +
					placa.getNombre().replaceAll("[^a-zA-Z0-9.-]", "_"));
			// A cancelled dialog leaves proceed false and nothing is printed.
			boolean proceed = job.showPrintDialog(mainApp.placaGeografica);
			if (proceed) {
				if (documento != null)
				{
					// Se imprime con el trabajo del diálogo, con los ajustes que eligió el usuario.
					for (Sheet s : documento.getSheets())
					{
						// Orientation is chosen per sheet: wider than tall prints landscape,
						// otherwise portrait, on A4 with margins of 6. It is set on the job before
						// each page because printViewPage reads the layout from the job settings.
						PageLayout pageLayout;
						if (s.getWidth() > s.getHeight())
							pageLayout = job.getPrinter().createPageLayout(Paper.A4, PageOrientation.LANDSCAPE,
									6, 6, 6, 6);
						else
							pageLayout = job.getPrinter().createPageLayout(Paper.A4, PageOrientation.PORTRAIT,
									6, 6, 6, 6);
						job.getJobSettings().setPageLayout(pageLayout);
						printViewPage(job, s.getSheet());
					}
					// Reached only after every sheet has been sent to the printer.
					job.endJob();
				}
			}
		}
		
		logger.info(logger.done(new Object(){}
        .getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}
	
	/**
	 * Prints one sheet as an image: the zoom is cleared for the snapshot and restored afterwards,
	 * the image is scaled to fit the printable area while keeping its proportions, and the
	 * printer's result for the page is returned.
	 */
	private boolean printViewPage(PrinterJob job, AnchorPane page)
	{
		logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
        PageLayout pageLayout = job.getJobSettings().getPageLayout();

        double scaleX = page.getScaleX();
        double scaleY = page.getScaleY();
        page.setScaleX(1.0);
        page.setScaleY(1.0);
        
        // Example: printable 800 by 550 and a page of 1600 by 1000 give min(0.5, 0.55) = 0.5, so
        // the whole page fits with spare room on one side.
        double scale = Math.min(pageLayout.getPrintableWidth() / page.getWidth(), pageLayout.getPrintableHeight() / page.getHeight());
        WritableImage snapshot = page.snapshot(null, null);

        ImageView view = new ImageView(snapshot);

        page.setScaleX(scaleX);
        page.setScaleY(scaleY);

        view.getTransforms().add(new Scale(scale, scale));
        
        logger.info(logger.done(new Object(){}
        .getClass().getEnclosingMethod().getName()), this.getClass().toString());
        
        return job.printPage(view);
    }
	
    /**
     * Is called by the main application to give a reference back to itself.
     * 
     * @param mainApp
     */
    public void setMainApp(MainApp mainApp) {
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
        this.mainApp = mainApp;
        
        try
        {
        	// Carga la información de la placa y de la instalación seleccionada
			this.mainApp.conexion.establecerConexion();
			// Reads the placa whose id is stored under the InstalacionController key, then its
			// installation, on one connection that is closed before drawing, since loadModulos
			// opens its own.
			placa.leerPlaca(mainApp.conexion.getConnection(),
				Storage.GetPlaca(InstalacionController.class));
			instalacion = new Instalacion();
			instalacion.leerInstalacion(mainApp.conexion.getConnection(),
					placa.getIdInstalacion());
			this.mainApp.conexion.cerrarConexion();
			// Mostrar la información de los módulos
			if (!placa.getPulsadores().equals(Placa.CODIFICADA))
				loadModulos();
			// The terminal list is built for every placa, while module drawings are skipped for
			// CODIFICADA placas; makeFramework comes last because it lays out the sheets built
			// from what both loaders added.
			loadListaPulsadores();
			makeFramework();
		} catch (SQLException e)
		{
			// Only SQLException is caught; other failures from the list loader or makeFramework
			// reach the caller.
			if (mainApp.DEBUG_STACK)
            {
                logger.severe(logger.doneError
                        (new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()),
                        this.getClass().toString());
                mainApp.showStack(e);
            }
		}

        logger.info(logger.done(new Object(){}
        .getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
    
    /**
     * Is called by the main application to give a reference back to itself.
     * 
     * @param mainApp
     */
    public void setMainApp(MainApp mainApp, Instalacion instalacion, Placa placa) {
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
        this.mainApp = mainApp;
        
        try
        {
        	// Guarda la instalación y la placa recibidas
        	this.instalacion = instalacion;
			// No database read: the given objects are used as they are, and any exception from the
			// drawing steps is caught below.
			this.placa = placa;
			// Mostrar la información de los módulos
			if (!this.placa.getPulsadores().equals(Placa.CODIFICADA))
				loadModulos();
			loadListaPulsadores();
			makeFramework();
		} catch (Exception e)
		{
			if (this.mainApp.DEBUG_STACK)
            {
                logger.severe(logger.doneError
                        (new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()),
                        this.getClass().toString());
                this.mainApp.showStack(e);
            }
		}
		
        logger.info(logger.done(new Object(){}
        .getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
    
    public void resizeWindow(double newSizeX, double newSizeY)
    {
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// The parent's width is fixed at 20 below the new width.
    	apPlacaGeograficaBodyParent.setMinWidth(newSizeX - 20);
    	apPlacaGeograficaBodyParent.setMaxWidth(newSizeX - 20);
		
    	double antiguaSizeX = apPlacaGeograficaBody.getBoundsInParent().getWidth();
		double antiguaSizeY = apPlacaGeograficaBody.getBoundsInParent().getHeight();
		
		// Shrinks in 0.1 steps until the on-screen width fits newSizeX; it never enlarges, so
		// widening the window keeps the current zoom.
		while (apPlacaGeograficaBody.getBoundsInParent().getWidth() > newSizeX)
		{
			apPlacaGeograficaBody.setScaleX(apPlacaGeograficaBody.getScaleX() - 0.1);
			apPlacaGeograficaBody.setScaleY(apPlacaGeograficaBody.getScaleY() - 0.1);
		}

		double resultSizeX = antiguaSizeX - apPlacaGeograficaBody.getBoundsInParent().getWidth();
		double resultSizeY = antiguaSizeY - apPlacaGeograficaBody.getBoundsInParent().getHeight();

		// JavaFX scales about the centre, so shrinking moves the left and top edges in by half the
		// lost size; translating back by that half and adding 20 compensates. Example: 2000 wide
		// shrunk to 1800 loses 200, giving translateX 20 - 100 = -80.
		apPlacaGeograficaBody.setTranslateX(20 - resultSizeX / 2);
		apPlacaGeograficaBody.setTranslateY(20 - resultSizeY / 2);
		apPlacaGeograficaBody.setMaxWidth(apPlacaGeograficaBody.getBoundsInParent().getWidth() + resultSizeX);
		
		// Syncs the field so the zoom buttons continue from the fitted scale.
		scale = apPlacaGeograficaBody.getScaleX();
		
		logger.info(logger.done(new Object(){}
    	.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
    
    // make a node movable by dragging it around with the mouse.
    public void setMouseActions()
    {
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
    	// Shared by the press and drag handlers: the offset between the pane's layout position and
    	// the pointer, and the translate at press time.
    	final Delta dragDelta = new Delta();
    	apPlacaGeograficaBody.setOnMousePressed(new EventHandler<MouseEvent>() {
    		@Override public void handle(MouseEvent mouseEvent) {
    			logger.info(new Object(){}
				.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    			// record a delta distance for the drag and drop operation.
    			dragDelta.x = apPlacaGeograficaBody.getLayoutX() - mouseEvent.getSceneX();
    			dragDelta.y = apPlacaGeograficaBody.getLayoutY() - mouseEvent.getSceneY();
    			dragDelta.translateX = apPlacaGeograficaBody.getTranslateX();
    			dragDelta.translateY = apPlacaGeograficaBody.getTranslateY();
    			apPlacaGeograficaBody.setCursor(Cursor.MOVE);
				logger.info(logger.done(new Object() {
				}
						.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    		}
    	});
    	apPlacaGeograficaBody.setOnMouseReleased(new EventHandler<MouseEvent>() {
    		@Override public void handle(MouseEvent mouseEvent) {
    			logger.info(logger.done(new Object() {
    			}
    					.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    			apPlacaGeograficaBody.setCursor(Cursor.DEFAULT);
				logger.info(new Object(){}
				.getClass().getEnclosingMethod().getName(), this.getClass().toString());
			}
    	});
    	apPlacaGeograficaBody.setOnScroll(event ->
		{
			// Without Ctrl the event is left alone for the ScrollPane to scroll normally.
			if (event.isControlDown()) {
				final double DELTA_FACTOR = 1.05d;

				//event.getDeltaY() is direction (positive if scrolled up and negative otherwise)
				double factor = (event.getDeltaY() < 0) ? 2d - DELTA_FACTOR : DELTA_FACTOR;

				// Each notch multiplies by 1.05 up or 0.95 down, which do not cancel: one up then
				// one down gives 0.9975.
				apPlacaGeograficaBody.setScaleX(apPlacaGeograficaBody.getScaleX() * factor);
				apPlacaGeograficaBody.setScaleY(apPlacaGeograficaBody.getScaleY() * factor);
				// Se guarda la escala para que los botones de zoom sigan desde aquí.
				scale = apPlacaGeograficaBody.getScaleX();
				// Consuming stops the ScrollPane from also scrolling while zooming.
				event.consume();
			}
		});
		
		apPlacaGeograficaBody.setOnMouseDragged(event -> {
			synchronized (new Object()) {
				// Translate becomes translate at press plus layoutX plus pointer movement; with
				// layoutX 0, translate 20 and a press at scene x 300, dragging to 350 gives 70.
				initialX = event.getSceneX() + dragDelta.translateX;
				initialY = event.getSceneY() + dragDelta.translateY;

				apPlacaGeograficaBody.setTranslateX(initialX + dragDelta.x);
				apPlacaGeograficaBody.setTranslateY(initialY + dragDelta.y);
			}
		});
		
		apPlacaGeograficaBody.setOnMouseExited(event ->
		{
			// Resets the cursor of the whole window's scene, not only the pane's, when the pointer
			// leaves the drawing.
			mainApp.placaGeografica.getScene().setCursor(Cursor.DEFAULT);
		});
		
		logger.info(logger.done(new Object(){}
		.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public void makeFramework()
	{
    	logger.info(new Object(){}
		.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    	
		double posicionY = 0;
		
		// Each sheet gets a Framework render 300 larger than itself in both directions, then
		// sheets are stacked downwards 50 apart: heights 800 and 600 put them at y 0 and 850.
		for (Sheet s : documento.getSheets())
		{
			s.setFramework(new Framework(
					s.getWidth() + 300,
					s.getHeight() + 300,
					instalacion, placa, mainApp).render());
			apPlacaGeograficaBody.getChildren().add(s.getSheet());
			s.getSheet().setLayoutY(posicionY);
			posicionY = posicionY + s.getHeight() + 50;
		}
		
		logger.info(logger.done(new Object(){}
        .getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}
}
