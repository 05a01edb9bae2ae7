package ln.imdb.string;

import ln.base_data.Data;

/** Stands in for the framework type {@code ln.imdb.string.WrongCharacterException}: a text with characters it may not have. */
public class WrongCharacterException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Data<?> messageData;

	public WrongCharacterException(Data<?> messageData) {
		super(String.valueOf(messageData));
		this.messageData = messageData;
	}

	/** The message to show. */
	public Data<?> getMessageData() {
		return messageData;
	}
}
