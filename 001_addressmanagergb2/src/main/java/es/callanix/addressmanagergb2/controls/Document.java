/*
 * Spreads JavaFX nodes over an ordered list of Sheet pages. setVBox or setAnchorPane records which
 * Sheet method installs the node container and then creates a sheet. addSheet invokes that method
 * by reflection on each new sheet, and addNode always fills the last sheet, opening another when
 * the node does not fit.
 */
package es.callanix.addressmanagergb2.controls;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javafx.scene.Node;

public class Document {

	public ArrayList<Sheet> sheets;
	Sheet currentSheet;
	Framework framework;
	/**
	 * Name of the public no-argument Sheet method that addSheet invokes on each new sheet.
	 */
	String canvasContentFunction = "setVBox";

	private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
	
	public Document(){
		sheets = new ArrayList<Sheet>();
	}

	public void addSheet(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Se crea la hoja
		Sheet sheet = new Sheet(sheets.size() + 1);
		// New sheets are numbered list size plus one, so the third sheet shows page 3. Reflective
		// failures are only printed, and the sheet is still appended.
		try {
			Class.forName("es.callanix.addressmanagergb2.controls.Sheet").getDeclaredMethod(canvasContentFunction).invoke(sheet);
		} catch (IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		sheets.add(sheet);

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public Sheet getSheet(int i){
		return sheets.get(i);
	}

	public Sheet getLastSheet(){
		// Throws IndexOutOfBoundsException while no sheet exists, so setVBox, setAnchorPane or
		// addSheet must run before addNode.
		return sheets.get(sheets.size()-1);
	}

	/**
	 * Returns false only when the node is rejected even by a freshly created, empty sheet; that
	 * extra sheet stays in the list.
	 */
	public boolean addNode(Node node) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		boolean result = true;

		// Se obtiene la última hoja
		currentSheet = getLastSheet();
		// Si no se puede añadir
		if (currentSheet.addNode(node) == false){

			// Se crea una hoja nueva
			addSheet();

			// Se obtiene que hoja es
			currentSheet = getLastSheet();
			// Se añade
			if (currentSheet.addNode(node) == false){
				result = false;
			}
		}

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(result), this.getClass().toString());
		return result;
	}

	public ArrayList<Sheet> getSheets() {
		return sheets;
	}

	public void setVBox(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		canvasContentFunction = "setVBox";
		addSheet();
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public void setAnchorPane(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		canvasContentFunction = "setAnchorPane";
		addSheet();
		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}
}
