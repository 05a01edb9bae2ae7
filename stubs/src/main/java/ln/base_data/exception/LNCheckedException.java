package ln.base_data.exception;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code ln.base_data.exception.LNCheckedException}: the base of checked exceptions
 * whose message is a value to show (usually a multilingual text).
 */
public abstract class LNCheckedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Data messageData;

	protected LNCheckedException() {
		this(Text.NIL, null);
	}

	protected LNCheckedException(Data messageData) {
		this(messageData, null);
	}

	/** Takes its message from the cause. */
	protected LNCheckedException(Throwable cause) {
		this(LNException.getMessageDataFrom(cause), cause);
	}

	protected LNCheckedException(Data messageData, Throwable cause) {
		super(DisplayDataFormatContextManager.toDisplayString(messageData), cause);
		this.messageData = messageData == null ? Text.NIL : messageData;
	}

	/** The message as a value (NIL if there is none). */
	public Data getMessageData() {
		return messageData;
	}
}
