package com.calnolio.common.dom.script.elements.transformers.csv.http;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A header sent with an HTTP request: its name (key) and value. Both may contain placeholders
 * that are replaced when the request is built.
 */
public class HTTPHeader implements Serializable {

	private static final long serialVersionUID = 5212947061368102937L;

	private String key;
	@Nullable
	private String value;

	public HTTPHeader(String key, @Nullable String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Nullable
	public String getValue() {
		return value;
	}

	public void setValue(@Nullable String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof HTTPHeader)) {
			return false;
		}
		HTTPHeader other = (HTTPHeader) o;
		// Two headers are equal only if key and value both match; a null value equals only another
		// null value.
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, so equal headers hash alike.
		return Objects.hash(key, value);
	}

	@Override
	public String toString() {
		// A null value is printed as "null", e.g. "Accept: null".
		return key + ": " + value;
	}
}
