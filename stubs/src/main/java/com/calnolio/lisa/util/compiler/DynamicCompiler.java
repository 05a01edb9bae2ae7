package com.calnolio.lisa.util.compiler;

/** Stands in for the framework type {@code com.calnolio.lisa.util.compiler.DynamicCompiler}. */
public class DynamicCompiler {

	/** Stands in for the framework type {@code com.calnolio.lisa.util.compiler.DynamicCompiler.CloseableCompilationTask}. */
	public static class CloseableCompilationTask {
	}
}
