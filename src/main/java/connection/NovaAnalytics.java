/*
 * Collects usage counters, categorized settings values and crash dumps, keeps them in one
 * persisted InstanceData record, and posts that record as JSON to endpointUrl. The public track
 * methods return at once unless enabled. Counters and categories run on AsyncRunner and are queued
 * in pendingFeatures; mergePendingFeatures then folds them into the record and calls postSnapshot
 * once the post interval has passed. Crash dumps are queued in pendingCrashDumps and appended to
 * the record by updateCrashes. After an HTTP 200 the record is rewritten to hold only what changed
 * since the posted copy, and every categorizer is reset to empty.
 */
package connection;

import ch.welvemex.mobile.domain.novaLYTICS.CrashDump;
import ch.welvemex.mobile.domain.novaLYTICS.FeatureValue;
import ch.welvemex.mobile.domain.novaLYTICS.InstanceData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import ch.welvemex.mobile.domain.novaLYTICS.Categorize;
import ch.welvemex.mobile.domain.novaLYTICS.CrashType;
import ch.welvemex.mobile.domain.novaLYTICS.Category;
import ch.welvemex.mobile.domain.novaLYTICS.ReceivedSnapshot;
import ch.welvemex.mobile.domain.novaLYTICS.SnapshotConfig;

import app.config.AppConfig;

import app.diagnostics.AsyncRunner;
import app.diagnostics.Logger2;
import app.diagnostics.LoggerFactory2;
import app.diagnostics.StringUtils;
import app.diagnostics.Timing2;

public abstract class NovaAnalytics {

    private static final Logger2 log = LoggerFactory2.getLogger(NovaAnalytics.class);

    private static String endpointUrl;
    private static int postIntervalMinutes = 1;      //minimum minutes between two snapshot posts

    /**
     * Set from the stored record by setupSnapshot, or by a merge that sees a version change, and
     * written into each record rebuilt here.
     */
    private static String installationId;
    private static String platform;
    private static String appVersion;


    private static Map categoryMap = new HashMap();
    private static Map categorizers = new HashMap();//key: NameCategorize, value: Categorize
    /**
     * Holds pending features set aside by mergePendingFeatures when the stored version differs
     * from appVersion; they are copied into the record after a successful post, and then this list
     * is cleared.
     */
    private static List sentFeatures = new ArrayList();
    private static List sentCrashDumps = new ArrayList();
    /**
     * Filled by triggerCountable and triggerCategorize, and replaced by a new empty list only
     * after mergePendingFeatures has written the record.
     */
    private static List pendingFeatures = new ArrayList();
    /**
     * Filled by trackCrashDump and emptied by updateCrashes once it has read the stored dumps and
     * added these to them.
     */
    private static List pendingCrashDumps = new ArrayList();


    /**
     * Set at the start of the first setupSnapshot call, before its work runs, so a failed setup is
     * not retried.
     */
    private static boolean setupDone = false;
    /**
     * Every public track method and dispatchCategorize return early while this is false.
     */
    private static boolean enabled = false;


    /**
     * Handed out by initializeCategorize; each accept call schedules one category value for its
     * categorizer.
     */
    public interface Trigger {
        public void accept(String value);
    }

    /**
     * Folds pendingFeatures into the stored record, writes it back, and posts when the interval is
     * due; callers add to pendingFeatures and then call this under the same monitor. If reading or
     * writing throws, pendingFeatures is not cleared, so the queued values are tried again by the
     * next merge.
     */
    private static synchronized void mergePendingFeatures() {
        try {
            InstanceData snapshotJson = (InstanceData) Persistence.read("novaLYTICS", InstanceData.class);
            // With no stored record it returns before clearing, so the queued features wait for a
            // later call.
            if (snapshotJson == null) {
                return;
            } else {
                long newSnapshot = snapshotJson.lastPostRequest;
                boolean requestValid = false;
                // The Timing2.nanoTime() difference since the last post, divided by 1000 and then
                // by 60, is compared with postIntervalMinutes. Only when its absolute value is
                // larger is a post requested and the stored timestamp moved to now; otherwise the
                // old timestamp is written back.
                long delta = (Timing2.nanoTime() - snapshotJson.lastPostRequest) / 1000 / 60;
                if (Math.abs(delta) > postIntervalMinutes) {
                    requestValid = true;
                    newSnapshot = Timing2.nanoTime();
                }
            try {

                for (FeatureValue feature : (List<FeatureValue>) pendingFeatures) {
                    FeatureValue existingFeature = null;
                    if (snapshotJson.featureInstances != null) {
                        // If several stored entries share the name, the last one is the one
                        // updated.
                        for (FeatureValue f: snapshotJson.featureInstances){
                            if(Objects.equals(f.featureName, feature.featureName)) {
                                existingFeature = f;
                            }
                        }
                    } else {
                        // A missing list is created so that the add below has a list to go into.
                        snapshotJson.featureInstances = new ArrayList<>();
                    }

                    // On a version change, or with no appVersion, nothing is merged: a stored
                    // installation id is adopted and the whole pending list is parked in
                    // sentFeatures. The write below stores appVersion, so with a non-null
                    // appVersion the next merge matches. For example, stored "1.0" and appVersion
                    // "1.1" park this batch, and the next batch merges normally.
                    if (!Objects.equals(snapshotJson.applicationVersion, appVersion) || appVersion == null) {
                        if (snapshotJson.installationID != null) {
                            installationId = snapshotJson.installationID;
                        }
                        sentFeatures = pendingFeatures;
                    } else {
                        // A name with no stored match, or whose match has an empty name, is
                        // appended. Otherwise the counts add up and a non-empty string replaces
                        // the stored one; e.g. stored Login=3 plus pending Login=1 gives Login=4.
                        if (existingFeature == null || Objects.equals(existingFeature.featureName , "")) {
                            snapshotJson.featureInstances.add(feature);
                        } else {
                            if (feature.valueInteger != null ){
                                existingFeature.valueInteger += feature.valueInteger;
                            }
                            if(!StringUtils.isEmpty(feature.valueString)){
                                existingFeature.valueString = feature.valueString;
                            }
                        }
                    }
                }
                // The record is rebuilt with the current installationId and appVersion, keeping
                // the stored name, features and crash dumps.
                Persistence.write("novaLYTICS", new InstanceData(newSnapshot,installationId, snapshotJson.applicationName, appVersion, snapshotJson.featureInstances, snapshotJson.crashDumps));
                pendingFeatures = new ArrayList();
                if(requestValid) {
                    // Posting runs after the write so that postSnapshot reads the merged record.
                    postSnapshot();
                }
            } catch(Exception e) {
                log.warn("novaLYTICS: updateSnapshotJson failed => in LOCK, " + e.getMessage(), e);
            }
            }
        } catch(Exception e) {
            log.error("novaLYTICS: updateSnapshotJson failed, " + e.getMessage(), e);
        }
    }

    /**
     * Records one crash dump and writes it into the record at once through updateCrashes. A null
     * exception or null messagePrefs throws inside the try and is only logged.
     */
    public static synchronized void trackCrashDump(CrashType severity, String messageText, String[] filePaths, Exception exception, Map messagePrefs, String cursorPosition) {
        if (!enabled) {
            return;
        }
        try {
                // Makes sure the record exists before updateCrashes reads it.
                setupSnapshot();
                for (Map.Entry<String, Object> entry: (Set<Map.Entry<String, Object>>)messagePrefs.entrySet()) {
                    // Empty-string values are replaced with "-" in the caller's own map.
                    if(Objects.equals(entry.getValue(), "")){
                        messagePrefs.put(entry.getKey(), "-");
                    }
                }


                // The stack trace is flattened with Arrays.toString, and the dump gets the status
                // "open" and the current Timing2 time.
                pendingCrashDumps.add(new CrashDump(0, Arrays.toString(exception.getStackTrace()), Timing2.nanoTime(), messagePrefs, new HashMap(), severity.enumIndex, "open", cursorPosition, exception.getMessage(), messageText, "unknown"));
                updateCrashes();
            } catch(Exception e) {
                log.error("novaLYTICS: crashDumpTracking failed, " + e.getMessage(), e);
            }
    }


    public static void onStart(String appVersionParam) {
    }

    /**
     * Each call puts a fresh Categorize, so every trackSettings run starts with empty
     * categories.
     */
    private static Trigger initializeCategorize(String categorizeName, boolean replaceRedundant) {
        try {
            setupSnapshot();
            categorizers.put(categorizeName, new Categorize());
        } catch (Exception e) {
            log.error("novaLYTICS: initializeCategorize failed, " + e.getMessage(), e);
        }

        // The returned Trigger captures the name and the flag. Even if setup failed above, its
        // accept calls still reach dispatchCategorize.
        return (String text) -> categorizeAsync(categorizeName, replaceRedundant, text);
    }

    private static void categorizeAsync(String name, boolean redundant, String text) {
        dispatchCategorize(name, text, redundant);
    }

    /**
     * Runs on AsyncRunner. When no pending feature of this name exists, the value is put into the
     * categorizer's terms with 1, and the categorizer's whole value is queued as JSON. So a Theme
     * value "DARK" queues a Theme feature whose string holds every term seen since the last reset.
     * The record is merged in either case. A name with no initialized categorizer fails on the get
     * and is only logged.
     */
    private static synchronized void triggerCategorize(String categorizeName, String categorieName, boolean replaceRedundant) {
        try {
            setupSnapshot();
            FeatureValue existingFeature = null;

            for(Object value : pendingFeatures){
                FeatureValue feature = (FeatureValue) value;
                if (Objects.equals(feature.featureName, categorizeName)) {
                    existingFeature = feature;
                }
            }
            if (existingFeature == null) {
                ((Categorize) categorizers.get(categorizeName)).categorizeValueString.terms.put(categorieName, 1);
                final Gson gson = new GsonBuilder().create();
                String stringJson;

                stringJson = gson.toJson(((Categorize) categorizers.get(categorizeName)).categorizeValueString);
                // The flag travels as the text "True" or "False".
                final String replaceRedundantText = replaceRedundant ? "True" : "False";
                pendingFeatures.add(new FeatureValue(categorizeName,stringJson,null, null,Category.Categorize.ordinal(), replaceRedundantText));
            }

            mergePendingFeatures();
        } catch (Exception e) {
            log.error("novaLYTICS: TriggerCategorize failed, CategorizeName: " + categorizeName + ", " + e.getMessage(), e);
        }
    }

    /**
     * Runs on AsyncRunner. It adds one to a pending entry of this name, or queues a new entry with
     * 1, and then merges. Because each merge empties the queue, the count usually lands in the
     * record; e.g. stored Clicks=4 becomes Clicks=5.
     */
    private static synchronized void triggerCountable(String countableName) {
        try {
            log.debug("novaLYTICS: Countable" + countableName);
            FeatureValue existingFeature = null;
            for(Object value : pendingFeatures){
                FeatureValue feature = (FeatureValue) value;
                if(Objects.equals(feature.featureName, countableName)){
                    existingFeature = feature;
                }
            }
            if (existingFeature != null) {
                existingFeature.valueInteger += 1;
            }
            else {
                pendingFeatures.add(new FeatureValue(countableName, null, 1,null,Category.Countable.ordinal()));
            }
            mergePendingFeatures();
        } catch (Exception e) {
            log.error("novaLYTICS: triggerCountable failed, countableName: " + countableName + ", " + e.getMessage(), e);
        }
    }

    /**
     * Reads six settings from appConfig and reports each non-empty one as a category value. Each
     * value is handed to AsyncRunner, so this method returns before anything is written.
     */
    public static synchronized void trackSettings(AppConfig appConfig) {
        if (!enabled) {
            return;
        }

        Trigger theme = initializeCategorize("Theme", true);
        Trigger alertsPerPage = initializeCategorize("Alert per Page", true);
        Trigger bottomMenuItems = initializeCategorize("Bottom-Menu Items", true);
        Trigger menuTiles = initializeCategorize("Menu Shortcuts", true);
        Trigger tabPageConfig = initializeCategorize("Tab Page switcher Config", true);
        Trigger macroShortcuts = initializeCategorize("Macro Shortcuts", true);

        String themeValue = appConfig.getTheme().name();

        int alertsPerPageValue = appConfig.getAlertsPerPage();
        if (alertsPerPageValue == -1){
            alertsPerPageValue = -1;
        }
        // List items are joined with ";". A joined value exactly equal to the sequence 1 to 11 is
        // treated as not set and is not reported.
        String bottomMenuItemsValue = String.join(";", appConfig.getBottomMenuItems());
        if (bottomMenuItemsValue.equals("1;2;3;4;5;6;7;8;9;10;11")) {
            bottomMenuItemsValue = "";
        }
        String menuTilesValue = String.join(";", appConfig.getMenuShortcuts());
        if (menuTilesValue.equals("1;2;3;4;5;6;7;8;9;10;11")) {
            menuTilesValue = "";
        }
        String tabPageConfigValue = appConfig.getTabPageSwitcherConfig();
        if (appConfig.getTabPageSwitcherConfig().equals("")) {
            tabPageConfigValue = "";
        }
        StringBuilder macroShortcutsValue = new StringBuilder();
        // Shortcut numbers are joined with no separator, e.g. [3, 12] gives "312".
        for (Integer i : (List<Integer>)appConfig.getMacroShortcuts()) {
            macroShortcutsValue.append(String.valueOf(i.intValue()));
        }
        if (String.valueOf(macroShortcutsValue).equals("")){
            macroShortcutsValue = new StringBuilder("");
        }

        // Empty strings and an alerts value of -1 are not reported.
        if (!Objects.equals(themeValue, "")) theme.accept(themeValue);
        if (alertsPerPageValue != -1) {
            alertsPerPage.accept(String.valueOf(alertsPerPageValue));
        }
        if (!bottomMenuItemsValue.equals("")) {
            bottomMenuItems.accept(bottomMenuItemsValue);
        }
        if (!menuTilesValue.equals("")) {
            menuTiles.accept(menuTilesValue);
        }
        if (!Objects.equals(tabPageConfigValue, "")) {
            tabPageConfig.accept(tabPageConfigValue);
        }
        if (!String.valueOf(macroShortcutsValue).equals("")) {
            macroShortcuts.accept(String.valueOf(macroShortcutsValue));
        }
    }

    /**
     * Reads the record and, if it holds any feature or crash dump, posts it on AsyncRunner. This
     * method is not synchronized itself; mergePendingFeatures calls it while holding the monitor.
     * A failure before the async task starts resets the record through resetCorruptedFile.
     */
    private static void postSnapshot() {
        try {
            log.debug("novaLYTICS: PostRequestSnapshot");
            setupSnapshot();

            InstanceData snapshotJson = (InstanceData) Persistence.read("novaLYTICS", InstanceData.class);
            if (snapshotJson == null) {
                log.debug("novaLYTICS: no data found");
                return;
            }
            // Nothing is sent when both lists are null or empty.
            if ((snapshotJson.featureInstances == null ||snapshotJson.featureInstances.size() == 0) && (snapshotJson.crashDumps == null || snapshotJson.crashDumps.size() == 0)) {
                log.debug("novaLYTICS: Nothing to post");
                return;
            }

            // Values are copied into final locals for the anonymous Runnable; the local platform
            // is always the fixed text below.
            final String installationIdSnapshot = installationId;
            final String platform = "Android mobileAPP";
            final String appVersion = NovaAnalytics.appVersion;
            final String apiTag = "<API_TOKEN>";

            // The request is built from the record's lastPostRequest, the current Timing2 time,
            // the identity fields and both lists.
            final ReceivedSnapshot snapshotRequest = new ReceivedSnapshot(snapshotJson.lastPostRequest, Timing2.nanoTime(), installationIdSnapshot, platform, appVersion, apiTag, snapshotJson.featureInstances, snapshotJson.crashDumps);


            AsyncRunner.runAsync("PostRequest novaLYTICS-Snapshot", new Runnable() {

                @Override
                public void run() {
                    try {
                        log.debug("novaLYTICS: PostSnapshot");
                        HttpsURLConnection connection = (HttpsURLConnection) new URL(endpointUrl).openConnection();

                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        // apiTag is passed into the request object above and is also sent as a
                        // bearer token.
                        connection.setRequestProperty("Authorization", "Bearer " + apiTag);
                        connection.setDoOutput(true);
                        // The read timeout and the connect timeout are each 20 000 ms.
                        connection.setReadTimeout(20 * 1000);
                        connection.setConnectTimeout(20 * 1000);

                        //Create Gson object to serialize Object as Json
                        final Gson gson = new GsonBuilder().create();

                        //write connection to stream
                        try (OutputStreamWriter ostream = new OutputStreamWriter(connection.getOutputStream())) {
                            //add json representation as body to the stream
                            ostream.write(gson.toJson(snapshotRequest));
                        } catch (Exception e) {
                            // A failure writing the body is only logged; the response code is
                            // still requested.
                            log.error("novaLYTICS: PostRequestSnapshot -> SendSnapshot as OutputStream failed", e);
                        }

                        //Responsecode
                        final int responseCode = connection.getResponseCode();
                        // On any status other than 200 the record is left unchanged, so the same
                        // data goes out again with the next post.
                        if (responseCode != HttpsURLConnection.HTTP_OK) {
                            log.error("novaLYTICS: SendSnapshot was not successful. ResponseCode: " + responseCode + ", ResponseMessage: " + connection.getResponseMessage());
                            return;
                        }


                        //Get SnapshotResponse
                        String line;
                        String result = "";
                        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                            while ((line = bufferedReader.readLine()) != null) {
                                // Each line is trimmed and stripped of backslashes, and its first
                                // "{ and first }" lose their quotes; result keeps the last line.
                                // For example, a line "{\"a\":1}" with its outer quotes becomes
                                // {"a":1}.
                                result = line.trim().replaceAll("\\\\", "")
                                        .replaceFirst("\"\\{", "{")
                                        .replaceFirst("\\}\"", "}");
                            }
                        } catch (Exception e) {
                            log.error("novaLYTICS: PostRequestSnapshot -> GetResponse (SnapshotConfig) failed, " + e.getMessage(), e);
                        }

                        if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                            log.error("novaLYTICS: GetSnapshot-response does not indicate success. ResponseCode: " + responseCode + ", ResponseMessage: " + connection.getResponseMessage());
                            return;
                        }

                        // A body that is not valid JSON makes Gson throw; the outer catch logs it,
                        // and the record is not rewritten.
                        gson.fromJson(String.valueOf(result), SnapshotConfig.class);

                        //update last snapshot settings
                        synchronized (NovaAnalytics.class) {
                            // The record is read again under the monitor, because merges may have
                            // changed it while the request was running.
                            InstanceData currentJson = (InstanceData) Persistence.read("novaLYTICS", InstanceData.class);
                            // The rewritten record keeps the parked sentFeatures plus anything
                            // that differs from the posted copy, so values added during the
                            // request are kept.
                            List remainingFeatures = new ArrayList(sentFeatures);
                            List remainingCrashDumps = new ArrayList(sentCrashDumps);
                            if (currentJson != null) {
                                remainingFeatures.addAll(unsentFeatures(snapshotJson.featureInstances, currentJson.featureInstances));
                                remainingCrashDumps.addAll(unsentCrashDumps(snapshotJson.crashDumps, currentJson.crashDumps));
                            }
                            // lastPostRequest is set to now, which restarts the interval that
                            // mergePendingFeatures checks.
                            Persistence.write("novaLYTICS",new InstanceData(Timing2.nanoTime(),installationId, platform, NovaAnalytics.appVersion, remainingFeatures, remainingCrashDumps));
                            sentFeatures = new ArrayList();
                        }


                        // Every categorizer is replaced by an empty one under the same key, so
                        // later category JSON counts only values seen after this post.
                        Map newCategorizers = new HashMap();
                        Map lastSnapshot = categoryMap;

                        if (categorizers != null) {
                            for (String k : (Set<String>)categorizers.keySet()) {
                                newCategorizers.put(k, new Categorize());
                            }
                            categorizers = newCategorizers;
                        }


                        if (categoryMap != null){
                            for (Object k: categoryMap.keySet()) {
                                Categorize prev = (Categorize) lastSnapshot.get(k);
                            }
                            categoryMap = lastSnapshot;
                        }

                        log.info("novaLYTICS: PostRequestSnapshot was successful");

                    } catch (Exception e) {
                            log.error("novaLYTICS: Post Snapshot failed," + e.getMessage(), e);
                        }
                    }
            });



        }catch(Exception e){
            log.error("novaLYTICS: PostRequestSnapshot failed, " + e.getMessage(), e);
            // Any failure up to handing off the task, including an unreadable record, resets the
            // record.
            resetCorruptedFile(e);
        }
    }

    /**
     * Rebuilds the record from scratch. The stored fields are first read as a raw map and turned
     * into strings, because the write below replaces them. Then a fresh record with a new UUID
     * installation id and empty lists is written, and the old fields are reported as a Bug crash
     * dump. If readMap throws, nothing is reset and the error is only logged.
     */
    private static void resetCorruptedFile(Exception... exception) {
        try {

            Map corruptedCrashDumpFields = Persistence.readMap("novaLYTICS");
            final Map stringifiedfields = new HashMap();
            for (Object entry : corruptedCrashDumpFields.entrySet()) {
                stringifiedfields.put(((Map.Entry) entry).getKey(), String.valueOf(((Map.Entry) entry).getValue()));
            }
            final String newInstallationId = String.valueOf(UUID.randomUUID());
            Persistence.write("novaLYTICS", new InstanceData(Timing2.nanoTime(), newInstallationId, "Android mobileAPP", appVersion, new ArrayList(), new ArrayList()));
            log.info("novaLYTICS: novaLYTICS Data-File-reset, new InstallationID: " + newInstallationId);

            // The first passed exception, or a new empty one, becomes the dump's exception; the
            // dump is recorded only while enabled.
            trackCrashDump(CrashType.Bug, "novaLYTICS_DataFile was not readable, need to reset", new String[]{"/no filePaths"}, ((exception.length != 0) ? exception[0] : new Exception()), stringifiedfields, "no File");
        } catch(Exception e){
                log.error("novaLYTICS: ResetCorruptedFile failed, " + e.getMessage(), e);
            }
    }

    /**
     * Runs its body once per process: it loads or creates the record and sets installationId,
     * generating a UUID when none is stored. Errors are logged and, since setupDone is already
     * true, not retried.
     */
    private static void setupSnapshot() {
        if (!setupDone) {
            setupDone = true;
            try {
                InstanceData snapshotJson = null;
                if(Persistence.isReadable("novaLYTICS")) {
                    snapshotJson = (InstanceData) Persistence.read("novaLYTICS", InstanceData.class);
                }
                // A missing or unreadable record is replaced by a new one with a fresh UUID and
                // empty lists.
                if (snapshotJson == null) {
                    final String instanceId = String.valueOf(UUID.randomUUID());
                    snapshotJson = new InstanceData(Timing2.nanoTime(), instanceId, "Android mobileAPP", appVersion, new ArrayList(), new ArrayList());
                    Persistence.write("novaLYTICS", snapshotJson);
                }

                // A stored record without an id gets a new UUID and is rewritten with the
                // in-memory pending lists.
                if (snapshotJson.installationID == null){
                    installationId = String.valueOf(UUID.randomUUID());
                    Persistence.write("novaLYTICS", new InstanceData(Timing2.nanoTime(), installationId, "Android mobileAPP", appVersion, pendingFeatures, pendingCrashDumps));

                }
                else {
                    installationId = snapshotJson.installationID;
                }
                log.info("novaLYTICS: InstallationID: " + installationId);
            } catch (Exception e) {
                log.error("novaLYTICS: setupSnapshotJson failed, " + e.getMessage(), e);
            }
        }
    }

    /**
     * Moves categorize work onto AsyncRunner, so the calling thread does not touch Persistence,
     * which logs access from the main thread as an error.
     */
    private static synchronized void dispatchCategorize(String categorizeName, String categorieName, boolean replaceRedundant) {
        if (!enabled){
            log.error("novaLYTICS: novaLYTICS was not initialized");
            return;
        }
        AsyncRunner.runAsync("novaLYTICS: trigger categorize", () -> triggerCategorize(categorizeName, categorieName, replaceRedundant));
    }

    public static synchronized void trackCountable(String countableName) {
        if (!enabled) {
            return;
        }
        // Empty names are dropped before any work is scheduled.
        if (StringUtils.isEmpty(countableName)) return;
        AsyncRunner.runAsync("novaLYTICS: Countable", () -> triggerCountable(countableName));
    }

    /**
     * Appends pendingCrashDumps to the stored dumps and writes the record, keeping its
     * lastPostRequest. If no record can be read, the null access throws before the queue is
     * cleared, so the dumps wait for the next call.
     */
    private static synchronized void updateCrashes() {
        try {
            InstanceData snapshotConfig = (InstanceData) Persistence.read("novaLYTICS", InstanceData.class);
            // Copying the stored list leaves the list inside the record object unchanged.
            List crashDumps = (snapshotConfig.crashDumps == null) ? new ArrayList() : new ArrayList(snapshotConfig.crashDumps);
            crashDumps.addAll(pendingCrashDumps);
            snapshotConfig = new InstanceData(snapshotConfig.lastPostRequest, installationId, snapshotConfig.applicationName, appVersion, snapshotConfig.featureInstances, platform, crashDumps);
            pendingCrashDumps = new ArrayList();
            Persistence.write("novaLYTICS", snapshotConfig );
        } catch (Exception e) {
            log.error("updateCrashes failed, " + e.getMessage(), e);
        }
    }

    /**
     * Returns the current features that still hold unsent data compared with the posted copy,
     * matched by name, with the last posted match winning. A name absent from posted is kept
     * whole. Otherwise the posted count is subtracted in place, and the entry is kept only if a
     * non-zero count or a changed string remains.
     */
    private static List unsentFeatures(List posted, List current) {
        List remaining = new ArrayList();
        if (current == null) {
            return remaining;
        }
        for (FeatureValue f : (List<FeatureValue>) current) {
            FeatureValue sent = null;
            if (posted != null) {
                for (FeatureValue p : (List<FeatureValue>) posted) {
                    if (Objects.equals(p.featureName, f.featureName)) {
                        sent = p;
                    }
                }
            }
            if (sent == null) {
                remaining.add(f);
                continue;
            }
            // For example, posted Clicks=3 and current Clicks=5 keep Clicks=2, while current
            // Clicks=3 with an equal string is dropped.
            if (f.valueInteger != null && sent.valueInteger != null) {
                f.valueInteger -= sent.valueInteger;
            }
            boolean integerLeft = f.valueInteger != null && f.valueInteger != 0;
            if (integerLeft || !Objects.equals(f.valueString, sent.valueString)) {
                remaining.add(f);
            }
        }
        return remaining;
    }

    /**
     * Treats crash dumps as append-only and keeps those past the posted count; e.g. 2 posted and 5
     * current keep the last 3. If current is shorter, Math.min yields an empty tail.
     */
    private static List unsentCrashDumps(List posted, List current) {
        List remaining = new ArrayList();
        if (current != null) {
            int sentCount = (posted == null) ? 0 : posted.size();
            remaining.addAll(current.subList(Math.min(sentCount, current.size()), current.size()));
        }
        return remaining;
    }


}
