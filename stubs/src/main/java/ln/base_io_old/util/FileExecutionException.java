package ln.base_io_old.util;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/** Stands in for the framework type {@code ln.base_io_old.util.FileExecutionException}: a file or URL could not be opened. */
public class FileExecutionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final UIText messageData;

	public FileExecutionException(UIText messageData, Throwable cause) {
		super(String.valueOf(messageData), cause);
		this.messageData = messageData;
	}

	/** The message to show. */
	public Data getMessageData() {
		return messageData;
	}
}
