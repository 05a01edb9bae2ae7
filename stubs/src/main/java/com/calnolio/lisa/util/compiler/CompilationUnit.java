package com.calnolio.lisa.util.compiler;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.compiler.CompilationUnit}.
 * <p>
 * The source code of one class to compile, held in memory. Its file name is the class name as a path
 * ({@code /a/b/C.java}), which is also the file name of the compiler messages about it.
 */
public class CompilationUnit extends SimpleJavaFileObject {
	private final String className;
	private final String sourceCode;

	/**
	 * @param className the qualified name of the public class of the source
	 * @param sourceCode the source code
	 */
	public CompilationUnit(String className, String sourceCode) {
		super(URI.create("string:///" + className.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
		this.className = className;
		this.sourceCode = sourceCode;
	}

	public String getClassName() {
		return className;
	}

	public String getSourceCode() {
		return sourceCode;
	}

	@Override
	public CharSequence getCharContent(boolean ignoreEncodingErrors) {
		return sourceCode;
	}
}
