/*
 * A JavaFX controller for a window that lists installations and their plates (Placa) and copies a
 * chosen plate, with its modules and terminals, into the installation whose id Storage holds under
 * InstalacionController. FXML calls initialize first, which fills the filter combos, table columns
 * and the order and name-field menus. setMainApp must follow: it opens the connection, builds the
 * tree and the table, installs the event handlers and closes the connection. Tree clicks, table
 * selection and double clicks set currentInstalacion and currentPlaca and can start makeCopyPlaca.
 * makeCopyPlaca asks for confirmation, copies on a background thread and finishes on the FX
 * thread. The order and name-field menus save their choices through Storage and rebuild the tree
 * and the table.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.controls.StringTreeView;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.TreeCellImportaPlateImpl;
import es.callanix.addressmanagergb2.helper.contextmenu.TableImportaPlateContextMenu;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.enumerations.TiposPlaca;
import es.callanix.addressmanagergb2.helper.enumerations.TiposPulsadores;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.interfaces.SetMainApp;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class ImportarPlacaController implements Initializable, SetMainApp {

	/**
	 * Set only in setMainApp. The cell factories built in initData read it when a cell is drawn
	 * rather than when the factory is made, so it must be set before any row with data is shown.
	 */
	MainApp mainApp;
	
	@FXML
	Button btnClearFilter;
	@FXML
	TreeView<StringTreeView> tvProjectPlatesList;
	@FXML
	Label lblActualProject;

	@FXML
	TableView<Placa> tblPlacasList;
	@FXML
	ComboBox<TiposPlaca> cmbTipoPlaca;
	@FXML
	ComboBox<TiposPulsadores> cmbTipoPulsadores;
	@FXML
	ComboBox<String> cmbNumModulos;
	/**
	 * The source list for the table. Once gestionarEventosComboBox has run, the table shows a
	 * sorted, filtered view of this list, so refreshes must change this list and not the table's
	 * items.
	 */
	private ObservableList<Placa> listaPlacas;
	private ObservableList<TiposPlaca> listaTiposPlaca;
	private ObservableList<TiposPulsadores> listaTipoPulsador;
	private ObservableList<String> listaNumModulos;
	
	/**
	 * Replaced with a new node every time llenarTreeView runs, so no old installation or plate
	 * nodes are kept.
	 */
	TreeItem<StringTreeView> rootNode;
	
	/**
	 * Read from Storage when the controller is built. initData uses it to select the matching
	 * radio item, setOrder overwrites it, and llenarTreeView passes it as the sort order for
	 * installations.
	 */
	String orden = Storage.GetImportarPlacaOrden(ImportarPlacaController.class);
	/**
	 * Each checked field name followed by Storage.separator. setName rebuilds it and saves it to
	 * Storage.
	 */
	String generarNombreInstalacion = Storage.GetImportarPlacaNombreInstalacion(ImportarPlacaController.class);

	/**
	 * llenarListView loads the plates of this installation. It is set by llenarTreeView, when the
	 * tree holds the installation stored for the main window, and by a single click on an
	 * installation node.
	 */
	private Instalacion currentInstalacion = new Instalacion();
	/**
	 * The plate makeCopyPlaca copies. The table selection listener points it at the selected row's
	 * object, and a double click on a plate node reads into it by id.
	 */
	public Placa currentPlaca = new Placa();

	@FXML
	private TableColumn<Placa, String> clmnnombre;
	@FXML
	private TableColumn<Placa, String> clmndireccion;
	@FXML
	private TableColumn<Placa, String> clmnnumero;
	@FXML
	private TableColumn<Placa, String> clmnedificio;
	@FXML
	private TableColumn<Placa, String> clmnescalera;
	@FXML
	private TableColumn<Placa, String> clmnpiso;
	@FXML
	private TableColumn<Placa, String> clmnpuerta;
	@FXML
	private TableColumn<Placa, String> clmntipoPlaca;
	@FXML
	private TableColumn<Placa, String> clmnnummodulos;
	@FXML
	private TableColumn<Placa, String> clmntipopulsadores;
	@FXML
	private TableColumn<Placa, String> clmnnumSerie;
	@FXML
	private TableColumn<Placa, String> clmnnotas;

	/**
	 * Reassigned for every row the row factory creates, so it only ever holds the menu of the last
	 * row built. Each row keeps its own menu through its binding.
	 */
	private ContextMenu rowMenu;
	
	// logger info
	private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());
	
	@FXML
	private ToggleGroup tgOrderMenu;
	
	@FXML
	private Menu menuSitesName;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The empty anonymous subclass gives access to the Method that encloses it, so getName()
		// returns the current method's name for the trace line. The same pattern is used
		// throughout.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		initData();
		
		// Info para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public void initData() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		listaTiposPlaca = FXCollections.observableArrayList(TiposPlaca.values());
		listaTipoPulsador = FXCollections.observableArrayList(TiposPulsadores.values());
		
		// The leading empty entry means "any number of modules". The numeric entries run from "0"
		// up to and including NUM_MAX_MODULOS; for example, a maximum of 3 gives "", "0", "1",
		// "2", "3".
		listaNumModulos = FXCollections.observableArrayList();
		listaNumModulos.add("");
		for (int i = 0; i <= Modulo.NUM_MAX_MODULOS; i++)
			listaNumModulos.add(String.valueOf(i));

		cmbTipoPlaca.setItems(listaTiposPlaca);
		// Index 0 is the state clearFilter returns to. When all three combos are at index 0, the
		// filter predicate accepts every plate.
		cmbTipoPlaca.getSelectionModel().select(0);
		cmbTipoPulsadores.setItems(listaTipoPulsador);
		cmbTipoPulsadores.getSelectionModel().select(0);
		cmbNumModulos.setItems(listaNumModulos);
		cmbNumModulos.getSelectionModel().select(0);

		lblActualProject.setFont(Font.font("Arial", FontWeight.BOLD, 15));

		
		// The table is first bound straight to this list. gestionarEventosComboBox later swaps in
		// a sorted, filtered view over the same list.
		listaPlacas = FXCollections.observableArrayList();
		tblPlacasList.setItems(listaPlacas);
		clmnnombre.setCellValueFactory(new PropertyValueFactory<Placa, String>("nombre"));
		clmndireccion.setCellValueFactory(new PropertyValueFactory<Placa, String>("direccion"));
		clmnnumero.setStyle("-fx-alignment: CENTER-RIGHT;");
		clmnnumero.setCellValueFactory(new PropertyValueFactory<Placa, String>("numero"));
		clmnedificio.setStyle("-fx-alignment: CENTER-RIGHT;");
		clmnedificio.setCellValueFactory(new PropertyValueFactory<Placa, String>("edificio"));
		clmnescalera.setStyle("-fx-alignment: CENTER-RIGHT;");
		clmnescalera.setCellValueFactory(new PropertyValueFactory<Placa, String>("escalera"));
		clmnpiso.setStyle("-fx-alignment: CENTER-RIGHT;");
		clmnpiso.setCellValueFactory(new PropertyValueFactory<Placa, String>("piso"));
		clmnpuerta.setStyle("-fx-alignment: CENTER-RIGHT;");
		clmnpuerta.setCellValueFactory(new PropertyValueFactory<Placa, String>("puerta"));
		clmntipoPlaca.setCellValueFactory(new PropertyValueFactory<Placa, String>("tipoPlaca"));
		clmntipopulsadores.setCellValueFactory(new PropertyValueFactory<Placa, String>("pulsadores"));
		// setStyle replaces the whole inline style, so the CENTER style set two lines below is the
		// one this column keeps.
		clmnnummodulos.setStyle("-fx-alignment: CENTER-RIGHT;");
		clmnnummodulos.setCellValueFactory(new PropertyValueFactory<Placa, String>("numModulos"));
		clmnnummodulos.setStyle("-fx-alignment: CENTER;");
		clmnnumSerie.setCellValueFactory(new PropertyValueFactory<Placa, String>("numSerie"));
		clmnnotas.setCellValueFactory(new PropertyValueFactory<Placa, String>("notas"));
		// Each CR or LF in the notes becomes one space, so multi-line notes stay on one table
		// line; "a\r\nb" is shown as "a  b" with two spaces.
		clmnnotas.setCellFactory(column -> {
			TableCell<Placa, String> cell = new TableCell<Placa, String>() {
				@Override
				protected void updateItem(String string, boolean empty) {
					super.updateItem(string, empty);
					if (string == null || empty)
						setText(null);
					else
						setText(string.replaceAll("[\n\r]", " "));
				}
			};
			return cell;
		});
		// Shows the translation looked up under "placa_tipo_placa_" plus the raw value, not the
		// raw value itself. The push-button column below does the same with its own prefix.
		clmntipoPlaca.setCellFactory(column -> {
			TableCell<Placa, String> cell = new TableCell<Placa, String>() {
				@Override
				protected void updateItem(String string, boolean empty) {
					super.updateItem(string, empty);
					if (string == null || empty) {
						setText(null);
					} else {
						setText(mainApp.getTranslatedText("placa_tipo_placa_"+string));
					}
				}
			};
			return cell;
		});
		clmntipopulsadores.setCellFactory(column -> {
			TableCell<Placa, String> cell = new TableCell<Placa, String>() {
				@Override
				protected void updateItem(String string, boolean empty) {
					super.updateItem(string, empty);
					if (string == null || empty) {
						setText(null);
					} else {
						setText(mainApp.getTranslatedText("placa_tipo_pulsadores_"+string));
					}
				}
			};
			return cell;
		});
		
		// Every item in this menu is cast to CheckMenuItem, so any other kind of item would throw
		// here. The field name is the item id without its "cmi" prefix; for example, "cmiNombre"
		// gives "Nombre".
		for (MenuItem menuItem : menuSitesName.getItems()) {
			CheckMenuItem cmi = (CheckMenuItem) menuItem;
			String campo = cmi.getId().subSequence(new String("cmi").length(), cmi.getId().length()).toString();
			// The item is checked when the stored string contains the field name followed by the
			// separator, which is the same format setName writes.
			if (Storage.GetImportarPlacaNombreInstalacion(ImportarPlacaController.class).contains(campo + Storage.separator)) {
				cmi.setSelected(true);
			}
		}
		
		// Maps the stored order value to a radio item id. The radio item is restored only when the
		// stored value equals one of these literals; any other value leaves the group as FXML set
		// it.
		for (Toggle tm : tgOrderMenu.getToggles()) {
			switch (orden) {
			case "id_instalacion":
				if (((RadioMenuItem)tm).getId().equals("rmiId")) {
					tm.setSelected(true);
				}
				break;
			case "nombre":
				if (((RadioMenuItem)tm).getId().equals("rmiName")) {
					tm.setSelected(true);
				}
				break;
			case "referencia":
				if (((RadioMenuItem)tm).getId().equals("rmiReferencia")) {
					tm.setSelected(true);
				}
				break;
			default:
				break;
			}
		}
		
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}
	
	/**
	 * Selecting index 0 changes a combo's value, which fires its onAction and so reapplies the
	 * filter. A combo already at index 0 does not change and fires nothing.
	 */
	public void clearFilter() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		cmbTipoPlaca.getSelectionModel().select(0);
		cmbTipoPulsadores.getSelectionModel().select(0);
		cmbNumModulos.getSelectionModel().select(0);
		
		// Info para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	/**
	 * Must run after mainApp is set, because the row factory builds context menus from it.
	 */
	public void gestionarEventos() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		// Evento de selección de fila
		tblPlacasList.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Placa>() {
			@Override
			public void changed(ObservableValue<? extends Placa> observable, Placa oldValue, Placa newValue) {
				// Información para tracing
				logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
				logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), currentPlaca.toString(), this.getClass().toString());

				// newValue is null when the selection is cleared, for example when the list is
				// refilled. In that case currentPlaca keeps the last plate instead of becoming
				// null.
				if (newValue != null) {
					currentPlaca = newValue;
					logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), currentPlaca.toString(), this.getClass().toString());
				}

				// Información para tracing
				logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
			}
		});

		// Doble click en tabla de placas
		tblPlacasList.setRowFactory(tableView -> {
			TableRow<Placa> row = new TableRow<>();
			row.setOnMouseClicked(event -> {
				// Besides the click count, the row must not be empty. The placeholder null row
				// that llenarListView adds is not empty but has a null item, so the null check
				// below excludes it.
				if (event.getClickCount() == 2 && (!row.isEmpty())) {
					Placa rowData = row.getItem();
					if (rowData != null)
						try {
							// The copy thread started by makeCopyPlaca works on this connection
							// and closes it from its runLater block once the copy is done.
							mainApp.conexion.establecerConexion();

							// Copies currentPlaca. The first click of the double click has already
							// made it this row's item through the selection listener.
							makeCopyPlaca();
						} catch (Exception e) {
							// Errors are logged and shown only when DEBUG_STACK is set; otherwise
							// nothing is reported.
							if (mainApp.DEBUG_STACK) {
								logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
								mainApp.showStack(e);
							}
						}
				}
			});

			rowMenu = new TableImportaPlateContextMenu(mainApp);
			// Only rows holding a plate get the context menu. Empty rows and the null placeholder
			// row get none.
			row.contextMenuProperty().bind(Bindings.when(Bindings.isNotNull(row.itemProperty())).then(((TableImportaPlateContextMenu)rowMenu).getContextMenu(tblPlacasList, row))
					.otherwise((TableImportaPlateContextMenu) null));
			
			return row;
		});

		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public void gestionarEventosTreeView() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Evento de ratón (click simple y doble)
		EventHandler<MouseEvent> mouseEvent = event -> {
				// Nodo sobre el que se ha pulsado
				Node node = event.getPickResult().getIntersectedNode();

				// Solo si se pulsa sobre el texto o sobre una celda con texto
				if ((node instanceof Text) || (node instanceof TreeCell && ((TreeCell) node).getText() != null
						&& ((TreeCell) node).getParent() != null
						&& tvProjectPlatesList.getSelectionModel().getSelectedItem() != null)) {
					
					// Installation nodes carry Instalacion.class and plate nodes carry
					// Placa.class, as set in llenarTreeView. Those class objects choose the branch
					// below, and the id selects which record to read.
					int selected = tvProjectPlatesList.getSelectionModel().getSelectedItem().getValue().getIntIdAffected();
					Object clase = tvProjectPlatesList.getSelectionModel().getSelectedItem().getValue().getClasse();

					// Click simple (seleccionar la instalación)
					if (event.getClickCount() == 1 && event.getButton().equals(MouseButton.PRIMARY)) {
						// The installation is read into a new object, and currentInstalacion is
						// replaced only if that read returns without throwing. The table is then
						// refilled from it.
						if (clase.equals(Instalacion.class)) {
							try {
								mainApp.conexion.establecerConexion();
								Instalacion dummyInstalacion = new Instalacion();
								dummyInstalacion.leerInstalacion(mainApp.conexion.getConnection(), selected);
								currentInstalacion = dummyInstalacion;
								llenarListView();
								mainApp.conexion.cerrarConexion();
							} catch (Exception e) {
								if (mainApp.DEBUG_STACK) {
									logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
									mainApp.showStack(e);
								}
							}
						}
						// Mostrar el node home y llenar todas las placas
						else if (clase.equals("")) {
							try {
								mainApp.conexion.establecerConexion();
								llenarListViewAllPlates();
								mainApp.conexion.cerrarConexion();
							} catch (Exception e) {
								if (mainApp.DEBUG_STACK) {
									logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
									mainApp.showStack(e);
								}
							}
						}
					}
					// Click doble (copia placa)
					else if (event.getClickCount() == 2 && event.getButton().equals(MouseButton.PRIMARY)) {
						if (clase.equals(Placa.class)) {
							try {
								mainApp.conexion.establecerConexion();
								// currentPlaca may be the same object the table selection listener
								// took from listaPlacas, so this read also changes that row's
								// Placa.
								currentPlaca.leerPlaca(mainApp.conexion.getConnection(), selected);
								makeCopyPlaca();
							} catch (Exception e) {
								if (mainApp.DEBUG_STACK) {
									logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
									mainApp.showStack(e);
								}
							}
						}
					}

				}
		};
		// Añadir el evento a todo el árbol 
		tvProjectPlatesList.addEventHandler(MouseEvent.MOUSE_CLICKED, mouseEvent);

		// Fábrica de celdas del árbol
		tvProjectPlatesList.setCellFactory(new Callback<TreeView<StringTreeView>, TreeCell<StringTreeView>>() {
			@Override
			public TreeCell<StringTreeView> call(TreeView<StringTreeView> tree) {
				// Información para tracing
				logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
				// Each tree cell is drawn by TreeCellImportaPlateImpl.
				TreeCell<StringTreeView> cell = new TreeCellImportaPlateImpl(mainApp);

				// Información para tracing
				logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
				
				return cell;
			}
		});

		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public void gestionarEventosComboBox() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Muestra el valor del enumerado traducido
		Callback<ListView<TiposPlaca>, ListCell<TiposPlaca>> cellTiposPlacaFactory = new Callback<ListView<TiposPlaca>, ListCell<TiposPlaca>>() {
			@Override
			public ListCell<TiposPlaca> call(ListView<TiposPlaca> l) {
				return new ListCell<TiposPlaca>() {
					@Override
					protected void updateItem(TiposPlaca item, boolean empty) {
						super.updateItem(item, empty);

						// Información para tracing
						logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

						// The combo shows the enum's translated text rather than its toString.
						if (item != null && !empty) {
							setText(item.getTranslated(mainApp));
						} else {
							setItem(null);
						}

						// Información para tracing
						logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
					}
				};
			}
		};
		// Al combobox le añado estos métodos para que despliegue los items y coja el seleccionado
		cmbTipoPlaca.setButtonCell(cellTiposPlacaFactory.call(null));
		// The button cell comes from calling the factory with null, which works because the
		// factory ignores its ListView argument. The popup cells come from this factory.
		cmbTipoPlaca.setCellFactory(cellTiposPlacaFactory);

		// Muestra el valor del enumerado traducido
		Callback<ListView<TiposPulsadores>, ListCell<TiposPulsadores>> cellTiposPulsadoresFactory = new Callback<ListView<TiposPulsadores>, ListCell<TiposPulsadores>>() {
			@Override
			public ListCell<TiposPulsadores> call(ListView<TiposPulsadores> l) {
				return new ListCell<TiposPulsadores>() {
					@Override
					protected void updateItem(TiposPulsadores item, boolean empty) {
						super.updateItem(item, empty);

						// Información para tracing
						logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

						if (item != null && !empty) {
							setText(item.getTranslated(mainApp));
						} else {
							setItem(null);
						}

						// Información para tracing
						logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
					}
				};
			}
		};
		// Al combobox le añado estos métodos para que despliegue los items y coja el seleccionado
		cmbTipoPulsadores.setButtonCell(cellTiposPulsadoresFactory.call(null));
		cmbTipoPulsadores.setCellFactory(cellTiposPulsadoresFactory);

		// Se evalúa si filtrar o no

		// Lista de filtrado
		FilteredList<Placa> listaFiltradaPlacas = new FilteredList<>(listaPlacas, p -> true);

		// Filtro para tipo_placa
		cmbTipoPlaca.setOnAction(e -> {
			listaFiltradaPlacas.setPredicate(predicado -> {
				// Filtro básico
				if (predicado == null || cmbTipoPlaca.getSelectionModel().isSelected(0) && cmbTipoPulsadores.getSelectionModel().isSelected(0)
						&& cmbNumModulos.getSelectionModel().isSelected(0)) {
					return true;
				}
				// Filtro según seleccionados
				String tipoPlaca = (cmbTipoPlaca.getSelectionModel().getSelectedItem()).getTipo();
				String pulsadores = (cmbTipoPulsadores.getSelectionModel().getSelectedItem()).getTipo();
				String modulos = cmbNumModulos.getSelectionModel().getSelectedItem();
				// The empty module entry skips the module-count test. Any other entry is parsed as
				// an integer and must equal the plate's module count.
				if (modulos.equals("")) {
					if (predicado.getTipoPlaca().contains(tipoPlaca) && predicado.getPulsadores().contains(pulsadores)) {
						return true;
					}
				} else {
					if (predicado.getTipoPlaca().contains(tipoPlaca) && predicado.getPulsadores().contains(pulsadores)
							&& predicado.getNumModulos() == Integer.valueOf(modulos)) {
						return true;
					}
				}
				return false;
			});
		});
		// Filtro para tipo_pulsadores
		cmbTipoPulsadores.setOnAction(e -> {
			// Same predicate as the plate-type combo, so the order of changes does not matter.
			listaFiltradaPlacas.setPredicate(predicado -> {
				// Filtro básico
				if (predicado == null || cmbTipoPlaca.getSelectionModel().isSelected(0) && cmbTipoPulsadores.getSelectionModel().isSelected(0)
						&& cmbNumModulos.getSelectionModel().isSelected(0)) {
					return true;
				}
				// Filtro según seleccionados
				String tipoPlaca = (cmbTipoPlaca.getSelectionModel().getSelectedItem()).getTipo();
				String pulsadores = (cmbTipoPulsadores.getSelectionModel().getSelectedItem()).getTipo();
				String modulos = cmbNumModulos.getSelectionModel().getSelectedItem();
				if (modulos.equals("")) {
					if (predicado.getTipoPlaca().contains(tipoPlaca) && predicado.getPulsadores().contains(pulsadores)) {
						return true;
					}
				} else {
					if (predicado.getTipoPlaca().contains(tipoPlaca) && predicado.getPulsadores().contains(pulsadores)
							&& predicado.getNumModulos() == Integer.valueOf(modulos)) {
						return true;
					}
				}
				return false;
			});

		});
		// Filtro para num_modulos
		cmbNumModulos.setOnAction(e -> {
			// Same predicate again, installed when the module count changes.
			listaFiltradaPlacas.setPredicate(predicado -> {
				// Filtro básico
				if (predicado == null || cmbTipoPlaca.getSelectionModel().isSelected(0) && cmbTipoPulsadores.getSelectionModel().isSelected(0)
						&& cmbNumModulos.getSelectionModel().isSelected(0)) {
					return true;
				}
				// Filtro según seleccionados
				String tipoPlaca = (cmbTipoPlaca.getSelectionModel().getSelectedItem()).getTipo();
				String pulsadores = (cmbTipoPulsadores.getSelectionModel().getSelectedItem()).getTipo();
				String modulos = cmbNumModulos.getSelectionModel().getSelectedItem();
				if (modulos.equals("")) {
					if (predicado.getTipoPlaca().contains(tipoPlaca) && predicado.getPulsadores().contains(pulsadores)) {
						return true;
					}
				} else {
					if (predicado.getTipoPlaca().contains(tipoPlaca) && predicado.getPulsadores().contains(pulsadores)
							&& predicado.getNumModulos() == Integer.valueOf(modulos)) {
						return true;
					}
				}
				return false;
			});
		});

		// Lista ordenada en base a la lista tratada
		SortedList<Placa> listaOrdenadaPlacas = new SortedList<>(listaFiltradaPlacas);
		// Vincular tblPlacasList comparator a lista ordenada
		listaOrdenadaPlacas.comparatorProperty().bind(tblPlacasList.comparatorProperty());
		// Vincular listaOrdenadaPlacas a tblPlacasList
		tblPlacasList.setItems(listaOrdenadaPlacas);

		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	public void makeCopyPlaca() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Alert aceptar/cancelar importación
		Optional<ButtonType> result = mainApp.showAlert(Alert.AlertType.CONFIRMATION, mainApp.getTranslatedText("importar_placa_alert_import_header"), 
				mainApp.getTranslatedText("importar_placa_alert_import_body"));
		// En caso de confirmar
		boolean resultadoBool = true;
		// Only CANCEL aborts; any other button returned counts as confirmation.
		if (result.get() == ButtonType.CANCEL)
			resultadoBool = false;

		if (resultadoBool) {
			// Muestra la pantalla de carga
			mainApp.showLoading(mainApp.importarPlaca);

			// La copia se realiza en un hilo aparte
			Thread hiloCopiarPlaca = new Thread(new Runnable() {
				@Override
				public void run() {
					// Información para tracing
					logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
					
					Instalacion instalacion = new Instalacion();
					// The target is the installation stored under InstalacionController. Its
					// address and number replace the source plate's values below.
					instalacion.leerInstalacion(mainApp.conexion.getConnection(), Storage.GetInstalacion(InstalacionController.class));
					
					// Placa
					Placa placa = new Placa();
					placa.makeCopy(currentPlaca);
					// Setting the id to 0 makes guardarNuevaPlaca insert a new row. The module
					// loop then reads placa.getIdPlaca(), so it relies on the save leaving the new
					// id in placa.
					placa.setIdPlaca(0);
					placa.setIdInstalacion(Storage.GetInstalacion(InstalacionController.class));
					placa.setNombre(mainApp.getTranslatedText("mainapp_title_placa"));
					placa.setDireccion(instalacion.getDireccion());
					placa.setNumero(instalacion.getNumero());
					// The copy gets the translated generic plate title as its name and a row of
					// dashes as its serial number, not the source plate's values.
					placa.setNumSerie("----------");
					placa.guardarNuevaPlaca(mainApp.conexion.getConnection());

					// Módulos
					ArrayList<Modulo> listaModulosOriginales = new ArrayList<>();
					// Modules are loaded by the source plate's id, which currentPlaca still holds.
					Modulo.CargarListaModulos(mainApp.conexion.getConnection(), listaModulosOriginales, currentPlaca.getIdPlaca());
					// Maps each source module id to the id of its new copy, so terminals can be
					// moved to the copied modules.
					HashMap<Integer, Integer> listaModulosID = new HashMap<Integer, Integer>();
					
					for (Modulo modulo : listaModulosOriginales) {
						int idOriginal = modulo.getIdModulo();
						// The entry is first put with 0 and then replaced with the id
						// guardarNuevoModulo returns. For example, source modules 11 and 12 saved
						// as 40 and 41 give {11→40, 12→41}.
						listaModulosID.put(idOriginal, 0);

						modulo.setIdModulo(0);
						modulo.setIdPlaca(placa.getIdPlaca());
						listaModulosID.replace(idOriginal, modulo.guardarNuevoModulo(mainApp.conexion.getConnection()));
					}

					// Terminales
					ArrayList<Terminal> listaTerminalesOriginales = new ArrayList<>();
					// Terminals are loaded by the source plate's id. Each still holds a source
					// module id until the remap below.
					Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), listaTerminalesOriginales, currentPlaca.getIdPlaca());

					// El módulo tiene que ser el nuevo
					for (Terminal terminal : listaTerminalesOriginales) {
						// Swaps the source module id for the new one from the map before saving
						// the terminal as a new row.
						terminal.setIdModulo(listaModulosID.get(terminal.getIdModulo()));
						terminal.guardarNuevoTerminal(mainApp.conexion.getConnection());
					}

					// Runs on the FX thread after every insert has returned. The main window is
					// reloaded first, then the loading screen is closed, then the connection the
					// caller opened is closed, and last this window is closed.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							// Información para tracing
							logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
							
							// Recarga la ventana de fondo
							mainApp.instalacionController.cargarInstalacion();
							mainApp.instalacionController.cargaTablaPlacas();
							
							// Oculta la pantalla de carga
							mainApp.loading.close();

							// Cierra conexión de copiado de placa
							mainApp.conexion.cerrarConexion();
							
							// Cierra ventana
							mainApp.importarPlaca.close();
							
							// Información para tracing
							logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
						}
					});
					// Información para tracing
					logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
				}
			});
			// The method returns right after starting the thread, before the copy has finished.
			hiloCopiarPlaca.start();
		}

		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	/**
	 * Crea la raíz del árbol y la rellena con todas las instalaciones y sus placas.
	 * Se accede a todas las instalaciones y se reccorre hasta dar con todas las placas.
	 */
	public void llenarTreeView() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Root
		rootNode = new TreeItem<StringTreeView>(
				new StringTreeView(mainApp.getTranslatedText("importar_placa_header_tv")),
				new ImageView(new Image(MainApp.class.getResource("resources/images/root.png").toExternalForm())));
		// Expanding the root makes the installation folders visible as soon as the tree is set.
		rootNode.setExpanded(true);
		tvProjectPlatesList.setRoot(rootNode);
		tvProjectPlatesList.setShowRoot(true);

		// Obtener conexión
		Connection miConexion = mainApp.conexion.getConnection();

		ArrayList<Instalacion> listaInstalaciones = new ArrayList<>();
		// Installations come back sorted by the current orden value.
		Instalacion.llenarInformacionInstalaciones(miConexion, listaInstalaciones, orden);
		// Recorrido de todas las instalaciones
		for (Instalacion instalacion : listaInstalaciones) {
			// Definir nombre según los checked de instalaciones
			StringTreeView nombreInstalacion = new StringTreeView(instalacion.getNameByFields(Storage.GetImportarPlacaNombreInstalacion(ImportarPlacaController.class)), 
					instalacion.getClass(), instalacion.getIdInstalacion(), "", "");
			// Icono a instalación
			TreeItem<StringTreeView> nodeInstalacion = new TreeItem<StringTreeView>(nombreInstalacion,
					new ImageView(new Image(MainApp.class.getResource("resources/images/folder.png").toExternalForm())));
			// Añadir node a árbol
			rootNode.getChildren().add(nodeInstalacion);

			// Expande el folder de la instalación
			if (Storage.GetInstalacion(InstalacionController.class) == instalacion.getIdInstalacion()) {
				// The installation whose id matches the one stored for the main window is opened
				// and becomes currentInstalacion, so llenarListView shows its plates. If no
				// installation matches, currentInstalacion keeps its earlier value.
				nodeInstalacion.setExpanded(true);
				currentInstalacion = instalacion;
			}

			// Recorrido de todas las placas
			ArrayList<Placa> listaPlacas = new ArrayList<>();
			// This local list shadows the field, so building the tree never touches the table. One
			// plate query runs per installation.
			Placa.llenarInformacionPlacas(miConexion, listaPlacas, instalacion.getIdInstalacion());
			for (Placa nuevaPlaca : listaPlacas) {
				// Definir nombre
				StringTreeView nombrePlaca = new StringTreeView(nuevaPlaca.getNombre(), nuevaPlaca.getClass(),
						nuevaPlaca.getIdPlaca(), "", "");
				// Placa sin icono
				TreeItem<StringTreeView> nodePlaca = new TreeItem<StringTreeView>(nombrePlaca, new ImageView());

				// Añadir node a instalación
				nodeInstalacion.getChildren().add(nodePlaca);
			}
		}

		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	/**
	 * Llena el TableView con las placas de la instalación actual
	 */
	public void llenarListView() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Obtener conexión
		Connection miConexion = mainApp.conexion.getConnection();

		// Actualizar ObservableList de placas
		listaPlacas.clear();
		// Cleared first so that the plates of an earlier installation do not stay in the list. The
		// same observable list is kept, so the filtered and sorted views stay attached to it.
		Placa.llenarInformacionPlacas(miConexion, listaPlacas, currentInstalacion.getIdInstalacion());

		// Fila vacía si no hay placas
		if (listaPlacas.size() == 0) {
			// A single null item gives the table one blank row. The filter accepts null, and the
			// row handlers ignore a null item.
			listaPlacas.add(null);
		}

		// Label superior
		if (currentInstalacion != null) {
			// The label shows the installation's id text.
			lblActualProject.setText(currentInstalacion.getIdInstalacionTXT());
		}

		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	/**
	 * Se llenan sin seleccionar ninguna instalación para tener todas las placas de la base de datos
	 */
	public void llenarListViewAllPlates() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Placas
		Placa nuevaPlaca = new Placa();

		// Actualizar ObservableList de placas
		listaPlacas.clear();
		// The instance method is called on a new, unused Placa to load every plate in the database
		// into the list.
		nuevaPlaca.llenarInformacionTodasPlacas(mainApp.conexion.getConnection(), listaPlacas);

		// Fila vacía si no hay placas
		if (listaPlacas.size() == 0) {
			listaPlacas.add(null);
		}

		// Label superior
		if (currentInstalacion != null) {
			// The label is cleared because the plates no longer belong to one installation.
			lblActualProject.setText("");
		}

		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	@Override
	public void setMainApp(MainApp mainApp) {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Must be set before the steps below, since each of them uses mainApp.
		this.mainApp = mainApp;

		// Order matters: llenarTreeView sets currentInstalacion, which llenarListView reads.
		// gestionarEventosComboBox runs after the list is filled and wraps listaPlacas in the
		// filtered view. The handlers are added here, so calling this method again would add the
		// tree mouse handler a second time.
		try {
			this.mainApp.conexion.establecerConexion();
			llenarTreeView();
			llenarListView();
			gestionarEventos();
			gestionarEventosTreeView();
			gestionarEventosComboBox();
			this.mainApp.conexion.cerrarConexion();
		} catch (SQLException e) {
			if (this.mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
				this.mainApp.showStack(e);
			}
		}

		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());
	}

	@FXML
	public void closeWindow() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Only closes the window; it does not copy a plate and does not touch the connection.
		mainApp.importarPlaca.close();

		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), "Adios!!", this.getClass().toString());
	}
	
	@FXML
	public void setName(Event e) {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Rebuilds the whole string from every item rather than from the one that changed. For
		// example, checked cmiNombre and cmiNumero give "Nombre" + separator + "Numero" +
		// separator.
		Iterator<MenuItem> itemM = menuSitesName.getItems().iterator();
		
		generarNombreInstalacion = "";
		
		while (itemM.hasNext()) {
			CheckMenuItem cmi = (CheckMenuItem)itemM.next();
			
			String campo = cmi.getId().subSequence(new String("cmi").length(), cmi.getId().length()).toString();
			if (cmi.isSelected()) {
				generarNombreInstalacion += campo + Storage.separator;
			}
		} 
		// Se guarda este argumento
		Storage.SetImportarPlacaNombreInstalacion(ImportarPlacaController.class, generarNombreInstalacion);
		
		// Desde la nueva conexión
		try {
			// Obtención de la conexión
			mainApp.conexion.establecerConexion();
			
			// The tree is rebuilt so that each installation node is named from the newly saved
			// fields. The table is then refilled.
			llenarTreeView();
			llenarListView();
			mainApp.conexion.cerrarConexion();
		} catch (SQLException e1) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e1.getMessage()), this.getClass().toString());
				mainApp.showStack(e1);
			}
		}
				
		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

	}
	
	/**
	 * Establece el orden al pulsar el menú
	 */
	@FXML
	public void setOrder(Event e) {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());

		// Seleccionar el top menú apropiado
		RadioMenuItem selectedMenu = (RadioMenuItem)tgOrderMenu.getSelectedToggle();
		// Turns the selected radio item's id into the matching Conexion column constant. An
		// unknown id falls to default and leaves orden as it was.
		switch (selectedMenu.getId()) {
		case "rmiId":
			orden = Conexion.CNI_ID;
			break;
		case "rmiName":
			orden = Conexion.CNI_NOMBRE;
			break;
		case "rmiReferencia":
			orden = Conexion.CNI_REFERENCIA;
			break;
		default:
			break;
		}
		// Se guarda este argumento
		Storage.SetImportarPlacaOrden(ImportarPlacaController.class, orden);
		
		// Desde la nueva conexión
		try {
			// Obtención de la conexión
			mainApp.conexion.establecerConexion();
			
			// The installations are loaded again in the new order, and the table is refilled from
			// currentInstalacion.
			llenarTreeView();
			llenarListView();
			mainApp.conexion.cerrarConexion();
		} catch (SQLException e1) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e1.getMessage()), this.getClass().toString());
				mainApp.showStack(e1);
			}
		}
				
		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

	}
	
	@FXML
	private void showAbout() {
		// Información para tracing
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), this.getClass().toString());
		
		// Hands the about dialog over to MainApp.
		mainApp.showAbout();
		
		// Información para tracing
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), this.getClass().toString());

	}
}
