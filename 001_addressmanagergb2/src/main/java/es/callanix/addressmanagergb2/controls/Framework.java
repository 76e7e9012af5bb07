/*
 * Builds the drawing frame placed on a sheet: a transparent A4-proportioned body, a title block
 * anchored bottom-right with the logo and installation and plate details, and a legend anchored
 * bottom-left that explains the DIP switch symbols. render must run makeFramework first because it
 * fills frameworkSizeX and frameworkSizeY. The title block and legend use those values for their
 * half-width boxes, and render uses them as the frame's maximum size. Sheet.setFramework reads
 * that maximum size to resize the page, so the frame decides the page dimensions.
 */
package es.callanix.addressmanagergb2.controls;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;

import java.net.URISyntaxException;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class Framework {
	
	Instalacion instalacion;
	Placa placa;
	MainApp mainApp;

	/**
	 * Area requested by the caller; makeFramework grows it into an A4 ratio that covers it.
	 */
	double width;
	double height;
	/**
	 * Computed frame size, zero until makeFramework runs inside render.
	 */
	double frameworkSizeX = 0;
	double frameworkSizeY = 0;

	private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

	public Framework(double width, double height, Instalacion instalacion, Placa placa){
		this.instalacion = instalacion;
		this.placa = placa;
		this.width = width;
		this.height = height;
	}
	
	public Framework(double width, double height, Instalacion instalacion, Placa placa, MainApp mainApp){
		this.instalacion = instalacion;
		this.placa = placa;
		this.width = width;
		this.height = height;
		this.mainApp = mainApp;
	}

	// Texto traducido; sin mainApp (constructor de cuatro argumentos) se lee en el idioma por defecto
	private String getTranslatedText(String key) {
		return mainApp != null ? mainApp.getTranslatedText(key) : ResourceBundle.getBundle("es.callanix.addressmanagergb2.view.locale.lang").getString(key);
	}

	public AnchorPane render(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Cuerpo
		AnchorPane framework = makeFramework();

		// Se coloca la caja en la parte inferior derecha
		AnchorPane box = makeBox();
		AnchorPane legend = makeLegend();

		// Se contruye el frame con todos los elementos
		AnchorPane result = new AnchorPane(framework, box, legend);
		// The max size carries the computed frame dimensions to Sheet.setFramework, which sizes
		// the page from them.
		result.setMaxHeight(frameworkSizeY);
		result.setMaxWidth(frameworkSizeX);

		// Colocación de la caja
		AnchorPane.setBottomAnchor(box, 0.0);
		AnchorPane.setRightAnchor(box, 0.0);
		// The legend is pinned to the bottom-left corner, opposite the title block.
		AnchorPane.setBottomAnchor(legend, 0.0);
		AnchorPane.setLeftAnchor(legend, 0.0);

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(result), this.getClass().toString());
		return result;
	}

	private AnchorPane makeLegend() {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Same outline as the title block, half the frame width by 170 px, so both footer boxes
		// share one size.
		double boxSizeX = frameworkSizeX/2d;
		double boxSizeY = 170;
		Rectangle box = new Rectangle(boxSizeX, boxSizeY);
		box.setFill(Color.TRANSPARENT);
		box.setStrokeType(StrokeType.CENTERED);
		box.setStrokeWidth(1);
		box.setStroke(Color.BLACK);

		// Dip-like terminal
		Dip diploterminal = new Dip(6, 0);
		AnchorPane diploterminalpane = diploterminal.render();
		diploterminalpane.getStyleClass().add("dip-like-terminal");
		diploterminalpane.setScaleX(0.8);
		diploterminalpane.setScaleY(0.8);
		// Texto dip-like
		Label dipliketext = new Label(new String("DIP switch " + getTranslatedText("modulo_terminal").substring(0, getTranslatedText("modulo_terminal").length()-1).toLowerCase()));
		// The label built just above keeps the translated modulo_terminal text minus its last
		// character, lowercased. The key is looked up twice, and an empty translation would make
		// substring(0, -1) throw StringIndexOutOfBoundsException.
		dipliketext.setFont(Font.font("Arial", FontWeight.BOLD, 22));
		// Dip-switch
		VBox dip = new Dip().getDip("1", 5);
		dip.setPadding(new Insets(10, 0, 0, 50));
		// Texto dip-switch
		Label diptext = new Label("DIP switch ON");
		diptext.setFont(Font.font("Arial", FontWeight.BOLD, 22));
		diptext.setPadding(new Insets(0, 0, 0, 20));

		// Dip-like EL632GB2
		Dip difolikeEL632GB2 = new Dip(6, 0);
		AnchorPane diploeEL632GB2 = difolikeEL632GB2.render();
		diploeEL632GB2.getStyleClass().add("dip-like-EL632GB2A");
		diploeEL632GB2.setScaleX(0.8);
		diploeEL632GB2.setScaleY(0.8);
		// Texto Dip-like EL632GB2
		Label diplikeEL632GB2 = new Label("DIP switch " + Modulo.EL632GB2);
		diplikeEL632GB2.setFont(Font.font("Arial", FontWeight.BOLD, 22));
		// Dip-switch
		VBox diploeEL632GB2switch = new Dip().getDip("0", 5);
		diploeEL632GB2switch.setPadding(new Insets(10, 0, 0, 50));
		// Texto dip-switch
		Label diploeEL632GB2switchtext = new Label("DIP switch OFF");
		diploeEL632GB2switchtext.setFont(Font.font("Arial", FontWeight.BOLD, 22));
		diploeEL632GB2switchtext.setPadding(new Insets(0, 0, 0, 20));

		// Dip-like EL610D
		Dip difolikeEL610 = new Dip(8, 0);
		AnchorPane diploEL610 = difolikeEL610.render();
		diploEL610.getStyleClass().add("dip-like-EL610D");
		diploEL610.setScaleX(0.8);
		diploEL610.setScaleY(0.8);
		diploEL610.setTranslateX(-3);
		// Texto Dip-like EL610D
		Label diplikeEL610 = new Label("DIP switch " + Modulo.EL610D);
		diplikeEL610.setFont(Font.font("Arial", FontWeight.BOLD, 22));
		// Dip-switch base 8 posiciones
		Dip diploEL610baseswitchfirst = new Dip();
		// All five flags are false, and the same five positions are requested from getDip, for the
		// row captioned by the framework_legend_ds_not_configured text.
		diploEL610baseswitchfirst.configureEnabled(new Boolean[]{false, false, false, false, false});
		VBox diploEL610switchfirst = diploEL610baseswitchfirst.getDip("1", 5);
		diploEL610switchfirst.setPadding(new Insets(10, 0, 0, 50));

		Dip diploEL610baseswitch = new Dip();
		diploEL610baseswitch.configureEnabled(new Boolean[]{false, false, false, false, false});
		VBox diploEL610switch = diploEL610baseswitch.getDip("0", 5);
		diploEL610switch.setPadding(new Insets(10, 0, 0, 0));
		// The two samples sit side by side with a blank Label as a spacer, which is why the second
		// one gets no left padding.
		HBox diploEL610switchesgroup = new HBox(diploEL610switchfirst, new Label(" "), diploEL610switch);
		// Texto dip-switch
		Label diploEL610switchtext = new Label(getTranslatedText("framework_legend_ds_not_configured"));
		diploEL610switchtext.setFont(Font.font("Arial", FontWeight.BOLD, 22));
		diploEL610switchtext.setPadding(new Insets(0, 0, 0, 20));

		// Dip-like RD-GB2A
		DipRDGB2A difolikeRD = new DipRDGB2A(6, 0);
		AnchorPane diploeRD = difolikeRD.render();
		diploeRD.getStyleClass().add("dip-like-RDGB2A");
		diploeRD.setScaleX(0.8);
		diploeRD.setScaleY(0.8);
		diploeRD.setTranslateX(-3);
		// Texto Dip-like RD-GB2A
		Label diplikeRD = new Label("DIP switch RD-GB2A");
		diplikeRD.setFont(Font.font("Arial", FontWeight.BOLD, 22));
		
		
		// Rows are 1 terminal, 2 EL632GB2, 3 EL610D and 4 RD-GB2A. Columns are 1 symbol, 2
		// caption, 3 switch sample and 4 state text, and row 4 fills only the first two.
		GridPane legendGrid = new GridPane();
		// Terminal
		legendGrid.add(diploterminalpane, 1, 1);
		// Terminal DIP switch
		legendGrid.add(dipliketext, 2, 1);
		legendGrid.add(dip, 3, 1);
		legendGrid.add(diptext, 4, 1);
		// EL632GB2 DIP switch
		legendGrid.add(diploeEL632GB2, 1, 2);
		legendGrid.add(diplikeEL632GB2, 2, 2);
		legendGrid.add(diploeEL632GB2switch, 3, 2);
		legendGrid.add(diploeEL632GB2switchtext, 4, 2);
		// DIP switch not configured
		legendGrid.add(diploEL610, 1, 3);
		legendGrid.add(diplikeEL610, 2, 3);
		legendGrid.add(diploEL610switchesgroup, 3, 3);
		legendGrid.add(diploEL610switchtext, 4, 3);
		// RD-GB2A DIP switch
		legendGrid.add(diploeRD, 1, 4);
		legendGrid.add(diplikeRD, 2, 4);

		// The outline rectangle is listed first, so it is drawn beneath the grid; the grid is not
		// clipped to it.
		AnchorPane result = new AnchorPane(box, legendGrid);

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(result), this.getClass().toString());
		return result;
	}

	private AnchorPane makeBox(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Half the frame width, so the title block and legend each take one half of the bottom
		// edge.
		double boxSizeX = frameworkSizeX/2d;
		double boxSizeY = 170;
		Rectangle box = new Rectangle(boxSizeX, boxSizeY);
		box.setFill(Color.TRANSPARENT);
		box.setStrokeType(StrokeType.CENTERED);
		box.setStrokeWidth(1);
		box.setStroke(Color.BLACK);

		ImageView image = new ImageView();
		try {
			image.setImage(new Image(MainApp.class.getResource("resources/images/logoCallanix.png").toURI().toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}		
		// instalacion and placa must be non-null; names are trimmed before display.
		Label instalacionName = new Label(instalacion.getNombre().trim());
		instalacionName.setFont(Font.font("Arial", FontWeight.EXTRA_BOLD, 22));
		instalacionName.setPadding(new Insets(0, 0, 10, 0));
		instalacionName.setMinWidth(boxSizeX);
		instalacionName.setMaxWidth(boxSizeX);

		Label placaName = new Label(placa.getNombre().trim());
		placaName.setFont(Font.font("Arial", FontWeight.EXTRA_BOLD, 18));
		placaName.setPadding(new Insets(0, 0, 10, 0));
		// Plate rows are 20 px narrower than the box, matching the 10 px left and right padding of
		// the info grid.
		placaName.setMinWidth(boxSizeX - 20);
		placaName.setMaxWidth(boxSizeX - 20);

		Label placaInfo = new Label(placa.toString2());
		placaInfo.setFont(Font.font("Arial", FontWeight.NORMAL, 18));
		placaInfo.setPadding(new Insets(0, 0, 10, 0));
		placaInfo.setMinWidth(boxSizeX - 20);
		placaInfo.setMaxWidth(boxSizeX - 20);

		Label notas = new Label(placa.getNotas());
		notas.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
		notas.setMinWidth(boxSizeX - 20);
		notas.setMaxWidth(boxSizeX - 20);

		GridPane info = new GridPane();
		info.setPadding(new Insets(10, 10, 10, 10));
		info.add(instalacionName, 1, 1);
		info.add(placaName, 1, 2);
		info.add(placaInfo, 1, 3);
		info.add(notas, 1, 4);

		AnchorPane result = new AnchorPane(box, image, info);

		AnchorPane.setRightAnchor(image, 25.0);
		AnchorPane.setBottomAnchor(image, 60.0);

		result.setTranslateX(18.1);

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(result), this.getClass().toString());
		return result;
	}

	/**
	 * Fits an A4 rectangle (ratio 1.414) that covers width by height and raises its width to at
	 * least Sheet.MIN_WIDTH_PORTRAIT. It then adds 150 px to the height and rescales the width to
	 * keep the ratio. Equal width and height take the portrait branch.
	 */
	private AnchorPane makeFramework(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// For 1000 by 800, X = 1000 gives Y ≈ 707.2, which is below 800, so X becomes 800 × 1.414
		// = 1131.2 and Y = 800.
		if (width > height){ // Se asigna la "land" como ancho

			frameworkSizeX = width;
			frameworkSizeY = frameworkSizeX / 1.414; // Tamaño A4

			if (frameworkSizeY < height){ 
				frameworkSizeX = height * 1.414; 
				frameworkSizeY = height;
			}

		} else {					 // Se asigna la "portrait" como ancho

			// For 600 by 1000, X = 1000 / 1.414 ≈ 707.2 and Y = 1000; 707.2 is not below 600, so
			// these values stand.
			frameworkSizeX = height / 1.414; // Tamaño A4
			frameworkSizeY = height;

			if (frameworkSizeX < width){ 
				frameworkSizeX = width; 
				frameworkSizeY = frameworkSizeX * 1.414;
			}
		}

		// Ahora se termina el ajuste para cumplir el mínimo pedido
		if (frameworkSizeX > frameworkSizeY){
			// The loop steps by 1, so a short width ends in [1300, 1301): for example, 1131.2
			// becomes 1300.2, and a width already at or above 1300 is kept. Continuing, Y = 1300.2
			// / 1.414 ≈ 919.5, plus 150 is 1069.5, and X ≈ 1512.3.
			while (frameworkSizeX < Sheet.MIN_WIDTH_PORTRAIT){
				frameworkSizeX += 1;
			}
			frameworkSizeY = frameworkSizeX / 1.414;
			frameworkSizeY += 150; // Márgen extra
			frameworkSizeX = frameworkSizeY * 1.414;
		} else {
			// The portrait case uses the same minimum width: 707.2 becomes 1300.2, Y ≈ 1838.5,
			// plus 150 is 1988.5, and X ≈ 1406.3.
			while (frameworkSizeX < Sheet.MIN_WIDTH_PORTRAIT){
				frameworkSizeX += 1;
			}
			frameworkSizeY = frameworkSizeX * 1.414;
			frameworkSizeY += 150; // Márgen extra
			frameworkSizeX = frameworkSizeY / 1.414;
		}

		AnchorPane result = new AnchorPane();
		result.setPrefSize(frameworkSizeX, frameworkSizeY);
		result.getStyleClass().add("rectangle-transparent");

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(result), this.getClass().toString());
		return result;
	}
}
