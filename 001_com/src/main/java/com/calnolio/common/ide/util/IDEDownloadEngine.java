package com.calnolio.common.ide.util;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

/**
 * The {@link IDEDownloadEngine} serves as the basis of any IDE download implementations.
 */
public class IDEDownloadEngine {
    private final Queue<Resource> pending;
    private final Set<Resource> downloaded;

    private final DownloadListener listener;

    /**
     * Constructs a new entity.
     * @param listener the listens handling the progress of the download
     */
    public IDEDownloadEngine(DownloadListener listener) {
        pending = new ArrayDeque<>();
        downloaded = new HashSet<>();
        this.listener = listener;
    }

    /**
     * Adds a new entity that should be downloaded.
     * @param resource the resource to download
     */
    public void add(Resource resource) {
        pending.add(resource);
    }

    /**
     * Starts the download process.
     * @throws IOException if the resource can't be downloaded
     */
    public void start() throws IOException {
        // A resource added while start runs is also processed in the same loop.
        while (!pending.isEmpty()) {
            Resource current = pending.poll();
            listener.progress(current, DownloadState.STARTED);
            try {
                // A FILE_EXISTS result still counts as downloaded; only FAILED keeps a resource
                // out of the set.
                DownloadState downloadState = current.download();
                listener.progress(current, downloadState);
                if (downloadState != DownloadState.FAILED) {
                    downloaded.add(current);
                }
            } catch (IOException e) {
                // The listener hears FAILED before the exception propagates, and the resources
                // still queued stay pending, so isFinished then returns false.
                listener.progress(current, DownloadState.FAILED);
                throw e;
            }
        }
    }

    /**
     * Returns if the engine has processed every requested resource.
     * @return whether the engine is finished
     */
    public boolean isFinished() {
        return pending.isEmpty();
    }

    /**
     * Returns all successfully downloaded resources.
     * @return the downloaded resources
     */
    public Set<Resource> get() {
        // This returns the live set, so later runs of start change what callers hold.
        return downloaded;
    }

    /**
     * Describes the different states the download can be in.
     */
    public enum DownloadState {
        STARTED, COMPLETED, FAILED, FILE_EXISTS
    }

    /**
     * Handles the progress of a download process.
     */
    @FunctionalInterface
    public interface DownloadListener {
        /**
         * Informs the listener about the progress of the download process.
         * @param resource the resource that is downloaded
         * @param status the current status of the given resource
         */
        void progress(Resource resource, DownloadState status);
    }

    /**
     * The entity that is downloaded by the engine.
     */
    public interface Resource {
        /**
         * Downloads the resource.
         * @return the resulting download state
         * @throws IOException if the resource can't be downloaded
         */
        DownloadState download() throws IOException;

        /**
         * Returns the resource name of this entity.
         * @return the resource name
         */
        String getName();

        /**
         * Returns the target path to that this resource entity will be downloaded.
         * @return the target path
         */
        Path getTargetPath();
    }

    /**
     * Describes a resource with a certain name.
     */
    public static abstract class FileResource implements Resource {
        private final URL source;

        private final String fileName;
        private final String checksum;
        private final String extension;

        /**
         * @param source    the source url where the file can be downloaded
         * @param fileName  the name of the file
         * @param checksum  the expected checksum of the file
         * @param extension the extension of the file
         */
        protected FileResource(URL source, String fileName, String checksum, String extension) {
            this.source = source;
            this.fileName = fileName;
            this.checksum = checksum;
            this.extension = extension;
        }

        /**
         * Returns the source url where this file can be downloaded.
         * @return the source url
         */
        public URL getSource() {
            return source;
        }

        /**
         * Returns the name of the file.
         * @return the name of the file
         */
        public String getFileName() {
            return fileName;
        }

        /**
         * Returns the path where this file should be downloaded.
         * @param directory the root directory where the resource should be downloaded.
         * @return the file location
         */
        protected Path getTargetPath(Path directory) {
            // Example: fileName "lib" with extension "jar" resolves to "lib.jar" in the directory.
            return directory.resolve(fileName + '.' + extension);
        }

        /**
         * Verifies that the given file exists and matches current checksum.
         * @param fileName the file that should be checked
         * @return if the checksum matches
         */
        protected boolean verifyFileExists(Path fileName) {
            // Checking existence first avoids computing a checksum for a missing file.
            return Files.exists(fileName) && IDEFileUtil.verifyChecksum(checksum, fileName);
        }
    }

}
