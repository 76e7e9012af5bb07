/*
 * Copies one installation tree between the database and a file of Java-serialized objects, then
 * inserts it back into the database under new ids. The tree is the installation, its placas, their
 * modulos and each modulo's terminales. Export opens the file with write(), queries each level
 * through mainApp.conexion and writes one object per query. Import reopens the file with read()
 * once per level and sorts what it finds into the hm* maps by element type. saveData inserts those
 * maps level by level with ids zeroed, and records old-to-new ids in the relacionId* maps so each
 * child level can point at its parent's new id.
 */
package es.callanix.addressmanagergb2.helper;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.db.Conexion;
import es.callanix.addressmanagergb2.helper.logger.LoggerCallanix;
import es.callanix.addressmanagergb2.model.Instalacion;
import es.callanix.addressmanagergb2.model.Modulo;
import es.callanix.addressmanagergb2.model.Placa;
import es.callanix.addressmanagergb2.model.Terminal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Each phase reads fields filled by the phase before it: export through write(), import through
 * read(), then saveData. A whole export, or an import followed by a save, therefore has to run on
 * the same instance.
 */
public class ConfigFile {
    // Procedimientos para guardar en los archivos,
    // guardar en la BDD los datos que vengan del archivo
    // e identificar las nuevas placas/modulos/terminales que se crean.
    // Map<oldIdPlaca/oldIdModulo/oldIdTerminal, newIdPlaca/newIdModulo/newIdTerminal>

    private LoggerCallanix logger = LoggerCallanix.getLogger(getClass().toString());

    /**
     * Source and target of every stream. The one-argument constructor leaves it null, and then
     * write(), appendWrite() and read() fail with NullPointerException when they open it.
     */
    File datFile;
    MainApp mainApp;
    /**
     * Set by write() or appendWrite() and used by every export* method, so one of those must run
     * before exporting. close() closes them.
     */
    FileOutputStream fos;
    ObjectOutputStream oos;
    /**
     * Set by read(), which replaces both each time it runs. The import* methods read through them
     * until they call close().
     */
    FileInputStream fis;
    ObjectInputStream ois;

    // Instalaciones de donde se sacan los datos almacenados del archivo (Map<idOldInstalacion,(nombre)[Instalacion]>)
    public Instalacion instalacion;
    /**
     * Keyed by the installation id as it was read: from the database on export, from the file on
     * import. importInstalacion clears it first.
     */
    HashMap<Integer, Instalacion> hmInstalacion = new HashMap<>();
    // Placas de donde se sacan los datos almacenados del archivo (Map<idOldInstalacion,(idPlaca,nombre)[List<Placa>]>)
    ArrayList<Placa> listaPlacas;
    /**
     * On export the key is the id passed to exportPlacas. On import it is the idInstalacion of the
     * first placa in each list, so an empty list gets no entry.
     */
    HashMap<Integer, ArrayList<Placa>> hmPlacas = new HashMap<>();
    // Modulos de donde se sacan los datos almacenados del archivo (Map<idOldPlaca,(idModulo,nombre)[List<Modulo>]>)
    ArrayList<Modulo> listaModulos;
    /**
     * Filled once per placa by exportModulos. On import it is keyed by the idPlaca of each list's
     * first modulo.
     */
    HashMap<Integer, ArrayList<Modulo>> hmModulos = new HashMap<>();
    // Terminales de donde se sacan los datos almacenados del archivo (Map<idOldModulo,(idTerminal, nombre)[List<Terminal>]>)
    ArrayList<Terminal> listaTerminales;
    /**
     * Keyed by module id alone: the idModulo argument on export, the first terminal's idModulo on
     * import. Two modulos with the same id under different placas therefore share one entry, and
     * the later put replaces the earlier list.
     */
    HashMap<Integer, ArrayList<Terminal>> hmTerminales = new HashMap<>();

    // Elementos de la nueva Instalacion que guardamos en la BDD
    HashMap<Integer, Instalacion> newHmInstalacion = new HashMap<>();
    // Elementos de las nuevas Placas que guardamos en la BDD
    HashMap<Integer, ArrayList<Placa>> newHmPlacas = new HashMap<>();
    // Elementos de los nuevos Modulos que guardamos en la BDD
    HashMap<Integer, ArrayList<Modulo>> newHmModulos = new HashMap<>();
    // Elementos de las nuevas Terminales que guardamos en la BDD
    HashMap<Integer, ArrayList<Terminal>> newHmTerminales = new HashMap<>();

    // Guardamos el id de la antigua Instalacion para obtener los datos de las placas correctamente
    public int oldIdInstalacion = 0;
    // Guardamos el nuevo id de la Instalacion guardado en la BDD para crear las placas relacionadas
    public int newIdInstalacion = 0;

    // Relacion entre ids viejos y nuevos: <idOldInstalacion,idNewInstalacion>
    HashMap<Integer, Integer> relacionIdInstalacion = new HashMap<>();
    // Relacion entre ids viejos y nuevos: <idOldPlaca,idNewPlaca>
    HashMap<Integer, Integer> relacionIdPlacas = new HashMap<>();
    // Relacion entre ids viejos y nuevos: <idOldModulo,idNewModulo>
    HashMap<Integer, Integer> relacionIdModulos = new HashMap<>();
    // Relacion entre ids viejos y nuevos: <idOldTerminal,idNewTerminal>
    HashMap<Long, Long> relacionIdTerminales = new HashMap<>();

    /**
     * Leaves datFile null, so the stream-based methods cannot be used on an instance built this
     * way.
     */
    public ConfigFile(MainApp mainApp) {
        this.mainApp = mainApp;
    }

    public ConfigFile(MainApp mainApp,File datFile) {
        this.mainApp = mainApp;
        this.datFile = datFile;
    }

    /**
     * These getters return the live maps held in the fields, so callers see later changes and can
     * change this instance's state.
     */
    public HashMap<Integer, ArrayList<Placa>> getHmPlacas() {
        return hmPlacas;
    }

    public HashMap<Integer, ArrayList<Modulo>> getHmModulos() {
        return hmModulos;
    }

    public HashMap<Integer, ArrayList<Terminal>> getHmTerminales() {
        return hmTerminales;
    }

    public HashMap<Integer, Instalacion> getNewHmInstalacion() {
        return newHmInstalacion;
    }

    public HashMap<Integer, ArrayList<Placa>> getNewHmPlacas() {
        return newHmPlacas;
    }

    public HashMap<Integer, ArrayList<Modulo>> getNewHmModulos() {
        return newHmModulos;
    }

    public HashMap<Integer, ArrayList<Terminal>> getNewHmTerminales() {
        return newHmTerminales;
    }

    /**
     * Filled by saveInstalacion. Each entry maps an old id to 0 until the insert returns, and then
     * to the new id.
     */
    public HashMap<Integer, Integer> getRelacionIdInstalacion() {
        return relacionIdInstalacion;
    }

    public HashMap<Integer, Integer> getRelacionIdPlacas() {
        return relacionIdPlacas;
    }

    public HashMap<Integer, Integer> getRelacionIdModulos() {
        return relacionIdModulos;
    }

    /**
     * Long on both sides because terminal ids are long, unlike the int ids of the other levels.
     */
    public HashMap<Long, Long> getRelacionIdTerminales() {
        return relacionIdTerminales;
    }

    // ==========================================================
    // EXPORTAR
    // ==========================================================

    /**
     * Exporta (guarda en archivo) la instalacion con el ID indicado
     * junto con sus placas, modulos y terminales
     * @param idInstalacion
     */
    public void exportData(int idInstalacion) throws IOException, SQLException {

        // The empty anonymous class exists so getEnclosingMethod() can supply the current method's
        // name for the log. Every method here repeats this pattern.
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());

        mainApp.loadingController.setLoadingTitle(
                mainApp.getTranslatedText("loader_title_preparando_datos"));

        // Creates or truncates datFile and writes the serialization header. It sits outside the
        // try, so a failure here needs no close(). The finally below closes the file when any
        // later step throws.
        write();
        try {
            // Also sets this.instalacion. Its id, as read back from the database, is what the next
            // line passes to exportPlacas.
            exportInstalacion(idInstalacion);

            // Obtenemos las placas de la instalacion.
            exportPlacas(instalacion.getIdInstalacion());
            // Relies on exportPlacas having just replaced this.listaPlacas. The file ends up
            // holding the Instalacion, then the List<Placa>, then for each placa its List<Modulo>
            // followed by one List<Terminal> per modulo.
            ListIterator<Placa> listPlacas = listaPlacas.listIterator();
            // Doubles make the division below fractional. With 4 placas the bar goes 0.25, 0.5,
            // 0.75, 1.0 and the title ends in "1.0/4.0" and so on. With no placas the loop body
            // never runs, so the division is never reached.
            double cntPlacasTotal = listaPlacas.size();
            double cntPlacas = 0;

            while (listPlacas.hasNext()) {
                Placa placa = listPlacas.next();
                int localIdPlaca = placa.getIdPlaca();

                // Exportamos los módulos.
                exportModulos(localIdPlaca);
                ListIterator<Modulo> listModulos = listaModulos.listIterator();
                while(listModulos.hasNext()){
                    Modulo modulo = listModulos.next();
                    int localIdModulo = modulo.getIdModulo();
                    // Exportamos los terminales.
                    exportTerminales(localIdPlaca, localIdModulo);
                }

                ++cntPlacas;
                String loadingTitle = mainApp.getTranslatedText("loader_title_import_placa")
                        + " " + cntPlacas + "/" + cntPlacasTotal;
                mainApp.loadingController.setLoadingTitle(loadingTitle);
                mainApp.loadingController.setProgress(cntPlacas / cntPlacasTotal);
            }
        } finally {
            close();
        }

        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    // ==========================================================
    // IMPORTAR
    // ==========================================================

    /**
     * Importa (lee los datos del archivo) la instalacion guardada,
     * devolviendo las listas en los objectos locales hmInstalacion,hmPlacas,hmModulos y hmTerminales
     */
    public void importData() throws IOException {
        Object object = new Object() {
        };
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        // Six fixed steps. After each one the bar moves by 1/6 and the title is only the counter,
        // for example "1.0/6.0" after the file is opened.
        String loadingTitle = "";
        double cntProgress = 1;
        double totalProgress = 6;
        mainApp.loadingController.setLoadingTitle(mainApp.getTranslatedText("loader_title_preparando_datos"));

        // The import* methods log and swallow their own IOExceptions. An IOException raised here,
        // such as a missing file or a bad stream header, instead reaches the caller before any map
        // is touched.
        read();

        loadingTitle = cntProgress + "/" + totalProgress;
        mainApp.loadingController.setLoadingTitle(loadingTitle);
        mainApp.loadingController.setProgress(cntProgress / totalProgress);
        cntProgress++;

        // Leemos el proyecto
        importInstalacion();

        loadingTitle = cntProgress + "/" + totalProgress;
        mainApp.loadingController.setLoadingTitle(loadingTitle);
        mainApp.loadingController.setProgress(cntProgress / totalProgress);
        cntProgress++;

        // Leemos las placas
        importPlacas();

        loadingTitle = cntProgress + "/" + totalProgress;
        mainApp.loadingController.setLoadingTitle(loadingTitle);
        mainApp.loadingController.setProgress(cntProgress / totalProgress);
        cntProgress++;

        // Leemos los modulos
        importModulos();

        loadingTitle = cntProgress + "/" + totalProgress;
        mainApp.loadingController.setLoadingTitle(loadingTitle);
        mainApp.loadingController.setProgress(cntProgress / totalProgress);
        cntProgress++;

        // Leemos los terminales
        importTerminales();

        loadingTitle = cntProgress + "/" + totalProgress;
        mainApp.loadingController.setLoadingTitle(loadingTitle);
        mainApp.loadingController.setProgress(cntProgress / totalProgress);
        cntProgress++;

        // Cerramos file
        close();

        // This last step brings the bar to 6/6 = 1.0.
        loadingTitle = cntProgress + "/" + totalProgress;
        mainApp.loadingController.setLoadingTitle(loadingTitle);
        mainApp.loadingController.setProgress(cntProgress / totalProgress);
        cntProgress++;

        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    /**
     * Exporta (guarda en el fichero) la instalacion con el ID identificado
     * @param idInstalacion
     */
    public void exportInstalacion(Integer idInstalacion) throws IOException, SQLException {
        Object object = new Object() {
        };
        logger.info(object.getClass().getEnclosingMethod().getName(),
                String.valueOf(idInstalacion), getClass().toString());
        try {
            // A fresh Instalacion is filled from the database by leerInstalacion and stored under
            // the id it then reports.
            this.instalacion = new Instalacion();
            // Each export step opens and closes its own connection around its query.
            mainApp.conexion.establecerConexion();
            this.instalacion.leerInstalacion(mainApp.conexion.getConnection(), idInstalacion);
            hmInstalacion.put(instalacion.getIdInstalacion(), this.instalacion);
            oos.writeObject(this.instalacion);
            mainApp.conexion.cerrarConexion();

            logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), this.instalacion.toString(),
                    getClass().toString());
        } catch (IOException | SQLException e) {
            // Logged and rethrown, so exportData stops and its finally block closes the file.
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName()+ " " + e.getMessage()),
                    getClass().toString());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Exporta (guarda en el fichero) las placas que dependen del ID de la instalacion que le pasan
     * @param idInstalacion
     */
    public void exportPlacas(Integer idInstalacion) throws IOException, SQLException {
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), String.valueOf(idInstalacion), getClass().toString());
        try {
            this.listaPlacas = new ArrayList<>();
            mainApp.conexion.establecerConexion();
            // Fills the list passed in. The same list object is then stored in hmPlacas, written
            // to the file and left in this.listaPlacas for exportData.
            Placa.llenarInformacionPlacas(mainApp.conexion.getConnection(), this.listaPlacas, idInstalacion);
            hmPlacas.put(idInstalacion, this.listaPlacas);
            oos.writeObject(this.listaPlacas);
            mainApp.conexion.cerrarConexion();

            logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), this.listaPlacas.toString(), getClass().toString());
        } catch (IOException | SQLException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName()+ " " + e.getMessage()), getClass().toString());
            e.printStackTrace();
            throw e;
        }
    }

    public void exportModulos(Integer idPlaca) throws IOException, SQLException {
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), String.valueOf(idPlaca), getClass().toString());
        try {
            // A local list is built and written, and only then published to this.listaModulos,
            // which exportData iterates next.
            ArrayList<Modulo> listaModulos = new ArrayList<>();
            mainApp.conexion.establecerConexion();
            Modulo.CargarListaModulos(mainApp.conexion.getConnection(), listaModulos, idPlaca);
            hmModulos.put(idPlaca, listaModulos);
            oos.writeObject(listaModulos);
            this.listaModulos = listaModulos;
            mainApp.conexion.cerrarConexion();

            logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), this.listaModulos.toString(), getClass().toString());
        } catch (IOException | SQLException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName()+ " " + e.getMessage()), getClass().toString());
            e.printStackTrace();
            throw e;
        }
    }

    public void exportTerminales(Integer idPlaca, Integer idModulo) throws IOException, SQLException {
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), String.valueOf(idModulo), getClass().toString());
        try {
            ArrayList<Terminal> listaTerminales = new ArrayList<>();
            mainApp.conexion.establecerConexion();
            Terminal.llenarInformacionTerminales(mainApp.conexion.getConnection(), listaTerminales,
                    idPlaca, idModulo, Conexion.CNT_POSICION_TERMINAL);
            // The placa id is used in the query but not in the key.
            hmTerminales.put(idModulo, listaTerminales);
            oos.writeObject(listaTerminales);
            this.listaTerminales = listaTerminales;
            mainApp.conexion.cerrarConexion();
            logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), this.listaTerminales.toString(), getClass().toString());
        } catch (IOException | SQLException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName()+ " " + e.getMessage()), getClass().toString());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Lee del archivo la instalacion guardada
     */
    public void importInstalacion() {
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());

        try {
            // Reopens the file at its start. The ObjectInputStream constructor reads and checks
            // the stream header here.
            read();
            this.instalacion = new Instalacion();
            hmInstalacion.clear();
            // Reads objects until the underlying file stream reports no bytes left. Every
            // Instalacion found is put in the map, and this.instalacion ends up as the last one
            // read.
            while(fis.available()>0) {
                Object o = ois.readObject();
                if(o instanceof Instalacion) {
                    instalacion = (Instalacion) o;
                    hmInstalacion.put(instalacion.getIdInstalacion(), instalacion);
                }
            }

            logger.info(logger.done(object.getClass().getEnclosingMethod().getName()),
                    instalacion.toString(), getClass().toString());
            close();

        } catch (IOException | ClassNotFoundException e) {
            // IOException and ClassNotFoundException are logged and not rethrown. This includes
            // the InvalidClassException raised by the class filter in read(). importData then goes
            // on with its next step.
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName()+ " " + e.getMessage()),
                    getClass().toString());
            e.printStackTrace();
        }
    }

    public void importPlacas() {
        Object object = new Object() {
        };
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        try {
            read();
            this.listaPlacas = new ArrayList<>();
            hmPlacas.clear();
            Object o = null;
            while(fis.available()>0) {
                o = ois.readObject();
                // A list is classified by its first element only. An empty list can't be
                // classified and is skipped, and the remaining elements are cast without a check.
                boolean checkObject = false;
                if (o instanceof ArrayList) {
                    if (((ArrayList<?>) o).size() > 0) {
                        if (((ArrayList<?>) o).get(0) instanceof Placa) checkObject = true;
                    }
                    if (checkObject) {
                        this.listaPlacas = (ArrayList<Placa>) o;
                        // The key is the first placa's idInstalacion, which savePlacas later looks
                        // up through oldIdInstalacion.
                        hmPlacas.put(listaPlacas.get(0).getIdInstalacion(), listaPlacas);
                        ListIterator<Placa> listPlacas = listaPlacas.listIterator();
                        while(listPlacas.hasNext()) {
                            // The new Placa is replaced at once by next(). The loop only logs each
                            // placa.
                            Placa placa = new Placa();
                            placa = listPlacas.next();
                            logger.info(object.getClass().getEnclosingMethod().getName(),
                                    placa.toString(), getClass().toString());
                        }
                    }
                }
            }

            logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
            close();

        } catch (IOException | ClassNotFoundException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName()+ " " + e.getMessage()),
                    getClass().toString());
            e.printStackTrace();
        }
    }

    public void importModulos() {
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        try {
            read();
            this.listaModulos = new ArrayList<>();
            hmModulos.clear();
            Object o = null;
            while(fis.available()>0) {
                o = ois.readObject();
                boolean checkObject = false;
                if (o instanceof ArrayList) {
                    if (((ArrayList<?>) o).size() > 0) {
                        if (((ArrayList<?>) o).get(0) instanceof Modulo) checkObject = true;
                    }
                    if (checkObject) {
                        this.listaModulos = (ArrayList<Modulo>) o;
                        // Keyed by the old placa id. saveModulos turns it into the new one through
                        // relacionIdPlacas.
                        hmModulos.put(listaModulos.get(0).getIdPlaca(), (ArrayList<Modulo>) o);
                        ListIterator<Modulo> listModulos = listaModulos.listIterator();
                        while(listModulos.hasNext()) {
                            Modulo modulo = new Modulo(0, 0,
                                    0, null, 0, 0);
                            modulo = listModulos.next();
                            logger.info(object.getClass().getEnclosingMethod().getName(),
                                    modulo.toString(), getClass().toString());
                        }
                    }
                }
            }

            logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
            close();

        } catch (IOException | ClassNotFoundException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName() + " " + e.getMessage()),
                    getClass().toString());
            e.printStackTrace();
        }
    }

    public void importTerminales() {
        Object object = new Object() {
        };
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        try {
            read();
            this.listaTerminales = new ArrayList<>();
            hmTerminales.clear();
            Object o = null;
            while(fis.available()>0) {

                o = ois.readObject();
                boolean checkObject = false;
                if (o instanceof ArrayList) {
                    if (((ArrayList<?>) o).size() > 0) {
                        if (((ArrayList<?>) o).get(0) instanceof Terminal) checkObject = true;
                    }
                    if (checkObject) {
                        this.listaTerminales = (ArrayList<Terminal>) o;
                        // Keyed by the old modulo id. saveTerminales turns it into the new one
                        // through relacionIdModulos.
                        hmTerminales.put(listaTerminales.get(0).getIdModulo(), (ArrayList<Terminal>) o);
                        ListIterator<Terminal> listTerminales = listaTerminales.listIterator();
                        while (listTerminales.hasNext()) {
                            Terminal terminal = new Terminal(0, 0,
                                    0, 0, null, 0,0,0, null);
                            terminal = listTerminales.next();
                            logger.info(object.getClass().getEnclosingMethod().getName(),
                                    terminal.toString2(), getClass().toString());
                        }
                    }
                }
            }

            logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
            close();

        } catch (IOException | ClassNotFoundException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName()+ " " + e.getMessage()), getClass().toString());
            e.printStackTrace();
        }
    }

    /**
     * Salva en la BDD los elementos que se le manden
     * @param saveInstalacion
     * @param savePlacas
     * @param saveModulos
     * @param saveTerminales
     */
    public void saveData(boolean saveInstalacion, boolean savePlacas, boolean saveModulos, boolean saveTerminales) {
        // The flags let a caller skip levels, but each level reads the id map filled by the level
        // before it. On a fresh instance, skipping saveInstalacion makes savePlacas throw
        // NullPointerException when it unboxes the missing new id.
        Object object = new Object() {
        };
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());

        try {
            // One connection is opened for all four steps, and each of them uses
            // mainApp.conexion.getConnection().
            mainApp.conexion.establecerConexion();

            // Guardamos el proyecto
            if (saveInstalacion) saveInstalacion();

            // Guardamos las placas
            if (savePlacas) savePlacas();

            // Guardamos los modulos
            if (saveModulos) saveModulos();

            // Guardamos los terminales
            if (saveTerminales) saveTerminales();

            mainApp.loadingController.setLoadingTitle("done");
            mainApp.conexion.cerrarConexion();

            logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
        } catch (SQLException e) {
            // Only SQLException is caught; it is logged and not rethrown. Runtime exceptions from
            // the save steps pass through to the caller.
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName()+ " " + e.getMessage()),
                    getClass().toString());
            e.printStackTrace();
        }
    }

    public void saveInstalacion() {
        Object object = new Object() {
        };
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        int idInstalacion = instalacion.getIdInstalacion();
        String loadingTitle = mainApp.getTranslatedText("loader_title_import_proyecto");
        mainApp.loadingController.setLoadingTitle(loadingTitle);
        mainApp.loadingController.setProgress(0);
        // Keeps the file's installation id so savePlacas can find its placas in hmPlacas.
        this.oldIdInstalacion = idInstalacion;
        // Placeholder 0 until the insert returns, after which replace() swaps in the new id. For
        // example, file id 7 with new database id 42 gives {7=42}.
        relacionIdInstalacion.put(idInstalacion, 0);
        this.instalacion.setIdInstalacion(0); // Para que nos cree una nueva
        logger.info(object.getClass().getEnclosingMethod().getName(), instalacion.toString(), getClass().toString());
        relacionIdInstalacion.replace(idInstalacion, this.instalacion.guardarNuevaInstalacion(mainApp.conexion.getConnection()));
        // Keyed by the new id, which is 42 in that example.
        newHmInstalacion.put(relacionIdInstalacion.get(idInstalacion), instalacion);
        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), instalacion.toString(), getClass().toString());
        // The title shows the old file id, not the new one.
        loadingTitle = mainApp.getTranslatedText("loader_title_import_proyecto") + " " + idInstalacion;
        mainApp.loadingController.setLoadingTitle(loadingTitle);
        mainApp.loadingController.setProgress(1);
    }

    public void savePlacas() {
        Object object = new Object() {
        };
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        // Needs saveInstalacion to have run on this instance; otherwise get() returns null and
        // unboxing it to int throws.
        newIdInstalacion = relacionIdInstalacion.get(oldIdInstalacion);
        Set<Map.Entry<Integer,ArrayList<Placa>>> setPlacas = hmPlacas.entrySet();
        // totalPlacas counts installations in hmPlacas, and currentPlacas does not advance inside
        // the loop. The title therefore shows 1/N for every placa, with N the number of hmPlacas
        // keys, while the bar shows placas done over placas in the list.
        int totalPlacas = setPlacas.size();
        int currentPlacas = 1;
        // Only the placas of the imported installation are saved. If there are none, listaPlacas
        // becomes null, and that null is what newHmPlacas stores.
        if ((listaPlacas = hmPlacas.get(oldIdInstalacion)) != null) {
            double cntProgress = 0;
            double totalProgress = listaPlacas.size();
            ListIterator<Placa> listPlacas = listaPlacas.listIterator();
            while (listPlacas.hasNext()) {
                Placa placa = new Placa();
                placa = listPlacas.next();
                logger.info(object.getClass().getEnclosingMethod().getName(), placa.toString(), getClass().toString());
                int idPlaca = placa.getIdPlaca();
                // For example, old placa 3 saved as 15 under new installation 42 gives
                // relacionIdPlacas {3=15}. The placa object now carries idInstalacion 42.
                relacionIdPlacas.put(idPlaca, 0);
                placa.setIdPlaca(0); // Para que nos cree una nueva
                placa.setIdInstalacion(newIdInstalacion);
                relacionIdPlacas.replace(idPlaca, placa.guardarNuevaPlaca(mainApp.conexion.getConnection()));
                logger.info(object.getClass().getEnclosingMethod().getName(), placa.toString(), getClass().toString());
                cntProgress++;
                String loadingTitle = mainApp.getTranslatedText("loader_title_import_placa")
                        + " " + currentPlacas + "/" + totalPlacas;
                mainApp.loadingController.setLoadingTitle(loadingTitle);
                mainApp.loadingController.setProgress(cntProgress / totalProgress);
            }
            currentPlacas++;
        }
        // The stored list holds the same Placa objects that were modified above, so hmPlacas sees
        // those changes too.
        newHmPlacas.put(newIdInstalacion, this.listaPlacas);
        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    public void saveModulos() {
        Object object = new Object() {
        };
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        Set<Integer> setModulos = hmModulos.keySet();
        Modulo modulo;
        ListIterator<Modulo> listModulos;
        int totalModulos = setModulos.size();
        int currentModulos = 1;
        // Iterates old placa ids in HashMap order. Each must already be in relacionIdPlacas,
        // filled by savePlacas, for the parent id below to exist.
        for (Integer idPlaca : setModulos) {
            if ((listaModulos = hmModulos.get(idPlaca)) != null) {
                double cntProgress = 0;
                double totalProgress = listaModulos.size();
                listModulos = listaModulos.listIterator();
                while (listModulos.hasNext()) {
                    modulo = new Modulo(0, 0, 0, null, 0, 0);
                    modulo = listModulos.next();
                    logger.info(object.getClass().getEnclosingMethod().getName(), modulo.toString(), getClass().toString());
                    int idModulo = modulo.getIdModulo();
                    relacionIdModulos.put(idModulo, 0);
                    modulo.setIdModulo(0); // Para que nos cree una nueva
                    // Points the modulo at its placa's new id, for example 15 for old placa 3.
                    modulo.setIdPlaca(relacionIdPlacas.get(idPlaca));
                    relacionIdModulos.replace(idModulo, modulo.guardarNuevoModulo(mainApp.conexion.getConnection()));
                    logger.info(object.getClass().getEnclosingMethod().getName(), modulo.toString(), getClass().toString());
                    cntProgress++;
                    String loadingTitle = mainApp.getTranslatedText("loader_title_import_modulo")
                            + " " + currentModulos + "/" + totalModulos;
                    mainApp.loadingController.setLoadingTitle(loadingTitle);
                    mainApp.loadingController.setProgress(cntProgress / totalProgress);
                }
                // currentModulos advances only for lists that exist, so the title reads k/N over
                // the placas' module lists. The bar restarts from 0 for each list.
                currentModulos++;
            }
            // Keyed by the new placa id.
            newHmModulos.put(relacionIdPlacas.get(idPlaca), listaModulos);
        }
        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    public void saveTerminales() {
        Object object = new Object() {
        };
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());

        listaTerminales = new ArrayList<>();
        Terminal terminal;
        ListIterator<Terminal> listTerminales;
        Set<Integer> setTerminales = hmTerminales.keySet();
        int totalTerminales = setTerminales.size();
        int currentTerminales = 1;
        // Iterates old modulo ids. Each must be in relacionIdModulos, which saveModulos fills, to
        // give the new parent id.
        for (Integer idModulo : setTerminales) {
            if ((listaTerminales = hmTerminales.get(idModulo)) != null) {
                double cntProgress = 0;
                double totalProgress = listaTerminales.size();

                listTerminales = listaTerminales.listIterator();
                while (listTerminales.hasNext()) {
                    terminal = new Terminal(0, 0, 0, 0, null, 0, 0, 0, null);
                    terminal = listTerminales.next();
                    logger.info(object.getClass().getEnclosingMethod().getName(), terminal.toString(), getClass().toString());
                    long idTerminal = terminal.getIdTerminal();
                    relacionIdTerminales.put(idTerminal, 0L);
                    terminal.setIdTerminal(0L); // Para que nos cree una nueva
                    terminal.setIdModulo(relacionIdModulos.get(idModulo));
                    // The result of guardarNuevoTerminal is boxed with Long.valueOf to fit the
                    // Long-valued map.
                    relacionIdTerminales.replace(idTerminal, Long.valueOf(terminal.guardarNuevoTerminal(mainApp.conexion.getConnection())));
                    logger.info(object.getClass().getEnclosingMethod().getName(), terminal.toString(), getClass().toString());
                    cntProgress++;
                    String loadingTitle = mainApp.getTranslatedText("loader_title_import_terminal")
                            + " " + currentTerminales + "/" + totalTerminales;
                    mainApp.loadingController.setLoadingTitle(loadingTitle);
                    mainApp.loadingController.setProgress(cntProgress / totalProgress);
                }
            }
            newHmTerminales.put(relacionIdModulos.get(idModulo), listaTerminales);
            // Unlike saveModulos, the counter advances for every key, including one whose list is
            // null.
            currentTerminales++;
        }
        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    public void close() {
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        try {
            // Each pair is closed only when its file stream was opened at some point. An
            // IOException is logged and not thrown.
            if(fos != null) {
                fos.close();
                oos.close();
            }

            if(fis != null) {
                fis.close();
                ois.close();
            }
        } catch (IOException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
            e.printStackTrace();
        }
        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    public void write() throws IOException {
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        try {
            // Creates or truncates datFile. The ObjectOutputStream constructor writes the stream
            // header right away.
            fos = new FileOutputStream(datFile);
            oos = new ObjectOutputStream(fos);
        } catch (IOException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
            e.printStackTrace();
            // Rethrown so exportData fails before exporting anything.
            throw e;
        }
        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    public void appendWrite() throws IOException {
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        try {
            // Opens in append mode. The new ObjectOutputStream writes another stream header after
            // the data already in the file.
            fos = new FileOutputStream(datFile, true);
            oos = new ObjectOutputStream(fos);
        } catch (IOException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
            e.printStackTrace();
            throw e;
        }
        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    public void read() throws IOException {
        Object object = new Object(){};
        logger.info(object.getClass().getEnclosingMethod().getName(), getClass().toString());
        try {
            // Every call opens a new stream positioned at the start of the file.
            fis = new FileInputStream(datFile);
            // This anonymous subclass checks each class name in the stream with isPermittedClass
            // before loading it. A refused name raises InvalidClassException, an IOException that
            // the import methods log.
            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isPermittedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Clase no permitida en el archivo");
                    }
                    return super.resolveClass(desc);
                }
            };
        } catch (IOException e) {
            logger.severe(logger.doneError(object.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
            e.printStackTrace();
            throw e;
        }
        logger.info(logger.done(object.getClass().getEnclosingMethod().getName()), getClass().toString());
    }

    private static boolean isPermittedClass(String name) {
        String n = name;
        boolean array = false;
        // Strips one "[" per array dimension, so "[[I" becomes "I" and "[Ljava.util.Date;" becomes
        // "Ljava.util.Date;".
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
            // A single letter left after stripping is a primitive element type, so every primitive
            // array is accepted.
            if (n.length() == 1) return true;
            // Unwraps object-array element names, for example "Ljava.util.Date;" to
            // "java.util.Date", which is then checked like a plain class name.
            if (n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
        }
        // Anything under the application's own package prefix is accepted.
        if (n.startsWith("es.callanix.addressmanagergb2.")) return true;
        int dot = n.lastIndexOf('.');
        // Only these exact packages match, not their subpackages. "java.util.ArrayList" has
        // package java.util and passes, while "java.util.concurrent.Foo" has package
        // java.util.concurrent and is refused. A name without a dot gives "" and is refused.
        String pkg = dot < 0 ? "" : n.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util")
                || pkg.equals("java.time") || pkg.equals("java.math");
    }

    @Override
    public String toString() {
        try {
            StringBuilder builder = new StringBuilder();
            // Instalacion
            builder.append(hmInstalacion.get(oldIdInstalacion).toString());
            builder.append(System.getProperty("line.separator"));
            // Placas
            builder.append(hmPlacas.get(oldIdInstalacion).toString());
            builder.append("\n");
            // Modulos
            for (int idPlaca : hmModulos.keySet()) {
                builder.append(hmModulos.get(idPlaca).toString());
                builder.append(System.getProperty("line.separator"));
                for (Modulo modulo : hmModulos.get(idPlaca)) {
                    // Terminales
                    ArrayList<Terminal> terminales = hmTerminales.get(modulo.getIdModulo());
                    if (terminales != null)
                        for (Terminal terminal : terminales) {
                            builder.append(terminal.toString());
                            builder.append(System.getProperty("line.separator"));
                        }
                }
            }
            logger.info(logger.done(new Object() {
            }.getClass().getEnclosingMethod().getName()), getClass().toString());
            return builder.toString();
        } catch (Exception e) {
            // Any exception is logged and the method falls through to return an empty string.
            e.printStackTrace();
            logger.severe(logger.doneError(new Object() {
            }.getClass().getEnclosingMethod().getName() + " " + e.getMessage()), getClass().toString());
        }
        return "";
    }
}
