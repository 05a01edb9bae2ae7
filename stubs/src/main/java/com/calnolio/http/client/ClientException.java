package com.calnolio.http.client;

/** Stands in for the framework type {@code com.calnolio.http.client.ClientException}. */
public class ClientException extends java.lang.RuntimeException {
}
