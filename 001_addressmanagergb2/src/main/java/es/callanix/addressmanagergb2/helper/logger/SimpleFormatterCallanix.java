package es.callanix.addressmanagergb2.helper.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Description: Da formato a las lineas del archivo LOG: fecha, nivel, clase de origen y mensaje.
 */
public class SimpleFormatterCallanix extends Formatter {

	/**
	 * SimpleDateFormat keeps state between calls and this instance is shared by every formatter,
	 * so it is only used inside the lock below.
	 */
	private static final SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	private final String classOrigin;

	public SimpleFormatterCallanix(String classOrigin) {
		this.classOrigin = classOrigin;
	}

	@Override
	public String format(LogRecord record) {
		synchronized (formatoFecha) {
			// classOrigin is fixed when the formatter is built; the record's own source class is
			// not used. Example: "2000-01-01 10:00:00.000 INFO Origen mensaje".
			return formatoFecha.format(new Date(record.getMillis())) + " " + record.getLevel() + " " + classOrigin + " " + formatMessage(record) + System.lineSeparator();
		}
	}
}
