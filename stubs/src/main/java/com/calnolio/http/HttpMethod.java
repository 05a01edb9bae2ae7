package com.calnolio.http;

/** Stands in for the framework type {@code com.calnolio.http.HttpMethod}. */
public enum HttpMethod {
	GET, POST;
}
