package com.calnolio.base.io.pipe;

/** Stands in for the framework type {@code com.calnolio.base.io.pipe.Pipe}. */
public class Pipe {
}
