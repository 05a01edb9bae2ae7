package com.calnolio.lisa.util.compiler;

/** Stands in for the framework type {@code com.calnolio.lisa.util.compiler.DefaultModuleInfoProvider}. */
public class DefaultModuleInfoProvider extends com.calnolio.lisa.util.compiler.ModuleInfoProvider {
}
