package calnolio.service.excel;

import ln.base_data.Data;

/** Stands in for the framework type {@code calnolio.service.excel.ExcelException}: an Excel file could not be read or written. */
public class ExcelException extends RuntimeException {
	private final Data messageData;

	public ExcelException(Data message) {
		super(message == null ? null : message.toString());
		this.messageData = message;
	}

	public ExcelException(Data message, Throwable cause) {
		super(message == null ? null : message.toString(), cause);
		this.messageData = message;
	}

	public Data getMessageData() {
		return messageData;
	}
}
