package com.calnolio.lisa.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.ScriptExceptionUtil}.
 * <p>
 * Logs a script failure once: an exception that has been logged is remembered, so the levels it passes on its way up
 * don't log it again.
 */
public final class ScriptExceptionUtil {
	private static final Set<Throwable> LOGGED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	private ScriptExceptionUtil() {
	}

	/** Logs the failure as an error, unless it has been logged before. */
	public static void logOnce(ScriptExecutionException e, ProcessLogger logger) {
		if (e != null && LOGGED.add(e)) {
			logger.logError(message(e));
		}
	}

	/**
	 * Logs the failure, with its stack trace as debug details, as the error handling says: RAISE_ERROR (also for null)
	 * logs an error and throws the exception on; LOG_WARNING, LOG_INFO and LOG_DEBUG log it at that level and return.
	 * An exception already logged is not logged again.
	 */
	public static void logOnceWithDebugDetails(ScriptExecutionException e, ProcessLogger logger,
			ErrorHandling errorHandling) throws ScriptExecutionException, UserAbortedException {
		ErrorHandling handling = errorHandling == null ? ErrorHandling.RAISE_ERROR : errorHandling;
		if (LOGGED.add(e)) {
			Data<?> details = TextBlock.safeValueOf(stackTrace(e));
			switch (handling) {
				case LOG_DEBUG:
					logger.logDebugWithDebugDetails(message(e), details);
					break;
				case LOG_INFO:
					logger.logInfoWithDebugDetails(message(e), details);
					break;
				case LOG_WARNING:
					logger.logWarning(message(e));
					break;
				default:
					logger.logErrorWithDebugDetails(message(e), details);
					break;
			}
		}
		if (handling == ErrorHandling.RAISE_ERROR) {
			throw e;
		}
	}

	private static Data<?> message(ScriptExecutionException e) {
		Data<?> message = e.getMessageData();
		if (message != null) {
			return message;
		}
		Throwable cause = e.getCause() != null ? e.getCause() : e;
		return TextBlock.safeValueOf(cause.getMessage() != null ? cause.getMessage() : cause.toString());
	}

	private static String stackTrace(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		return trace.toString();
	}
}
