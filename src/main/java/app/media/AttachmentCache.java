/*
 * Decides where an attachment's local file lives and whether it still has to be downloaded, while
 * pruning the shared cache directory. prepareAttachmentFile first trims old cached files, then
 * resolves the path, then removes an expired cached copy, and reports through the pair whether a
 * download is needed.
 */
package app.media;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import ch.welvemex.mobile.domain.Attachment;
import app.diagnostics.AppFiles;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import androidx.core.util.Pair;

/**
 * Client side cache of attachment files on the filesystem.
 *
 * Keeps at most 10 cached attachment files; the least recently modified ones are deleted first.
 */
public abstract class AttachmentCache {

    private static final Logger2 LOG = LoggerFactory2.getLogger(AttachmentCache.class);

    private static void deleteIfExpired(Attachment attachment, File file) {
        if (file.exists() && attachment.isChacheExpired(file.lastModified())) {
            LOG.info("Deleting cached file " + file + " because the cache expired.");
            file.delete();
        }
    }


    /**
     * Returns (true, file) when the file is absent and must be fetched, (false, file) when it
     * already exists, and (false, null) when the attachment should not be downloaded at all.
     */
    public static  Pair<Boolean,File> prepareAttachmentFile(Attachment attachment) {
        if (!attachment.shouldDownload()) {
            return new Pair<>(Boolean.FALSE, null);
        }
        File dir = AppFiles.getBaseDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Trimming counts only files named with the attachment_ prefix, and it runs before the new
        // file is created.
        trimOldFiles(dir);

        File file = new File(dir, "attachment_" + attachment.getCachedFileName());
        if (attachment.isUserContent()) {
            // User content is looked up by its raw URL relative to the base directory. A path that
            // escapes the directory, or one that does not exist, falls back to the attachment's
            // own file by ID.
            file = new File(dir, attachment.getRawURL());
            if (!isInsideDir(dir, file) || !file.exists()) {
                file = AppFiles.getAttachment(attachment.getAttachmentID());
            }
        } else {
            deleteIfExpired(attachment, file);
        }
        return file.exists() ? new Pair<>(Boolean.FALSE, file) : new Pair<>(Boolean.TRUE, file);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/cache2/x from matching the base
            // /data/cache.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private static void trimOldFiles(File dir) {
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("attachment_");
            }
        });
        if (files.length > 10) {
            LOG.debug("Too many downloaded files. deleting oldest ones");
            // Sorts by ascending modification time so the oldest files come first; with 13 files,
            // indexes 0 to 2 are deleted, leaving 10.
            Arrays.sort(files, new Comparator<File>() {

                private int compareFiles(File rhs, File lhs) {
                    return Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
                }

                @Override
                public int compare(File file, File t1) {
                    return compareFiles(file, t1);
                }
            });
            for (int i=0; i < files.length - 10; i++) {
                File f = files[i];
                LOG.info("File " + f + " is deleted because the cache is too big.");
                f.delete();
            }
        }
    }

}
