package com.calnolio.lib.platform;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.i18n.UIText;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.SystemUtil;
import ln.base_util.exception.NotSupportedException;

/** Stands in for the framework type {@code com.calnolio.lib.platform.PlatformUtil}: the desktop of the operating system. */
public class PlatformUtil {

	private static final PlatformUtil INSTANCE = new PlatformUtil();

	private PlatformUtil() {
	}

	public static PlatformUtil getInstance() {
		return INSTANCE;
	}

	/** Opens {@code file} with the program the desktop associates with it. */
	public void execViaShell(File file) {
		Desktop desktop = desktop(Desktop.Action.OPEN);
		try {
			desktop.open(file);
		} catch (IOException | IllegalArgumentException e) {
			throw new FileExecutionException(UIText.DE("Die Datei '" + file + "' konnte nicht geöffnet werden."), e);
		}
	}

	/** Shows {@code url} in the browser. */
	public void browseURL(URL url) {
		try {
			browseURI(url.toURI());
		} catch (URISyntaxException e) {
			throw new FileExecutionException(UIText.DE("Die Adresse '" + url + "' ist ungültig."), e);
		}
	}

	/** Shows {@code uri} in the browser. */
	public void browseURI(URI uri) {
		Desktop desktop = desktop(Desktop.Action.BROWSE);
		try {
			desktop.browse(uri);
		} catch (IOException e) {
			throw new FileExecutionException(UIText.DE("Die Adresse '" + uri + "' konnte nicht geöffnet werden."), e);
		}
	}

	private static Desktop desktop(Desktop.Action action) {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(action)) {
			throw new NotSupportedException("Desktop action " + action + " is not supported on this system");
		}
		return Desktop.getDesktop();
	}

	/** The TrueType font file of that name in the system's font directories, or null. */
	public File getDefaultTrueTypeFontFile(String fileName) {
		if (fileName == null) {
			return null;
		}
		for (File file : getDefaultTrueTypeFontFiles()) {
			if (file.getName().equalsIgnoreCase(fileName)) {
				return file;
			}
		}
		return null;
	}

	/** The TrueType font files (*.ttf) in the font directories of the system and the user. */
	public static List<File> getDefaultTrueTypeFontFiles() {
		List<File> files = new ArrayList<>();
		for (Path directory : fontDirectories()) {
			if (!Files.isDirectory(directory)) {
				continue;
			}
			try (Stream<Path> paths = Files.walk(directory)) {
				files.addAll(paths.filter(p -> p.getFileName().toString().toLowerCase().endsWith(".ttf"))
						.map(Path::toFile).collect(Collectors.toList()));
			} catch (IOException | RuntimeException e) {
				// an unreadable font directory contributes no fonts
			}
		}
		return files;
	}

	private static List<Path> fontDirectories() {
		String home = System.getProperty("user.home", "");
		List<Path> directories = new ArrayList<>();
		if (SystemUtil.isWindows()) {
			directories.add(Paths.get(System.getenv().getOrDefault("WINDIR", "C:\\Windows"), "Fonts"));
			directories.add(Paths.get(System.getenv().getOrDefault("LOCALAPPDATA", home), "Microsoft", "Windows", "Fonts"));
		} else if (System.getProperty("os.name", "").toLowerCase().contains("mac")) {
			directories.add(Paths.get("/Library/Fonts"));
			directories.add(Paths.get("/System/Library/Fonts"));
			directories.add(Paths.get(home, "Library", "Fonts"));
		} else {
			directories.add(Paths.get("/usr/share/fonts"));
			directories.add(Paths.get("/usr/local/share/fonts"));
			directories.add(Paths.get(home, ".fonts"));
			directories.add(Paths.get(home, ".local", "share", "fonts"));
		}
		return directories;
	}
}
