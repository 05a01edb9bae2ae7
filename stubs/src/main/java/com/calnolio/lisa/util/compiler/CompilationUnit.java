package com.calnolio.lisa.util.compiler;

/** Stands in for the framework type {@code com.calnolio.lisa.util.compiler.CompilationUnit}. */
public class CompilationUnit {
}
