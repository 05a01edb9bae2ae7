/*
 * Holds one shared ModuleInfoProvider for compiled script units, which names the module and the
 * modules it depends on; the private constructor throws, so the class can never be instantiated.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.lisa.util.compiler.DefaultModuleInfoProvider;
import com.calnolio.lisa.util.compiler.ModuleInfoProvider;

public final class CompilerInfo {

	private CompilerInfo() {
		throw new AssertionError();
	}

	/**
	 * ModuleInfoProvider for CompilationUnits
	 */
	public static final ModuleInfoProvider SCRIPT_MODULE_INFO_PROVIDER = new DefaultModuleInfoProvider(
		// MODELLNAME
		"ln.script.rt",
		// Dependencies
		"ln.base_data", "ln.source", "dom",
		"com.fasterxml.jackson.core", "com.fasterxml.jackson.databind",
		"com.fasterxml.jackson.annotation",
		"org.apache.pdfbox"
	);
}
