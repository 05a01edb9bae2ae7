package com.calnolio.lisa.util.compiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.compiler.DynamicCompiler}.
 * <p>
 * Compiles Java source held in memory with the JDK compiler (javax.tools) into class bytes held in memory. The
 * sources see the class path of the running program (with its class loader's) and the given class files or jars. They are compiled on the
 * class path: the {@link ModuleInfoProvider} names the module they belong to, but its required modules are not
 * modules of the running program, so no module declaration is compiled.
 */
public final class DynamicCompiler {
	private static final DynamicCompiler INSTANCE = new DynamicCompiler();

	private DynamicCompiler() {
	}

	public static DynamicCompiler instance() {
		return INSTANCE;
	}

	/**
	 * Compiles the units together.
	 *
	 * @param checkDeprecations whether uses of deprecated API are reported
	 * @param classPath further class directories or jars the sources may use
	 * @param moduleInfoProvider the module the sources belong to
	 * @return the class bytes and the compiler messages; {@link CompilationResult#noCompilerFound()} when the running
	 *         Java has no compiler
	 */
	public CompilationResult compile(List<CompilationUnit> units, boolean checkDeprecations, List<File> classPath,
			ModuleInfoProvider moduleInfoProvider) {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null) {
			return CompilationResult.createNoCompilerFound();
		}
		List<String> unitNames = new ArrayList<>();
		for (CompilationUnit unit : units) {
			unitNames.add(unit.getClassName());
		}
		CompilationResult result = new CompilationResult(unitNames);
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
		List<String> options = new ArrayList<>();
		options.add("-classpath");
		options.add(buildClassPath(classPath));
		options.add(checkDeprecations ? "-Xlint:deprecation" : "-Xlint:none");
		options.add("-proc:none");
		// with the local variables, which the IDE's debugger shows
		options.add("-g");
		try (InMemoryFileManager fileManager = new InMemoryFileManager(
				compiler.getStandardFileManager(diagnostics, null, null))) {
			compiler.getTask(null, fileManager, diagnostics, options, null, units).call();
			fileManager.classBytes.forEach(result::putClassBytes);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		diagnostics.getDiagnostics().forEach(d -> result.getCompilerMessageList().add(CompilerMessage.of(d)));
		return result;
	}

	/**
	 * Creates a compilation task for the units whose diagnostics go to the collector, e.g. to parse them only. Close
	 * it when done.
	 */
	public static CloseableCompilationTask createCompilationTask(List<CompilationUnit> units,
			DiagnosticCollector<JavaFileObject> diagnostics) {
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null) {
			throw new IllegalStateException("Kein Java-Compiler verfügbar");
		}
		InMemoryFileManager fileManager = new InMemoryFileManager(
				compiler.getStandardFileManager(diagnostics, null, null));
		List<String> options = List.of("-classpath", buildClassPath(List.of()), "-proc:none");
		return new CloseableCompilationTask(compiler.getTask(null, fileManager, diagnostics, options, null, units),
				fileManager);
	}

	private static String buildClassPath(List<File> classPath) {
		StringBuilder path = new StringBuilder(System.getProperty("java.class.path", ""));
		// a program started inside another one (e.g. by exec:java) has its classes in a class loader of its own
		for (ClassLoader loader = DynamicCompiler.class.getClassLoader(); loader instanceof URLClassLoader; loader = loader.getParent()) {
			for (URL url : ((URLClassLoader) loader).getURLs()) {
				path.append(File.pathSeparatorChar).append(new File(URI.create(url.toString())));
			}
		}
		for (File file : classPath) {
			path.append(File.pathSeparatorChar).append(file.getAbsolutePath());
		}
		return path.toString();
	}

	/** A compilation task together with the file manager it uses, closed together. */
	public static class CloseableCompilationTask implements AutoCloseable {
		private final JavaCompiler.CompilationTask task;
		private final JavaFileManager fileManager;

		CloseableCompilationTask(JavaCompiler.CompilationTask task, JavaFileManager fileManager) {
			this.task = task;
			this.fileManager = fileManager;
		}

		public JavaCompiler.CompilationTask getTask() {
			return task;
		}

		@Override
		public void close() {
			try {
				fileManager.close();
			}
			catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** Keeps the class files the compiler writes in memory. */
	private static final class InMemoryFileManager extends ForwardingJavaFileManager<StandardJavaFileManager> {
		final Map<String, byte[]> classBytes = new ConcurrentHashMap<>();

		InMemoryFileManager(StandardJavaFileManager fileManager) {
			super(fileManager);
		}

		@Override
		public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
				FileObject sibling) {
			return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
				@Override
				public OutputStream openOutputStream() {
					return new ByteArrayOutputStream() {
						@Override
						public void close() {
							classBytes.put(className, toByteArray());
						}
					};
				}
			};
		}
	}
}
