package com.calnolio.lisa.util.compiler;

import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.compiler.DefaultModuleInfoProvider}.
 * <p>
 * A module description given by its name and the names of the modules it reads.
 */
public class DefaultModuleInfoProvider extends ModuleInfoProvider {
	private final String moduleName;
	private final List<String> requiredModules;

	public DefaultModuleInfoProvider(String moduleName, String... requiredModules) {
		this.moduleName = moduleName;
		this.requiredModules = List.of(requiredModules);
	}

	@Override
	public String getModuleName() {
		return moduleName;
	}

	@Override
	public List<String> getRequiredModules() {
		return requiredModules;
	}
}
