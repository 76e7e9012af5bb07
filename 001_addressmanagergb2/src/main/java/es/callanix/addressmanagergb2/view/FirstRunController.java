package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.interfaces.SetMainApp;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;

/** Controlador de la primera ejecución del programa.
 * Gestiona eventos de interfaz y otros procesos relacionados con la información a mostrar.
 */
public class FirstRunController implements SetMainApp, Initializable {
    MainApp mainApp;   // MainApp principal.

    @FXML private ImageView imgSimpleMode;
    @FXML private ImageView imgEditMode;
    @FXML private RadioButton rbtnSimpleMode;
    @FXML private RadioButton rbtnEditMode;
    @FXML private ToggleGroup tgSelectMode;
    /**
     * This stays CANCEL unless Aceptar is pressed, so closing the window any other way reads as
     * cancelled.
     */
    ButtonType result = ButtonType.CANCEL;
    /**
     * This is false until a mode is chosen, so getType reports NORMAL_MODE by default.
     */
    private boolean simple;
    @FXML private CheckBox cbShowAgain;

    // EVENTOS. Cambian la información de la interfaz pulsando en las diferentes opciones.
    @FXML public void setModoSimple(Event event) {
        rbtnSimpleMode.setSelected(true);
        rbtnEditMode.setSelected(false);
        simple = true;
    }
    @FXML public void setModoEdit(Event event) {
        rbtnSimpleMode.setSelected(false);
        rbtnEditMode.setSelected(true);
        simple = false;
    }

    /** Obtener información del "ToggleGroup".
     * Si una de las opción ha sido seleccionada, se devuelve un valor enterno indicando cuál ha sido elegido.
     * @return Entero con el valor del tipo de modo a utilizar.
     * 0: Modo EDIT.
     * 10: Modo SIMPLE
     */
    public int getType() {
        return (simple ? MainApp.SIMPLE_MODE : MainApp.NORMAL_MODE);
    }

    /** Evento de cierre de la ventana seleccionando el botón "Aceptar".
     * @param event Evento de pulsación de botón por parte del usuario.
     */
    @FXML public void closeAceptar(Event event) {
        // getType returns only these two values, so one branch always runs. The mode is stored
        // before the window hides, so the caller finds it already saved.
        if (getType() == MainApp.SIMPLE_MODE) {
            Storage.SetInitMode(MainApp.class, MainApp.SIMPLE_MODE);
        } else if (getType() == MainApp.NORMAL_MODE) {
            Storage.SetInitMode(MainApp.class, MainApp.NORMAL_MODE);
        }
        result = ButtonType.OK;
        // The window is hidden, not closed, and the caller reads getResult afterwards.
        mainApp.firstRun.hide();
    }

    /** Evento de cierre de la ventana seleccionando el botón "Cancelar".
     * @param event Evento de pulsación de botón por parte del usuario.
     */
    @FXML public void closeCancelar(Event event) {
        result = ButtonType.CANCEL;
        mainApp.firstRun.hide();
    }

    /** Conseguir botón seleccionado al cerrar la interfaz.
     * @return Objeto de tipo botón seleccionado por el usuario.
     */
    public ButtonType getResult() {
        return result;
    }

    /** Evento que guarda si la ventana debe mostrarse de nuevo al iniciar.
     * @param event Evento de pulsación de botón por parte del usuario.
     */
    @FXML public void setShowAgain(Event event) {
        // The stored flag is the inverse of the checkbox, so ticking it stores false. Nothing is
        // stored unless this event fires.
        Storage.SetFirstRun(MainApp.class, !cbShowAgain.isSelected());
    }

    /** Inicilialización.
     * Se establecen las hojas de estilo por defecto de las iomágenes que identifican a cada uno de los modos.
     * @param location Ubicación del fichero FXML de la interfaz que carga el "Initializable".
     * @param resources Recursos asociados a la invocación del inicializado.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        imgSimpleMode.getStyleClass().add("fr_simple");
        imgEditMode.getStyleClass().add("fr_edit");
    }

    /** Establecer referencia al "MainApp" principal.
     * @param mainApp MainApp principal.
     */
    public void setMainApp(MainApp mainApp) {
        this.mainApp = mainApp;

        // INIT MODE.
        if (Storage.GetInitMode(MainApp.class) == MainApp.NORMAL_MODE) {
            // The handlers ignore their event, so null is passed. A stored mode that matches
            // neither constant leaves the defaults untouched.
            setModoEdit(null);
        }
        if (Storage.GetInitMode(MainApp.class) == MainApp.SIMPLE_MODE) {
            setModoSimple(null);
        }
    }
}
