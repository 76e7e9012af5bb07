/*
 * Draws a row of DIP switches whose positions spell an integer in binary. render turns codigo into
 * a binary string padded to numDIPS digits and optionally reversed. It then builds one switch per
 * digit with getDip, placed between transparent spacers under an ON caption. Arrays passed to
 * configureOnOff and configureEnabled override single positions, forcing a switch on or off or
 * greying it out. Callers set codigo, numDIPS and these options before render, which reads them
 * only when called.
 */
package es.callanix.addressmanagergb2.controls;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.util.ArrayList;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class Dip {
	/**
	 * codigo is the value shown, numDIPS the minimum number of switches, and code_max the value
	 * that render turns into 0.
	 */
	public int codigo, numDIPS, code_max;
	public boolean isReversed;
	/**
	 * Per-position overrides, indexed by position minus 1. An empty array means no overrides, and
	 * a null entry leaves that position alone.
	 */
	public Boolean[] configEnabled = new Boolean[0], 
					 configOnOff = new Boolean[0];
	
	private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
	
	/**
	 * Leaves numDIPS and code_max at 0, so render pads nothing and wraps only a codigo of 0.
	 */
	public Dip() {
		codigo=0;
		isReversed=false;
	}
	
	public Dip(int numDIPS, int codigo) {
		this.codigo = codigo;
		this.numDIPS=numDIPS;
		isReversed=false;
		// 1024 is 2 to the 10th, the first value that needs 11 binary digits.
		code_max = 1024;
	}	
	
	public int getCode_max() {
		return code_max;
	}

	public void setCode_max(int code_max) {
		this.code_max = code_max;
	}

	public void isReversed(boolean isReversed) {
		this.isReversed=isReversed;
	}
	
	public void configureEnabled(Boolean[] configEnabled) {
		this.configEnabled=configEnabled;
	}
	
	public void configureOnOff(Boolean[] configOnOff) {
		this.configOnOff=configOnOff;
	}

	public AnchorPane render() {
		// LOG
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		// Only exact equality wraps, and it changes codigo itself. A larger value such as 1025
		// keeps 11 digits and draws 11 switches even when numDIPS is 10.
		if (codigo==code_max) codigo = 0;
				
		// Conversor decimal a binario. Con los ceros necesarios.
		String codigoString = Integer.toBinaryString(codigo);
		while (codigoString.length()<numDIPS) codigoString = "0"+ codigoString;
		// Example: codigo 5 with numDIPS 4 gives "0101", or "1010" when reversed; the leftmost
		// digit becomes switch 1.
		if(isReversed) codigoString = new StringBuffer(codigoString).reverse().toString();
		
		ArrayList<VBox> box_dips = new ArrayList();
		
		int i = 1;
		
		// A spacer goes before the first switch and after each one, so n switches give 2n+1
		// children.
		box_dips.add(getDipSpace());
		
		for (final char dipOnOff: codigoString.toCharArray()) {			
			box_dips.add(getDip(String.valueOf(dipOnOff), i));
			
			box_dips.add(getDipSpace());
			
			i++;
		}
		
		// La parte de ON (grande) que imita al DIP.
		Label onDIP = new Label("  ON");
		onDIP.setFont(Font.font("Arial", FontWeight.BOLD, 9));
		
		HBox hb = new HBox();
		hb.getChildren().addAll(box_dips);
		
		VBox vb = new VBox(onDIP,hb);		
		
		AnchorPane ap = new AnchorPane();
		
		ap.getChildren().add(vb);
		ap.getStyleClass().add("dip-like");
		// USE_PREF_SIZE keeps the pane from stretching to fill its parent.
		ap.setMaxWidth(Region.USE_PREF_SIZE);
		ap.setMaxHeight(Region.USE_PREF_SIZE);

		// LOG
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), ap.toString(), getClass().toString());
				
		return ap;
	}
	
	/**
	 * Acoplamiento del resto al DIP. Sirve para posicionar cada dip en su lugar.
	 */
	private VBox getDipSpace() {
		// LOG
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		Rectangle rect = new Rectangle();
		rect.setFill(Color.TRANSPARENT);
		rect.setWidth(3);
		rect.setHeight(3);
		VBox space = new VBox(rect);
		space.setSpacing(1);

		// LOG
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), space.toString(), getClass().toString());
		
		return space;
	}
	
	/**
	 * Crea un interruptor DIP con su número de posición debajo
	 * 
	 * @return Interruptor creado
	 */
	public VBox getDip(String isOn, int position) {
		// LOG
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		// A non-empty override array needs an entry for every drawn position; otherwise indexing
		// past its end throws.
		if(configOnOff.length>0 && configOnOff[position-1]!=null) {
			if(configOnOff[position-1]) isOn="1";
			else isOn="0";
		}
				
		boolean isDisabled = false;
		
		// Only an explicit false disables the switch; true and null both leave it enabled.
		if(configEnabled.length>0 && configEnabled[position-1]!=null) {
			if(configEnabled[position-1]) isDisabled=false;
			else isDisabled=true;
		}
		
		// All four switch variants are built on each call, and one is picked below.
		Rectangle purpleRectangle = new Rectangle();
		purpleRectangle.setStrokeType(StrokeType.CENTERED);
		purpleRectangle.setStrokeWidth(1);
		purpleRectangle.setStroke(Color.BLACK);
		purpleRectangle.setWidth(5);
		purpleRectangle.setHeight(5);
		purpleRectangle.setFill(Color.RED);
		
		Rectangle whiteRectangle = new Rectangle();
		whiteRectangle.setStrokeType(StrokeType.CENTERED);
		whiteRectangle.setStrokeWidth(1);
		whiteRectangle.setStroke(Color.BLACK);
		whiteRectangle.setWidth(5);
		whiteRectangle.setHeight(5);
		whiteRectangle.setFill(Color.WHITE);
		
		Rectangle disabledPurpleRectangle = new Rectangle();
		disabledPurpleRectangle.setStrokeType(StrokeType.CENTERED);
		disabledPurpleRectangle.setStrokeWidth(1);
		disabledPurpleRectangle.setStroke(Color.GREY);
		disabledPurpleRectangle.setWidth(5);
		disabledPurpleRectangle.setHeight(5);
		disabledPurpleRectangle.setFill(Color.LIGHTGRAY);
		
		Rectangle disabledWhiteRectangle = new Rectangle();
		disabledWhiteRectangle.setStrokeType(StrokeType.CENTERED);
		disabledWhiteRectangle.setStrokeWidth(1);
		disabledWhiteRectangle.setStroke(Color.GREY);
		disabledWhiteRectangle.setWidth(5);
		disabledWhiteRectangle.setHeight(5);
		disabledWhiteRectangle.setFill(Color.LIGHTGRAY);
		
		Rectangle emptyRectangle = new Rectangle();		
		emptyRectangle.setWidth(5);
		emptyRectangle.setHeight(6);
		emptyRectangle.setFill(Color.TRANSPARENT);
		emptyRectangle.setStroke(Color.TRANSPARENT);
		
		VBox vbDIP = null;
		
		// The lever sits at the bottom for 0 and at the top for 1, nearer the ON caption. Any
		// value other than "0" or "1" leaves vbDIP null, and setStyle then throws.
		if(isOn.equals("0")) {
			vbDIP = new VBox(emptyRectangle,whiteRectangle);
			
			if(isDisabled) vbDIP = new VBox(emptyRectangle,disabledWhiteRectangle);
			
		}else if(isOn.equals("1")) {
			vbDIP = new VBox(purpleRectangle,emptyRectangle);
			
			if(isDisabled) vbDIP = new VBox(disabledPurpleRectangle,emptyRectangle);
		}
		
		vbDIP.setStyle(
    		    "-fx-padding: 0.8;" + 
    		    "-fx-border-style: solid inside;" + 
    		    "-fx-border-width: 0.8;" +
    		    "-fx-border-insets: 0;" + 
    		    "-fx-border-radius: 0;"
    		);
		// Se añade el número debajo del DIP
		Label label_position = new Label();
		label_position.setFont(Font.font("Arial", FontWeight.BOLD, 7));
		label_position.setText(String.valueOf(position));
		label_position.setCenterShape(true);
		label_position.setAlignment(Pos.CENTER);
		label_position.setPrefWidth(10);
		
		// The position number goes below the switch, centred in the same 10 pixel width.
		VBox vbDIPFin = new VBox(vbDIP, label_position);
		vbDIPFin.setMaxWidth(10);
		
		// LOG
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), vbDIPFin.toString(), getClass().toString());
		
		return vbDIPFin;
	}	
	
}
