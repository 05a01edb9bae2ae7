package calnolio.plaf.jre.service.res.codegenerator;

import ln.base_data.Data;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.CodeCreationFailedException}: the code for a contract could not be created. */
public class CodeCreationFailedException extends Exception {
	private static final long serialVersionUID = 1L;
	private final Data messageData;

	public CodeCreationFailedException(Data messageData) {
		super(messageData == null ? null : messageData.toString());
		this.messageData = messageData;
	}

	public CodeCreationFailedException(String message) {
		this(Text.valueOf(message));
	}

	public CodeCreationFailedException(Data messageData, Throwable cause) {
		this(messageData);
		initCause(cause);
	}

	/** The message to show the user. */
	public Data getMessageData() {
		return messageData;
	}
}
