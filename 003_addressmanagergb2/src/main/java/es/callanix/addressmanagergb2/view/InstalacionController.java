/*
 * Drives the installation screen, which is a form backed by one Instalacion model object plus a
 * table of that installation's Placa records. The current installation id is kept in Storage under
 * this controller's class key, and loading, navigation, save and delete all read or write that
 * key. cargarInstalacion and setInstalacionDataToForm copy the model into the fields and refill
 * the table, while getInstalacionDataForm copies edits back before the model is saved or updated.
 * Each database step opens mainApp.conexion, calls the model, then closes it. setMainApp must run
 * after FXML initialization, because every handler dereferences mainApp.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.contextmenu.TableListPlacasContextMenu;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Placa;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * The enabled and disabled button states encode two modes: a new unsaved record, where only save
 * and cancel work, and a saved record being browsed, where the rest work.
 */
public class InstalacionController implements Initializable {
	
	/**
	 * Null until setMainApp is called. Handlers use it for the connection, dialogs, translated
	 * text and the other controllers.
	 */
	MainApp mainApp;
	
	@FXML
	private TextField txtIdInstalacion, txtNombre, txtDireccion, txtNumero,txtPoblacion, txtCiudad, txtPais, txtNoCliente, txtNombreCliente, txtReferencia;
	@FXML
	private TextArea txtNotas;

	@FXML
	private Button btnNuevaInstalacion, btnGuardarInstalacion, btnCancelar;
	@FXML
	private Button btnEliminarInstalacion, btnActualizarInstalacion;
	@FXML
	private Button btnImportInstalacion, btnExportInstalacion, btnListarInstalcion;
	@FXML
	private Button btnAvanza, btnAvanzaTodo, btnRetrocede, btnRetrocedeTodo;
	@FXML
	private Button btnNuevaPlaca, btnImportarPlaca, btnAddDocumento;
	
	@FXML
	private TableView<Placa> tblViewPlacas;
	@FXML
	private TableColumn<Placa, String> clmnnombre, clmndireccion, clmnnumero;
	@FXML
	private TableColumn<Placa, String> clmnedificio, clmnescalera, clmnpiso, clmnpuerta;
	@FXML
	private TableColumn<Placa, String> clmntipoPlaca, clmnpulsadores, clmnnumSerie, clmnnotas;

	/**
	 * Backing list for the placas table. clearFields and cargaTablaPlacas empty and refill it in
	 * place, so the table keeps the same list object set in initialize.
	 */
	private ObservableList<Placa> listaPlacas;
	
	/**
	 * A single model instance is reused for every record. Loads overwrite its fields, and after
	 * navigation its id becomes the new Storage key.
	 */
	public Instalacion instalacion = new Instalacion();
	
	/**
	 * Reassigned for every row the row factory builds, so it holds only the menu made for the most
	 * recently created row.
	 */
	private ContextMenu rowMenu;
	
	private LoggerCallanix logger = LoggerCallanix.getLogger(getClass().toString());

	@Override
    public void initialize(URL location, ResourceBundle resources) {
		// The empty anonymous Object subclass exists only so getEnclosingMethod names the current
		// method for the log. The same idiom brackets every method with a start and a done entry.
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		
		listaPlacas = FXCollections.observableArrayList(); 
		tblViewPlacas.setItems(listaPlacas);
		// PropertyValueFactory resolves each column by property name on Placa, for example
		// "nombre" to its nombre property or getter. A name with no match leaves the column blank
		// instead of failing.
		clmnnombre.setCellValueFactory(new PropertyValueFactory<Placa, String>("nombre"));
		clmndireccion.setCellValueFactory(new PropertyValueFactory<Placa, String>("direccion"));
		// Inline CSS right-aligns the number-like columns, and the serial number column below is
		// centred.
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
		clmnnumSerie.setStyle("-fx-alignment: CENTER;");
		clmnnumSerie.setCellValueFactory(new PropertyValueFactory<Placa, String>("numSerie"));
		clmnnotas.setCellValueFactory(new PropertyValueFactory<Placa, String>("notas"));
		// Notes are shown on a single line
		clmnnotas. setCellFactory(column -> 
        new TableCell<Placa, String>() {
			@Override
			protected void updateItem(String item, boolean empty){
				// Calling super first keeps the cell's empty and item state correct before the
				// text is replaced.
				super.updateItem(item, empty);
				logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
				// Cells are reused for other rows while scrolling, so empty or null cells must
				// clear their text, or stale notes from a previous row would show.
				if (item != null && !empty) {
					// Each CR or LF becomes one space, so "a\r\nb" is shown as "a  b" with two
					// spaces.
					setText(item.replaceAll("[\n\r]" , " "));
				} else {
					setText(null);	
				}
				logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			}
        });
		txtNotas.setWrapText(true);
		
		// The id is display only. It reaches the form solely from the model through
		// setInstalacionDataToForm.
		txtIdInstalacion.setDisable(true);
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	@FXML
	public void showFileManager() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		mainApp.showFileManager(mainApp.primaryStage);
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	@FXML
	public void nuevoRegistro() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());

		// Empties the text fields and the placas table, but leaves the model and the Storage id as
		// they were, so cancel can reload the previous record.
		clearFields();
		// Enters new-record mode. Deletion, navigation, import/export and placa actions are locked
		// so they cannot act on a record that does not exist yet.
		btnGuardarInstalacion.setDisable(false);
		btnCancelar.setDisable(false);

		btnEliminarInstalacion.setDisable(true);
		btnActualizarInstalacion.setDisable(true);

		btnNuevaPlaca.setDisable(true);
		btnImportarPlaca.setDisable(true);
		btnAddDocumento.setDisable(true);

		btnImportInstalacion.setDisable(true);
		btnExportInstalacion.setDisable(true);
		btnListarInstalcion.setDisable(true);
		btnAvanza.setDisable(true);
		btnAvanzaTodo.setDisable(true);
		btnRetrocede.setDisable(true);
		btnRetrocedeTodo.setDisable(true);

		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	@FXML
	public void cancelarNuevoRegistro() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		btnGuardarInstalacion.setDisable(true);
		btnCancelar.setDisable(true);

		btnEliminarInstalacion.setDisable(false);
		btnActualizarInstalacion.setDisable(false);

		btnNuevaPlaca.setDisable(false);
		btnImportarPlaca.setDisable(false);
		btnAddDocumento.setDisable(false);

		btnImportInstalacion.setDisable(false);
		btnExportInstalacion.setDisable(false);
		btnListarInstalcion.setDisable(false);
		btnAvanza.setDisable(false);
		btnAvanzaTodo.setDisable(false);
		btnRetrocede.setDisable(false);
		btnRetrocedeTodo.setDisable(false);

		// If the Storage id is 0 or less, nothing is read from the database; the form keeps what
		// it had and the placa buttons stay disabled.
		cargarInstalacion();
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	@FXML
	public void guardarNuevoRegistro() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		// Copies the form into the model before the insert. The model keeps whatever id it last
		// held.
		getInstalacionDataForm();
		// 0 marks failure. Both an SQLException and a model return of 0 leave it at 0, which is
		// checked below.
		int idInstalacion = 0;
		try {
			mainApp.conexion.establecerConexion();
			idInstalacion = instalacion.guardarNuevaInstalacion(mainApp.conexion.getConnection());
			mainApp.conexion.cerrarConexion();
		} catch (SQLException e) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				mainApp.showStack(e);
			}
		}
		if (idInstalacion == 0) {
			// Sin guardar: se avisa y el formulario sigue como registro nuevo, con lo escrito
			mainApp.showAlert(AlertType.ERROR, mainApp.getTranslatedText("instalacion_alert_update_header_error"), mainApp.getTranslatedText("instalacion_alert_update_body_error"));
			return;
		}
		// The new id becomes current, so the cargarInstalacion call below reads the saved row back
		// from the database.
		Storage.SetInstalacion(InstalacionController.class, idInstalacion);

		btnGuardarInstalacion.setDisable(true);
		btnCancelar.setDisable(true);

		btnEliminarInstalacion.setDisable(false);
		btnActualizarInstalacion.setDisable(false);

		// Import placa and add document are not re-enabled here. The later cargarInstalacion
		// enables them because the stored id is now above 0.
		btnNuevaPlaca.setDisable(false);

		btnImportInstalacion.setDisable(false);
		btnExportInstalacion.setDisable(false);
		btnListarInstalcion.setDisable(false);
		btnAvanza.setDisable(false);
		btnAvanzaTodo.setDisable(false);
		btnRetrocede.setDisable(false);
		btnRetrocedeTodo.setDisable(false);
		
		cargarInstalacion();
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	@FXML
	public void eliminarRegistro() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		// Any answer other than CANCEL goes ahead with the delete.
		Optional<ButtonType> alertOptional = mainApp.showAlert(AlertType.CONFIRMATION, mainApp.getTranslatedText("instalacion_alert_delete_header"), mainApp.getTranslatedText("instalacion_alert_delete_body"));
		if (alertOptional.get() != ButtonType.CANCEL) {
			// si contesta positivamente
			mainApp.showLoading(mainApp.primaryStage);
			mainApp.loadingController.setLoadingTitle(mainApp.getTranslatedText("loader_title_borrando_datos"));
			mainApp.loadingController.setText(mainApp.getTranslatedText("loader_title_borrando_datos"));
			
			// The delete runs on a worker thread, and all UI changes after it are handed back
			// through Platform.runLater.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int eliminadas = 0;
					try {
						// The id is read from Storage when the worker runs, not when the dialog
						// was answered.
						int idInstalacion = Storage.GetInstalacion(InstalacionController.class);
						mainApp.conexion.establecerConexion();
						eliminadas = instalacion.eliminarInstalacion(mainApp.conexion.getConnection(), idInstalacion);
						mainApp.conexion.cerrarConexion();
					} catch (SQLException e) {
						if (mainApp.DEBUG_STACK) {
							logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
							mainApp.showStack(e);
						}
					}
					// 0 rows is treated as failure. This includes the case where an SQLException
					// left the count at 0.
					boolean eliminada = eliminadas > 0;

					Platform.runLater(new Runnable() {
						@Override
						public void run(){						
							if (!eliminada) {
								// Sin borrar: se avisa y se queda en la instalación actual
								mainApp.loading.close();
								mainApp.showAlert(AlertType.ERROR, mainApp.getTranslatedText("instalacion_alert_delete_header"), mainApp.getTranslatedText("mainapp_alert_body_error"));
								return;
							}
							// Re-read to compare after each move. If the model still carries the
							// deleted id after a move, that move is treated as having found
							// nothing.
							int idInstalacion = Storage.GetInstalacion(InstalacionController.class);
							cargarInstalacionAnterior();
							// Sin instalación anterior, la siguiente; sin ninguna, el formulario vacío
							if (instalacion.getIdInstalacion() == idInstalacion) {
								cargarInstalacionSiguiente();
							}
							if (instalacion.getIdInstalacion() == idInstalacion) {
								// Resetting both the model and Storage to 0 makes
								// cargarInstalacion take its no-record branch, which leaves the
								// empty form with placa buttons disabled.
								instalacion.setIdInstalacion(0);
								Storage.SetInstalacion(InstalacionController.class, 0);
								clearFields();
								cargarInstalacion();
							}
							logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
							mainApp.loading.close();
							logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
						}
					});
				}
			}).start();

		}

		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	@FXML
	public void actualizarRegistro() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		// Only the editable fields are copied, so the update targets the id the model held from
		// its last load.
		getInstalacionDataForm();
		
		try {
			mainApp.conexion.establecerConexion();
			// Exactly one changed row counts as success. Zero rows, or more than one, shows the
			// error alert.
			if (instalacion.modificarInstalacion(mainApp.conexion.getConnection()) == 1) {
				mainApp.showAlert(AlertType.INFORMATION, mainApp.getTranslatedText("instalacion_alert_update_header"), mainApp.getTranslatedText("instalacion_alert_update_body"));
			} else {
				mainApp.showAlert(AlertType.ERROR, mainApp.getTranslatedText("instalacion_alert_update_header_error"), mainApp.getTranslatedText("instalacion_alert_update_body_error"));
			}
			mainApp.conexion.cerrarConexion();
		} catch (Exception e) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				mainApp.showStack(e);
			}
		}
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	@FXML
	public void clearFields() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		txtIdInstalacion.setText("");
		txtNombre.setText("");
		txtDireccion.setText("");
		txtNumero.setText("");
		txtPoblacion.setText("");
		txtCiudad.setText("");
		txtPais.setText("");
		txtNoCliente.setText("");
		txtNombreCliente.setText("");
		txtReferencia.setText("");
		txtNotas.setText("");
		
		listaPlacas.clear();
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	@FXML
	public void cargarInstalacion() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		try {
			int idInstalacion = Storage.GetInstalacion(InstalacionController.class);
			// A stored id of 0, as on first start or after deleting the last record, skips the
			// database read entirely.
			if(idInstalacion > 0) {
				mainApp.conexion.establecerConexion();
				instalacion.leerInstalacion(mainApp.conexion.getConnection(), idInstalacion);
				mainApp.conexion.cerrarConexion();
				// Fills the form from the model that was just read, then reloads the placas table
				// for the same Storage id.
				setInstalacionDataToForm();
				btnNuevaPlaca.setDisable(false);
				btnImportarPlaca.setDisable(false);
				btnAddDocumento.setDisable(false);
			} else {
				btnNuevaPlaca.setDisable(true);
				btnImportarPlaca.setDisable(true);
				btnAddDocumento.setDisable(true);
			}
		} catch (SQLException e) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				mainApp.showStack(e);
			}
		}
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	@FXML
	public void cargarInstalacionSiguiente() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		try {
			// Leaving new-record mode also reloads the current record, so each navigation reads
			// the database twice: once for the current row and once for the neighbour.
			cancelarNuevoRegistro();
			int idInstalacion = Storage.GetInstalacion(InstalacionController.class);
			mainApp.conexion.establecerConexion();
			// The model looks up the record after the given id and overwrites its own fields with
			// it.
			instalacion.leerInstalacionSiguiente(mainApp.conexion.getConnection(), idInstalacion);
			mainApp.conexion.cerrarConexion();
			// Stores the id the model ended on, so the next move starts from the record just
			// reached.
			Storage.SetInstalacion(InstalacionController.class, instalacion.getIdInstalacion());
			setInstalacionDataToForm();
		} catch (SQLException e) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				mainApp.showStack(e);
			}
		}
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	/**
	 * Same sequence as cargarInstalacionSiguiente, but the model jumps to the last record.
	 */
	@FXML
	public void cargarInstalacionUltima() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		try {
			cancelarNuevoRegistro();
			int idInstalacion = Storage.GetInstalacion(InstalacionController.class);
			mainApp.conexion.establecerConexion();
			instalacion.leerInstalacionUltima(mainApp.conexion.getConnection(), idInstalacion);
			mainApp.conexion.cerrarConexion();
			Storage.SetInstalacion(InstalacionController.class, instalacion.getIdInstalacion());
			setInstalacionDataToForm();
		} catch (SQLException e) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				mainApp.showStack(e);
			}
		}
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	/**
	 * Same sequence, moving to the record before the current id. eliminarRegistro relies on this
	 * method after a delete.
	 */
	@FXML
	public void cargarInstalacionAnterior() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		try {
			cancelarNuevoRegistro();
			int idInstalacion = Storage.GetInstalacion(InstalacionController.class);
			mainApp.conexion.establecerConexion();
			instalacion.leerInstalacionAnterior(mainApp.conexion.getConnection(), idInstalacion);
			mainApp.conexion.cerrarConexion();
			Storage.SetInstalacion(InstalacionController.class, instalacion.getIdInstalacion());
			setInstalacionDataToForm();
		} catch (SQLException e) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				mainApp.showStack(e);
			}
		}
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	/**
	 * Same sequence, jumping to the first record.
	 */
	@FXML
	public void cargarInstalacionPrimera() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		try {
			cancelarNuevoRegistro();
			int idInstalacion = Storage.GetInstalacion(InstalacionController.class);
			mainApp.conexion.establecerConexion();
			instalacion.leerInstalacionPrimera(mainApp.conexion.getConnection(), idInstalacion);
			mainApp.conexion.cerrarConexion();
			Storage.SetInstalacion(InstalacionController.class, instalacion.getIdInstalacion());
			setInstalacionDataToForm();
		} catch (SQLException e) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				mainApp.showStack(e);
			}
		}
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	@FXML
	public void muestraListaInstalaciones() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		// Shows the loading window before the list is built. The close is queued at the end.
		mainApp.showLoading();
		// run() is called directly on this anonymous Thread, so its body executes on the calling
		// thread and showListaInstalaciones finishes before this handler logs done.
		new Thread() {
			@Override
			public void run() {
				logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
				mainApp.showListaInstalaciones();
				logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
						mainApp.loading.close();
					}
				});
			}
		}.run();
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	@FXML
	public void muestraNuevaPlaca() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());

		// The prefill below goes through the nuevaPlacaController that mainApp holds after
		// showNuevaPlaca returns.
		mainApp.showNuevaPlaca();

		mainApp.nuevaPlacaController.placa.setNombre("");
		// The new placa is tied to the installation id in Storage and inherits the installation's
		// address and number.
		mainApp.nuevaPlacaController.placa.setIdInstalacion(Storage.GetInstalacion(InstalacionController.class));
		mainApp.nuevaPlacaController.placa.setDireccion(instalacion.getDireccion());
		mainApp.nuevaPlacaController.placa.setNumero(instalacion.getNumero());
		mainApp.nuevaPlacaController.placa.setNombre(mainApp.getTranslatedText("instalacion_nuevaPlacaController_nombre"));

		// Pushes the prefilled placa values into the dialog's fields.
		mainApp.nuevaPlacaController.setPlacaDataToForm();
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	@FXML
	public void muestraImportarPlaca() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());

		mainApp.showImportarPlaca();
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}


	/**
	 * Refills the table for the installation in Storage, selects the first row and stores that
	 * row's id as the current placa. If no rows are found, the previous placa id stays in Storage.
	 */
	public void cargaTablaPlacas() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		try {
			mainApp.conexion.establecerConexion();
			
			// The list is handed to Placa to fill, so it is cleared first to keep rows from two
			// installations from mixing.
			listaPlacas.clear();
			Placa.llenarInformacionPlacas(mainApp.conexion.getConnection(), listaPlacas, Storage.GetInstalacion(InstalacionController.class));
			
			mainApp.conexion.cerrarConexion();
			if (!tblViewPlacas.getItems().isEmpty()) {
				tblViewPlacas.getSelectionModel().select(0);
				// select(0) also fires the selection listener once gestionarEventos has run. This
				// explicit store covers the first load from setMainApp, which happens before the
				// listener is added.
				Storage.SetPlaca(InstalacionController.class, tblViewPlacas.getSelectionModel().getSelectedItem().getIdPlaca());
			}
		} catch (SQLException e) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
				mainApp.showStack(e);
			}
		}
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	/**
	 * Adds the table listeners. Each call adds another selection listener, so it is called once,
	 * from setMainApp.
	 */
	public void gestionarEventos() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		tblViewPlacas.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Placa>() {
			@Override
	        public void changed(ObservableValue<? extends Placa> observable, Placa oldPlaca, Placa newPlaca) {
				logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
				// newPlaca is null when the selection is cleared, for example by
				// listaPlacas.clear(). The stored placa id is kept in that case.
				if (newPlaca != null) {
					Storage.SetPlaca(InstalacionController.class, newPlaca.getIdPlaca());
					logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), newPlaca.toString(), getClass().toString());
				}
			}
		});
		
		tblViewPlacas.setRowFactory(table -> {
	        TableRow<Placa> row = new TableRow<>();
	        row.setOnMouseClicked(event -> {	
	            // Double-clicking a filled row opens the placa view. The first click has already
	            // selected the row, so the listener has stored its id.
	            if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
			          mainApp.showPlaca();
	            }
	        });
	        rowMenu = new TableListPlacasContextMenu(mainApp);
	        
	        // The row shows its context menu only while it holds an item. Empty filler rows bind
	        // to null, so they show no menu. The menu is built once, when the row is created.
	        row.contextMenuProperty().bind(
	        		Bindings.when(Bindings.isNotNull(row.itemProperty()))
	        		.then(((TableListPlacasContextMenu) rowMenu).getContextMenu(tblViewPlacas, row))
	        		.otherwise((TableListPlacasContextMenu) null)
	        	);
	        return row;
	    });
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	@FXML
	public void importInstalacion(Event event) {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		mainApp.rootController.showImportConfig(event);
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	@FXML
	public void exportInstalacion(Event event) {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		try {
			// On IOException the stack trace is always printed, but the severe log entry is
			// written only when DEBUG_STACK is on.
			mainApp.rootController.showExportConfig(event);
		} catch (IOException e) {
			if (mainApp.DEBUG_STACK) {
				logger.severe(logger.doneError(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
			}
			e.printStackTrace();
		}

		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}

	/**
	 * Copies every model field into the form. The placa buttons are disabled when the model id is
	 * 0, and the placas table is reloaded for the Storage id.
	 */
	public void setInstalacionDataToForm() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		txtIdInstalacion.setText(instalacion.getIdInstalacionTXT());
		txtNombre.setText(instalacion.getNombre());
		txtDireccion.setText(instalacion.getDireccion());
		txtNumero.setText(instalacion.getNumero());
		txtPoblacion.setText(instalacion.getPoblacion());
		txtCiudad.setText(instalacion.getCiudad());
		txtPais.setText(instalacion.getPais());
		txtNoCliente.setText(instalacion.getClienteNo());
		txtNombreCliente.setText(instalacion.getClienteNombre());
		txtReferencia.setText(instalacion.getReferencia());
		txtNotas.setText(instalacion.getNotas());
		btnNuevaPlaca.setDisable(instalacion.getIdInstalacion() == 0);
		btnImportarPlaca.setDisable(instalacion.getIdInstalacion() == 0);
		btnAddDocumento.setDisable(instalacion.getIdInstalacion() == 0);

		cargaTablaPlacas();
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
	
	/**
	 * The id is not read back, because its field is display only. The model keeps the id it
	 * already had.
	 */
	public void getInstalacionDataForm() {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		instalacion.setNombre(txtNombre.getText());
		instalacion.setDireccion(txtDireccion.getText());
		instalacion.setNumero(txtNumero.getText());
		instalacion.setPoblacion(txtPoblacion.getText());
		instalacion.setCiudad(txtCiudad.getText());
		instalacion.setPais(txtPais.getText());
		instalacion.setClienteNo(txtNoCliente.getText());
		instalacion.setClienteNombre(txtNombreCliente.getText());
		instalacion.setReferencia(txtReferencia.getText());
		instalacion.setNotas(txtNotas.getText());
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}


	
	/**
	 * The order matters. mainApp must be set before cargarInstalacion uses the connection, and the
	 * first load runs before gestionarEventos adds the selection listener.
	 */
	public void setMainApp(MainApp mainApp) {
		logger.info(new Object(){}.getClass().getEnclosingMethod().getName(), getClass().toString());
		this.mainApp = mainApp;
		cargarInstalacion();
		
		gestionarEventos();
		logger.info(logger.done(new Object(){}.getClass().getEnclosingMethod().getName()), getClass().toString());
	}
}
