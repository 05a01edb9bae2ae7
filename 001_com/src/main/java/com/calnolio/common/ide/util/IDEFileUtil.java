package com.calnolio.common.ide.util;

import com.calnolio.lisa.util.filehandling.FileChecksumManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Common util class responsible for file handling.
 */
public class IDEFileUtil {

    /**
     * Lowecase "jar".
     */
    public static final String EXTENSION_JAR = "jar";
    /**
     * Program and app file extensions.
     */
    public static final String[] EXTENSION_LNPRG = {"lnprg", "lnapp"};

    /**
     * Constant for the separation of file endings and file names.
     */
    public static final char EXTENSION_SEPARATIOR = '.';

    private IDEFileUtil() {
        // Thrown so that even reflective instantiation of this utility class fails.
        throw new AssertionError();
    }

    /**
     * Makes sure the given {@link Path} is a directory.
     * @param directory that should be checked
     * @throws IllegalArgumentException if path is no directory
     */
    public static void checkDirectory(Path directory) {
        if (!Files.exists(directory)) {
            throw new IllegalArgumentException(directory + " couldn't find directory");
        }
        if (!Files.isDirectory(directory)) {
            throw new IllegalArgumentException(directory + " isn't a directory");
        }
    }

    /**
     * Collects all files of given directory which matches the given filter predicate.
     * @param directory the directory all files should be returned
     * @param filter    the filter that applies on all child files
     * @return the set which contains every file of the directory
     * @throws IOException if no access can be made to the files of the directory
     */
    public static Set<Path> getDirectoryFiles(Path directory, Predicate<Path> filter) throws IOException {
        checkDirectory(directory);

        // Files.walk is recursive, so files in subdirectories are included; try-with-resources
        // closes the directory handles.
        try (Stream<Path> walk = Files.walk(directory)) {
            return walk
                    .filter(Files::isRegularFile)
                    .filter(filter)
                    .collect(Collectors.toSet());
        } catch (IOException e) {
            // The original exception is wrapped as the cause, not rethrown as is.
            throw new IOException(e);
        }
    }

    /**
     * Compares the checksum of the given file with the expected one.
     * @param expected the expected checksum
     * @param fileName the file whose checksum should be calculated
     * @return if both checksums equals
     */
    public static boolean verifyChecksum(String expected, Path fileName) {
        try {
            // A read failure below counts as a mismatch, so callers never see the IOException.
            String current = FileChecksumManager.getInstance().calculateChecksum(fileName.toFile());
            return Util.equals(expected, current);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the directory of the given path if not yet existing.
     * @param directory the path that should be created
     * @return the given path
     * @throws IOException if the directory can't be created
     */
    public static Path createDirectories(Path directory) throws IOException {
        if (!Files.exists(directory)) {
            Files.createDirectories(directory);
        }
        return directory;
    }

    /**
     * Checks whether the given file name has the expected file extension.
     * @param fileName  the name of the file
     * @param extension the file extension that should match the given file name
     * @return if the file name has the expected file extension.
     */
    public static boolean isExtension(String fileName, String extension) {
        if (fileName == null) {
            return false;
        }
        // An empty extension is rejected, so a name without a dot, which yields "", never matches.
        if (extension == null || extension.length() == 0) {
            return false;
        }
        // Both sides are lowercased, so "A.JAR" matches "jar".
        return extension.toLowerCase().equals(getExtension(fileName.toLowerCase()));
    }

    /**
     * Returns the file extension of the given file name.
     * @param fileName the name that should be checked
     * @return the file extension or empty
     */
    @Nullable
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        // Only the last dot counts: "a.tar.gz" yields "gz"; "name." yields "".
        int i = fileName.lastIndexOf('.');
        if (i == -1) {
            return "";
        }
        return fileName.substring(i + 1);
    }

    /**
     * Removes the found filen extension from the given file name.
     * @param fileName   the file where its file extension should be removed
     * @param extensions the extensions that should be removed
     * @return the file name without the first matching extension, or the unchanged file name
     */
    public static String removeExtension(String fileName, String[] extensions) {
        // The first matching extension wins, and only the last suffix is cut: "x.lnapp" with the
        // LNPRG set gives "x".
        for (int i = 0; i < extensions.length; i++) {
            if (isExtension(fileName, extensions[i])) {
                // A dot is certain to be present here, because isExtension matched a non-empty
                // extension.
                return fileName.substring(0, fileName.lastIndexOf('.'));
            }
        }
        return fileName;
    }
}
