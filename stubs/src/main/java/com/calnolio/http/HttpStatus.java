package com.calnolio.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stands in for the framework type {@code com.calnolio.http.HttpStatus}: an HTTP status code; one instance per code. */
public final class HttpStatus {

	private static final Map<Integer, HttpStatus> BY_CODE = new ConcurrentHashMap<>();

	public static final HttpStatus OK = valueOf(200);

	private final int code;

	private HttpStatus(int code) {
		this.code = code;
	}

	/** The status with this code (the same instance for the same code). */
	public static HttpStatus valueOf(int code) {
		return BY_CODE.computeIfAbsent(code, HttpStatus::new);
	}

	public int code() {
		return code;
	}

	@Override
	public String toString() {
		return String.valueOf(code);
	}
}
