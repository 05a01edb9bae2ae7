package com.calnolio.common.ide.perspective.console;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for the classpath and modulepath entries.
 */
public class Classpath
{
	/**
	 * Paths are kept as raw separator-joined strings; an empty string means the matching option is
	 * left off the command line.
	 */
	private final String modulePath;

	private final String classPath;
	/**
	 * Entries put in front of the inherited native library path, not onto the class path.
	 */
	private final String extraClassPath;


	/**
	 * Creates an instance of this
	 * @param modulePath the module path; must not be null, may be empty
	 * @param classPath the class path; must not be null, may be empty
	 */
	Classpath(@NotNull String modulePath, @NotNull String classPath)
	{
		// Without extra entries, only the inherited java.library.path is passed on.
		this(modulePath, classPath, "");
	}

	/**
	 * Creates an instance of this
	 * @param modulePath the module path; must not be null, may be empty
	 * @param classPath the class path; must not be null, may be empty
	 * @param extraClassPath additional entries for the native library path; must not be null, may be empty
	 */
	Classpath(@NotNull String modulePath, @NotNull String classPath, @NotNull String extraClassPath)
	{
		this.modulePath = modulePath;

		this.classPath = classPath;
		this.extraClassPath = extraClassPath;
	}


	@NotNull String getClassPath()
	{
		return classPath;
	}

	public @NotNull String getModulePath()
	{
		return modulePath;
	}

	@NotNull String getExtraClassPath()
	{
		return extraClassPath;
	}
}
