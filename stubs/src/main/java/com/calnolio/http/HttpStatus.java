package com.calnolio.http;

/** Stands in for the framework type {@code com.calnolio.http.HttpStatus}. */
public class HttpStatus {
}
