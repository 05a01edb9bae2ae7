package ln.base_log;

import java.io.PrintStream;
import java.util.logging.Level;

import com.calnolio.lisa.log.LogEntry;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code ln.base_log.Logger}: the application log, written through
 * {@link java.util.logging} (logger name {@code ln}). Messages given as {@link Data} are logged in their string form.
 */
public class Logger {

	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("ln");

	private Logger() {
	}

	/** Logs an unexpected failure with its stack trace. */
	public static void fatal(Throwable throwable) {
		LOG.log(Level.SEVERE, String.valueOf(throwable), throwable);
	}

	public static void fatal(Data message) {
		LOG.log(Level.SEVERE, String.valueOf(message));
	}

	public static void fatal(Data message, Throwable throwable) {
		LOG.log(Level.SEVERE, String.valueOf(message), throwable);
	}

	/** Logs a failure; with {@code withStackTrace} false only the message and the failure's own message are written. */
	public static void fatal(boolean withStackTrace, Data message, Throwable throwable) {
		if (withStackTrace) {
			LOG.log(Level.SEVERE, String.valueOf(message), throwable);
		} else {
			LOG.log(Level.SEVERE, message + ": " + throwable);
		}
	}

	public static void warning(Data message) {
		LOG.log(Level.WARNING, String.valueOf(message));
	}

	/** Logs a message under a category (the source it comes from). */
	public static void info(String category, Data message) {
		LOG.log(Level.INFO, "[" + category + "] " + message);
	}

	public static void info(String category, Data message, Throwable throwable) {
		LOG.log(Level.INFO, "[" + category + "] " + message, throwable);
	}

	public static void info(Data message, Throwable throwable) {
		LOG.log(Level.INFO, String.valueOf(message), throwable);
	}

	public static void debug(Data message) {
		LOG.log(Level.FINE, String.valueOf(message));
	}

	public static void debug(String category, Data message, Throwable throwable) {
		LOG.log(Level.FINE, "[" + category + "] " + message, throwable);
	}

	/** Logs a prepared entry. */
	public static void log(LogEntry entry) {
		LOG.log(Level.INFO, String.valueOf(entry));
	}

	/** The console for direct output. */
	public static PrintStream sout() {
		return System.out;
	}
}
