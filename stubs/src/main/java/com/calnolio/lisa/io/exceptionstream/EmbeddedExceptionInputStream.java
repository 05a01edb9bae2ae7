package com.calnolio.lisa.io.exceptionstream;

/** Stands in for the framework type {@code com.calnolio.lisa.io.exceptionstream.EmbeddedExceptionInputStream}. */
public class EmbeddedExceptionInputStream {
}
