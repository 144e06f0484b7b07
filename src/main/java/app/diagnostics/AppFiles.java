/*
 * Static file helpers tied to two configured locations: the root path, which holds error reports
 * and bounded log files, and the base directory, which gets an Attachments folder. Both setters
 * must run before the methods that read them. zipFiles first sums the size of all input, then
 * streams each file, descending into directories, into one archive. It shares a byte counter and a
 * cancel flag with zipFile and zipDirectory, so progress and cancelling cover the whole job.
 * BoundedLogFile appends text to one file and empties it once it passes a size limit.
 */
package app.diagnostics;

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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class AppFiles {
    /**
     * Paths are built by plain concatenation with this value, so the appended parts must carry
     * their own separator; before setRootPath runs, the result starts with the text "null".
     */
    private static String rootPath;
    private static File baseDir;
    private static String attachmentsDir;
    private static final Logger2 log = LoggerFactory2.getLogger(AppFiles.class);

    /**
     * Copies in 8 KB chunks until the end of the stream; flushing and closing both streams are
     * left to the caller.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];

        while(true) {
            int read = in.read(buffer);
            if(read <= 0) {
                return;
            }

            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns null when the folder is missing, empty or can't be listed; listFiles promises no
     * order, so with several entries any of them may come back.
     */
    public static File findFirstErrorReport() {
        File reports = new File(getRootPath() + "/ErrorReports");
        if(!reports.exists()) {
            return null;
        } else {
            File[] files = reports.listFiles();
            return files != null && files.length > 0?files[0]:null;
        }
    }

    public static String getAttachmentsDir() {
        return attachmentsDir;
    }

    /**
     * Before setBaseDir runs, the parent is null, so the name is used as a path on its own, as the
     * File constructor does.
     */
    public static File getAttachment(String name) {
        return new File(getAttachmentsDir(), name);
    }

    public static File getBaseDir() {
        return baseDir;
    }

    public static String getRootPath() {
        return rootPath;
    }

    /**
     * Multiplies first, then truncates: percentOf(250, 40) is 10000 / 100 = 100, and percentOf(7,
     * 10) is 70 / 100 = 0.
     */
    public static long percentOf(long number, int percent) {
        return (long)percent * number / 100L;
    }

    public static void setBaseDir(File path) {
        baseDir = path;
        attachmentsDir = baseDir.getAbsolutePath() + "/Attachments";
        new File(attachmentsDir).mkdir();
    }

    /**
     * Deletes each entry already in ErrorReports, then moves the file in by rename, so
     * findFirstErrorReport normally finds just this report.
     */
    public static void archiveErrorReport(File file) {
        log.debug("ErrorReport: Move error report to archive");
        File target = new File(getRootPath() + "/ErrorReports");
        if(!target.exists()) {
            target.mkdir();
        } else {
            File[] existing = target.listFiles();
            if(existing != null) {
                try {
                    File[] src = existing;
                    int count = existing.length;
                    for(int i = 0; i < count; ++i) {
                        File old = src[i];
                        old.delete();
                    }
                } catch (Exception e) {
                    log.error("ErrorReport: Failed to delete existing error reports");
                    e.printStackTrace();
                }
            }
        }

        file.renameTo(new File(target.getPath() + "/" + file.getName()));
    }

    public static void setRootPath(String path) {
        rootPath = path;
    }

    /**
     * Returns a stream only for a file it has just created; an existing file or any failure yields
     * null, and the caller owns closing the stream.
     */
    public static FileOutputStream createOutputStream(String name) {
        File localFile = getAttachment(name);
        if (!localFile.exists()) {
            try {
                if (localFile.getParentFile().exists() || localFile.getParentFile().mkdir()) {
                    if (localFile.createNewFile()) {
                        return new FileOutputStream(localFile);
                    }
                    throw new Exception("Could not create local file");
                }
                throw new Exception("Could not create local directory and in turn file");
            } catch (Exception e) {
                e.printStackTrace();
                log.error("could not create local file");
            }
            return null;
        }
        return null;
    }

    /**
     * Returns CANCELED when cancel is seen after an entry of files, ERROR after any exception
     * (also sent to onError), and SUCCESS otherwise; onComplete fires only on SUCCESS with
     * notifyCompleted set.
     */
    public static ZipResult zipFiles(File[] files, File output, CancelableProgressListener listener, boolean notifyCompleted) {
        ZipResult result = ZipResult.SUCCESS;
        final AtomicBoolean cancel = new AtomicBoolean(false);
        if(listener != null) {
            listener.setCancelCallback(new Runnable() {
                @Override
                public void run() {
                    cancel.set(true);
                }
            });
            listener.start();
        }

        try {
            // For /data/app/out.zip this is 10, so /data/app/logs/a.txt is stored as logs/a.txt,
            // relative to the output's folder.
            int dirEndIndex = output.getAbsolutePath().lastIndexOf("/") + 1;
            try(ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(output)))) {
                // Counts bytes written across all files, so the percentages cover the whole job.
                AtomicLong posLong = new AtomicLong();
                long size = 0L;
                // The total adds length() of the given files and of all files inside the given
                // directories.
                int count = files.length;
                for(int i = 0; i < count; ++i) {
                    File file = files[i];
                    size += totalLength(file);
                }

                for(File entry : files) {
                    if(!entry.isDirectory()) {
                        zipFile(zipStream, entry, dirEndIndex, listener, cancel, posLong, size);
                    } else {
                        zipDirectory(zipStream, entry, dirEndIndex, listener, cancel, posLong, size);
                    }
                    if(cancel.get()) {
                        result = ZipResult.CANCELED;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if(listener != null) {
                listener.onError(ex.toString());
            }

            result = ZipResult.ERROR;
        }

        if(listener != null && result == ZipResult.SUCCESS && notifyCompleted) {
            listener.onComplete();
        }

        return result;
    }

    /**
     * Returns as soon as a read finds cancel set, leaving a shortened entry that the next
     * putNextEntry or the stream's close then ends.
     */
    private static void zipFile(ZipOutputStream zos, File file, int dirEndIndex, CancelableProgressListener listener, AtomicBoolean cancel, AtomicLong count, long total) throws IOException {
        byte[] buffer = new byte[2048];
        FileInputStream fis = new FileInputStream(file);

        try(BufferedInputStream bis = new BufferedInputStream(fis, 2048)) {
            ZipEntry entry = new ZipEntry(file.getAbsolutePath().substring(dirEndIndex));
            zos.putNextEntry(entry);

            long written;
            int lastNotify = -1;

            while(true) {
                int numBytes = bis.read(buffer, 0, 2048);
                if(numBytes == -1 || cancel.get()) {
                    return;
                }

                zos.write(buffer, 0, numBytes);
                if(listener != null) {
                    count.set(count.get() + numBytes);
                    written = count.get();

                    written *= 100L;

                    // With total 4000 and 2000 bytes written, 200000 / 4000 = 50.0 gives 50, which
                    // is reported; 2100 bytes give 52, which is skipped as not a multiple of 5.
                    double percent = (double)written / (double)total;
                    int pr = (int)percent;
                    // Report progress in steps of 5 percent
                    if(pr % 5 == 0 && lastNotify != pr) {
                        listener.onProgress(pr);
                        lastNotify = pr;
                    }
                }
            }

        }
    }

    /**
     * Walks depth first; a directory that listFiles can't read is skipped, and empty directories
     * add no entry.
     */
    private static void zipDirectory(ZipOutputStream zos, File dir, int dirEndIndex, CancelableProgressListener listener, AtomicBoolean cancel, AtomicLong count, long total) throws IOException {
        File[] files = dir.listFiles();
        if(files == null) {
            return;
        }

        for(File f : files) {
            if(f.isDirectory()) {
                zipDirectory(zos, f, dirEndIndex, listener, cancel, count, total);
            } else {
                zipFile(zos, f, dirEndIndex, listener, cancel, count, total);
            }
        }

    }

    /**
     * Unreadable directories and missing files count as 0.
     */
    private static long totalLength(File f) {
        if(!f.isDirectory()) {
            return f.length();
        }
        File[] children = f.listFiles();
        long sum = 0L;
        if(children != null) {
            for(File c : children) {
                sum += totalLength(c);
            }
        }
        return sum;
    }

    public static enum ZipResult {
        SUCCESS,
        ERROR,
        CANCELED
    }

    public static class BoundedLogFile {
        private File file;
        private long maxSize;
        private ReentrantLock lock = new ReentrantLock();

        public BoundedLogFile(String fileName, long maxSize, String initialContent) throws IOException {
            // fileName must begin with a separator, because the paths are concatenated.
            this.file = new File(AppFiles.getRootPath() + fileName);
            // Runs before maxSize is set, so an initial append sees a limit of 0; the new file's
            // length of 0 isn't above it, so the content is still written.
            this.initialize(this.file, initialContent);
            this.maxSize = maxSize;
        }

        /**
         * An existing path is kept unchanged and initialContent is written only to a new file; a
         * path that isn't a regular file raises RuntimeException.
         */
        private synchronized void initialize(File f, String initialContent) throws IOException {
            if(!f.exists()) {
                if(!f.createNewFile()) {
                    throw new RuntimeException("File " + f.getPath() + " could not be created!");
                }

                if(!StringUtils.isEmpty(initialContent)) {
                    try {
                        this.append(initialContent);
                    } catch (Exception e) {
                        System.err.println("Failed to initialize file! " + e);
                    }
                }
            }

            if(!f.isFile()) {
                throw new RuntimeException("File " + f.getPath() + " is not a file!");
            }
        }

        public synchronized void append(String content) {
            if(this.file == null) {
                return;
            }

            this.lock.lock();

            // Once the file exceeds its maximum size it is emptied instead of appended to
            if(this.file.length() > this.maxSize) {
                // Size is checked before writing, so the file can pass maxSize by one message:
                // with maxSize 100 and length 90, a 50-byte append makes 140, and the next call
                // empties the file and drops its own content.
                try {
                    PrintWriter writer = new PrintWriter(this.file);
                    writer.print("");
                    writer.close();
                } catch (Exception e) {
                    System.err.println("Exception while clearing file " + e);
                }

                // This path lies outside the try/finally, so it unlocks by hand.
                this.lock.unlock();
                return;
            }

            try {
                try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(this.file, true))) {
                    dos.write(content.getBytes("UTF-8"));
                    dos.flush();
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.err.println("Exception while writing " + e);
                }
            } finally {
                this.lock.unlock();
            }

        }
    }
}
