/*
 * Writes application log lines to log.txt under the app root and rotates them into numbered
 * archive folders and zip files. Each Writer from getLogger formats a line through enqueue into a
 * queue. One background thread, started by the constructor, drains that queue about once a second,
 * appends each batch under the lock, and calls rotate when the file outgrows its limit. Static
 * running, stopping and stopped flags coordinate that thread with stopLogging. Static helpers also
 * keep crash logs, dump logcat output and list every log file for collection.
 */
package app.alert2;

import app.alert.AlertApplication;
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

import app.diagnostics.AppFiles;
import app.diagnostics.AsyncRunner;
import app.diagnostics.ConsoleLoggerProvider;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.Logger2;
import app.diagnostics.Timing2;

public class FileLogger implements LoggerFactory2.LoggerProvider {
   /**
    * Static and shared by every instance; SimpleDateFormat is not thread-safe, so its calls here
    * sit inside code synchronized on the logger.
    */
   private static final SimpleDateFormat dateFormat;
   private static boolean initialized = false;
   /**
    * Static, so startWriter starts at most one writer thread while it is set; stopLogging clears
    * it to end writeLoop.
    */
   private static volatile boolean running = false;
   /**
    * Once set, writeLoop skips its one-second sleep, so the queue drains quickly during shutdown.
    */
   private static volatile boolean stopping = false;
   /**
    * Set by writeLoop when its loop exits; stopLogging checks it to decide whether to wait a
    * second longer.
    */
   private static volatile boolean stopped = false;
   private final ReentrantLock lock;
   /**
    * Holds preformatted entries that each start with a newline; enqueue fills it from any thread
    * and writeLoop drains it.
    */
   private final ConcurrentLinkedQueue pendingLogs;
   private final int maxArchives;
   /**
    * A byte limit derived in the constructor, e.g. 5 MB gives 5 * 1048576 = 5,242,880 bytes.
    */
   private final int maxFileSize;
   private final int maxFiles;
   /**
    * Always points at log.txt; rotate renames that file away and createLogFile creates the same
    * path again.
    */
   private File logFile;

   /**
    * The header entry is queued before the writer starts, so it is written first. The flags are
    * reset so a logger built after stopLogging can run again, and startWriter does nothing while a
    * writer is still marked running.
    */
   public FileLogger(int maxFileSizeMb, int maxFiles, int maxArchives) throws IOException {
      this.pendingLogs = new ConcurrentLinkedQueue();
      this.maxFileSize = 1048576 * maxFileSizeMb;
      this.maxFiles = maxFiles;
      this.maxArchives = maxArchives;
      this.createLogFile();
      this.lock = new ReentrantLock();
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("================================ START FILE LOGGER ================================\nApp Version: ");
      stringBuilder.append(AlertApplication.appVersion);
      stringBuilder.append("-");
      stringBuilder.append(AlertApplication.getBetaLabel());
      stringBuilder.append("\nMax size of log file: ");
      stringBuilder.append(maxFileSizeMb);
      stringBuilder.append("mb \nMax files: ");
      stringBuilder.append(maxFiles);
      stringBuilder.append(", Max archives: ");
      stringBuilder.append(maxArchives);
      this.enqueue("", stringBuilder.toString(), "INFO");
      initialized = true;
      stopped = false;
      stopping = false;
      this.startWriter();
   }

   /**
    * Reached from writeLoop with the lock held. currentNr.txt stores two ints, the last log number
    * and the last archive number. The current log becomes LogArchive/log_N.txt; if the folder
    * already held maxFiles - 1 entries, it is renamed to LogArchive_K, zipped off-thread and
    * replaced by an empty folder.
    */
   private void rotate() throws IOException {
      String archivePath = AppFiles.getRootPath() + "/LogArchive";
      File logArchiveDir = new File(archivePath);
      logArchiveDir.mkdir();
      File[] archivedFiles = logArchiveDir.listFiles();
      // With maxFiles 5, a folder already holding 4 logs triggers archiving, so this fifth log is
      // moved in just before the folder is zipped.
      boolean rotateArchive = archivedFiles != null && archivedFiles.length >= this.maxFiles - 1;
      File currentNr = new File(AppFiles.getRootPath() + "/currentNr.txt");
      int logNumber;
      int archiveNumber;
      // Only the first rotation lands here; it records 0 and 0 and uses them as they are, so later
      // rotations read a valid pair and increment from there.
      if (!currentNr.exists()) {
         currentNr.createNewFile();

         try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(currentNr, false))) {
            dos.writeInt(0);
            dos.writeInt(0);
            dos.flush();
         }

         logNumber = 0;
         archiveNumber = 0;
      } else {
         try (DataInputStream dis = new DataInputStream(new FileInputStream(currentNr))) {
            logNumber = dis.readInt();
            archiveNumber = dis.readInt();
         }

         ++logNumber;
         if (rotateArchive) {
            ++archiveNumber;
         }

         try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(currentNr, false))) {
            dos.writeInt(logNumber);
            dos.writeInt(archiveNumber);
            dos.flush();
         }
      }

      File backup = new File(archivePath + "/log_" + logNumber + ".txt");
      this.logFile.renameTo(backup);
      if (rotateArchive) {
         // File's string form is its path, so this names a sibling folder such as LogArchive_2
         // next to LogArchive.
         File archiveFolder = new File(logArchiveDir + "_" + archiveNumber);
         logArchiveDir.renameTo(archiveFolder);
         this.zipArchive(archiveFolder);
         // Recreated because the rename above moved the whole directory away.
         new File(archivePath).mkdir();
      }

      this.createLogFile();
   }

   /**
    * Keeps up to three crash logs, crash.txt, crash_1.txt and crash_2.txt, the same names
    * getNumberedFiles lists. Shifting from 1 down to 0 moves crash_1 to crash_2 before crash moves
    * into crash_1, so each rename targets a name just vacated. The remaining log.txt then becomes
    * crash.txt, and a logcat dump is taken in every case.
    */
   public static void archiveCrashLog() {
      File log = new File(AppFiles.getRootPath() + "/log.txt");
      if (log.exists()) {
         File crashLog = new File(AppFiles.getRootPath() + "/crash.txt");
         if (crashLog.exists()) {
            for (int i = 1; i >= 0; --i) {
               shiftFiles(i, "/crash");
            }
         }

         log.renameTo(crashLog);
      }

      dumpLogcat();
   }

   private void createLogFile() throws IOException {
      this.logFile = new File(AppFiles.getRootPath() + "/log.txt");
      this.ensureFile(this.logFile);
   }

   /**
    * Checked after each append, so the file can pass maxFileSize by up to one batch before it
    * rotates.
    */
   private synchronized void rotateIfNeeded() throws IOException {
      if (this.logFile.length() > this.maxFileSize) {
         this.rotate();
      }

   }

   private synchronized void ensureFile(File f) throws IOException {
      if (!f.exists()) {
         f.createNewFile();
      }

      // A directory or other non-file at the log path stops construction or rotation with an
      // exception instead of being written to.
      if (!f.isFile()) {
         throw new RuntimeException("Logfile is not a file!");
      }
   }

   private void startWriter() {
      if (!running) {
         running = true;
         AsyncRunner.runAsync("FileLog", this::writeLoop);
      }
   }

   /**
    * Collects each log artifact that exists: the live log, the LogArchive and LogArchives
    * directories themselves rather than their contents, the numbered crash and logcat files, and
    * the current logcat dump. Missing ones are skipped, so the list can be empty.
    */
   public static ArrayList getLogFiles() {
      ArrayList files = new ArrayList();
      File log = new File(AppFiles.getRootPath() + "/log.txt");
      if (log.exists()) {
         files.add(log);
      }

      File logArchive = new File(AppFiles.getRootPath() + "/LogArchive");
      if (logArchive.exists()) {
         files.add(logArchive);
      }

      logArchive = new File(AppFiles.getRootPath() + "/LogArchives");
      if (logArchive.exists()) {
         files.add(logArchive);
      }

      files.addAll(getNumberedFiles("/crash"));
      files.addAll(getNumberedFiles("/logcat"));
      File currentLogcat = new File(AppFiles.getRootPath() + "/current_logcat.txt");
      if (currentLogcat.exists()) {
         files.add(currentLogcat);
      }

      return files;
   }

   /**
    * Index 0 is the unsuffixed name and 1 and 2 add _1 and _2, e.g. "/crash" checks crash.txt,
    * crash_1.txt and crash_2.txt.
    */
   public static ArrayList getNumberedFiles(String fileName) {
      ArrayList files = new ArrayList();

      for (int i = 0; i <= 2; ++i) {
         File logcat;
         if (i == 0) {
            logcat = new File(AppFiles.getRootPath() + fileName + ".txt");
         } else {
            logcat = new File(AppFiles.getRootPath() + fileName + "_" + i + ".txt");
         }

         if (logcat.exists()) {
            files.add(logcat);
         }
      }

      return files;
   }

   /**
    * Becomes true near the end of the constructor; stopLogging does not clear it.
    */
   public static boolean isInitialized() {
      return initialized;
   }

   /**
    * Zipping runs on its own task, so the writer thread can go on writing; archiveLogs reports its
    * progress back through the queue.
    */
   private void zipArchive(File archiveFolder) {
      String msg = "zip Archive";
      Runnable task = () -> this.archiveLogs(archiveFolder);
      AsyncRunner.runAsync(msg, task);
   }

   /**
    * Each pass drains up to 100 entries into one batch, appends it to log.txt as UTF-8 under the
    * lock, then checks whether to rotate. After a full batch it loops again at once to keep
    * draining; otherwise it sleeps one second unless stopping is set. It sets stopped when
    * stopLogging clears running and the loop exits.
    */
   private void writeLoop() {
      while(running) {
         String first = (String)this.pendingLogs.poll();
         int written = 0;
         if (first != null) {
            StringBuilder batch = new StringBuilder();

            for(; first != null; first = (String)this.pendingLogs.poll()) {
               batch.append(first);
               // The break leaves the remaining entries queued for the next pass; the notice line
               // goes into the file but is not counted in written.
               if (++written >= 100) {
                  String msg;
                  // Takes the same monitor as enqueue, so the shared formatter is not used by both
                  // at once for this instance.
                  synchronized (this) {
                     msg = "\nDEBUG " + Thread.currentThread() + " " + dateFormat.format(new Date()) + " " + FileLogger.class + " LogInfo: More than 100 logs per second";
                  }
                  batch.append(msg);
                  System.out.println(msg);
                  break;
               }
            }

            System.out.println("LogInfo: Write " + written + " log statements to file");

            try {
               this.lock.lock();

               // The stream is closed before rotateIfNeeded, so its length check sees every byte
               // of this batch.
               try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(this.logFile, true))) {
                  dos.write(batch.toString().getBytes(StandardCharsets.UTF_8));
                  dos.flush();
               }

               this.rotateIfNeeded();
            } catch (IOException e) {
               e.printStackTrace();
               System.err.println("Exception while logging " + e);
            } finally {
               this.lock.unlock();
            }
         }

         if (!stopping && written < 100) {
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
      }

      stopped = true;
   }

   /**
    * Renames one numbered file up by one, e.g. shiftFiles(1, "/crash") moves crash_1.txt to
    * crash_2.txt and shiftFiles(0, "/crash") moves crash.txt to crash_1.txt; a missing source is
    * left alone.
    */
   private static void shiftFiles(int number, String fileName) {
      File dest = new File(AppFiles.getRootPath() + fileName + "_" + (number + 1) + ".txt");
      File currentFile;
      if (number == 0) {
         currentFile = new File(AppFiles.getRootPath() + fileName + ".txt");
      } else {
         currentFile = new File(AppFiles.getRootPath() + fileName + "_" + number + ".txt");
      }

      if (currentFile.exists()) {
         currentFile.renameTo(dest);
      }

   }

   /**
    * Gives the writer about one second to drain with its sleeps off, then clears running so it
    * exits after its current pass. It waits one more second if the writer has not set stopped. The
    * waits are plain sleeps and do not join the thread.
    */
   public static void stopLogging() {
      stopping = true;

      try {
         Thread.sleep(1000L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      running = false;
      if (!stopped) {
         try {
            Thread.sleep(1000L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Rotates logcat.txt into logcat_1 and logcat_2 the same way crash logs are kept, then writes a
    * fresh dump; after the shift the base file no longer exists and writeLogcat's output stream
    * creates it.
    */
   private static void dumpLogcat() {
      try {
         File logcat = new File(AppFiles.getRootPath() + "/logcat.txt");
         if (!logcat.exists()) {
            logcat.createNewFile();
         } else {
            for (int i = 1; i >= 0; --i) {
               shiftFiles(i, "/logcat");
            }
         }

         writeLogcat(logcat);
      } catch (Exception e) {
         System.err.println("Exception while getting logcat logs " + e);
      }
   }

   /**
    * Unlike dumpLogcat it never rotates, so each call appends one more full dump to
    * current_logcat.txt.
    */
   public static void dumpCurrentLogcat() {
      try {
         File logcat = new File(AppFiles.getRootPath() + "/current_logcat.txt");
         if (!logcat.exists()) {
            logcat.createNewFile();
         }

         writeLogcat(logcat);
      } catch (Exception e) {
         System.err.println("Exception while getting logcat logs " + e);
      }

   }

   /**
    * Runs the Android logcat tool with -d, which prints the buffered log and exits, and appends
    * each output line to the file with a newline before it. waitFor lets the process finish after
    * its output has been read, and destroy runs in every case; any failure is only reported on
    * stderr.
    */
   private static void writeLogcat(File logcat) {
      try {
         try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(logcat, true))) {
            Process process = Runtime.getRuntime().exec("logcat -d");
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
               String line = bufferedReader.readLine();

               while (line != null) {
                  dos.write(("\n" + line).getBytes("UTF-8"));
                  line = bufferedReader.readLine();
               }

               dos.flush();
               process.waitFor();
            } finally {
               process.destroy();
            }
         }
      } catch (Exception e) {
         System.err.println("Exception while getting logcat logs " + e);
      }
   }

   /**
    * The folder is listed before the zip is created inside it, so the zip is neither one of its
    * own inputs nor among the files deleted later. On success the zip, e.g.
    * LogArchive_2/LogArchive_2.zip, moves to LogArchives, the source logs and their folder are
    * removed and the oldest archive is pruned. On failure everything stays in place.
    */
   private void archiveLogs(File archiveFolder) {
      this.enqueue("", "LogArchive: Zip log archives", "INFO");
      File zip = new File(archiveFolder.getPath() + "/" + archiveFolder.getName() + ".zip");
      File[] logFiles = archiveFolder.listFiles();
      if (logFiles != null) {
         long start = Timing2.currentTimeMillis();
         if (AppFiles.zipFiles(logFiles, zip, null, false) == AppFiles.ZipResult.SUCCESS) {
            this.enqueue("", "LogArchive: Successfully zipped - Elapsed time: " + (Timing2.currentTimeMillis() - start) + "ms. Move zipped file to archives folder & clean up", "INFO");
            long cleanup = Timing2.currentTimeMillis();
            String archivePath = AppFiles.getRootPath() + "/LogArchives";
            File archiveDir = new File(archivePath);
            archiveDir.mkdir();
            zip.renameTo(new File(archivePath + "/" + zip.getName()));
            File[] filesToDelete = logFiles;
            int count = logFiles.length;

            for(int index = 0; index < count; ++index) {
               File f = filesToDelete[index];
               f.delete();
            }

            archiveFolder.delete();
            this.deleteOldestArchive(archiveDir, this.maxArchives);
            this.enqueue("", "LogArchive: Clean up done, Elapsed time: " + (Timing2.currentTimeMillis() - cleanup) + "ms", "INFO");
         } else {
            this.enqueue("", "LogArchive: Zip Failed", "ERROR");
         }

      }
   }

   /**
    * Each Writer is tagged with the class's full name and feeds this logger's queue.
    */
   public Logger2 getLogger(Class clazz) {
      try {
         // keeps the console fallback reachable for the compiler
         if (false) {
            throw (IOException) null;
         }
         return new Writer(clazz.getName());
      } catch (IOException e) {
         e.printStackTrace();
         return (new ConsoleLoggerProvider()).getLogger(clazz);
      }
   }

   /**
    * Removes at most one entry per call, the one with the smallest modification time, and only
    * when the folder holds more than maxFolders; with maxFolders 3 and 5 zips, one call leaves 4.
    * The strict comparison keeps the first listed of equally old entries.
    */
   public void deleteOldestArchive(File folder, int maxFolders) {
      File[] files = folder.listFiles();
      if (files != null) {
         if (files.length > maxFolders) {
            long oldestTime = Long.MAX_VALUE;
            File oldest = null;
            File[] candidates = files;
            int count = files.length;

            for(int index = 0; index < count; ++index) {
               File file = candidates[index];
               if (file.lastModified() < oldestTime) {
                  oldestTime = file.lastModified();
                  oldest = file;
               }
            }

            if (oldest != null) {
               oldest.delete();
            }

         }
      }
   }

   /**
    * Joins a newline, then the level, thread, timestamp, tag and text with spaces. The leading
    * newline is what separates entries once writeLoop concatenates a batch.
    */
   synchronized void enqueue(String tag, String line, String level) {
      this.pendingLogs.add("\n" + level + " " + Thread.currentThread().toString() + " " + dateFormat.format(new Date()) + " " + tag + " " + line);
   }

   static {
      dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
   }

   /**
    * Bound to its enclosing FileLogger, so every level method ends in that instance's enqueue
    * under the class-name tag.
    */
   class Writer implements Logger2 {
      private String tag;

      public Writer(String tag) {
         this.tag = tag;
      }

      /**
       * Renders the stack trace in memory and appends it after a Cause line, so the message and
       * trace go out as one queue entry and other threads' lines can't fall between them.
       */
      private void logWithStackTrace(String message, String level, Throwable e) {
         ByteArrayOutputStream os = new ByteArrayOutputStream();
         PrintStream ps = new PrintStream(os);
         e.printStackTrace(ps);
         ps.close();
         this.write(message + "\nCause: " + os.toString(), level);
      }

      public void error(String message) {
         this.write(message, "ERROR");
      }

      public void debug(String message) {
         this.write(message, "DEBUG");
      }

      public void info(String message) {
         this.write(message, "INFO");
      }

      public void warn(String message) {
         this.write(message, "WARN");
      }

      public void fatal(String message, Throwable e) {
         this.logWithStackTrace(message, "FATAL", e);
      }

      public void error(String message, Throwable e) {
         this.logWithStackTrace(message, "ERROR", e);
      }

      public void fatal(String message) {
         this.write(message, "FATAL");
      }

      public void info(String message, Throwable e) {
         this.logWithStackTrace(message, "INFO", e);
      }

      public void warn(String message, Throwable e) {
         this.logWithStackTrace(message, "WARN", e);
      }

      public void debug(String message, Throwable e) {
         this.logWithStackTrace(message, "DEBUG", e);
      }

      void write(String line, String level) {
         FileLogger.this.enqueue(this.tag, line, level);
      }
   }
}
