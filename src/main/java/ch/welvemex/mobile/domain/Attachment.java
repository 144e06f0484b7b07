/*
 * Attachment keeps an alarm attachment as a map of string keys to string values. persist writes
 * that map and unpersist reads it back. Typed getters read the map with fallbacks, and the cache
 * file name and expiry are built from the URL, the other params and CACHE_TIME. The static pair
 * persistInHouseLocation and unPersistInHouseLocation write and read, in the same order, a
 * semicolon-joined list of attachment IDs followed by one in-house map position. On reading, that
 * position is attached to every listed attachment. The position lives in a field outside the map,
 * so persist and unpersist never carry it.
 */
package ch.welvemex.mobile.domain;

import ch.welvemex.mobile.com.AlarmAttachmentProtocolUtils;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.MessageProvider;
import ch.welvemex.mobile.controller.Persistable;
import ch.welvemex.mobile.controller.PersistanceUtilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Attachment implements Persistable {

    private static final String CONTENT_TYPE = "CONTENT_TYPE";
    private static final String TITLE = "TITLE";


    private static final String URL = "URL";
    private static final String DISPLAY_STYLE = "DISPLAY_STYLE";
    private static final String CACHE_TIME = "CACHE_TIME";
    private static final String DO_NOT_DOWNLOAD = "DO_NOT_DOWNLOAD";
    private static final String ACCESS_HASH = "ACCESS_HASH";
    private static final String ALARM_ID = "ALARM_ID";
    private static final String ATTACHMENT_ID = "ATTACHMENT_ID";
    private static final String FILE_EXTENSION = "FILE_EXTENSION";
    private static final String IMAGE_CENTER_TO = "IMAGE_CENTER_TO";
    private static final String LOCATION_DESCRIPTION = "LOCATION_DESCRIPTION";

    private static final String DISPLAY_STYLE_OPEN_ON_ALARM = "OPEN_ON_ALARM";
    private static final String DISPLAY_STYLE_OPEN_ON_RESPONDED = "OPEN_ON_RESPONDED";
    private static final String DISPLAY_STYLE_SHOW_IN_LIST = "SHOW_IN_LIST";

    private static final String IS_USER_CONTENT = "IS_USER_CONTENT";

    /**
     * Gives an attachment with an empty map, ready for unpersist to fill from a stream.
     */
    public static final PersistanceUtilities.EmptyPersistableCreator<Attachment> EMPTY_ELEMENT_CREATOR = new PersistanceUtilities.EmptyPersistableCreator<Attachment>() {
        @Override
        public Attachment createEmptyPersistable() {
            return new Attachment(new HashMap<String, String>());
        }
    };

    /**
     * Held apart from params, so it is lost by a persist/unpersist round trip and travels only
     * through the static in-house location helpers.
     */
    private AlarmAttachmentProtocolUtils.InHouseMapPosition inHouseMapPosition;
    private Map<String, String> params;

    public Attachment(Map<String, String> params){
        this.params = params;
    }

    @Override
    public void persist(DataOutputStream stream) throws IOException {
        // The layout is the entry count, then key and value as UTF strings for each entry, which
        // unpersist reads back in this order; a null key or value is written as the text "null".
        stream.writeInt(params.size());
        for(Map.Entry<String, String> param : params.entrySet()){
            stream.writeUTF("" + param.getKey());
            stream.writeUTF("" + param.getValue());
        }
    }

    @Override
    public void unpersist(DataInputStream stream) throws IOException {
        // Replaces the whole map instead of merging into it, so entries from before the read are
        // dropped.
        params = new HashMap<String, String>();
        int count = stream.readInt();
        for(int index = 0; index < count; index++){
            String key = stream.readUTF();
            String value = stream.readUTF();
            params.put(key,value);
        }
    }

    /**
     * Builds params for a locally triggered attachment: URL gets only the file name, the style is
     * list-only, and IS_USER_CONTENT is set, which isUserContent tests by key presence alone.
     */
    public static Attachment fromTriggerableAlert(TriggerableAlertAttachment attachment, MessageProvider messageProvider) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(URL, attachment.getFile().getName());
        params.put(TITLE, attachment.getDisplayName(messageProvider));
        params.put(DISPLAY_STYLE, DISPLAY_STYLE_SHOW_IN_LIST);
        params.put(FILE_EXTENSION, attachment.getLocalFileExtension());
        params.put(ATTACHMENT_ID, attachment.getGuid());
        params.put(IS_USER_CONTENT, "true");

        return new Attachment(params);
    }

    /**
     * Nothing is read for an empty list, as the writer wrote nothing. If the ID string is empty,
     * the position is not read either, matching the writer, which writes a position only when at
     * least one ID was added. An IOException on the first read leaves the string empty and ends
     * here.
     */
    public static void unPersistInHouseLocation(List<Attachment> attachments, DataInputStream eventStream) {
        if(attachments.size() == 0)
            return;

        String location = "";
        try {
            location = eventStream.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(StringUtilities.isNullOrEmpty(location)){
            return;
        }

        // Any failure while reading or parsing the position is swallowed, leaving it null so no
        // attachment is changed.
        AlarmAttachmentProtocolUtils.InHouseMapPosition position = null;
        try {
            String positionString = eventStream.readUTF();

            if(!StringUtilities.isNullOrEmpty(positionString))
                position = AlarmAttachmentProtocolUtils.InHouseMapPosition.fromString(positionString);
        } catch (Exception e) {

        }
        if(position == null)
            return;



        // For "a1;b2;", split drops the trailing empty piece and gives a1 and b2. Each attachment
        // whose ID matches keeps its own location description and gets the shared position.
        String[] ids = location.split(";");
        for(String loc : ids){
            for(Attachment attachment : attachments){
                if(loc.equals(attachment.getAttachmentID())){
                    attachment.setDynamicLocation(attachment.getLocationDescription(), position);
                }
            }
        }

    }

    /**
     * Only attachments with a position add their ID. The position written is the one from the last
     * such attachment in the list. If none has one, only an empty string is written.
     */
    public static void persistInHouseLocation(List<Attachment> attachments, DataOutputStream eventStream) {

        if(attachments.size() == 0)
            return;

        AlarmAttachmentProtocolUtils.InHouseMapPosition location = null;
        String guidsCollection = "";
        for(Attachment attachment : attachments){
            if(attachment.getInHouseMapPosition() == null)
                continue;
            location = attachment.getInHouseMapPosition();
            guidsCollection += attachment.getAttachmentID() + ";";
        }
        try {
            eventStream.writeUTF(guidsCollection);
            if(location != null){
                eventStream.writeUTF(location.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Substitutes both placeholders in the raw URL; one that is absent leaves the URL unchanged.
     */
    public String getAbsoluteURL(String novaAlert, String deviceType){
        String value = getRawURL();
        value = StringUtilities.replace(value,"__novaalert__",novaAlert);
        value = StringUtilities.replace(value,"__device_type__",deviceType);

        return value;
    }

    public String getRawURL(){
        return getStringConfigOrDefault(URL, "<no-url>");
    }

    public String getTitle(){
        return getStringConfigOrDefault(TITLE, "<no-title>");
    }

    public boolean isUserContent(){
        return params.containsKey(IS_USER_CONTENT);
    }

    /**
     * containsKey separates a missing key from a stored null, so the fallback, which may be null,
     * is returned only for a missing key, while a stored null comes back as "null".
     */
    private String getStringConfigOrDefault(String key, String fallback){
        if(params.containsKey(key)){
            return "" + params.get(key);
        }else{
            return fallback;
        }
    }

    public String getCachedFileName() {
        String cacheFileName = getRawURL();
        String forbiddenCharacters = "" + ":/?!$#@";
        for(int index = 0; index < forbiddenCharacters.length(); index++){
            cacheFileName = StringUtilities.replace(cacheFileName,""+forbiddenCharacters.charAt(index),"_");
        }

        cacheFileName = cacheFileName.hashCode() + getParamsHash() + "." + getFileExtension();
        return cacheFileName;
    }

    public String getFileExtension() {
        return getStringConfigOrDefault(FILE_EXTENSION,"tmp").toLowerCase();
    }

    /**
     * Summing the hashes makes the result independent of map iteration order. Skipping
     * IMAGE_CENTER_TO keeps the file name the same when only the centring changes. The int sum
     * wraps on overflow.
     */
    private String getParamsHash(){
        int hash = 0;

        for(Map.Entry<String, String> param : params.entrySet()){
            if(IMAGE_CENTER_TO.equals(param.getKey()))
                continue;

            if(StringUtilities.isNullOrEmpty(param.getValue()))
                continue;

            hash += param.getKey().hashCode() + param.getValue().hashCode();
        }

        return "" + hash;
    }

    /**
     * The cache is expired only once added time plus cache time lies strictly before now. If the
     * two are equal, it still counts as valid.
     */
    public boolean isChacheExpired(long timeAddedTimeStamp){

        long cacheTime = getCacheTime();
        long now = Timing.currentMillisSinceJanuary1970();
        long endTime = timeAddedTimeStamp + cacheTime;

        return endTime - now < 0;
    }

    /**
     * CACHE_TIME is read as seconds and turned into milliseconds: the default 3600 gives
     * 3,600,000. A value that is not an integer throws NumberFormatException.
     */
    public long getCacheTime() {
        return getIntConfigOrDefault(CACHE_TIME, 60 * 60) * 1000L;
    }


    private int getIntConfigOrDefault(String key, int fallback){
        return Integer.parseInt(getStringConfigOrDefault(key,""+fallback));
    }

    public void setContentTypeIfNotSet(String contentType) {
        if(!params.containsKey(CONTENT_TYPE))
            params.put(CONTENT_TYPE,contentType);
    }

    public String getContentTypeOrDefault(String fallback){
        if(!params.containsKey(CONTENT_TYPE))
            return fallback;
        return "" + params.get(CONTENT_TYPE);
    }

    public boolean isPDF() {
        // The PDF content type is compared case-insensitively here, while isImage and isPNG
        // compare content types exactly.
        return getContentTypeOrDefault("*/*").toLowerCase().equals("application/pdf") || getFileExtension().equals("pdf");
    }

    public boolean isImage(){
        String contentType = getContentTypeOrDefault("*/*");

        return contentType.equals("image/png")
                || contentType.equals("image/jpeg")
                || contentType.equals("image/gif")
                || contentType.equals("image/bmp")
                || getFileExtension().equals("png")
                || getFileExtension().equals("jpg")
                || getFileExtension().equals("jpeg")
                || getFileExtension().equals("gif")
                || getFileExtension().equals("bmp");
    }

    public boolean isPNG(){
        return getContentTypeOrDefault("*/*").equals("image/png");
    }

    public boolean shouldDownload(){
        return !getBoolOrDefault(DO_NOT_DOWNLOAD,false);
    }

    /**
     * Only the text "true", in any letter case, counts as true. A missing key gives the fallback.
     */
    private boolean getBoolOrDefault(String key, boolean fallback){
        return getStringConfigOrDefault(key,fallback ? "true" : "false").toLowerCase().equals("true");
    }

    /**
     * Returns null when the key is absent, so callers must check for it.
     */
    public String getAccessHash() {
        return getStringConfigOrDefault(ACCESS_HASH,null);
    }

    public String getAlarmID(){
        return getStringConfigOrDefault(ALARM_ID,null);
    }

    public String getAttachmentID(){
        return getStringConfigOrDefault(ATTACHMENT_ID,null);
    }

    public void setImageCenterTo(String centerTo){
        params.put(IMAGE_CENTER_TO,centerTo);
    }

    public void setLocationDescriptionTo(String centerTo){
        params.put(LOCATION_DESCRIPTION,centerTo);
    }

    public String getLocationDescription(){
        return getStringConfigOrDefault(LOCATION_DESCRIPTION,"");
    }

    public String getImageCenterTo(){
        return getStringConfigOrDefault(IMAGE_CENTER_TO,"");
    }

    /**
     * A missing display style counts as list-only, so both shouldOpen checks are false.
     */
    public boolean shouldOpenOnPositiveResponse() {
        return getStringConfigOrDefault(DISPLAY_STYLE, DISPLAY_STYLE_SHOW_IN_LIST).equals(DISPLAY_STYLE_OPEN_ON_RESPONDED);
    }

    public boolean shouldOpenOnAlert() {
        return getStringConfigOrDefault(DISPLAY_STYLE, DISPLAY_STYLE_SHOW_IN_LIST).equals(DISPLAY_STYLE_OPEN_ON_ALARM);
    }

    public boolean isAudio() {
        return getContentTypeOrDefault("*/*").startsWith("audio/")
                || getFileExtension().equals("wav")
                || getFileExtension().equals("wave")
                || getFileExtension().equals("mp3")
                || getFileExtension().equals("ogg");
    }

    /**
     * Returns a copy, so changes made by the caller never reach this attachment.
     */
    public Map<String, String> getParams() {
        return new HashMap<String, String>(params);
    }

    /**
     * The description goes into params and is persisted, while the position is kept only in the
     * field.
     */
    public void setDynamicLocation(String description, AlarmAttachmentProtocolUtils.InHouseMapPosition location) {
        setLocationDescriptionTo(description);
        this.inHouseMapPosition = location;
    }

    public AlarmAttachmentProtocolUtils.InHouseMapPosition getInHouseMapPosition() {
        return inHouseMapPosition;
    }

}
