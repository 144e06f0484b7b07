/*
 * Holds one error report's details and writes them as UTF-8 text to errorReport.txt under the
 * AppFiles root path.
 */
package app.diagnostics;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorReport {
    private final String category;
    private final String dateTime;
    private final String userText;
    private final File file;

    /**
     * f is only handed back by getFile; writeReport writes to its own fixed file.
     */
    public ErrorReport(String cat, String dat, String userText, File f) {
        this.category = cat;
        this.dateTime = dat;
        this.userText = userText;
        this.file = f;
    }

    private String buildText() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH.mm.ss.SSS");
        StringBuilder sb = new StringBuilder();
        // Each field goes on its own line, each line begun by a newline, with the current time
        // first.
        sb.append("\nNow is: ");
        sb.append(sdf.format(new Date()));
        sb.append("\nCategory: ").append(this.category);
        sb.append("\nDateTime: ").append(this.dateTime);
        sb.append("\nUserText: ").append(this.userText);
        return sb.toString();
    }
    public File writeReport() {
        File f = null;
        try {
            f = new File(AppFiles.getRootPath() + "/errorReport.txt");
            // An earlier report is removed first so that only this text remains, even though the
            // stream appends.
            if(f.exists()) {
                f.delete();
            }

            f.createNewFile();
            try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(f, true))) {
                stream.write(buildText().getBytes(StandardCharsets.UTF_8));
                stream.flush();
            }
        } catch (Exception e) {
            System.out.print("Unexpected Exception while generating error report file");
            // Any failure yields null.
            f = null;
        }

        return f;
    }

    public File getFile() {
        return this.file;
    }
}
