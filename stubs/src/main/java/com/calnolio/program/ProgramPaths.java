package com.calnolio.program;

/** Stands in for the framework type {@code com.calnolio.program.ProgramPaths}: the directories of the running program. */
public final class ProgramPaths {

	/** A directory, by its path. */
	public static final class Location {
		public final String path;

		Location(String path) {
			this.path = path;
		}

		@Override
		public String toString() {
			return path;
		}
	}

	/** The installation directory of the program. */
	public final Location programDirectory;

	private ProgramPaths(String programDirectory) {
		this.programDirectory = new Location(programDirectory);
	}

	/** The paths of this JVM's program, after its {@link ProgramEnvironment}. */
	public static ProgramPaths get() {
		String directory = ProgramEnvironment.get().installationDir;
		return new ProgramPaths(directory != null ? directory : System.getProperty("user.dir"));
	}
}
