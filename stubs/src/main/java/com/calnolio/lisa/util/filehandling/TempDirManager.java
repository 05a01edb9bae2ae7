package com.calnolio.lisa.util.filehandling;

import java.io.File;

import com.calnolio.lisa.applicationframe.UIContainer;
import com.calnolio.lisa.io.temporary.DefaultTempDirManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.filehandling.TempDirManager}: the files in the temporary
 * directory of this JVM ({@link DefaultTempDirManager}).
 */
public final class TempDirManager {

	private static final TempDirManager INSTANCE = new TempDirManager();

	private volatile UIContainer activeContainer;

	private TempDirManager() {
	}

	public static TempDirManager getInstance() {
		return INSTANCE;
	}

	/** Whether a temporary directory can be had. */
	public static boolean isAvailable() {
		try {
			return DefaultTempDirManager.getInstance().getDirectory().isDirectory();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/** The temporary file of that name, or null if there is none. */
	public File getFile(String name) {
		File file = new File(DefaultTempDirManager.getInstance().getDirectory(), name);
		return file.exists() ? file : null;
	}

	/**
	 * Notes the application container whose frame has just been activated. The stand-in opens no temporary files in
	 * external programs, so there is nothing to refresh on activation.
	 */
	public void activateFrameListener(UIContainer container) {
		activeContainer = container;
	}
}
