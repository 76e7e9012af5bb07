/*
 * Backs the module view of a board. Once setMainApp hands it the application, it reads the board
 * and module from the database, renders a DIP switch panel for the module, and fills up to ten
 * push-button rows with a label, a BDU code and a terminal code. Module number 0 gets a six-switch
 * layout and only two active rows; any other number gets an eight-switch layout driven by the
 * module's botonera number and all ten rows. Each row's button stores its number in Storage and
 * opens the terminal view for it. Storage holds the state shared between views, keyed by
 * controller class, and the connection opened in setMainApp stays open until every row is filled.
 */
package es.callanix.addressmanagergb2.view;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.controls.Dip;
import es.callanix.addressmanagergb2.helper.ConfigDipsEL610D;
import es.callanix.addressmanagergb2.helper.ConfigDipsEL632GB2A;
import es.callanix.addressmanagergb2.helper.Pulsador;
import es.callanix.addressmanagergb2.helper.Storage;
import es.callanix.addressmanagergb2.helper.TablaPulsadores;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class ModuloController implements Initializable {

    /**
     * Set only by setMainApp; every handler dereferences it, so nothing here works before that
     * call.
     */
    MainApp mainApp;

    /**
     * Filled by leerPlaca in setMainApp; its type and its pulsadores model pick the button table,
     * the EL632GB2A switch states, and whether even buttons are disabled.
     */
    Placa placa = new Placa();
    /**
     * Holds zeros and an empty reference until cargarModulo fills it; its referencia labels the
     * view and its botonera number picks the EL610D switch layout and the button table row.
     */
    public Modulo modulo = new Modulo(0, 0, 0, "");
    /**
     * Scratch terminal that configuraBDUyTerminales replaces on each call; loadTerminal uses a
     * local one instead.
     */
    Terminal terminal = new Terminal(0, 0, 0, 0, "", 0, 0, 0, "");

    /**
     * Side output of configuraBDUyTerminales: true when no saved terminal exists for the button
     * last asked about. Callers must read it right after each call, because the next call
     * overwrites it.
     */
    boolean isDefault;

    @FXML
    Button boton1, boton2, boton3, boton4, boton5, boton6, boton7, boton8, boton9, boton10;
    @FXML
    Label text1, bdu1, terminal1;
    @FXML
    Rectangle rectangle1;
    @FXML
    Label text2, bdu2, terminal2;
    @FXML
    Rectangle rectangle2;
    @FXML
    Label text3, bdu3, terminal3;
    @FXML
    Rectangle rectangle3;
    @FXML
    Label text4, bdu4, terminal4;
    @FXML
    Rectangle rectangle4;
    @FXML
    Label text5, bdu5, terminal5;
    @FXML
    Rectangle rectangle5;
    @FXML
    Label text6, bdu6, terminal6;
    @FXML
    Rectangle rectangle6;
    @FXML
    Label text7, bdu7, terminal7;
    @FXML
    Rectangle rectangle7;
    @FXML
    Label text8, bdu8, terminal8;
    @FXML
    Rectangle rectangle8;
    @FXML
    Label text9, bdu9, terminal9;
    @FXML
    Rectangle rectangle9;
    @FXML
    Label text10, bdu10, terminal10;
    @FXML
    Rectangle rectangle10;
    @FXML
    Label lblNumModulo;
    @FXML
    HBox dipRenderizado;

    // LOGGER
    private LoggerCallanix logger = LoggerCallanix.getLogger(this.getClass().toString());

    // INITIALIZE
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The anonymous Object subclass is declared inside this method, so getEnclosingMethod
        // gives this method's name for the log line; every method here uses the same idiom.
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());
    }

    @FXML
    public void showTerminal() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Hands over the module held by mainApp, not this controller's own modulo field.
        mainApp.showTerminal(mainApp.modulo);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Builds the Pulsador for one button number: the default from TablaPulsadores for this board
     * and module, replaced by the stored terminal's values when one exists. It opens no connection
     * itself, so it depends on the one setMainApp keeps open around configuraBotonesModulo.
     */
    public Pulsador configuraBDUyTerminales(int num_pulsador) {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // A fresh Terminal on each call, so fields loaded for the previous button don't carry over
        // into this one.
        terminal = new Terminal(0, 0, 0, 0, "", 0, 0, 0, "");
        terminal.cargarTerminal(mainApp.conexion.getConnection(), Storage.GetModuloId(ModuloController.class), num_pulsador);

        // Default values come from the table, looked up by board type, pulsador model, module
        // botonera number and button number.
        Pulsador pulsador = new TablaPulsadores().getPulsador(placa.getTipoPlaca(), placa.getPulsadores(), modulo.getBotoneraNo(), num_pulsador);

        // An id of 0 means no saved terminal, and the table defaults stand. Otherwise the stored
        // BDU code, terminal code and text replace them.
        if (terminal.getIdTerminal() == 0) {
            isDefault = true;
        } else {
            isDefault = false;
            pulsador.setBdu(terminal.getCodigoPulsadorBDU());
            pulsador.setTerminal(terminal.getCodigoPulsadorTerminal());
            pulsador.setLabel_name(terminal.getTextoPulsador());
        }

        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), pulsador.toString(), this.getClass().toString());
        return pulsador;
    }

    public void setDip(AnchorPane dip) {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Clearing first keeps exactly one rendered DIP panel in the box when the view is
        // configured again.
        dipRenderizado.getChildren().clear();
        dipRenderizado.getChildren().add(dip);

        GridPane.setHalignment(dip, HPos.CENTER);
        GridPane.setValignment(dip, VPos.CENTER);

        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Renders the DIP panel and then fills the button rows. It reads placa and modulo, so it must
     * run after setMainApp has loaded them.
     */
    public void configuraBotonesModulo() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Pulsador pulsador;
        // Module number 0 is handled as the board's own EL632GB2A module; any other value is an
        // EL610D module with that number.
        int numModulo = Storage.GetModuloNum(PlacaController.class);
        String modelo = placa.getPulsadores();

        Dip dip = new Dip();
        AnchorPane apvDip;
        if (numModulo == 0) { // EL632GB2A
            lblNumModulo.setText(modulo.getReferencia());
            dip = new Dip(6, 0);

            // Actualizamos configEnabled
            ConfigDipsEL632GB2A returnTable = new ConfigDipsEL632GB2A(placa);
            // Here the switch states are computed from the whole board object rather than from the
            // module.
            Boolean[] enabled = returnTable.getConfigEnabled();
            Boolean[] onOff = returnTable.getConfigOnOff();
            dip.configureEnabled(enabled);
            dip.configureOnOff(onOff);
            apvDip = dip.render();
            apvDip.getStyleClass().add("dip-like-EL632GB2A");
        } else { // EL610D
            // For example, a module with referencia R and number 3 shows as "R Nº: 3".
            lblNumModulo.setText(modulo.getReferencia() + " Nº: " + String.valueOf(numModulo));
            dip = new Dip(8, modulo.getBotoneraNo());

            // Actualizamos configEnabled
            ConfigDipsEL610D returnTable = new ConfigDipsEL610D(modulo.getBotoneraNo());
            // Here the switch states depend only on the module's botonera number.
            Boolean[] enabled = returnTable.getConfigEnabled();
            Boolean[] onOff = returnTable.getConfigOnOff();
            dip.configureEnabled(enabled);
            dip.configureOnOff(onOff);
            apvDip = dip.render();
            apvDip.getStyleClass().add("dip-like-EL610D");

        }
        setDip(apvDip);

        switch (numModulo) {
            // EL632, pulsadores 1 y 2
            case 0:
                // Deshabilitamos los terminales 3 a 10
                boton3.setDisable(true);
                boton4.setDisable(true);
                boton5.setDisable(true);
                boton6.setDisable(true);
                boton7.setDisable(true);
                boton8.setDisable(true);
                boton9.setDisable(true);
                boton10.setDisable(true);

                // Habilitamos los terminales 1 y 2
                pulsador = configuraBDUyTerminales(1);
                // Only buttons 3 to 10 are touched in this case. Buttons 1 and 2 keep whatever
                // disabled state they already had.
                text1.setText(pulsador.getLabel_name());
                bdu1.setText(String.valueOf(pulsador.getBdu()));
                terminal1.setText(String.valueOf(pulsador.getTerminal()));
                // Orange marks a row whose values come from a saved terminal; default rows keep
                // the rectangle's existing fill.
                if (!isDefault) {
                    rectangle1.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(2);
                text2.setText(pulsador.getLabel_name());
                bdu2.setText(String.valueOf(pulsador.getBdu()));
                terminal2.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle2.setFill(Color.ORANGE);
                }
                break;
            // EL610D, 10 pulsadores
            default:
                // Habilitamos los botones
                boton1.setDisable(false);
                // Every button is enabled explicitly first, so in this branch the simple-model
                // check below is the only thing that disables any of them.
                boton2.setDisable(false);
                boton3.setDisable(false);
                boton4.setDisable(false);
                boton5.setDisable(false);
                boton6.setDisable(false);
                boton7.setDisable(false);
                boton8.setDisable(false);
                boton9.setDisable(false);
                boton10.setDisable(false);

                // Habilitamos todos los terminales
                pulsador = configuraBDUyTerminales(1);
                // Rows 1 to 10 follow the same pattern. Each call to configuraBDUyTerminales is
                // followed at once by the isDefault check for that row, before the next call
                // changes the flag.
                text1.setText(pulsador.getLabel_name());
                bdu1.setText(String.valueOf(pulsador.getBdu()));
                terminal1.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle1.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(2);
                text2.setText(pulsador.getLabel_name());
                bdu2.setText(String.valueOf(pulsador.getBdu()));
                terminal2.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle2.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(3);
                text3.setText(pulsador.getLabel_name());
                bdu3.setText(String.valueOf(pulsador.getBdu()));
                terminal3.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle3.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(4);
                text4.setText(pulsador.getLabel_name());
                bdu4.setText(String.valueOf(pulsador.getBdu()));
                terminal4.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle4.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(5);
                text5.setText(pulsador.getLabel_name());
                bdu5.setText(String.valueOf(pulsador.getBdu()));
                terminal5.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle5.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(6);
                text6.setText(pulsador.getLabel_name());
                bdu6.setText(String.valueOf(pulsador.getBdu()));
                terminal6.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle6.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(7);
                text7.setText(pulsador.getLabel_name());
                bdu7.setText(String.valueOf(pulsador.getBdu()));
                terminal7.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle7.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(8);
                text8.setText(pulsador.getLabel_name());
                bdu8.setText(String.valueOf(pulsador.getBdu()));
                terminal8.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle8.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(9);
                text9.setText(pulsador.getLabel_name());
                bdu9.setText(String.valueOf(pulsador.getBdu()));
                terminal9.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle9.setFill(Color.ORANGE);
                }
                pulsador = configuraBDUyTerminales(10);
                text10.setText(pulsador.getLabel_name());
                bdu10.setText(String.valueOf(pulsador.getBdu()));
                terminal10.setText(String.valueOf(pulsador.getTerminal()));
                if (!isDefault) {
                    rectangle10.setFill(Color.ORANGE);
                }
                break;
        }

        // Si el módulo es simple, inactivar los pares
        if (modelo.equals(Placa.SIMPLE)) {
            // A simple model disables the even buttons, though their rows still show text. With
            // module 0 this leaves only button 1 usable, since 3 to 10 were already disabled; with
            // an EL610D module it leaves 1, 3, 5, 7 and 9.
            boton2.setDisable(true);
            boton4.setDisable(true);
            boton6.setDisable(true);
            boton8.setDisable(true);
            boton10.setDisable(true);
        }

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    // MANEJADORES TERMINALES
    @FXML
    public void configuraTerminal1() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        // Stores the chosen number in Storage under this controller's key before loading. The
        // other nine handlers do the same and differ only in the number.
        Storage.SetTerminalNum(ModuloController.class, 1);

        // Cargamos el terminal seleccionado
        loadTerminal(1);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    @FXML
    public void configuraTerminal2() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Storage.SetTerminalNum(ModuloController.class, 2);
        // Cargamos el terminal seleccionado
        loadTerminal(2);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    @FXML
    public void configuraTerminal3() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());
        Storage.SetTerminalNum(ModuloController.class, 3);
        // Cargamos el terminal seleccionado
        loadTerminal(3);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    @FXML
    public void configuraTerminal4() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Storage.SetTerminalNum(ModuloController.class, 4);
        loadTerminal(4);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    @FXML
    public void configuraTerminal5() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Storage.SetTerminalNum(ModuloController.class, 5);
        loadTerminal(5);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    @FXML
    public void configuraTerminal6() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Storage.SetTerminalNum(ModuloController.class, 6);
        loadTerminal(6);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    @FXML
    public void configuraTerminal7() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Storage.SetTerminalNum(ModuloController.class, 7);
        loadTerminal(7);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    @FXML
    public void configuraTerminal8() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Storage.SetTerminalNum(ModuloController.class, 8);
        loadTerminal(8);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    @FXML
    public void configuraTerminal9() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Storage.SetTerminalNum(ModuloController.class, 9);
        loadTerminal(9);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    @FXML
    public void configuraTerminal10() {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        Storage.SetTerminalNum(ModuloController.class, 10);
        loadTerminal(10);

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    /**
     * Loads the saved terminal for button num, stores its id, then opens the terminal view. An id
     * of 0 is the value configuraBDUyTerminales treats as no saved terminal.
     */
    private void loadTerminal(int num) {
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        try {
            // Cargamos el terminal
            mainApp.conexion.establecerConexion();
            Terminal terminal = new Terminal(0, 0, 0, 0, "", 0, 0, 0, "");
            // The module id is read here under the PlacaController key.
            terminal.cargarTerminal(mainApp.conexion.getConnection(), Storage.GetModuloId(PlacaController.class), num);
            mainApp.conexion.cerrarConexion();
            Storage.SetTerminalId(ModuloController.class, terminal.getIdTerminal());
            // showTerminal runs inside the try, so a failure while opening the terminal view also
            // reaches the catch below and the alert.
            showTerminal();
        } catch (Exception e) {
            // Se cierra la conexión y se avisa al usuario.
            mainApp.conexion.cerrarConexion();
            logger.severe(logger.doneError(new Object() {
            }.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            // The stack is shown only in debug mode; the alert after it is shown on every failure.
            if (mainApp.DEBUG_STACK) {
                mainApp.showStack(e);
            }
            mainApp.showAlertError(e);
        }

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }

    // MAIN APP ACCESS
    public void setMainApp(MainApp mainApp) {
        // Called once the view is loaded: it stores the app, loads the board and the module, then
        // fills the view.
        logger.info(new Object() {
        }.getClass().getEnclosingMethod().getName(), this.getClass().toString());

        this.mainApp = mainApp;

        // Placa y módulo
        try {
            mainApp.conexion.establecerConexion();
            // The board id and the module number both come from Storage under the PlacaController
            // key, so they have to be set there before this view is opened.
            placa.leerPlaca(this.mainApp.conexion.getConnection(), Storage.GetPlaca(PlacaController.class));
            modulo.cargarModulo(this.mainApp.conexion.getConnection(), Storage.GetPlaca(PlacaController.class), Storage.GetModuloNum(PlacaController.class));
        } catch (SQLException e) {
            // Se avisa al usuario de que no se cargaron la placa y el módulo.
            logger.severe(logger.doneError(new Object() {
            }.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), this.getClass().toString());
            if (mainApp.DEBUG_STACK) {
                mainApp.showStack(e);
            }
            // After the alert, execution still goes on to configuraBotonesModulo with whatever
            // placa and modulo hold at that point.
            mainApp.showAlertError(e);
        }

        // Terminales
        configuraBotonesModulo();
        // The connection is closed only after the rows are filled, because configuraBDUyTerminales
        // reads through it without opening one.
        mainApp.conexion.cerrarConexion();

        // LOG
        logger.info(logger.done(new Object() {
        }.getClass().getEnclosingMethod().getName()), this.getClass().toString());
    }
}
