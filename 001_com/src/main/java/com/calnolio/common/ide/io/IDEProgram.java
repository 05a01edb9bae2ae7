package com.calnolio.common.ide.io;

import com.calnolio.common.ide.nodes.mainclasses.LicenseType;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.license.License;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A program read from a program file: its header and its project tree.
 */
public class IDEProgram {

	/**
	 * Called when an executing program shuts down.
	 */
	@FunctionalInterface
	public interface ShutdownHook {

		void shutdown();
	}

	private final IDEFileHeader fileHeader;
	private final ProjectNode projectNode;

	public IDEProgram(@NotNull IDEFileHeader fileHeader, @NotNull ProjectNode projectNode) {
		this.fileHeader = fileHeader;
		this.projectNode = projectNode;
	}

	@NotNull
	public IDEFileHeader getFileHeader() {
		return fileHeader;
	}

	@NotNull
	public ProjectNode getProjectNode() {
		return projectNode;
	}

	/**
	 * Whether the given license allows running this program. Without a license only programs that need none may run.
	 */
	public boolean isLicenseSupported(@Nullable License license) {
		// Without a license, only programs whose header asks for LicenseType.NONE may run. With a
		// license, the header decides.
		if (license == null) {
			return fileHeader.getLicenseType() == LicenseType.NONE;
		}
		return fileHeader.isLicenseSupported(license);
	}
}
