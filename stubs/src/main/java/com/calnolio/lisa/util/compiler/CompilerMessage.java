package com.calnolio.lisa.util.compiler;

/** Stands in for the framework type {@code com.calnolio.lisa.util.compiler.CompilerMessage}. */
public class CompilerMessage {

	/** Stands in for the framework type {@code com.calnolio.lisa.util.compiler.CompilerMessage.Type}. */
	public enum Type {
		ERROR;
	}
}
