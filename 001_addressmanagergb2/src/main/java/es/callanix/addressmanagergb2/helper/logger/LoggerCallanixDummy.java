/*
 * Silent logger returned when debug mode is 0: each info, warning and severe override does
 * nothing, done returns an empty string, and doneError is inherited unchanged. Its static
 * getLogger hides the parent's rather than overriding it, so LoggerCallanix.getLogger does not
 * call it. It uses the same selection but a fixed log file name with no timestamp.
 */
package es.callanix.addressmanagergb2.helper.logger;

import es.callanix.addressmanagergb2.MainApp;
import es.callanix.addressmanagergb2.helper.Storage;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class LoggerCallanixDummy extends LoggerCallanix{

	/**
	 * These static fields are separate from the parent's, so this class keeps its own singleton
	 * and file handler.
	 */
	private static LoggerCallanix instancia = null;
	private static String logName = "AddressManagerGB2";
	private static FileHandler fh;
	private Logger logger; 
	/**
	 * This field hides the parent's DONE rather than replacing it, and the inherited doneError
	 * still uses the parent's ERROR marker.
	 */
	public final String DONE = "";
	
	public static LoggerCallanix getLogger(String className)
	{
		if (fh != null){
			SimpleFormatterCallanix formatter = new SimpleFormatterCallanix(className);
			fh.setFormatter(formatter);
		}
		
		if (instancia == null)
		{
			if (Storage.GetDebugMode(MainApp.class) == 0)
			{
				instancia = new LoggerCallanixDummy();
			}
			else
			{
				try
				{
					// When debug mode is not 0, this method still builds a real LoggerCallanix,
					// not the silent subclass.
					instancia = new LoggerCallanix();

					// Create log directory if it does not exists
					File logDir = new File(System.getProperty("java.io.tmpdir")+"/callanixLog/");
					if (!logDir.exists())
						logDir.mkdir();
					
					instancia.logger = Logger.getLogger(logName);

					// This block configure the logger with handler and formatter
					fh = new FileHandler(System.getProperty("java.io.tmpdir")+"/callanixLog/AddressManagerGB2.log");
					instancia.logger.addHandler(fh);
					SimpleFormatterCallanix formatter = new SimpleFormatterCallanix(className);
					fh.setFormatter(formatter);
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

	@Override
	public void info(String str, String className){
	}
	
	@Override
	public void warning(String str, String className){
	}
	
	@Override
	public void severe(String str, String className){
	}
	
	@Override
	public void info(String str, String value, String className){
	}
	
	@Override
	public void warning(String str, String value, String className){
	}
	
	@Override
	public void severe(String str, String value, String className){
	}
	
	/**
	 * Messages built with done become empty strings, which the no-op log methods above then drop.
	 */
	@Override
	public String done(String str){
		return "";
	}
}
