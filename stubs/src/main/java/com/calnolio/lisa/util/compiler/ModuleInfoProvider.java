package com.calnolio.lisa.util.compiler;

import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.compiler.ModuleInfoProvider}.
 * <p>
 * Describes the module that dynamically compiled code belongs to: its name and the modules it reads.
 */
public abstract class ModuleInfoProvider {

	public abstract String getModuleName();

	public abstract List<String> getRequiredModules();

	/** @return the source of the module declaration ({@code module-info.java}) */
	public String createModuleInfoSource() {
		StringBuilder source = new StringBuilder("module ").append(getModuleName()).append(" {\n");
		for (String required : getRequiredModules()) {
			source.append("\trequires ").append(required).append(";\n");
		}
		return source.append("}\n").toString();
	}
}
