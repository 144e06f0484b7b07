package ch.welvemex.mobile.domain.novaLYTICS;

import java.util.Map;

/**
 * One reported crash or bug of a snapshot. Public fields, as the snapshot is written with gson.
 */
public class CrashDump {
    public int id;
    public String stackTrace;
    public long timestamp;
    public Map crashData;
    public Map attachments;
    public int crashType;
    public String status;
    public String origin;
    public String exceptionMessage;
    public String message;
    public String filePath;

    public CrashDump() {
    }

    public CrashDump(int Id, String StackTrace, long Timestamp, Map CrashData, Map Attachments, int CrashType, String Status,
                     String Origin, String ExceptionMessage, String Message, String FilePath) {
        id = Id;
        stackTrace = StackTrace;
        timestamp = Timestamp;
        crashData = CrashData;
        attachments = Attachments;
        crashType = CrashType;
        status = Status;
        origin = Origin;
        exceptionMessage = ExceptionMessage;
        message = Message;
        filePath = FilePath;
    }
}
