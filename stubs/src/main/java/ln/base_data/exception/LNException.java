package ln.base_data.exception;

import java.lang.reflect.Method;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;

/** Stands in for the framework type {@code ln.base_data.exception.LNException}: helpers for exception messages. */
public final class LNException {

	private LNException() {
	}

	/**
	 * The message of an exception as a value to show: the message data of exceptions that carry one (a public
	 * {@code getMessageData()} returning a non-NIL {@link Data}), otherwise the text of {@link Throwable#getMessage()},
	 * otherwise the class name; for a bare wrapper without a message, that of its cause.
	 */
	public static Data getMessageDataFrom(Throwable throwable) {
		if (throwable == null) {
			return TextBlock.NIL;
		}
		Data data = messageData(throwable);
		if (data != null && !data.isNIL()) {
			return data;
		}
		String message = throwable.getMessage();
		Throwable cause = throwable.getCause();
		if (cause != null && cause != throwable && (message == null || message.equals(cause.toString()))) {
			return getMessageDataFrom(cause);
		}
		if (message == null || message.isEmpty()) {
			return TextBlock.valueOf(throwable.getClass().getName());
		}
		return TextBlock.valueOf(message);
	}

	private static Data messageData(Throwable throwable) {
		try {
			Method method = throwable.getClass().getMethod("getMessageData");
			if (Data.class.isAssignableFrom(method.getReturnType())) {
				return (Data) method.invoke(throwable);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			// no message data
		}
		return null;
	}
}
