/*
 * Static helpers for the app's local storage, built on a log directory and a file directory (with
 * an Attachments subfolder) that must be set first through setLocalLogFileDirectory and
 * initializeFileDirectories, because attachment, error-report and LocalFileWriter paths are
 * derived from them. zip writes files and folders into one archive, recursing through zipSubDir
 * into zipFile with a shared byte counter, and reports percent, failure and completion to an
 * optional IStoppableProgress whose cancel listener sets a flag polled while copying. Attachments
 * get random names and are filled with copy, and error reports are moved into an ErrorReports
 * folder.
 */
package ch.welvemex.mobile.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    /**
     * Chunk size in bytes for both the buffered reader and the read buffer in zipFile.
     */
    static final int FILE_BUFFER = 2048;
    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    /**
     * The local log file directory
     */
    private static String localLogFileDir;
    /**
     * Other paths are built by string concatenation onto this value, such as "/ErrorReports" or a
     * LocalFileWriter postfix, so it has to be set before those are used.
     */
    public static void setLocalLogFileDirectory(String logDir) {
        localLogFileDir = logDir;
    }

    public static String getLocalLogFileDirectory() {
        return localLogFileDir;
    }

    /**
     * The local file directory; attachments are stored in a subdirectory of it
     */
    private static File localFileDir;
    private static String attachmentFileDir;

    /**
     * Must run before any attachment call. It fixes the base directory and derives "<absolute
     * path>/Attachments"; mkdir creates only that last level and its result is ignored, so an
     * existing folder is fine.
     */
    public static void initializeFileDirectories(File internalFileDir) {
        localFileDir = internalFileDir;
        attachmentFileDir = localFileDir.getAbsolutePath() + "/Attachments";
        //to ensure attachmentFileDir is created
        new File(attachmentFileDir).mkdir();
    }

    public static File getLocalFileDirectory() {
        return localFileDir;
    }

    public static String getAttachmentSubDirectory() {
        return attachmentFileDir;
    }

    public static enum ZipResult {
        SUCCESS,
        ERROR,
        CANCELED;
    }

    /**
     * @param files          The list of files to zip
     * @param destZipFile    The name/path to the created zip file
     * @param progress       Progress indicator. If null no progress is reported
     * @param notifyFinished Tells, if this method should send a SetFinished message after finishing
     * @return returns CANCELED when the process was cancelled, ERROR when it failed
     */
    public static ZipResult zip(File[] files, File destZipFile, IStoppableProgress progress, boolean notifyFinished) {
        // Starts as SUCCESS and is overwritten only by a cancellation seen after a top-level entry
        // or by an exception.
        ZipResult result = ZipResult.SUCCESS;
        // Set from the progress's cancel listener, possibly on another thread, hence the atomic;
        // zipFile polls it before writing each chunk.
        final AtomicBoolean cancelZipping = new AtomicBoolean(false);
        if (progress != null) {
            progress.registerCancelListener(new Runnable() {
                public void run() {
                    cancelZipping.set(true);
                }
            });
            progress.start();
        }

        try {
            // Entry names drop everything up to and including the last "/" of the zip's path. For
            // /data/app/out.zip minLength is 10, and /data/app/Logs/a.txt becomes entry
            // "Logs/a.txt", so inputs are expected to lie under the zip's own folder.
            int minLength = destZipFile.getAbsolutePath().lastIndexOf("/") + 1;
            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destZipFile)))) {
                // One running byte count across all entries, so the percentage climbs over the
                // whole archive rather than restarting per file.
                final AtomicLong currentValue = new AtomicLong();
                // Denominator for the percentage: the sum of length() over the given top-level
                // entries.
                long maxValue = 0;
                for (int i = 0, c = files.length; i < c; i++) {
                    maxValue += files[i].length();
                }
                for (File file : files) {
                    if (!file.isDirectory()) {
                        zipFile(out, file, minLength, progress, cancelZipping, currentValue, maxValue);
                    } else {
                        zipSubDir(out, file, minLength, progress, cancelZipping, currentValue, maxValue);
                    }
                    // A canceled zipFile returns quietly; this check turns that into CANCELED and
                    // stops adding entries, while try-with-resources still closes the partial
                    // archive.
                    if (cancelZipping.get()) {
                        result = ZipResult.CANCELED;
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            // Any failure, including opening the destination or reading a file, is reported once
            // through progress.failed and yields ERROR.
            ex.printStackTrace();
            if (progress != null) {
                progress.failed(ex.toString());
            }
            result = ZipResult.ERROR;
        }
        // Completion is signalled only for SUCCESS with notifyFinished true; CANCELED and ERROR
        // never reach setFinished.
        if (progress != null && result == ZipResult.SUCCESS && notifyFinished) {
            progress.setFinished();
        }
        return result;
    }

    /**
     * Sends subfolders back here and files to zipFile with the same shared counters, so empty
     * folders produce no entry. A folder that listFiles cannot list returns null and is skipped
     * without error.
     */
    private static void zipSubDir(ZipOutputStream out, File folder, int minLength, IStoppableProgress progress, AtomicBoolean cancel, AtomicLong currentValue, long maxValue) throws IOException {
        File[] folderFiles = folder.listFiles();
        if (folderFiles == null) { // can be caused be no permission for a folder ?
            return;
        }
        for (File file : folderFiles) {
            if (file.isDirectory()) {
                zipSubDir(out, file, minLength, progress, cancel, currentValue, maxValue);
            } else {
                zipFile(out, file, minLength, progress, cancel, currentValue, maxValue);
            }
        }
    }

    private static void zipFile(ZipOutputStream out, File file, int minLength, IStoppableProgress progress, AtomicBoolean cancel, AtomicLong currentValue, long maxValue) throws IOException {
        int bytesRead;
        byte[] buf = new byte[FILE_BUFFER];
        try (FileInputStream fi = new FileInputStream(file); BufferedInputStream origin = new BufferedInputStream(fi, FILE_BUFFER)) {
            // ZipOutputStream closes the previous entry on each putNextEntry, so entries are
            // written strictly one after another.
            out.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(minLength)));
            while ((bytesRead = origin.read(buf, 0, FILE_BUFFER)) != -1) {
                // Checked before each chunk, so cancellation stops within one FILE_BUFFER chunk
                // and leaves whatever was already written in the entry.
                if (cancel.get()) {
                    return;
                }
                out.write(buf, 0, bytesRead);
                if (progress != null) {
                    // Counted only when a progress exists; after 1,024 of 4,096 total bytes the
                    // reported value is 25.
                    currentValue.set(currentValue.get() + bytesRead);
                    progress.setProgress((int) ((double) (currentValue.get() * 100L) / maxValue));
                }
            }
        }
    }

    /**
     * Opens a new fileStream for attaching a file, creates the local file if need
     */
    public static FileOutputStream tryCreateLocalAttachmentFileStream(String guid) {
        File localFile = getCachedAttachmentFileFromGuid(guid);
        // An existing file is never reopened or overwritten. This branch is skipped and null is
        // returned, and creation errors below are logged rather than thrown.
        if (!localFile.exists()) {
            try {
                // create parent directory if it doesn't exist already
                if (!localFile.getParentFile().exists() && !localFile.getParentFile().mkdir()) {
                    // mkdir creates a single level, so the directory above the parent must already
                    // exist.
                    throw new Exception("Could not create local directory and in turn file");
                }
                if (!localFile.createNewFile()) {
                    throw new Exception("Could not create local file");
                }
                // Returned only for a freshly created file; the caller owns the stream and must
                // close it.
                return new FileOutputStream(localFile);
            } catch (Exception ex) {
                ex.printStackTrace();
                log.error("could not create local file");
            }
        }
        return null;
    }

    /**
     * Resolves a name under the Attachments folder without checking that it exists; a name
     * returned by copyFileToLocalCache maps back to its file here.
     */
    public static File getCachedAttachmentFileFromGuid(String guid) {
        return new File(FileUtils.getAttachmentSubDirectory(), guid);
    }

    public static String copyFileToLocalCache(InputStream imageData) throws IOException {
        // A random UUID gives a fresh name, so the create call should find no existing file; the
        // ".jpg" suffix is fixed whatever the stream holds.
        String guid = UUID.randomUUID().toString() + ".jpg";
        // try-with-resources closes the new file even if copy throws, while imageData is left open
        // for the caller.
        try (FileOutputStream out = tryCreateLocalAttachmentFileStream(guid)) {
            if (out == null) {
                throw new IOException("Could not create local file");
            }
            FileUtils.copy(imageData, out);
        }
        return guid;
    }

    /**
     * Copies in 8 KB chunks until read stops returning data; neither stream is flushed or closed
     * here.
     */
    public static void copy(InputStream source, OutputStream destination) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = source.read(buffer)) > 0) {
            destination.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Keeps a single archived report. An existing ErrorReports folder is emptied before the new
     * report is renamed into it, and a missing one is created; delete and rename results are not
     * checked.
     */
    public static void moveErrorReportToArchive(File errorReport) {
        log.debug("ErrorReport: Move error report to archive");
        File reportDir = new File(getLocalLogFileDirectory() + "/ErrorReports");
        if (!reportDir.exists()) {
            reportDir.mkdir();
        } else {
            // Clear existing error reports
            File[] files = reportDir.listFiles();
            if (files != null) {
                try {
                    for (File file : files) {
                        file.delete();
                    }
                } catch (Exception ex) {
                    log.error("ErrorReport: Failed to delete existing error reports");
                    ex.printStackTrace();
                }
            }
        }
        errorReport.renameTo(new File(reportDir.getPath() + "/" + errorReport.getName()));
    }

    /**
     * Returns the first entry listFiles yields, or null when the folder is missing, unreadable or
     * empty. Because moveErrorReportToArchive empties the folder first, this is normally the last
     * report moved there.
     */
    public static File getArchivedErrorReport() {
        File reportDir = new File(getLocalLogFileDirectory() + "/ErrorReports");
        if (!reportDir.exists()) {
            return null;
        }
        File[] files = reportDir.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }
        return files[0];
    }

    /**
     * Appends UTF-8 text to one file named by the log directory plus a postfix, guarded by both
     * the object monitor and a ReentrantLock.
     */
    public static class LocalFileWriter {
        private File file;
        private ReentrantLock lock;
        private long maxFileSize;

        public LocalFileWriter(String filePostfix, long maxFileSize, String initialWrite) throws Exception {
            lock = new ReentrantLock();
            // The postfix is concatenated directly, so it needs its own leading separator, such as
            // "/app.log".
            file = new File(getLocalLogFileDirectory() + filePostfix);
            ensureFile(file, initialWrite);
            this.maxFileSize = maxFileSize;
        }

        public LocalFileWriter(String filePostfix, long maxFileSize) throws Exception {
            this(filePostfix, maxFileSize, null);
        }

        /**
         * Creates the file on first use and writes initialWrite only then, so it appears once per
         * fresh file; failures of that write are printed and ignored. A path that exists but is
         * not a regular file throws RuntimeException.
         */
        private synchronized void ensureFile(File file, String initialWrite) throws IOException {
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    throw new RuntimeException("File " + file.getPath() + " could not be created!");
                }
                if (!StringUtilities.isNullOrEmpty(initialWrite)) {
                    try {
                        write(initialWrite);
                    } catch (Exception ex) {
                        // we do not have a proper logger here. So just print it to console
                        System.err.println("Failed to initialize file! " + ex);
                    }
                }
            }
            if (!file.isFile()) {
                throw new RuntimeException("File " + file.getPath() + " is not a file!");
            }
        }

        /**
         * The size check comes before writing. With maxFileSize 1,000, a 1,001-byte file is
         * emptied and msg is dropped, while a file of exactly 1,000 bytes is still appended to;
         * the lock is released on both paths.
         */
        public synchronized void write(String msg) {
            if (file == null) {
                return;
            }
            lock.lock();
            if (file.length() > maxFileSize) {
                try {
                    PrintWriter writer = new PrintWriter(file);
                    writer.print("");
                    writer.close();
                } catch (Exception ex) {
                    // we do not have a proper logger here. So just print it to console
                    System.err.println("Exception while clearing file " + ex);
                }
                lock.unlock();
                return;
            }
            try {
                // Opened in append mode for each call and closed right after, so no handle is held
                // between writes.
                try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file, true))) {
                    stream.write(msg.getBytes("UTF-8"));
                    stream.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.err.println("Exception while writing " + e);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Multiplies first and then divides, truncating: 5,000 at 40 percent gives 2,000, and 999 at
     * 50 gives 499.
     */
    public static long getProgressSize(long totalSize, int percent) {
        return totalSize * percent / 100;
    }
}
