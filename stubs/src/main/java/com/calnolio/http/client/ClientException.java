package com.calnolio.http.client;

/** Stands in for the framework type {@code com.calnolio.http.client.ClientException}: an HTTP request could not be made. */
public class ClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
