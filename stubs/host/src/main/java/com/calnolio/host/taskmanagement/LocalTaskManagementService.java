package com.calnolio.host.taskmanagement;

import com.calnolio.common.dom.taskmanagement.spi.PathExistenceState;
import com.calnolio.common.dom.taskmanagement.spi.TaskManagementService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * Stands in for the application server's {@link TaskManagementService}, which the host hands in through
 * {@link java.util.ServiceLoader}: it answers from this machine. The server's time zone is this machine's, paths are
 * looked up and made in the local file system, and no directory that a user would choose is prohibited for backups
 * (the prohibited directory is the Java installation the program runs on).
 */
public class LocalTaskManagementService implements TaskManagementService {

	@Override
	public String getProhibitedBackupDir() {
		return System.getProperty("java.home");
	}

	@Override
	public PathExistenceState getPathExistenceState(@NotNull String path) {
		Path file = Paths.get(path);
		if (Files.isDirectory(file)) {
			return PathExistenceState.PATH_EXISTS_AND_IS_DIRECTORY;
		}
		return Files.exists(file) ? PathExistenceState.PATH_EXISTS_AND_IS_NON_DIRECTORY : PathExistenceState.PATH_DOESNT_EXIST;
	}

	@Override
	public boolean createDirectoryWithParentStructure(@NotNull String path) {
		try {
			Files.createDirectories(Paths.get(path));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public TimeZone getServerTimeZone() {
		return TimeZone.getDefault();
	}
}
