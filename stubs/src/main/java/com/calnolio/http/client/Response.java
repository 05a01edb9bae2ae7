package com.calnolio.http.client;

/** Stands in for the framework type {@code com.calnolio.http.client.Response}. */
public class Response {
}
