/*
 * Persists the program's connection and working settings through java.util.prefs, with one getter
 * and setter pair per key. Each call opens the preferences node for the package of the class
 * passed as c, so callers in different packages read and write separate stores. Every access runs
 * inside a block synchronized on one shared lock. Getters fall back to the DEFAULT_ constants when
 * a key was never written. Several setters store the default in place of null or non-positive
 * input, and the password passes through Encrypt on the way in and out.
 */
package es.callanix.addressmanagergb2.helper;

import es.callanix.addressmanagergb2.helper.db.Conexion;

import java.util.prefs.Preferences;

public class Storage {

    /**
     * One static monitor shared by every getter and setter in this class, so reads and writes made
     * through it run one at a time across threads.
     */
    private static final Object sAccountLock = new Object();

    // VARIABLES POR DEFECTO
    public static final String separator = ",..,..,";

    // DATOS CONEXION
    public static final String DEFAULT_DB_CONNECTION = "es.callanix.addressmanagergb2.helper.ConexionSQLITE";
    /**
     * These are the values returned when a key is absent; the port is kept as a String to match
     * its String getter and setter.
     */
    public static final String DEFAULT_DB_ADDRESS = "127.0.0.1";
    public static final String DEFAULT_DB_PORT = "3306";
    public static final String DEFAULT_DB_NAME = "address_manager_gb2";
    public static final String DEFAULT_DB_USER = "root";
    /**
     * Written as-is, without going through Encrypt, when SetDatabasePassword receives null.
     */
    public static final String DEFAULT_DB_PASSWORD = "";
    /**
     * The user home directory followed by the platform separator, e.g. a home of /home/u gives
     * /home/u/.
     */
    public static final String DEFAULT_PATH = System.getProperty("user.home") + System.getProperty("file.separator");
    /**
     * Zero serves as the unset value: the numeric setters store these defaults when given zero or,
     * for most of them, a negative number.
     */
    public static final int DEFAULT_INSTALACION = 0;
    public static final int DEFAULT_PLACA = 0;
    public static final int DEFAULT_MODULO = 0;
    public static final int DEFAULT_TERMINAL = 0;
    public static final long DEFAULT_FILE_ID = 0;
    public static final int DEFAULT_DB_VERSION = 0;
    /**
     * 2 * 8388607 = 16777214, computed in int and well inside its range; private, so only
     * GetMaxFileSize uses it, as its fallback.
     */
    private static final long DEFAULT_MAX_FILE_SIZE = 2 * 8388607;
    public static final int DEFAULT_DEBUG_MODE = 0;
    public static final int DEFAULT_INIT_MODE = 10;
    public static final boolean DEFAULT_FIRST_RUN = true;

    /**
     * These defaults come from constants on Conexion, so changing those constants changes what
     * GetImportarPlacaOrden and GetFileManagerOrden return while nothing is stored.
     */
    public static final String DEFAULT_IMPORTAR_PLACA_ORDEN = Conexion.CNI_ID;
    public static final String DEFAULT_FILE_MANAGER_ORDEN = Conexion.CNF_ID_FILE;
    public static final String DEFAULT_IMPORTAR_PLACA_NOMBRE_INSTALACION = "getIdInstalacionTXT" +
            separator;

    // DATABASE
    public static void SetDatabaseConnectionType(Class<?> c, String type) {

        synchronized (sAccountLock) {

            // The node is chosen by c's package, so the reader must pass a class from the same
            // package as the writer or it will only ever see the default.
            Preferences prefs = Preferences.userNodeForPackage(c);

            // Null stores the default class name instead of removing the key, so a reset and a
            // never-set key read back the same.
            if (type != null) {
                prefs.put("dbConnectionType", type);
            } else {
                prefs.put("dbConnectionType", DEFAULT_DB_CONNECTION);
            }

        }

    }

    public static String GetDatabaseConnectionType(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // The default applies only when the key is missing; any stored value, even an empty
            // one, is returned instead.
            return prefs.get("dbConnectionType", DEFAULT_DB_CONNECTION);

        }

    }

    public static void SetDatabaseAddress(Class<?> c, String address) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            if (address != null) {
                prefs.put("dbAddress", address);
            } else {
                prefs.put("dbAddress", DEFAULT_DB_ADDRESS);
            }

        }

    }

    public static String GetDatabaseAddress(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.get("dbAddress", DEFAULT_DB_ADDRESS);

        }

    }

    public static void SetDatabasePort(Class<?> c, String port) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            if (port != null) {
                prefs.put("dbPort", port);
            } else {
                prefs.put("dbPort", DEFAULT_DB_PORT);
            }

        }

    }

    public static String GetDatabasePort(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.get("dbPort", DEFAULT_DB_PORT);

        }

    }

    public static void SetDatabaseName(Class<?> c, String dbName) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            if (dbName != null) {
                prefs.put("dbName", dbName);
            } else {
                prefs.put("dbName", DEFAULT_DB_NAME);
            }

        }

    }

    public static String GetDatabaseName(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.get("dbName", DEFAULT_DB_NAME);

        }

    }

    public static void SetDatabaseUser(Class<?> c, String user) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            if (user != null) {
                prefs.put("dbUser", user);
            } else {
                prefs.put("dbUser", DEFAULT_DB_USER);
            }

        }

    }

    public static String GetDatabaseUser(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.get("dbUser", DEFAULT_DB_USER);

        }

    }

    public static void SetDatabasePassword(Class<?> c, String password) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            if (password != null) {
                try {
                    // The plain password is never written; only the output of Encrypt.encrypt
                    // reaches the node.
                    prefs.put("dbPass", Encrypt.encrypt(password));
                } catch (Exception e) {
                    // If encryption throws, the trace is printed and nothing is written, so
                    // whatever dbPass held before stays in place.
                    e.printStackTrace();
                }
            } else {
                // The null branch skips Encrypt entirely and stores the default directly.
                prefs.put("dbPass", DEFAULT_DB_PASSWORD);
            }

        }

    }

    public static String GetDatabasePassword(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            try {
                // Both a stored value and the fallback default go through Encrypt.decrypt; if it
                // throws, control falls past the block to the return below.
                return Encrypt.decrypt(prefs.get("dbPass",DEFAULT_DB_PASSWORD));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Reached only when decryption threw an exception.
        return "";

    }

    // AJUSTES
    public static void SetInstalacion(Class<?> c, int instalacionId) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // Zero and negative ids both collapse to DEFAULT_INSTALACION, e.g. -3 is stored as 0.
            if (instalacionId > 0) {
                prefs.putInt("instalacion", instalacionId);
            } else {
                prefs.putInt("instalacion", DEFAULT_INSTALACION);
            }

        }

    }

    public static int GetInstalacion(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.getInt("instalacion", DEFAULT_INSTALACION);

        }

    }

    public static void SetPlaca(Class<?> c, int placa) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            if (placa > 0) {
                prefs.putInt("placa", placa);
            } else {
                prefs.putInt("placa", DEFAULT_PLACA);
            }

        }

    }

    public static int GetPlaca(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.getInt("placa", DEFAULT_PLACA);

        }

    }

    public static void SetModuloNum(Class<?> c, int moduloNum) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            if (moduloNum > 0) {
                prefs.putInt("modulo_num", moduloNum);
            } else {
                prefs.putInt("modulo_num", DEFAULT_MODULO);
            }

        }

    }

    public static int GetModuloNum(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.getInt("modulo_num", DEFAULT_MODULO);

        }

    }

    public static void SetModuloId(Class<?> c, int moduloId) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // The module id shares DEFAULT_MODULO with the module number, so both read 0 until a
            // positive value is set.
            if (moduloId > 0) {
                prefs.putInt("modulo_id", moduloId);
            } else {
                prefs.putInt("modulo_id", DEFAULT_MODULO);
            }

        }

    }

    public static int GetModuloId(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.getInt("modulo_id", DEFAULT_MODULO);

        }

    }

    public static void SetTerminalNum(Class<?> c, int terminalNum) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            if (terminalNum > 0) {
                prefs.putInt("terminal_num", terminalNum);
            } else {
                prefs.putInt("terminal_num", DEFAULT_TERMINAL);
            }

        }

    }

    public static int GetTerminalNum(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.getInt("terminal_num", DEFAULT_TERMINAL);

        }

    }

    public static void SetTerminalId(Class<?> c, long terminalId) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // terminal_id is a long written with putLong; its default is the int DEFAULT_TERMINAL
            // widened to 0L.
            if (terminalId > 0) {
                prefs.putLong("terminal_id", terminalId);
            } else {
                prefs.putLong("terminal_id", DEFAULT_TERMINAL);
            }

        }

    }

    public static long GetTerminalId(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.getLong("terminal_id", DEFAULT_TERMINAL);

        }

    }

    public static void SetLastPath(Class<?> c, String path) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // equals is called on path, so null throws NullPointerException; only the empty string
            // is mapped to DEFAULT_PATH.
            if (!path.equals("")) {
                prefs.put("last_path", path);
            } else {
                prefs.put("last_path", DEFAULT_PATH);
            }

        }

    }

    public static String GetLastPath(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.get("last_path", DEFAULT_PATH);

        }

    }

    public static void SetFileId(Class<?> c, long file_id) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // Unlike the int setters, the test is != 0, so a negative id such as -5 is stored as
            // given.
            if (file_id != 0) {
                prefs.putLong("file_id", file_id);
            } else {
                prefs.putLong("file_id", DEFAULT_FILE_ID);
            }

        }

    }

    public static long GetFileId(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.getLong("file_id", DEFAULT_FILE_ID);

        }

    }

    public static void SetMaxFileSize(Class<?> c, Long size) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // No default substitution here: the Long is unboxed for putLong, so null throws
            // NullPointerException, and zero or negative sizes are stored as given.
            prefs.putLong("max_file_size", size);

        }

    }

    public static long GetMaxFileSize(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.getLong("max_file_size", DEFAULT_MAX_FILE_SIZE);

        }

    }

    public static void SetDebugMode(Class<?> c, int debug_mode) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // Any int is stored, zero and negatives included.
            prefs.putInt("debug_mode", debug_mode);

        }

    }

    public static long GetDebugMode(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // Stored as an int but returned as a long by widening, e.g. a stored 2 comes back as
            // 2L.
            return prefs.getInt("debug_mode", DEFAULT_DEBUG_MODE);

        }

    }

    public static void SetInitMode(Class<?> c, int init_mode) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            prefs.putInt("init_mode", init_mode);

        }

    }

    public static long GetInitMode(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.getInt("init_mode", DEFAULT_INIT_MODE);

        }

    }
    
    public static void SetImportarPlacaOrden(Class<?> c, String orden) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // Stored exactly as given; Preferences.put throws NullPointerException for a null
            // value, since there is no null-to-default branch as in the database setters.
            prefs.put("importar_placa_orden", orden);

        }

    }
    
    public static String GetImportarPlacaNombreInstalacion(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // Returns the token-plus-separator default until SetImportarPlacaNombreInstalacion
            // writes a value into c's package node.
            return prefs.get("importar_placa_nombre_instalacion", DEFAULT_IMPORTAR_PLACA_NOMBRE_INSTALACION);

        }

    }
    
    public static void SetImportarPlacaNombreInstalacion(Class<?> c, String nombre_instalacion) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            prefs.put("importar_placa_nombre_instalacion", nombre_instalacion);

        }

    }

    public static String GetImportarPlacaOrden(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            return prefs.get("importar_placa_orden", DEFAULT_IMPORTAR_PLACA_ORDEN);

        }

    }

    public static void SetFileManagerOrden(Class<?> c, String orden) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            prefs.put("file_manager_orden", orden);

        }

    }

    public static String GetFileManagerOrden(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // Falls back to the Conexion-derived default while file_manager_orden has never been
            // written.
            return prefs.get("file_manager_orden", DEFAULT_FILE_MANAGER_ORDEN);

        }

    }

    public static void SetFirstRun(Class<?> c, boolean first_run) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            prefs.putBoolean("first_run", first_run);

        }

    }

    public static boolean GetFirstRun(Class<?> c) {

        synchronized (sAccountLock) {

            Preferences prefs = Preferences.userNodeForPackage(c);

            // Reads true until SetFirstRun(c, false) has been stored in the node for c's package.
            return prefs.getBoolean("first_run", DEFAULT_FIRST_RUN);

        }

    }

}
