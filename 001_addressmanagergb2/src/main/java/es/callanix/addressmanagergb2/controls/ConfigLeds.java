/*
 * Draws a column of LED indicators, four for each known combination, whose on/off pattern depends
 * on a board's type and push-button variant. render asks getCode for a Boolean pattern chosen from
 * the Placa's getTipoPlaca and getPulsadores values. getLed turns each entry into a coloured
 * circle with an ON or OFF label, and render stacks them 3 pixels apart. Each method logs its
 * start and completion through LoggerCallanix.
 */
package es.callanix.addressmanagergb2.controls;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Placa;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class ConfigLeds {
	Placa placa;
	
	private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
	
	public ConfigLeds() {
		
	}
	
	/**
	 * The no-argument constructor leaves placa null, so render needs a Placa supplied through this
	 * one.
	 */
	public ConfigLeds(Placa placa) {
		this.placa = placa;
	}
		
	public AnchorPane render() {
		// LOG
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		// Leds
		VBox vb = new VBox();
		Boolean[] code = getCode();
		HBox hb = new HBox();
		
		for(Boolean bool : code) {
			hb = getLed(bool);
			vb.getChildren().add(hb);
		}
		
		vb.setSpacing(3);
		
		AnchorPane ap = new AnchorPane();
		
		ap.getChildren().add(vb);
		
		// Fixed pixel offset of the LED column inside its parent.
		ap.setTranslateX(23);
		ap.setTranslateY(2);

		// LOG
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), ap.toString(), getClass().toString());
				
		return ap;
	}
	
	private Boolean[] getCode() {
		// LOG
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		// Stays empty when the type or button variant matches none of the cases, which gives a
		// column with no LEDs.
		Boolean[] code = {};
		
		// SIMPLE and DOBLE give the same pattern for every type, while CODIFICADA lights one more
		// LED; for example, ROUTER with CODIFICADA gives ON, ON, ON, OFF.
		if(this.placa.getTipoPlaca().equals(Placa.STANDARD)) {
			// 1,0,0,0
			if(this.placa.getPulsadores().equals(Placa.SIMPLE)) {
				code = new Boolean[]{true, false, false, false};
			}else if(this.placa.getPulsadores().equals(Placa.DOBLE)) {
				// 1,0,0,0
				code = new Boolean[]{true, false, false, false};
			}
			else if(this.placa.getPulsadores().equals(Placa.CODIFICADA)) {
				// 1,0,1,0
				code = new Boolean[]{true, false, true, false};
			}
			
		}else if(this.placa.getTipoPlaca().equals(Placa.ROUTER)) {
			// 1,1,0,0
			if(this.placa.getPulsadores().equals(Placa.SIMPLE)) {
				code = new Boolean[]{true, true, false, false};
			}else if(this.placa.getPulsadores().equals(Placa.DOBLE)) {
				code = new Boolean[]{true, true, false, false};
			}else if(this.placa.getPulsadores().equals(Placa.CODIFICADA)) {
				code = new Boolean[]{true, true, true, false};
			}
			
		} else if(this.placa.getTipoPlaca().equals(Placa.GATEWAY)) {
			// 0,0,1,0
			if(this.placa.getPulsadores().equals(Placa.SIMPLE)) {
				code = new Boolean[]{false, false, true, false};
			}else if(this.placa.getPulsadores().equals(Placa.DOBLE)) {
				code = new Boolean[]{false, false, true, false};
			}
			else if(this.placa.getPulsadores().equals(Placa.CODIFICADA)) {
				// Here the coded variant moves the single lit LED to the fourth position instead
				// of adding one: OFF, OFF, OFF, ON.
				code = new Boolean[]{false, false, false, true};
			}
			
		}else if(this.placa.getTipoPlaca().equals(Placa.TELEFONOS)) {
			// 0,1,0,0
			if(this.placa.getPulsadores().equals(Placa.SIMPLE)) {
				code = new Boolean[]{false, true, false, false};
			}else if(this.placa.getPulsadores().equals(Placa.DOBLE)) {
				code = new Boolean[]{false, true, false, false};
			}
			else if(this.placa.getPulsadores().equals(Placa.CODIFICADA)) {
				code = new Boolean[]{false, true, true, false};
			}
		}
		
		// LOG
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(code), getClass().toString());
		
		return code;
	}
	
	public HBox getLed(Boolean state){
		// LOG
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		Circle c = new Circle();
		c.setRadius(6.5);
		
		Label ledLabel = new Label();
		ledLabel.setTextFill(Color.WHITE);
		ledLabel.setFont(Font.font("Arial", FontWeight.BOLD, 10));
		// state is unboxed, so a null entry would throw; getCode never puts null in its arrays.
		if(state) {
			// Half-transparent yellow for ON and half-transparent grey for OFF.
			c.setFill(new Color(1, 1, 0, 0.5));
			ledLabel.setText(" ON");
		}else {
			c.setFill(new Color(0.5, 0.5, 0.5, 0.5));
			ledLabel.setText(" OFF");
		}
		
		// LOG
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(state), getClass().toString());
		
		return new HBox(c,ledLabel);
	}
}
