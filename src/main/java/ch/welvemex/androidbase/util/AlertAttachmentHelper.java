/*
 * Decides whether an attachment must be fetched and which file in the local file directory holds
 * it, answering with a Pair of (needs download, file). Each call that gets past shouldDownload
 * first sweeps the cache, then picks the destination and deletes an expired copy. Only after that
 * does it check whether the file exists. For user content, the raw URL is used as a path under the
 * cache directory and rejected if it resolves outside it. Other attachments get the "attachment_"
 * prefix plus their cached name. The sweep counts only prefixed files.
 */
package ch.welvemex.androidbase.util;

import androidx.core.util.Pair;

import ch.welvemex.mobile.common.FileUtils;
import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.domain.Attachment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A helper class to decide if a file needs to be downloaded and where to store it
 */
public class AlertAttachmentHelper {

    private static final Logger log = LoggerFactory.getLogger(AlertAttachmentHelper.class);

    /**
     * Number of "attachment_" files the sweep keeps. Files without the prefix are never counted or
     * deleted.
     */
    private static final int DOWNLOAD_CACHE_MAX_SIZE = 10;
    private static final String ATTACHMENT_PREFIX = "attachment_";

    /**
     * Decides if the attachment needs to be downloaded and returns the local file to store it in.
     */
    public static Pair<Boolean, File> needsDownload(Attachment attachment) {
        // Nothing is swept or created when the attachment is not to be downloaded.
        if (!attachment.shouldDownload()) return new Pair<>(false, null);


        File cacheDir = FileUtils.getLocalFileDirectory();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        //Before we create the new file, we check the cachedir
        sweepChache(cacheDir);

        File destFile;
        if (attachment.isUserContent()) {
            // The raw URL becomes a relative path, so a value like "../x" would resolve outside
            // cacheDir and is refused below.
            destFile = new File(cacheDir, attachment.getRawURL());
            if (!isInsideDirectory(cacheDir, destFile)) {
                log.warn("Attachment path " + destFile + " is outside of " + cacheDir + ", not storing it.");
                return new Pair<>(false, null);
            }
        } else {
            destFile = new File(cacheDir, ATTACHMENT_PREFIX + attachment.getCachedFileName());
        }

        // This must run before the exists check so that an expired copy is reported as needing a
        // new download.
        deleteCachedFileIfExpired(attachment, destFile);

        // (true, file) means fetch into file. (false, file) means a valid cached copy is already
        // there.
        if (!destFile.exists()) {
            return new Pair<>(true, destFile);
        } else {
            return new Pair<>(false, destFile);
        }
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops a sibling directory matching by prefix. With base
            // "/data/cache", the path "/data/cacheX/f" does not start with "/data/cache/" and is
            // rejected.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    private static void deleteCachedFileIfExpired(Attachment attachment, File destFile) {
        if (destFile.exists() && attachment.isChacheExpired(destFile.lastModified())) {
            log.info("Deleting cached file " + destFile + " because the cache expired.");
            destFile.delete();
        }
    }

    /**
     * Deletes the oldest Files in cachedir, if there are more than a preset value of files
     */
    private static void sweepChache(File cacheDir) {
        //Check the cachedir and delete old files
        File files[] = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.startsWith(ATTACHMENT_PREFIX);
            }
        });
        if (files.length > DOWNLOAD_CACHE_MAX_SIZE) {
            log.debug("Too many downloaded files. deleting oldest ones");
            // Sorting ascending by last-modified time puts the oldest files first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file, File file1) {
                    return Long.valueOf(file.lastModified()).compareTo(file1.lastModified());
                }
            });
            // With 13 prefixed files this deletes indices 0 to 2, leaving 10. The sweep runs
            // before the new file is written, so the cache can then hold 11.
            for (int i = 0; i < files.length - DOWNLOAD_CACHE_MAX_SIZE; i++) {
                File deleteFile = files[i];
                log.info("File " + deleteFile + " is deleted because the cache is too big.");
                deleteFile.delete();
            }
        }
    }
}
