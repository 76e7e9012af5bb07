package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.print.PageLayout;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.transform.Scale;
import javafx.stage.FileChooser;

/**
 * Controlador para la vista placa.
 */
public class PlacaController implements Initializable {

	/**
	 * This stays null until setMainApp is called.
	 */
	MainApp mainApp;
	/**
	 * One Placa per window. leerPlaca fills it in setMainApp, and getPlacaDataForm overwrites it
	 * from the form.
	 */
	Placa placa = new Placa();

	@FXML private TextField txtNombre;
	@FXML private TextField txtDireccion;
	@FXML private TextField txtNumero;
	@FXML private TextField txtEdificio;
	@FXML private TextField txtEscalera;
	@FXML private TextField txtPiso;
	@FXML private TextField txtPuerta;
	@FXML private TextField txtNoSerie;
	@FXML private TextArea txtNotas;

	@FXML private RadioButton rdbtnEdificio;
	@FXML private RadioButton rdbtnGeneral;
	@FXML private RadioButton rdbtnParcial;
	@FXML private RadioButton rdbtnTelefonos;
	@FXML private RadioButton rdbtnPSimple;
	@FXML private RadioButton rdbtnPDoble;
	@FXML private RadioButton rdbtnCodificada;

	@FXML private Button btnBoton0;
	@FXML private Button btnBoton1;
	@FXML private Button btnBoton2;
	@FXML private Button btnBoton3;
	@FXML private Button btnBoton4;
	@FXML private Button btnBoton5;
	@FXML private Button btnBoton6;
	@FXML private Button btnBoton7;
	@FXML private Button btnBoton8;
	@FXML private Button btnBoton9;
	@FXML private Button btnBoton10;
	@FXML private Button btnBoton11;
	@FXML private Button btnBoton12;
	@FXML private Button btnBoton13;
	@FXML private Button btnBoton14;
	@FXML private Button btnBotonCode;

	@FXML private ImageView imgDip1;
	@FXML private ImageView imgDip2;
	@FXML private ImageView imgDip3;
	@FXML private ImageView imgDip4;
	@FXML private ImageView imgDip5;
	@FXML private ImageView imgDip6;
	@FXML private ImageView imgDip7;
	@FXML private ImageView imgDip8;
	@FXML private ImageView imgDip9;
	@FXML private ImageView imgDip10;
	@FXML private ImageView imgDip11;
	@FXML private ImageView imgDip12;
	@FXML private ImageView imgDip13;
	@FXML private ImageView imgDip14;
	@FXML private ImageView imgConfiguracionDips;

	/**
	 * This node is the one captured as an image when printing.
	 */
	@FXML private SplitPane pageToPrint;

	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) {

		// Notes are wrapped so long text stays inside the area's width.
		txtNotas.setWrapText(true); // Text wrapped for Notas.

	}

	/**
	 * Selecciona la imagen a mostrar como explicación de configuración de dips.
	 * @param imageName Nombre de imagen (X_X).
	 */
	public void setImage (String imageName) {
		// Definición de imagenes: "tipo_TipoNombre".
		// Nombre del tipo de placa y el nombre de los pulsadores.
		try {
			// The image must exist as resources/images/<name>.png beside MainApp. Only
			// URISyntaxException is handled here.
			imgConfiguracionDips.setImage
					(new Image(MainApp.class.getResource("resources/images/"
							+ imageName + ".png").toURI().toString()));
		} catch (URISyntaxException e) {
			mainApp.showStack(e);
		}
	}

	/**
	 * Elimina el registro de la placa.
	 */
	@FXML
	public void eliminarRegistro () {

		// Any result other than CANCEL goes ahead with the delete.
		if (mainApp.showAlert(AlertType.CONFIRMATION,
				mainApp.getTranslatedText("placa_alert_delete_header"),
				mainApp.getTranslatedText("placa_alert_delete_body")).get()
				!= ButtonType.CANCEL) {

			try {
				// The plate id is read from the Storage entry kept under InstalacionController.
				int idPlaca = Storage.GetPlaca(InstalacionController.class);

				// Obtiene una conexión.
				mainApp.conexion.establecerConexion();

				// Elimina el registro de placa.
				placa.eliminarPlaca(mainApp.conexion.getConnection(), idPlaca);

				// Cierra la conexión.
				mainApp.conexion.cerrarConexion();

				// atualiza la lista de placas en instalación.
				mainApp.instalacionController.cargaTablaPlacas();

				// Cierra la ventana de placa
				mainApp.placa.close();

			} catch (SQLException e) {
				mainApp.showStack(e);
			}
		}
	}

	/**
	 * Actualiza los datos en el registro.
	 */
	@FXML
	public void actualizarRegistro () {

		// Get data from the form.
		getPlacaDataForm();

		// Chequea que los datos escritos son correctos.
		if (checkFields()) {

			// The form is copied into placa before checkFields, because checkFields reads from
			// placa and not from the text fields.
			try {
				// Obtiene una conexión.
				mainApp.conexion.establecerConexion();

				// Modifica la base de datos.
				if (placa.modificarPlaca(mainApp.conexion.getConnection()) == 1) {
					mainApp.showAlert(AlertType.INFORMATION,
							mainApp.getTranslatedText("placa_alert_update_header"),
							mainApp.getTranslatedText("placa_alert_update_body"));
				} else {
					mainApp.showAlert(AlertType.ERROR,
							mainApp.getTranslatedText("placa_alert_update_header_error"),
							mainApp.getTranslatedText("placa_alert_update_body_error"));
				}

				// Cierra la conexión.
				mainApp.conexion.cerrarConexion();

				// Actualiza la lista de placas en instalación.
				mainApp.instalacionController.cargaTablaPlacas();

			} catch (Exception e) {
				mainApp.showStack(e);
			}
		}
	}

	/**
	 * Chequea que los datos ingressados son correctos.
	 * @return true si son correctos, false si son incorrectos.
	 */
	private boolean checkFields () {

		// Both checks always run rather than stopping at the first failure.
		boolean res = true;

		// Numero de serie esta vacio.
		if (placa.getNumSerie().trim().equals("")) {
			mainApp.showAlert(AlertType.WARNING,
					mainApp.getTranslatedText("placa_alert_checkfields_header"),
					mainApp.getTranslatedText("placa_alert_checkfields_body_num_serie"));
			res = false;
		}

		// Numero de serie es incorrecto.
		if (placa.getNumSerie().length() < 5) {
			mainApp.showAlert(AlertType.WARNING,
					mainApp.getTranslatedText("placa_alert_checkfields_header"),
					mainApp.getTranslatedText("placa_alert_checkfields_body_num_serie"));
			res = false;
		}

		return res;
	}

	/**
	 * Exportación de datos para crear Namelist.TXT.
	 */
	@FXML
	public void exportarDatos () {

		// Crea el array para contener la informacion
		ArrayList<Terminal> listaTerminales = new ArrayList<>();

		try {
			// Obtenemos una conexión.
			mainApp.conexion.establecerConexion();

			// Cargamos la información de terminales.
			Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), listaTerminales,
					Storage.GetPlaca(InstalacionController.class));

			// Cierra la conexión.
			mainApp.conexion.cerrarConexion();

			// Crea un string con la información generada.
			String dataString = new String(" ");
			// Keep the leading space in dataString: both save methods overwrite its two encoded
			// bytes with the byte order mark. Terminals are appended with no separator, so any
			// line breaks must come from Terminal.toString. With no terminals the file holds only
			// the mark.
			for (Terminal terminal : listaTerminales) {
				dataString = dataString + terminal.toString();
			}

			// Selector del archivo de destino.
			FileChooser fileChooser = new FileChooser();

			// Definimos la extensión del archivo.
			FileChooser.ExtensionFilter extFilter =
					new FileChooser.ExtensionFilter("TXT files (*.txt)", "*.txt");
			fileChooser.getExtensionFilters().add(extFilter);
			fileChooser.setInitialFileName("Namelist.txt");
			// A null result means the user cancelled the dialog, and nothing is written.
			File file = fileChooser.showSaveDialog(mainApp.placa);

			if (file != null) {

				// Crea el archivo; si falla, el error ya se ha mostrado.
				if (!SaveFile(dataString, file))
					return;

				// Informa al usuario de que el proceso ha finalizado  con éxito.
				mainApp.showAlert(AlertType.INFORMATION,
						mainApp.getTranslatedText("placa_alert_save_sd_header"),
						mainApp.getTranslatedText("placa_alert_save_sd_body"));
			}

		} catch (SQLException e) {
			mainApp.showStack(e);
		}
	}

	/**
	 * Guarda el archivo ".bin" en la SD y borra antigua información de haberla.
	 * @param dataString información para escribir en el archivo.
	 * @param selectedFile archivo seleccionado. En su directorio se creará una carpeta para almacenar el
	 *                     archivo .txt definitivo (Namelist.bin/Namelist.txt)
	 */
	private boolean SaveFile (String dataString, File selectedFile) {

		try {
			// -------------- Eliminación de archivos antiguos del directorio (borrado único)
			File localDirectory = new File(selectedFile.getParent() + "\\Namelist.bin");
			// The folder is named Namelist.bin and sits next to the chosen file. The path is
			// joined with a backslash, the Windows separator. Any files already in the folder are
			// deleted before the new file is moved in.
			if (localDirectory.exists()) {
				for (File file : localDirectory.listFiles()) {
					file.delete();
				}
			}
			// mkdir returns false when the folder already exists, which is the usual case after
			// the clean-up above. Its result is ignored, so a real failure only shows up when
			// renameTo fails below.
			if (!localDirectory.mkdir()) {
				//Failed to create directory
			}

			// Encode data into UTF-16LE format.
			ByteBuffer byteBuffer = Charset.forName("UTF-16LE").encode(dataString);

			// Byte order mark (UTF-16LE) over the leading space.
			byteBuffer.put(0, (byte) 0xFF);
			// The string always starts with a space, which UTF-16LE encodes as bytes 0x20 0x00 at
			// positions 0 and 1. Overwriting those two bytes turns them into the byte order mark
			// without shifting the data. For example, " A" encodes to 20 00 41 00 and is written
			// as FF FE 41 00. If the leading space is removed, the first real character gets
			// overwritten.
			byteBuffer.put(1, (byte) 0xFE);

			// FileOutputStream writes data sequentially.
			FileOutputStream stream = new FileOutputStream(selectedFile, false);

			// Write the data in the file selected with the path.
			FileChannel channel = stream.getChannel();
			channel.write(byteBuffer);

			// Closing the file.
			channel.close();
			stream.close();

			// Renaming for different directory; if it fails, it is an error.
			if (!selectedFile.renameTo(new File(localDirectory.getAbsolutePath() + "\\" + selectedFile
					.getName())))
				throw new IOException("renameTo " + selectedFile);
			// Returning true lets exportarDatos show the success alert. Every failure path has
			// already shown the error through showStack.
			return true;

		} catch (IOException e) {
			mainApp.showStack(e);
		} catch (Exception e) {
			mainApp.showStack(e);
		}
		return false;
	}

	/**
	 * Exportación de datos de terminales a un archivo de texto para imprimir.
	 */
	@FXML
	public void exportarDatosToPrint () {

		// Crea el array para contener la informacion
		ArrayList<Terminal> listaTerminales = new ArrayList<>();

		try {
			// Obtenemos una conexión.
			mainApp.conexion.establecerConexion();

			// Cargamos la información de terminales.
			Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), listaTerminales,
					Storage.GetPlaca(InstalacionController.class));

			// Cierra la conexión.
			mainApp.conexion.cerrarConexion();

			// Crea un string con la información generada.
			String dataString = new String(" ");
			for (Terminal terminal : listaTerminales) {
				dataString = dataString + terminal.toPrint();
			}

			// Selector del archivo de destino.
			FileChooser fileChooser = new FileChooser();

			// Define la extensión del archivo.
			FileChooser.ExtensionFilter extFilter =
					new FileChooser.ExtensionFilter("TXT files (*.txt)", "*.txt");
			fileChooser.getExtensionFilters().add(extFilter);
			// The suggested file name comes from the translations, unlike the fixed Namelist.txt
			// of exportarDatos.
			fileChooser.setInitialFileName(mainApp.getTranslatedText("name_file_terminales"));
			File file = fileChooser.showSaveDialog(mainApp.placa);

			if (file != null) {
				// Crea el archivo; si falla, el error ya se ha mostrado.
				if (!SaveFileToPrint(dataString, file))
					return;

				// Informa al usuario de que el proceso ha finalizado  con éxito.
				mainApp.showAlert(AlertType.INFORMATION,
						mainApp.getTranslatedText("placa_alert_save_sd_header"),
						mainApp.getTranslatedText("placa_alert_save_sd_body"));
			}

		} catch (SQLException e) {
			mainApp.showStack(e);
		} catch (Exception e) {
			mainApp.showStack(e);
		}
	}

	/**
	 * Guarda el archivo ".txt" para datos informativos de la instalación.
	 * @param dataString información para escribir en el archivo.
	 * @param selectedFile archivo de guardado.
	 */
	private boolean SaveFileToPrint (String dataString, File selectedFile) {

		try {
			// Encode data into UTF-16LE format.
			ByteBuffer byteBuffer = Charset.forName("UTF-16LE").encode(dataString);

			// Byte order mark (UTF-16LE) over the leading space.
			byteBuffer.put(0, (byte) 0xFF);
			// Same rule as in SaveFile: the first two bytes are the encoded leading space and
			// become FF FE. Removing that space would overwrite the first character of the data.
			byteBuffer.put(1, (byte) 0xFE);

			// FileOutputStream writes data sequentially.
			FileOutputStream stream = new FileOutputStream(selectedFile, false);

			// Write the data in the file selected with the path.
			FileChannel channel = stream.getChannel();
			// The stream is opened with append set to false, so an existing file is replaced, not
			// extended.
			channel.write(byteBuffer);

			//Closing the file.
			channel.close();
			// Closing the channel also closes its stream; the second close has no further effect.
			stream.close();
			return true;

		} catch (IOException e) {
			mainApp.showStack(e);
		}
		return false;
	}

	/**
	 * Función que imprime información de la instalación.
	 */
	@FXML
	public void imprimirPlaca () {

		// Crea un nuevo job para generar una impresión.
		PrinterJob job = PrinterJob.createPrinterJob();

		// createPrinterJob returns null when no printer is available, and then nothing is done.
		if (job != null) {
			// Muestra la ventana de preparación para configurar la página a imprimir.
			job.showPageSetupDialog(mainApp.placa);

			// Muestra la ventana de impresión.
			boolean ok = job.showPrintDialog(mainApp.placa);

			// endJob runs whether or not the user confirmed the print dialog.
			if (ok) {
				// Imprime la vista en ordenador como un mapa de bits (Imagen).
				printViewPage(job, pageToPrint);
			}

			// Cierra el proceso de impresión.
			job.endJob();
		}
	}

	/**
	 * Imprime el Parent como mapa de bits (Imagen).
	 * @param job impresión creada moemntos antes.
	 * @param printNode imagen de gráficos.
	 * @return true si se ha impreso correctamente.
	 */
	private boolean printViewPage (PrinterJob job, Node printNode) {

		// Captura el nodo como imagen.
		WritableImage printImage = printNode.snapshot(null, null);
		ImageView imageView = new ImageView( printImage);

		// Obtiene las dimensiones y orientación de página.
		PageLayout pageLayout = job.getJobSettings().getPageLayout();
		// The scale is the printable area divided by the snapshot size. For example, printable
		// 500×700 over an image 1000×800 gives 0.5 and 0.875, and the smaller value, 0.5, keeps
		// the whole image on the page.
		double scaleX = pageLayout.getPrintableWidth() / imageView.getImage().getWidth();
		double scaleY = pageLayout.getPrintableHeight() / imageView.getImage().getHeight();

		// Adapta la imagen al tamaño de la página.
		double scale = Math.min(scaleX, scaleY);

		// Images are only ever shrunk; an image smaller than the page is printed at its own size.
		if (scale < 1.0) {
			// Transforma la imagen.
			Scale tScale = new Scale(scale, scale);
			imageView.getTransforms().add(tScale);
		}

		// Imprime la imagen.
		return job.printPage(imageView);
	}

	/**
	 * Opción de menú para configurar los módulos de una placa.
	 */
	@FXML
	public void configuraModulo0 () {
		Storage.SetModuloNum(PlacaController.class, 0);
		loadModulo(0);
	}

	@FXML
	public void configuraModulo1 () {
		Storage.SetModuloNum(PlacaController.class, 1);
		loadModulo(1);
	}

	@FXML
	public void configuraModulo2 () {
		Storage.SetModuloNum(PlacaController.class, 2);
		loadModulo(2);
	}

	@FXML
	public void configuraModulo3 () {
		Storage.SetModuloNum(PlacaController.class, 3);
		loadModulo(3);
	}

	@FXML
	public void configuraModulo4 () {
		Storage.SetModuloNum(PlacaController.class, 4);
		loadModulo(4);
	}

	@FXML
	public void configuraModulo5 () {
		Storage.SetModuloNum(PlacaController.class, 5);
		loadModulo(5);
	}

	@FXML
	public void configuraModulo6 () {
		Storage.SetModuloNum(PlacaController.class, 6);
		loadModulo(6);
	}

	@FXML
	public void configuraModulo7 () {
		Storage.SetModuloNum(PlacaController.class, 7);
		loadModulo(7);
	}

	@FXML
	public void configuraModulo8 () {
		Storage.SetModuloNum(PlacaController.class, 8);
		loadModulo(8);
	}

	@FXML
	public void configuraModulo9 () {
		Storage.SetModuloNum(PlacaController.class, 9);
		loadModulo(9);
	}

	@FXML
	public void configuraModulo10 () {
		Storage.SetModuloNum(PlacaController.class, 10);
		loadModulo(10);
	}

	@FXML
	public void configuraModulo11 () {
		Storage.SetModuloNum(PlacaController.class, 11);
		loadModulo(11);
	}

	@FXML
	public void configuraModulo12 () {
		Storage.SetModuloNum(PlacaController.class, 12);
		loadModulo(12);
	}

	@FXML
	public void configuraModulo13 () {
		Storage.SetModuloNum(PlacaController.class, 13);
		loadModulo(13);
	}

	@FXML
	public void configuraModulo14 () {
		Storage.SetModuloNum(PlacaController.class, 14);
		loadModulo(14);
	}

	@FXML
	public void configuraModuloCode () {
		// The coded-button view always uses module number 0, the same as configuraModulo0, but
		// opens the coded module view.
		Storage.SetModuloNum(PlacaController.class, 0);
		loadModuloCode(0);
	}

	/**
	 * Carga la vista de configuración del módulo seleccionado.
	 */
	@FXML
	public void showModulo () {
		mainApp.showModulo();
	}

	@FXML
	public void showModuloCode () {
		mainApp.showModuloCode();
	}

	/**
	 * Carga un módulo en memoria a través del ID del módulo en la base de datos.
	 * @param num número de módulo en la placa.
	 */
	private void loadModulo(int num) {
		try {
			// Get connection with the db
			mainApp.conexion.establecerConexion();

			// Module to load from the db.
			Modulo modulo = new Modulo(0, 0, 0, "");

			// search the device in db.
			modulo.cargarModulo(mainApp.conexion.getConnection(),
					Storage.GetPlaca(PlacaController.class), num);

			// close connection with db
			mainApp.conexion.cerrarConexion();

			// Load the module into the Storage.
			Storage.SetModuloId(PlacaController.class, modulo.getIdModulo());
			showModulo();

		} catch (Exception e) {
			mainApp.showStack(e);
		}
	}

	/**
	 * Carga un módulo en memoria a través del ID del módulo en la base de datos.
	 * @param num número de módulo en la placa.
	 */
	private void loadModuloCode(int num) {
		try {
			// Get connection with the db
			mainApp.conexion.establecerConexion();

			// Module to load from the db.
			Modulo modulo = new Modulo(0, 0, 0, "");

			// search the device in db.
			modulo.cargarModulo(mainApp.conexion.getConnection(),
					Storage.GetPlaca(PlacaController.class), num);

			// close connection with db
			mainApp.conexion.cerrarConexion();

			// Load the module into the Storage.
			Storage.SetModuloId(PlacaController.class, modulo.getIdModulo());
			showModuloCode();

		} catch (Exception e) {
			mainApp.showStack(e);
		}
	}

	/**
	 * Recoge los datos del formulario.
	 */
	public void getPlacaDataForm() {
		placa.setNombre(txtNombre.getText());
		placa.setDireccion(txtDireccion.getText());
		placa.setNumero(txtNumero.getText());
		placa.setEdificio(txtEdificio.getText());
		placa.setEscalera(txtEscalera.getText());
		placa.setPiso(txtPiso.getText());
		placa.setPuerta(txtPuerta.getText());
		placa.setNumSerie(txtNoSerie.getText());
		placa.setNotas(txtNotas.getText());

		// If no type button is selected, an empty string is stored. The same happens for
		// pulsadores below. setPlacaDataToForm makes sure one button in each group starts
		// selected.
		placa.setTipoPlaca(rdbtnEdificio.isSelected() ? Placa.ROUTER :
				rdbtnGeneral.isSelected() ? Placa.GATEWAY :
						rdbtnParcial.isSelected() ? Placa.STANDARD  :
								rdbtnTelefonos.isSelected() ? Placa.TELEFONOS : "");
		placa.setPulsadores(rdbtnPSimple.isSelected() ? Placa.SIMPLE :
				rdbtnPDoble.isSelected()  ? Placa.DOBLE :
						rdbtnCodificada.isSelected()  ? Placa.CODIFICADA : "");
	}

	/**
	 * Pone los valores de <code>Placa</code> en el formulario.
	 */
	public void setPlacaDataToForm () {

		txtNombre.setText(placa.getNombre());
		txtDireccion.setText(placa.getDireccion());
		txtNumero.setText(placa.getNumero());
		txtEdificio.setText(placa.getEdificio());
		txtEscalera.setText(placa.getEscalera());
		txtPiso.setText(placa.getPiso());
		txtPuerta.setText(placa.getPuerta());
		txtNoSerie.setText(placa.getNumSerie());
		txtNotas.setText(placa.getNotas());

		// Tipo de placa
		rdbtnEdificio.setSelected(placa.getTipoPlaca().equals(Placa.ROUTER));
		rdbtnGeneral.setSelected(placa.getTipoPlaca().equals(Placa.GATEWAY));
		rdbtnParcial.setSelected(placa.getTipoPlaca().equals(Placa.STANDARD));
		rdbtnTelefonos.setSelected(placa.getTipoPlaca().equals(Placa.TELEFONOS));
		// Check to define a default choice if none selected.
		if (!rdbtnEdificio.isSelected() && !rdbtnGeneral.isSelected() &&
				!rdbtnParcial.isSelected()  && !rdbtnTelefonos.isSelected()) {
			// Only the form gets this default; placa keeps its stored value until getPlacaDataForm
			// copies the form back.
			rdbtnEdificio.setSelected(true);
		}

		// Tipo de pulsadores
		rdbtnPSimple.setSelected(placa.getPulsadores().equals(Placa.SIMPLE));
		rdbtnPDoble.setSelected(placa.getPulsadores().equals(Placa.DOBLE));
		rdbtnCodificada.setSelected(placa.getPulsadores().equals(Placa.CODIFICADA));
		// Check to define a default choice if none selected.
		if (!rdbtnPSimple.isSelected() && !rdbtnPDoble.isSelected()
				&& !rdbtnCodificada.isSelected()) {
			// Doble is the default pulsador type when the stored value matches none of the three.
			rdbtnPDoble.setSelected(true);
		}
	}

	/**
	 * Activa los botones de módulo y dips según el número de módulos de la placa.
	 */
	public void setNumModulosActivos () {

		int numModulos = placa.getNumModulos();

		// The code button is moved to a fixed position only for coded push buttons.
		if (placa.getPulsadores().equals(Placa.CODIFICADA)) {
			btnBotonCode.setVisible(true);
			btnBotonCode.setLayoutX(68);
			btnBotonCode.setLayoutY(127);
		}

		// Buttons 0 to n and dip images 1 to n are shown, so n modules give n+1 buttons and n
		// dips. Values above 14, and negative ones, reach default and show everything. This method
		// only ever sets visible to true, so calling it again with fewer modules does not hide the
		// extra controls.
		switch (numModulos) {
			case 0:
				btnBoton0.setVisible(true);
				break;
			case 1:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				imgDip1.setVisible(true);
				break;
			case 2:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				break;
			case 3:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				break;
			case 4:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				break;
			case 5:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				break;
			case 6:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				break;
			case 7:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				btnBoton7.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				imgDip7.setVisible(true);
				break;
			case 8:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				btnBoton7.setVisible(true);
				btnBoton8.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				imgDip7.setVisible(true);
				imgDip8.setVisible(true);
				break;
			case 9:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				btnBoton7.setVisible(true);
				btnBoton8.setVisible(true);
				btnBoton9.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				imgDip7.setVisible(true);
				imgDip8.setVisible(true);
				imgDip9.setVisible(true);
				break;
			case 10:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				btnBoton7.setVisible(true);
				btnBoton8.setVisible(true);
				btnBoton9.setVisible(true);
				btnBoton10.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				imgDip7.setVisible(true);
				imgDip8.setVisible(true);
				imgDip9.setVisible(true);
				imgDip10.setVisible(true);
				break;
			case 11:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				btnBoton7.setVisible(true);
				btnBoton8.setVisible(true);
				btnBoton9.setVisible(true);
				btnBoton10.setVisible(true);
				btnBoton11.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				imgDip7.setVisible(true);
				imgDip8.setVisible(true);
				imgDip9.setVisible(true);
				imgDip10.setVisible(true);
				imgDip11.setVisible(true);
				break;
			case 12:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				btnBoton7.setVisible(true);
				btnBoton8.setVisible(true);
				btnBoton9.setVisible(true);
				btnBoton10.setVisible(true);
				btnBoton11.setVisible(true);
				btnBoton12.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				imgDip7.setVisible(true);
				imgDip8.setVisible(true);
				imgDip9.setVisible(true);
				imgDip10.setVisible(true);
				imgDip11.setVisible(true);
				imgDip12.setVisible(true);
				break;
			case 13:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				btnBoton7.setVisible(true);
				btnBoton8.setVisible(true);
				btnBoton9.setVisible(true);
				btnBoton10.setVisible(true);
				btnBoton11.setVisible(true);
				btnBoton12.setVisible(true);
				btnBoton13.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				imgDip7.setVisible(true);
				imgDip8.setVisible(true);
				imgDip9.setVisible(true);
				imgDip10.setVisible(true);
				imgDip11.setVisible(true);
				imgDip12.setVisible(true);
				imgDip13.setVisible(true);
				break;
			case 14:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				btnBoton7.setVisible(true);
				btnBoton8.setVisible(true);
				btnBoton9.setVisible(true);
				btnBoton10.setVisible(true);
				btnBoton11.setVisible(true);
				btnBoton12.setVisible(true);
				btnBoton13.setVisible(true);
				btnBoton14.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				imgDip7.setVisible(true);
				imgDip8.setVisible(true);
				imgDip9.setVisible(true);
				imgDip10.setVisible(true);
				imgDip11.setVisible(true);
				imgDip12.setVisible(true);
				imgDip13.setVisible(true);
				imgDip14.setVisible(true);
				break;
			default:
				btnBoton0.setVisible(true);
				btnBoton1.setVisible(true);
				btnBoton2.setVisible(true);
				btnBoton3.setVisible(true);
				btnBoton4.setVisible(true);
				btnBoton5.setVisible(true);
				btnBoton6.setVisible(true);
				btnBoton7.setVisible(true);
				btnBoton8.setVisible(true);
				btnBoton9.setVisible(true);
				btnBoton10.setVisible(true);
				btnBoton11.setVisible(true);
				btnBoton12.setVisible(true);
				btnBoton13.setVisible(true);
				btnBoton14.setVisible(true);
				imgDip1.setVisible(true);
				imgDip2.setVisible(true);
				imgDip3.setVisible(true);
				imgDip4.setVisible(true);
				imgDip5.setVisible(true);
				imgDip6.setVisible(true);
				imgDip7.setVisible(true);
				imgDip8.setVisible(true);
				imgDip9.setVisible(true);
				imgDip10.setVisible(true);
				imgDip11.setVisible(true);
				imgDip12.setVisible(true);
				imgDip13.setVisible(true);
				imgDip14.setVisible(true);
				break;
		}
	}

	/**
	 * Establece la referencia a la información de <code>MainApp</code>.
	 * Necesario para mostrar otras ventanas.
	 * @param mainApp la aplicación principal.
	 */
	public void setMainApp (MainApp mainApp) {

		// Every handler uses mainApp, so this must run before any of them, right after the view is
		// loaded.
		this.mainApp = mainApp;

		try {

			this.mainApp.conexion.establecerConexion();

			// Load Placa from DB.
			placa.leerPlaca(mainApp.conexion.getConnection(),
					Storage.GetPlaca(InstalacionController.class));

			this.mainApp.conexion.cerrarConexion();

			// Set Placa name for image.
			setImage(placa.getTipoPlaca() + "_" + placa.getPulsadores());

			// Load the data into the form.
			setPlacaDataToForm();
			// This runs after the form is filled, so the code button depends on the stored
			// pulsadores value, not on the default radio selection.
			setNumModulosActivos();

		} catch (SQLException e) {
			this.mainApp.showStack(e);
		}
	}
}
