/*
 * Gives the whole application one shared logger, chosen on the first getLogger call. That logger
 * is a silent LoggerCallanixDummy when Storage reports debug mode 0, and otherwise a
 * java.util.logging logger writing a timestamped file under the temp directory. Every call gives
 * the single static file handler a formatter for the caller's class, so the latest caller's name
 * decides how lines are formatted. Messages are written only while debug mode reads 1 at call
 * time.
 */
package es.callanix.addressmanagergb2.helper.logger;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerCallanix {

	private static String dateFileFormat = "_yyyy_MM_dd_HH_mm_ss";
	protected Logger logger; 
	private static LoggerCallanix instancia = null;
	private static String logName = "AddressManagerGB2";
	private static FileHandler fh;
	
	public final String DONE = " ---------------------------------------------------------------------------------------------------------DONE";
	public final String ERROR = " ---------------------------------------------------------------------------------------------------------ERROR";
	
	/**
	 * classOrigin only changes the formatter; every call after the first returns the same
	 * instance.
	 */
	public static LoggerCallanix getLogger(String classOrigin)
	{
		setClassToLogger(classOrigin);
		
		if (instancia == null)
		{
			// Debug mode is read once here to pick the implementation, but the real logger's
			// methods still check it on every call.
			if (Storage.GetDebugMode(MainApp.class) == 0)
			{
				instancia = new LoggerCallanixDummy();
			}
			else
			{
				try
				{
					instancia = new LoggerCallanix();

					// Create log directory if it does not exists
					File logDir = new File(System.getProperty("java.io.tmpdir")+"/callanixLog/");
					if (!logDir.exists())
						logDir.mkdir();
					
					// The instance is stored before the handler is made, so if FileHandler throws,
					// that same handler-less instance is kept and its parent handlers stay
					// enabled.
					instancia.logger = Logger.getLogger(logName);

					// This block configure the logger with handler and formatter
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat formatt = new SimpleDateFormat(dateFileFormat);
					// The timestamp suffix, down to the second, gives each run its own file.
					fh = new FileHandler(System.getProperty("java.io.tmpdir")+"/callanixLog/AddressManagerGB2"+formatt.format(cal.getTime())+".log");
					instancia.logger.addHandler(fh);
					SimpleFormatterCallanix formatter = new SimpleFormatterCallanix(classOrigin);
					fh.setFormatter(formatter);
					// With parent handlers off, messages go only to the file, not to the console.
					instancia.logger.setUseParentHandlers(false);

				}
				catch (SecurityException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return instancia;
	}
	
	private static void setClassToLogger(String classOrigin){		
		if (fh != null){
			SimpleFormatterCallanix formatter = new SimpleFormatterCallanix(classOrigin);
			fh.setFormatter(formatter);
		}
	}
	
	public void info(String str, String classOrigin){
		setClassToLogger(classOrigin);
		
		if (Storage.GetDebugMode(MainApp.class) == 1)
			logger.info(str);
	}
	
	public void info(String str, String value, String classOrigin){
		setClassToLogger(classOrigin);
		
		if (Storage.GetDebugMode(MainApp.class) == 1)
			logger.info(str+" >> "+value);
	}
	
	public void warning(String str, String classOrigin){
		setClassToLogger(classOrigin);

		if (Storage.GetDebugMode(MainApp.class) == 1){
			logger.log(Level.WARNING, str);
		}
	}
	
	public void warning(String str, String value, String classOrigin){
		setClassToLogger(classOrigin);
		
		if (Storage.GetDebugMode(MainApp.class) == 1){
			logger.log(Level.WARNING, str+" >> "+value);
		}
	}
	
	public void severe(String str, String classOrigin){
		setClassToLogger(classOrigin);
		
		if (Storage.GetDebugMode(MainApp.class) == 1)
			logger.severe(str);
	}

	public void severe(String str, String value, String classOrigin){
		setClassToLogger(classOrigin);
		
		if (Storage.GetDebugMode(MainApp.class) == 1)
			logger.severe(str+" >> "+value);
	}
	
	public String done(String str){
		String strDone;
		// Pads the text so the marker ends in the same column: "abc" becomes "abc " plus DONE
		// minus its first 3 characters, while text longer than DONE gets the full marker.
		if (str.length() > DONE.length())
			strDone = str + " " + DONE;
		else
			strDone =  str + " " + DONE.substring(str.length());
		
		return strDone;
	}
	
	/**
	 * Works like done but with the ERROR marker, and in debug mode 1 it also prints the text to
	 * standard output.
	 */
	public String doneError(String str){
		String strError;
		if (Storage.GetDebugMode(MainApp.class) == 1)
			System.out.println("Mensage"+str);
		if (str.length() > ERROR.length())
			strError = str + " " + ERROR;
		else
			strError =  str + " " + ERROR.substring(str.length());
		
		return strError;
	}
}
