/*
 * Holds an error report's category, date-time text, user text and screenshot file. It writes the
 * first three, headed by the current timestamp, as UTF-8 text to errorReport.txt in
 * FileUtils.getLocalLogFileDirectory(). Each call replaces the previous file; the screenshot is
 * not written into it and is only returned by getScreenshotFile.
 */
package ch.welvemex.mobile.common;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ErrorReport
 */
public class ErrorReport
{
    private final String category;
    private final String dateTime;
    private final String userText;
    private final File screenshotFile;

    public ErrorReport(String category, String dateTime, String userText, File screenshotFile)
    {
        this.category       = category;
        this.dateTime       = dateTime;
        this.userText       = userText;
        this.screenshotFile = screenshotFile;
    }

    public String getCategory()
    {
        return category;
    }

    public String getDateTime()
    {
        return dateTime;
    }

    public String getUserText()
    {
        return userText;
    }

    private String toFileString()
    {
        // Each entry starts with a newline, so the text begins with an empty line. "Now is"
        // records when the file was generated, separate from the stored dateTime.
        String now = "\nNow is: " + new SimpleDateFormat("dd.MM.yyyy HH.mm.ss.SSS").format(new Date());
        String category = "\nCategory: " + this.category;
        String dateTime = "\nDateTime: " + this.dateTime;
        String userText = "\nUserText: " + this.userText;

        return now + category + dateTime + userText;
    }

    public File generateErrorReportFile()
    {
        File fileReoportFile = null;
        try
        {
            fileReoportFile = new File(FileUtils.getLocalLogFileDirectory() + "/errorReport.txt");

            // Deleting and then creating leaves an empty file, so the append-mode stream below
            // writes into a fresh file.
            if (fileReoportFile.exists())
            {
                fileReoportFile.delete();
            }

            fileReoportFile.createNewFile();

            try(DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(fileReoportFile, true)))
            {
                byte[] stringToByteArray = this.toFileString().getBytes(StandardCharsets.UTF_8);
                outputStream.write(stringToByteArray);
                outputStream.flush();
            }

            return fileReoportFile;
        }
        catch (Exception e)
        {
            System.out.print("Unexpected Exception while generating error report file");
            // On failure any partly written file is removed and null is returned.
            if (fileReoportFile != null)
            {
                fileReoportFile.delete();
            }
            return null;
        }
    }

	public File getScreenshotFile()
	{
		return screenshotFile;
	}
}
