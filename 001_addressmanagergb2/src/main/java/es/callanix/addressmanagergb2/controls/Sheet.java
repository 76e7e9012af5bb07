/*
 * Models one printable page as nested panes. rootParent adds padding and the sombra style around
 * root, the white-paper pane that carries the page number, and root holds canvas, where the node
 * container and any frame are placed. Every size change is written to the preferred size of all
 * these panes, and getWidth and getHeight read it back from rootParent. addNode estimates how full
 * the page is and, in portrait only, refuses a node that overflows so the caller can open another
 * page.
 */
package es.callanix.addressmanagergb2.controls;

import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class Sheet {

	// Page configuration
	private int pageNumber;
	/**
	 * Running estimate of content height built by addNode; it only grows.
	 */
	private double height = 0;
	private AnchorPane rootParent;
	private AnchorPane root;
	private AnchorPane canvas;
	private AnchorPane framework;

	private Pane nodesContainer;

	// A4 proportion
	public static final double MIN_WIDTH_PORTRAIT = 1300.0;
	/**
	 * 1300 × 1.414 = 1838.2. setLandscape swaps the portrait pair rather than using the landscape
	 * constants, which hold the same values.
	 */
	public static final double MIN_HEIGHT_PORTRAIT = MIN_WIDTH_PORTRAIT * 1.414;
	public static final double MIN_WIDTH_LANDSCAPE = MIN_WIDTH_PORTRAIT * 1.414;
	public static final double MIN_HEIGHT_LANDSCAPE = 1300.0;

	/**
	 * addNode rejects overflowing nodes only while this is true.
	 */
	private boolean isPortrait = true;

	/**
	 * Page height for the current orientation: 1838.2 in portrait, 1300 in landscape.
	 */
	public double currentMaxHeight;

	private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

	Pos posicion;

	public Sheet(){
		this(1);
	}

	public Sheet(int pageNumber){
		this.pageNumber = pageNumber;
		canvas = new AnchorPane();
		root = new AnchorPane();
		root.getChildren().addAll(canvas);
		root.getStyleClass().addAll("white-paper");

		// Se coloca el número de página
		Label pn = new Label();
		pn.setText(this.pageNumber + "");
		pn.setFont(Font.font("Arial", FontWeight.BOLD, 20));
		root.getChildren().add(pn);
		AnchorPane.setBottomAnchor(pn, 10.0);
		AnchorPane.setRightAnchor(pn, 25.0);

		rootParent = new AnchorPane(root);
		rootParent.setPadding(new Insets(10, 10, 10, 10));

		rootParent.getStyleClass().add("sombra");

		// Se colocan las hojas con un pequeño margen
		AnchorPane.setTopAnchor(root, 4.0);
		AnchorPane.setLeftAnchor(root, 4.0);

		// Pages start in portrait at 1300 by 1838.2, and nodesContainer stays null until setVBox,
		// setHBox or setAnchorPane runs.
		setPortrait();
	}

	public void setPortrait(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		rootParent.setPrefSize(MIN_WIDTH_PORTRAIT, MIN_HEIGHT_PORTRAIT);
		root.setPrefSize(MIN_WIDTH_PORTRAIT, MIN_HEIGHT_PORTRAIT);
		canvas.setPrefSize(MIN_WIDTH_PORTRAIT, MIN_HEIGHT_PORTRAIT);
		if (nodesContainer != null){
			nodesContainer.setPrefSize(MIN_WIDTH_PORTRAIT, MIN_HEIGHT_PORTRAIT);
		}
		currentMaxHeight = MIN_HEIGHT_PORTRAIT;
		isPortrait = true;

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public void setLandscape(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		rootParent.setPrefSize(MIN_HEIGHT_PORTRAIT, MIN_WIDTH_PORTRAIT);
		root.setPrefSize(MIN_HEIGHT_PORTRAIT, MIN_WIDTH_PORTRAIT);
		canvas.setPrefSize(MIN_HEIGHT_PORTRAIT, MIN_WIDTH_PORTRAIT);
		if (nodesContainer != null){
			nodesContainer.setPrefSize(MIN_HEIGHT_PORTRAIT, MIN_WIDTH_PORTRAIT);
		}
		currentMaxHeight = MIN_WIDTH_PORTRAIT;
		isPortrait = false;

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	/**
	 * Se añaden un nodo a la lista
	 * @param node nodo a añadir
	 * @return false si el nodo no cabe en la hoja
	 */
	public boolean addNode(Node node){
		// The node goes into whichever of the three container types is installed.
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		boolean result = true;

		// HBox
		if (nodesContainer instanceof HBox){
			((HBox) nodesContainer).getChildren().add(node);
		}

		// Vbox
		if (nodesContainer instanceof VBox){
			((VBox) nodesContainer).getChildren().add(node);
		}

		// Anchor
		if (nodesContainer instanceof AnchorPane){
			((AnchorPane) nodesContainer).getChildren().add(node);
		}

		// Se comprueba si la distancia del nodo, debido a que no se puede comprobar la altura, se debe intuir
		if (node.getLayoutX() > getWidth()){
			// Se constatan las medidas con un poco de margen
			this.setLandscape();
			// A node placed beyond the right edge switches the page to landscape and sets its
			// width to the node's right edge plus 100 px; for example, layoutX 1400 and a width of
			// 200 give 1700.
			this.setWidth(node.getLayoutX() + node.getBoundsInParent().getWidth() + 100);
		}

		// Se obtiene la altura de tal forma que se tiene en cuenta el margen, también depende del zoom!!
		// Esto es sólo para proporciones portrait, sólo debería valorarse en el caso portrait
		height += node.getBoundsInParent().getHeight() * 7.3; // Margen razonable
		
		// Si es demasiado grande, borro el último nodo
		if (height > getHeight() && isPortrait){
			// Each node adds its height × 7.3. With 20 px nodes and the default portrait height of
			// 1838.2, twelve fit (1752), while the thirteenth (1898) is removed again and false is
			// returned.
			result = false;
			nodesContainer.getChildren().remove(node);
		}

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), String.valueOf(result), this.getClass().toString());
		return result;
	}

	/**
	 * Resizes all four panes, keeping the current height read from rootParent.
	 */
	private void setWidth(double newWidth){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		rootParent.setPrefSize(newWidth, getHeight());
		root.setPrefSize(newWidth, getHeight());
		canvas.setPrefSize(newWidth, getHeight());
		if (nodesContainer != null){
			nodesContainer.setPrefSize(newWidth, getHeight());
		}

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}
	
	/**
	 * Mirror of setWidth, keeping the current width.
	 */
	private void setHeight(double newHeight){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		rootParent.setPrefSize(getWidth(), newHeight);
		root.setPrefSize(getWidth(), newHeight);
		canvas.setPrefSize(getWidth(), newHeight);
		if (nodesContainer != null){
			nodesContainer.setPrefSize(getWidth(), newHeight);
		}

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public AnchorPane getFramework() {
		return framework;
	}

	public void setFramework(AnchorPane framework) {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// A null frame is ignored. The frame joins canvas beside any container, and a later
		// setVBox, setHBox or setAnchorPane would clear it. setWidth runs first and setHeight then
		// reads the new width, so the page ends at the frame's maximum size, e.g. 1512.3 by
		// 1069.5.
		if (framework != null){
			this.framework = framework;
			canvas.getChildren().add(framework);
			this.setWidth(framework.getMaxWidth());
			this.setHeight(framework.getMaxHeight());
		}

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Width and height come from rootParent's preferred size, which every resize writes.
	 */
	public double getWidth() {
		return rootParent.getPrefWidth();
	}

	public double getHeight() {
		return rootParent.getPrefHeight();
	}

	public Pane getNodesContainer() {
		return nodesContainer;
	}

	public AnchorPane getCanvas() {
		return canvas;
	}
	
	@SuppressWarnings("unused")
	public void setVBox(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		nodesContainer = new VBox();
		nodesContainer.setPadding(new Insets(20,20,20,20));
		// Each container setter clears canvas, dropping any earlier container, its nodes and any
		// frame.
		canvas.getChildren().clear();
		canvas.getChildren().add(nodesContainer);

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	@SuppressWarnings("unused")
	public void setHBox(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		nodesContainer = new HBox();
		nodesContainer.setPadding(new Insets(20,20,20,20));
		canvas.getChildren().clear();
		canvas.getChildren().add(nodesContainer);

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}
	
	public void setAnchorPane(){
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		nodesContainer = new AnchorPane();
		nodesContainer.setPadding(new Insets(20,20,20,20));
		canvas.getChildren().clear();
		canvas.getChildren().add(nodesContainer);

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public AnchorPane getSheet() {
		logger.info(new Object() {}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		logger.info(logger.done(new Object() {}.getClass().getEnclosingMethod().getName()), rootParent.toString(), this.getClass().toString());
		// Returns the outermost pane, which includes the padding and shadow style.
		return rootParent;
	}
}
