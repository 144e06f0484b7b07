/*
 * Collects log lines from FileLogger instances into an in-memory queue and writes them to log.txt
 * from one background thread, about once per second. After each write the file size is checked.
 * When it exceeds the limit, the file is moved into a numbered archive folder. When that folder is
 * full, it is renamed, zipped on another thread and moved to a folder of zips whose count is
 * capped. Static helpers work on disk without an instance: they turn the current log and an
 * Android logcat dump into rotated crash files and list the log files present. The static flags
 * are shared by every instance; the constructor starts the writer if none is marked running, and
 * shutdown() stops it.
 */
package ch.welvemex.androidbase.providers;

import ch.welvemex.androidbase.BaseMobileClientApplication;
import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.SystemOutLoggerProvider;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

public class FileLoggerProvider implements LoggerFactory.LoggerProvider {

    /**
     * Upper bound on messages drained per write; a full batch also skips the pause, so a backlog
     * is written without waiting.
     */
    private static final int LOG_BATCH_FILE = 100;
    /**
     * Pause in milliseconds between queue drains, also used by shutdown() as its wait step.
     */
    private static final int LOG_WRITE_INTERVAL = 1000;
    private static final String CURRENT_LOGFILE = "/log.txt";
    /**
     * Binary file holding two ints, the last archive number and the count of archive folders
     * rotated out, so numbering continues after the app restarts.
     */
    private static final String LOGFILE_NR= "/currentNr.txt";
    private static final String LOG_ARCHIVE = "/LogArchive";
    private static final String LOG_ARCHIVES = "/LogArchives";
    private static final String CRASH_LOG = "/crash";
    private static final String CRASH_LOGCAT_LOG = "/logcat";
    private static final String CURRENT_LOGCAT_LOG = "/current_logcat.txt";
    private static final int MAX_CRASH_FILES = 3;
    /**
     * SimpleDateFormat is not thread-safe; in this class it is only used under the provider's
     * monitor.
     */
    private static final SimpleDateFormat DF = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
    private static volatile boolean isInitialized = false;
    /**
     * True while the writer loop should keep going; it is checked at the top of each pass, so
     * clearing it lets the current pass finish first.
     */
    private static volatile boolean logRunning = false;
    private static volatile boolean isShutdown = false;
    /**
     * Set by the writer thread as its last step, so shutdown() can tell whether the loop has
     * ended.
     */
    private static volatile boolean isExit = false;

    /**
     * Unbounded hand-off between any number of logging threads and the single writer thread.
     */
    private final ConcurrentLinkedQueue<String> logQueue = new ConcurrentLinkedQueue<>();

    private File currentFile;
    private final int maxLogFileSize;
    private final int maxLogFiles;
    private final int maxArchiveFiles;
    /**
     * Held by the writer around the append and the size check, which may replace currentFile.
     */
    private final ReentrantLock fileLock;

    public FileLoggerProvider(int maxLogFileSize, int maxLogFiles, int maxArchiveFiles) throws IOException {
        // The argument is in megabytes and is stored in bytes, e.g. 5 becomes 5 * 1024 * 1024 =
        // 5242880.
        this.maxLogFileSize = maxLogFileSize * 1024 * 1024;
        this.maxLogFiles = maxLogFiles;
        this.maxArchiveFiles = maxArchiveFiles;
        // Creates log.txt if it is missing before anything is queued, and throws if the path
        // exists but is not a file.
        this.ensureCurrentLogFile();
        this.fileLock = new ReentrantLock();

        // Only queued here; it reaches the file once the writer thread started below picks it up.
        log("", "================================ START FILE LOGGER ================================" +
                "\nApp Version: " + BaseMobileClientApplication.VERSION + "-" + BaseMobileClientApplication.getAdditionalTitle() +
                "\nMax size of log file: " + maxLogFileSize + "mb " +
                "\nMax files: " + maxLogFiles + ", Max archives: " + maxArchiveFiles, "INFO");

        // Flags are reset so that a provider built after an earlier shutdown() can run again.
        isInitialized = true;
        isExit = false;
        isShutdown = false;
        ensureLogRunning();
    }

    private void ensureLogRunning() {
        // Returns at once if the static flag already marks a writer as running.
        if (logRunning) return;

        logRunning = true;

        // One long-lived thread; each pass drains up to LOG_BATCH_FILE messages, appends them in
        // one write, checks the size and then usually sleeps.
        Threading.executeAsync("FileLog", () -> {
            while (logRunning) {
                int batchCount = 0;
                String nextBatchMessage = logQueue.poll();
                if(nextBatchMessage != null) {
                    StringBuilder batch = new StringBuilder();
                    while (nextBatchMessage != null) {

                        batch.append(nextBatchMessage);
                        batchCount++;
                        // Reaching the cap ends the batch early and writes the notice with it. The
                        // remaining messages wait for the next pass, which starts without
                        // sleeping.
                        if (batchCount >= LOG_BATCH_FILE) {
                            String msg;
                            // Uses the same monitor as log(), so this use of DF does not overlap a
                            // log() call on this provider.
                            synchronized (FileLoggerProvider.this) {
                                msg = "\nDEBUG " + Thread.currentThread() + " " + DF.format(new Date())
                                        + " " + FileLoggerProvider.class + " LogInfo: More than 100 logs per second";
                            }
                            batch.append(msg);
                            System.out.println(msg);
                            break;
                        }
                        nextBatchMessage = logQueue.poll();
                    }
                    System.out.println("LogInfo: Write " + batchCount + " log statements to file");

                    //write to file
                    try {
                        // Locked inside the try so that the finally unlocks even when opening,
                        // writing or rotating throws IOException.
                        fileLock.lock();
                        // Opened in append mode for each batch, so no stream stays open on a file
                        // that rotation renames away.
                        try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(currentFile, true))) {
                            fos.write(batch.toString().getBytes(StandardCharsets.UTF_8));
                            fos.flush();
                        }
                        // Runs after the write, so a file can pass the limit by up to one batch
                        // before it is rotated.
                        ensureEnoughSize();
                    } catch (IOException e) {
                        e.printStackTrace();
                        System.err.println("Exception while logging " + e);
                    } finally {
                        fileLock.unlock();
                    }
                }

                // The pause is skipped while shutting down, so the last passes flush at once, and
                // after a full batch, so a backlog drains back to back.
                if(!isShutdown && batchCount < LOG_BATCH_FILE) {
                    try {
                        Thread.sleep(LOG_WRITE_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            isExit = true;
        });
    }

    /**
     * Stops the writer by timing, not by joining it. It waits one interval so the writer can take
     * at least one more pass without sleeping, then clears the running flag. It waits a second
     * interval only if the loop has not yet reported its exit, so it returns after roughly one or
     * two seconds.
     */
    public static void shutdown() {
        //Let the writer run one more time at least before stopping it
        isShutdown = true;
        try {
            Thread.sleep(LOG_WRITE_INTERVAL);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        logRunning = false;

        if (isExit) return;

        try {
            Thread.sleep(LOG_WRITE_INTERVAL);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static boolean isLoggerInitialized() {
        return isInitialized;
    }

    /**
     * Moves the oversized log.txt into LogArchive as log_<n>.txt, with n taken from currentNr.txt.
     * When LogArchive already holds maxLogFiles - 1 or more entries, the whole folder is renamed
     * and zipped, and an empty one replaces it. With maxLogFiles 4, three files fail the check (3
     * < 3), so the fourth log moves in and the four-file folder goes to zipArchive.
     */
    private void archiveCurrentLogFile() throws IOException {
        String logArchive = FileUtils.getLocalLogFileDirectory() + LOG_ARCHIVE;
        File logArchiveDir = new File(logArchive);
        // mkdir does nothing if the folder exists; a null listing counts as having room.
        logArchiveDir.mkdir();
        File[] archiveFiles = logArchiveDir.listFiles();
        boolean archiveHasRoom = archiveFiles == null || archiveFiles.length < maxLogFiles - 1;
        int currentNr = 0;
        int archiveCount = 0;

        File logFileNr = new File(FileUtils.getLocalLogFileDirectory() + LOGFILE_NR);
        // On the very first rotation, the counter file is created with 0 and 0 and this log
        // becomes log_0.txt; the folder count is not raised here, even when the folder has no
        // room.
        if (!logFileNr.exists()) {
            logFileNr.createNewFile();
            try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(logFileNr, false))) {
                fos.writeInt(currentNr);
                fos.writeInt(archiveCount);
                fos.flush();
            }
        } else {
            try (DataInputStream fis = new DataInputStream(new FileInputStream(logFileNr))) {
                currentNr = fis.readInt();
                archiveCount = fis.readInt();
            }
            // The number keeps rising across folders, so log file names do not restart in a new
            // archive folder.
            currentNr++;
            if (!archiveHasRoom) archiveCount++;
            try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(logFileNr, false))) {
                fos.writeInt(currentNr);
                fos.writeInt(archiveCount);
                fos.flush();
            }
        }

        currentFile.renameTo(new File(logArchive + "/log_" + currentNr + ".txt"));
        if (!archiveHasRoom) {
            // logArchiveDir turns into its path string, giving e.g. .../LogArchive_2 for count 2.
            File f = new File(logArchiveDir + "_" + archiveCount);
            logArchiveDir.renameTo(f);

            // Zipping runs off the writer thread so the next batch is not delayed.
            Threading.executeAsync("zip Archive", () -> zipArchive(f));
            new File(logArchive).mkdir();
        }

        // Points currentFile at a new, empty log.txt, since the old one was renamed away.
        ensureCurrentLogFile();
    }

    /**
     * Zips every entry of the rotated folder into a zip placed inside that same folder. On success
     * it moves the zip to LogArchives, deletes the zipped entries and the folder, and trims
     * LogArchives to maxArchiveFiles; on failure the folder stays as it is. Progress messages go
     * through the queue like any other log line.
     */
    private void zipArchive(File f) {
        log("", "LogArchive: Zip log archives", "INFO");
        File zipFile = new File(f.getPath() + "/" + f.getName() + ".zip");
        // Listed before the zip is written, so the zip is not among its own inputs.
        File[] filesToZip = f.listFiles();
        if (filesToZip == null) return;
        long startTime = Timing.currentMilliseconds();
        FileUtils.ZipResult res = FileUtils.zip(filesToZip, zipFile, null, false);
        if (res == FileUtils.ZipResult.SUCCESS) {
            log("", "LogArchive: Successfully zipped - Elapsed time: " + (Timing.currentMilliseconds() - startTime) + "ms" + ". Move zipped file to archives folder & clean up", "INFO");
            startTime = Timing.currentMilliseconds();
            String logArchives = FileUtils.getLocalLogFileDirectory() + LOG_ARCHIVES;
            File logArchivesDir = new File(logArchives);
            logArchivesDir.mkdir();
            File archiveLog = new File(logArchives + "/" + zipFile.getName());
            zipFile.renameTo(archiveLog);
            for (File file : filesToZip) {
                file.delete();
            }
            // File.delete removes a directory only when it is empty, which is why the files are
            // deleted first.
            f.delete();
            ensureMaxFiles(logArchivesDir, maxArchiveFiles);
            log("", "LogArchive: Clean up done, Elapsed time: " + (Timing.currentMilliseconds() - startTime) + "ms", "INFO");
        } else {
            log("", "LogArchive: Zip Failed", "ERROR");
        }
    }

    /**
     * Deletes only the single entry with the oldest lastModified time, and only when the folder
     * holds more than maxFiles entries; with maxFiles 3 and five entries, one call leaves four.
     */
    public void ensureMaxFiles(File dir, int maxFiles) {
        File[] files = dir.listFiles();
        if (files != null && files.length > maxFiles) {
            File fileToDelete = null;
            long oldestMillis = Long.MAX_VALUE;
            for (File file : files) {
                if (file.lastModified() < oldestMillis) {
                    fileToDelete = file;
                    oldestMillis = file.lastModified();
                }
            }

            if (fileToDelete != null) {
                fileToDelete.delete();
            }
        }
    }

    /**
     * Collects what exists: log.txt, the LogArchive and LogArchives folders as folder entries, the
     * rotated crash and crash logcat files, and current_logcat.txt. Missing ones are skipped, so
     * the list may be empty.
     */
    public static ArrayList<File> getALLLogFiles() {
        ArrayList<File> files = new ArrayList<>();
        File f = new File(FileUtils.getLocalLogFileDirectory() + CURRENT_LOGFILE);
        if (f.exists()) files.add(f);
        f = new File(FileUtils.getLocalLogFileDirectory() + LOG_ARCHIVE);
        if (f.exists()) files.add(f);
        f = new File(FileUtils.getLocalLogFileDirectory() + LOG_ARCHIVES);
        if (f.exists()) files.add(f);
        files.addAll(getLogs(CRASH_LOG));
        files.addAll(getLogs(CRASH_LOGCAT_LOG));
        f = new File(FileUtils.getLocalLogFileDirectory() + CURRENT_LOGCAT_LOG);
        if (f.exists()) files.add(f);
        return files;
    }

    /**
     * The same crash entries as in getALLLogFiles: crash files first, then logcat files, each with
     * the unsuffixed name first.
     */
    public static ArrayList<File> getCrashLogFiles() {
        ArrayList<File> files = new ArrayList<>();
        files.addAll(getLogs(CRASH_LOG));
        files.addAll(getLogs(CRASH_LOGCAT_LOG));
        return files;
    }

    /**
     * Returns null rather than a handle when log.txt does not exist yet.
     */
    public static File getCurrentLogFile() {
        File f = new File(FileUtils.getLocalLogFileDirectory() + CURRENT_LOGFILE);
        if (f.exists()) {
            return f;
        } else {
            return null;
        }
    }


    private void ensureCurrentLogFile() throws IOException {
        currentFile = new File(FileUtils.getLocalLogFileDirectory() + CURRENT_LOGFILE);
        ensureFile(currentFile);
    }

    /**
     * Called by the writer while fileLock is held, so rotation never overlaps an append.
     */
    private synchronized void ensureEnoughSize() throws IOException {
        if (currentFile.length() > maxLogFileSize) {
            archiveCurrentLogFile();
        }
    }

    private synchronized void ensureFile(File f) throws IOException {
        if (!f.exists()) {
            f.createNewFile();
        }
        // Throws when the path exists as something other than a regular file, such as a directory.
        if (!f.isFile()) throw new RuntimeException("Logfile is not a file!");
    }

    /**
     * Each call builds a new FileLogger bound to this provider's queue; if that throws
     * IOException, the class gets a SystemOutLoggerProvider logger instead.
     */
    @Override
    public Logger getLogger(Class clazz) {
        try {
            return new FileLogger(clazz.getName());
        } catch (IOException e) {
            e.printStackTrace();
            return new SystemOutLoggerProvider().getLogger(clazz);
        }
    }

    /**
     * Builds one line of a leading newline, level, thread, timestamp, class name and message, and
     * queues it; nothing touches the file here. It is synchronized because DF is shared.
     */
    synchronized void log(String clazz, String msg, String level) {
        String finalMsg = "\n" + level + " " + Thread.currentThread() + " " + DF.format(new Date()) + " " + clazz + " " + msg;
        logQueue.add(finalMsg);
    }

    /**
     * Moves log.txt to crash.txt after shifting the older crash files up by one index, then
     * appends a logcat dump. The dump is written even when log.txt is absent.
     */
    public static void createCrashLog() throws IOException {
        File crashLog = new File(FileUtils.getLocalLogFileDirectory() + CURRENT_LOGFILE);
        if (crashLog.exists()) {
            File renamedLog = new File(FileUtils.getLocalLogFileDirectory() + CRASH_LOG + ".txt");
            if (renamedLog.exists()) {
                //rename all logs
                for (int i = MAX_CRASH_FILES - 2; i >= 0; i--) {
                    // Runs from the highest index down: with MAX_CRASH_FILES 3, i = 1 moves
                    // crash_1 to crash_2, then i = 0 moves crash to crash_1, freeing crash.txt.
                    renameOldLog(i, CRASH_LOG);
                }
            }
            crashLog.renameTo(renamedLog);
        }
        writeCrashLogcatToFile();
    }

    /**
     * The path equals CRASH_LOGCAT_LOG plus .txt, the name getLogs looks for. An existing
     * logcat.txt is shifted up first, and the append stream then creates a fresh one. Errors are
     * printed, not thrown.
     */
    private static void writeCrashLogcatToFile() {
        try {
            File crashLog = new File(FileUtils.getLocalLogFileDirectory() + "/logcat.txt");

            if (!crashLog.exists()) {
                crashLog.createNewFile();
            } else {
                //rename all logs
                for (int i = MAX_CRASH_FILES - 2; i >= 0; i--) {
                    renameOldLog(i, CRASH_LOGCAT_LOG);
                }
            }
            writeLogcatToFile(crashLog);
        } catch (Exception ex) {
            System.err.println("Exception while getting logcat logs " + ex);
        }
    }

    /**
     * Appends rather than overwrites, so current_logcat.txt grows with each call.
     */
    public static void writeCurrentLogcatToFile() {
        try {
            File crashLog = new File(FileUtils.getLocalLogFileDirectory() + CURRENT_LOGCAT_LOG);

            if (!crashLog.exists()) {
                crashLog.createNewFile();
            }
            writeLogcatToFile(crashLog);

        } catch (Exception ex) {
            System.err.println("Exception while getting logcat logs " + ex);
        }
    }

    /**
     * Runs logcat -d, which prints the buffered log and exits, and copies each line with a leading
     * newline in UTF-8. The process is destroyed even if reading fails, and any error is only
     * printed.
     */
    private static void writeLogcatToFile(File crashLogFile) {
        try {
            try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(crashLogFile, true))) {
                Process process = Runtime.getRuntime().exec("logcat -d");
                try (BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()))) {

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        fos.write(("\n" + line).getBytes("UTF-8"));
                    }
                    fos.flush();
                } finally {
                    process.destroy();
                }
            }
        } catch (Exception ex) {
            System.err.println("Exception while getting logcat logs " + ex);
        }
    }

    /**
     * Moves index i to i + 1, where index 0 is the unsuffixed name; e.g. (1, "/crash") renames
     * crash_1.txt to crash_2.txt. A missing source is skipped.
     */
    private static void renameOldLog(int i, String logType) throws IOException {
        File tmpLog = new File(FileUtils.getLocalLogFileDirectory() + logType + "_" + (i + 1) + ".txt");
        File oldLog;
        if (i == 0) {
            oldLog = new File(FileUtils.getLocalLogFileDirectory() + logType + ".txt");
        } else {
            oldLog = new File(FileUtils.getLocalLogFileDirectory() + logType + "_" + i + ".txt");
        }
        if (oldLog.exists()) {
            oldLog.renameTo(tmpLog);
        }
    }

    /**
     * Checks indices 0 to MAX_CRASH_FILES - 1, i.e. type.txt, type_1.txt and type_2.txt, and
     * returns those present in that order.
     */
    public static ArrayList<File> getLogs(String type) {
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i <= MAX_CRASH_FILES - 1; i++) {
            File logFile;
            if (i == 0) {
                logFile = new File(FileUtils.getLocalLogFileDirectory() + type + ".txt");
            } else {
                logFile = new File(FileUtils.getLocalLogFileDirectory() + type + "_" + i + ".txt");
            }
            if (logFile.exists()) {
                files.add(logFile);
            }
        }
        return files;
    }

    /**
     * Per-class front end that formats messages and hands them to the enclosing provider's queue;
     * it holds no file state of its own.
     */
    class FileLogger implements Logger {

        private String clazz;

        public FileLogger(String clazz) throws IOException {
            this.clazz = clazz;
        }

        void log(String msg, String level) {
            FileLoggerProvider.this.log(clazz, msg, level);
        }

        /**
         * Prints the throwable's stack trace into memory and appends it after "Cause:", so the
         * whole trace is one queued entry. A null throwable throws here.
         */
        private void log(final String text, String level, Throwable e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            ps.close();
            log(text + "\nCause: " + baos.toString(), level);
        }

        /**
         * Each level method passes its level name as a plain string, which starts the formatted
         * line.
         */
        @Override
        public void debug(String s) {
            log(s, "DEBUG");
        }

        @Override
        public void debug(String s, Throwable throwable) {
            log(s, "DEBUG", throwable);
        }

        @Override
        public void info(String s) {
            log(s, "INFO");
        }

        @Override
        public void info(String s, Throwable throwable) {
            log(s, "INFO", throwable);
        }

        @Override
        public void warn(String s) {
            log(s, "WARN");
        }

        @Override
        public void warn(String s, Throwable throwable) {
            log(s, "WARN", throwable);
        }

        @Override
        public void error(String s) {
            log(s, "ERROR");
        }

        @Override
        public void error(String s, Throwable throwable) {
            log(s, "ERROR", throwable);
        }

        @Override
        public void fatal(String s) {
            log(s, "FATAL");
        }

        @Override
        public void fatal(String s, Throwable throwable) {
            log(s, "FATAL", throwable);
        }
    }

}
