/*
 * Records usage analytics and crash reports and posts them to a server over HTTPS. Trigger
 * callbacks record counts, categorized values and histogram measurements on background threads
 * into `unsavedFeatureInstances`. `updateSnapshotJson` then merges that list into the JSON record
 * kept by `PersistanceManager` and posts the record once the interval has passed. The post runs on
 * another thread and applies the interval and bucket bounds from the response. It then rewrites
 * the file with only what was not sent and zeroes the in-memory histograms and categorize terms.
 * The static maps, lists and file are shared, and they are updated under the class lock. Recording
 * only happens while `isInitialized` is true.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;
import ch.welvemex.mobile.common.StringUtilities;
import ch.welvemex.mobile.common.Threading;
import ch.welvemex.mobile.common.Timing;
import ch.welvemex.mobile.controller.conf.Configuration;
import ch.welvemex.mobile.domain.novaLYTICS.Categorize;
import ch.welvemex.mobile.domain.novaLYTICS.Category;
import ch.welvemex.mobile.domain.novaLYTICS.CrashDump;
import ch.welvemex.mobile.domain.novaLYTICS.CrashType;
import ch.welvemex.mobile.domain.novaLYTICS.FeatureValue;
import ch.welvemex.mobile.domain.novaLYTICS.Histogram;
import ch.welvemex.mobile.domain.novaLYTICS.HistogramBucket;
import ch.welvemex.mobile.domain.novaLYTICS.HistogramBucketConfig;
import ch.welvemex.mobile.domain.novaLYTICS.HistogramValueString;
import ch.welvemex.mobile.domain.novaLYTICS.InstanceData;
import ch.welvemex.mobile.domain.novaLYTICS.ReceivedSnapshot;
import ch.welvemex.mobile.domain.novaLYTICS.SnapshotConfig;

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
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class NovaLYTICS {
  /**
   * Sent twice in each post: inside the snapshot body and as the Bearer value of the Authorization
   * header.
   */
  private static final String TOKEN = "YOUR_NOVALYTICS_TOKEN";
  /**
   * Address each post connects to; a new `URL` is built from it on every post.
   */
  private static String novaLyticsURI;

  /**
   * Taken from the stored record or generated by `setupSnapshotJson`, then written into every
   * rewrite of the file and sent with the snapshot.
   */
  private static String installationID;
  /**
   * Key under which `PersistanceManager` keeps the record; also used as the log prefix.
   */
  private static final String FILE_ID = "novaLYTICS";

  private static final String APP_NAME = "Android mobileAPP";
  /**
   * Compared with the stored version to decide whether pending values may be merged into stored
   * ones.
   */
  private static String applicationVersion;

  /**
   * Minutes between posts; `updateSnapshotJson` posts once more than this many whole minutes have
   * passed, and a server response can replace the value.
   */
  private static int interval = 1;

  /**
   * Written into the record together with the crash dumps by `updateCrashes`.
   */
  private static String zipFilePath;

  private static final boolean IS_ACTIVATED = false;

  /**
   * The returned trigger casts the double to int before bucketing.
   */
  public interface ITriggerHistogram {
    void triggerHistogram(double value);
  }

  /**
   * One histogram per feature name, created by `initializeHistogram`; counts grow here until a
   * successful post zeroes them.
   */
  private static Map<String, Histogram> histograms = new HashMap<>();

  /**
   * Receives the category value to record for the feature bound into the trigger.
   */
  public interface ITriggerCategorize {
    void triggerCategorize(String value);
  }

  /**
   * Terms per feature name; a successful post replaces each entry with an empty `Categorize`.
   */
  private static Map<String, Categorize> categorizes = new HashMap<>();

  /**
   * Feature values written into the file after the next successful post, filled when the app
   * version changed; the post clears it.
   */
  private static List<FeatureValue> featureValuesListAfterPost = new ArrayList<>();
  /**
   * Crash dumps copied into the file after a successful post.
   */
  private static List<CrashDump> crashDumpListAfterPost = new ArrayList<>();
  /**
   * Values recorded since the last merge; `updateSnapshotJson` replaces it with a new list after
   * writing.
   */
  private static List<FeatureValue> unsavedFeatureInstances = new ArrayList<>();
  /**
   * Dumps recorded since the last write; `updateCrashes` appends them to the stored list.
   */
  private static List<CrashDump> unsavedCrashDumps = new ArrayList<>();

  /**
   * Bucket bounds from the server per histogram feature; when present they win over bounds passed
   * to `initializeHistogram`.
   */
  private static Map<String, List<HistogramBucketConfig>> buckets;
  /**
   * Set before the try, so the setup body runs once even if it throws.
   */
  private static boolean isSetup = false;
  /**
   * Triggers, `onConfigChanged` and `crashDumpTracking` return without recording while this is
   * false.
   */
  private static boolean isInitialized = false;

  private static final Logger log = LoggerFactory.getLogger(NovaLYTICS.class);

  /**
   * Loads the stored record, or creates one, and sets `installationID` from it.
   */
  private static void setupSnapshotJson() {
    if (isSetup) return;
    isSetup = true;

    try {
      InstanceData id = null;
      if (PersistanceManager.jsonFileExists(FILE_ID)) {
        id = PersistanceManager.readFromJson(FILE_ID, InstanceData.class);
      }

      // No file, or a null read, gives a new record with a random UUID and empty lists.
      if (id == null) {
        final String newGuid = String.valueOf(UUID.randomUUID());
        id = new InstanceData(Timing.currentMillisSinceJanuary1970(), newGuid, APP_NAME, applicationVersion, new ArrayList<>(), new ArrayList<>());

        PersistanceManager.writeTosJson(FILE_ID, id);
      }

      // A stored record without an ID is rewritten with a new UUID and the pending lists.
      if (id.installationID == null) {
        installationID = String.valueOf(UUID.randomUUID());
        PersistanceManager.writeTosJson(FILE_ID, new InstanceData(Timing.currentMillisSinceJanuary1970(), installationID, APP_NAME, applicationVersion, unsavedFeatureInstances, unsavedCrashDumps));
      } else {
        installationID = id.installationID;
      }

      log.info(FILE_ID + ": InstallationID: " + installationID);
    } catch (Exception e) {
      log.error(FILE_ID + ": setupSnapshotJson failed, " + e.getMessage(), e);
    }
  }

  /**
   * Merges pending feature values into the stored record, writes it back, and posts when the
   * interval has passed; the caller's lock is held throughout.
   */
  private synchronized static void updateSnapshotJson() {
    try {
      final InstanceData id = PersistanceManager.readFromJson(FILE_ID, InstanceData.class);
      // Without a stored record nothing is merged and the pending values stay in memory.
      if (id == null) return;

      long lastPost = id.lastPostRequest;

      // Integer division: with interval 1, a post 150 s ago gives 150000/1000/60 = 2 > 1, so it
      // posts; at 90 s it gives 1, which is not > 1.
      boolean isPostTime = Math.abs(Timing.currentMillisSinceJanuary1970() - lastPost) / 1000 / 60 > interval;

      if (isPostTime) {
        // The new post time is written before the post runs, so a failed post still waits a full
        // interval.
        lastPost = Timing.currentMillisSinceJanuary1970();
      }

      try {
        for (FeatureValue uniqueFeature : unsavedFeatureInstances) {
          FeatureValue valueToEdit = null;

          if (id.featureInstances != null) {
            // If names repeat, the last match is the one edited.
            for (FeatureValue f : id.featureInstances) {
              if (Objects.equals(f.featureName, uniqueFeature.featureName)) {
                valueToEdit = f;
              }
            }
          } else {
            id.featureInstances = new ArrayList<>();
          }

          // On a version change or an unknown version, pending values are not added to stored
          // ones; they are kept to be written after the next successful post.
          if (!Objects.equals(id.applicationVersion, applicationVersion) || applicationVersion == null) {
            if (id.installationID != null) {
              installationID = id.installationID;
            }
            featureValuesListAfterPost = unsavedFeatureInstances;
          } else if (valueToEdit != null && !Objects.equals(valueToEdit.featureName, "")) {
            if (uniqueFeature.valueInteger != null) {
              valueToEdit.valueInteger += uniqueFeature.valueInteger;
            }

            if (!StringUtilities.isNullOrEmpty(uniqueFeature.valueString)) {
              valueToEdit.valueString = uniqueFeature.valueString;
            }
          } else {
            // Names not yet stored are appended unchanged.
            id.featureInstances.add(uniqueFeature);
          }
        }

        // Keeps the stored application name but writes the current version and `installationID`.
        PersistanceManager.writeTosJson(FILE_ID, new InstanceData(lastPost, installationID, id.applicationName, applicationVersion, id.featureInstances, id.crashDumps));
        unsavedFeatureInstances = new ArrayList<>();

        if (isPostTime) {
          // The post reads the file just written, so the merge has to come first.
          postRequestSnapshot();
        }
      } catch (Exception e) {
        log.warn(FILE_ID + ": updateSnapshotJson failed => in LOCK, " + e.getMessage(), e);
      }
    } catch (Exception e) {
      log.error(FILE_ID + ": updateSnapshotJson failed, " + e.getMessage(), e);
    }
  }

  /**
   * The trigger ignores its argument and counts one occurrence of `featureName`.
   */
  private static ITriggerCountable initializeCountable(String featureName) {
    return el -> triggerCountable(featureName);
  }

  /**
   * Builds the histogram for a feature once; later calls only return a trigger.
   */
  private static ITriggerHistogram initializeHistogram(String featureName, String name, int[] buckets) {
    try {
      setupSnapshotJson();

      if (!histograms.containsKey(featureName)) {
        List<HistogramBucket> histBuckets = new ArrayList<>();
        if (NovaLYTICS.buckets != null && NovaLYTICS.buckets.containsKey(featureName)) {
          for (HistogramBucketConfig b : NovaLYTICS.buckets.get(featureName)) {
            histBuckets.add(new HistogramBucket(b.min, b.max));
          }
        } else {
          // Empty bounds and no server config: a no-op trigger is returned and nothing is
          // registered.
          if (buckets.length == 0) {
            return el -> {
            };
          } else {
            // Sorts the caller's array in place. Bounds {50, 10} give the buckets (MIN,10],
            // (10,50] and (50,MAX].
            Arrays.sort(buckets);
            histBuckets.add(new HistogramBucket(Integer.MIN_VALUE, buckets[0]));

            for (int i = 1; i < buckets.length; i++) {
              histBuckets.add(new HistogramBucket(buckets[i - 1], buckets[i]));
            }

            histBuckets.add(new HistogramBucket(buckets[buckets.length - 1], Integer.MAX_VALUE));
          }
        }

        Histogram hist = new Histogram(featureName, new HistogramValueString(name, histBuckets));
        histograms.put(featureName, hist);
      }
    } catch (Exception e) {
      log.error(FILE_ID + ": initializeHistogram failed, HistogramName: " + featureName + ", " + e.getMessage(), e);
    }

    // The cast truncates, so 9.9 is recorded as 9.
    return el -> triggerHistogram(featureName, (int) el);
  }

  /**
   * Returns at once; the count runs on another thread whose block takes the class lock, so it is
   * serialized with the other file updates.
   */
  public synchronized static void triggerCountable(String featureName) {
    if (!isInitialized) return;

    if (StringUtilities.isNullOrEmpty(featureName)) return;

    Threading.executeAsync("novaLYTICS: Countable", () -> {
      try {
        synchronized (NovaLYTICS.class) {
          log.debug(FILE_ID + ": Countable" + featureName);
          FeatureValue entryToEdit = null;

          for (FeatureValue el : unsavedFeatureInstances) {
            if (Objects.equals(el.featureName, featureName)) {
              entryToEdit = el;
            }
          }

          if (entryToEdit != null) {
            // Only entries created below are matched here, and they start at 1, so the boxed value
            // is set.
            entryToEdit.valueInteger += 1;
          } else {
            unsavedFeatureInstances.add(new FeatureValue(featureName, null, 1, null, Category.Countable.ordinal()));
          }

          // Each count rewrites the file.
          updateSnapshotJson();
        }
      } catch (Exception e) {
        log.error(FILE_ID + ": triggerCountable failed, countableName: " + featureName + ", " + e.getMessage(), e);
      }
    });
  }

  /**
   * Replaces any earlier `Categorize` for the key, so each call starts with no terms.
   */
  private static ITriggerCategorize initializeCategorize(String featureName, boolean permitCustomValues) {
    try {
      setupSnapshotJson();

      categorizes.put(featureName, new Categorize());
    } catch (Exception e) {
      log.error(FILE_ID + ": initializeCategorize failed, " + e.getMessage(), e);
    }

    return el -> triggerCategorize(featureName, el, permitCustomValues);
  }

  /**
   * A value is added only if the pending list has no entry for the key yet; the JSON then holds
   * every term put since the `Categorize` was last replaced, each with count 1.
   */
  private synchronized static void triggerCategorize(String key, String value, boolean permitCustomValues) {
    if (!isInitialized) {
      log.error(FILE_ID + ": novaLYTICS was not initialized");
      return;
    }

    Threading.executeAsync(FILE_ID + ": trigger categorize", () -> {
      try {
        setupSnapshotJson();
        FeatureValue entryToEdit = null;

        for (FeatureValue entry : unsavedFeatureInstances) {
          if (Objects.equals(entry.featureName, key)) {
            entryToEdit = entry;
          }
        }
        if (entryToEdit == null) {
          // Needs an earlier `initializeCategorize` for the key; a repeated value stays at 1.
          categorizes.get(key).categorizeValueString.terms.put(value, 1);

          Gson gson = new GsonBuilder().create();
          String termJson = gson.toJson(categorizes.get(key).categorizeValueString);
          // The flag is sent as the text "True" or "False".
          var isUserAllowedString = permitCustomValues ? "True" : "False";
          unsavedFeatureInstances.add(new FeatureValue(key, termJson, null, null, Category.Categorize.ordinal(), isUserAllowedString));
        }

        updateSnapshotJson();
      } catch (Exception e) {
        log.error(FILE_ID + ": TriggerCategorize failed, CategorizeName: " + key + ", " + e.getMessage(), e);
      }
    });
  }

  /**
   * Adds one measurement to the matching bucket and queues the whole histogram state as a pending
   * value.
   */
  private synchronized static void triggerHistogram(String featureName, int measuredValue) {
    if (!isInitialized) {
      log.error(FILE_ID + ": novaLYTICS was not initialized");
      return;
    }

    Threading.executeAsync(FILE_ID + ": histogram", () -> {
      try {
        synchronized (NovaLYTICS.class) {
          setupSnapshotJson();

          if (histograms.containsKey(featureName)) {
            HistogramValueString valueToEdit = histograms.get(featureName).valueString;

            if (valueToEdit.histogramBuckets != null) {
              for (HistogramBucket bucket : valueToEdit.histogramBuckets) {
                // Buckets are open below and closed above: with bounds 10 and 50, a value of 10
                // counts in (MIN,10] and 11 counts in (10,50].
                if (measuredValue > bucket.min && measuredValue <= bucket.max) {
                  bucket.count += 1;
                  if (valueToEdit.histogramDetails != null) {
                    // A stored lowest value of 0 is treated as unset, so the next measurement
                    // replaces it even when larger.
                    if (measuredValue < valueToEdit.histogramDetails.lowestMeasuredValue || valueToEdit.histogramDetails.lowestMeasuredValue == 0) {
                      valueToEdit.histogramDetails.lowestMeasuredValue = measuredValue;
                    }
                    if (measuredValue > valueToEdit.histogramDetails.highestMeasuredValue) {
                      valueToEdit.histogramDetails.highestMeasuredValue = measuredValue;
                    }
                  }
                }
              }
            }

            Gson gson = new GsonBuilder().create();
            String termJson = gson.toJson(valueToEdit);
            // One pending entry per measurement; when they are merged, later entries with the same
            // name replace the string of earlier ones.
            unsavedFeatureInstances.add(new FeatureValue(featureName, termJson, null, null, Category.Histogram.ordinal()));
          }
          updateSnapshotJson();
        }
      } catch (Exception e) {
        log.error(FILE_ID + ": TriggerHistogram failed, HistogramName: " + featureName + ", " + e.getMessage(), e);
      }
    });
  }

  /**
   * Reads the file as a raw map with every value as text, replaces it with a new record and ID,
   * then files a Bug crash dump holding the old contents.
   */
  private static void resetCorruptedFile(Exception... throwables) {
    try {
      Map<String, Object> corruptedData = PersistanceManager.readMapFromJson(FILE_ID, String.class, Object.class);
      Map<String, String> typedCorruptedData = new HashMap<>();

      for (Map.Entry<String, Object> corruptedDataEntry : corruptedData.entrySet()) {
        typedCorruptedData.put(corruptedDataEntry.getKey(), String.valueOf(corruptedDataEntry.getValue()));
      }

      String newGuid = String.valueOf(UUID.randomUUID());
      PersistanceManager.writeTosJson(FILE_ID, new InstanceData(Timing.currentMillisSinceJanuary1970(), newGuid, APP_NAME, applicationVersion, new ArrayList<>(), new ArrayList<>()));

      log.info(FILE_ID + ": novaLYTICS Data-File-reset, new InstallationID: " + newGuid);
      // With no exception passed, a new empty `Exception` supplies the stack trace.
      NovaLYTICS.crashDumpTracking(CrashType.Bug, "novaLYTICS_DataFile was not readable, need to reset", new String[]{"/no filePaths"}, throwables.length != 0 ? throwables[0] : new Exception(), typedCorruptedData, "no File");
    } catch (Exception e) {
      log.error(FILE_ID + ": ResetCorruptedFile failed, " + e.getMessage(), e);
    }
  }

  /**
   * Resets the six settings features and reports each current setting that differs from its
   * default.
   */
  public static synchronized void onConfigChanged(Configuration configuration) {
    if (!isInitialized) {
      return;
    }

    ITriggerCategorize theme = initializeCategorize("Theme", true);
    ITriggerCategorize alertsPerPage = initializeCategorize("Alert per Page", true);
    ITriggerCategorize bottomnavigationButtons = initializeCategorize("Bottom-Menu Items", true);
    ITriggerCategorize menuShortcuts = initializeCategorize("Menu Shortcuts", true);
    ITriggerCategorize pageSwitcherConfig = initializeCategorize("Tab Page switcher Config", true);
    ITriggerCategorize macroShortcuts = initializeCategorize("Macro Shortcuts", true);

    String themeStr = configuration.getTheme().name();
    int alertsPerPageInt = configuration.getAlertsPerPage();
    if (alertsPerPageInt == -1) {
      alertsPerPageInt = -1;
    }
    String bottomNavigationItemsStr = String.join(";", configuration.getBottomNavigationItems());
    // The full default order joined with ";" counts as unchanged and is not reported.
    if (bottomNavigationItemsStr.equals("1;2;3;4;5;6;7;8;9;10;11")) {
      bottomNavigationItemsStr = "";
    }
    String menuShortCutsStr = String.join(";", configuration.getMenuShortcuts());
    if (menuShortCutsStr.equals("1;2;3;4;5;6;7;8;9;10;11")) {
      menuShortCutsStr = "";
    }
    String pageSwitcherConfigStr = configuration.getTabPageSwitcherConfig();
    if (configuration.getTabPageSwitcherConfig().equals("")) {
      pageSwitcherConfigStr = "";
    }
    StringBuilder macroShortCutsStr = new StringBuilder();
    // IDs are joined without a separator, so [3, 12] becomes "312".
    for (Integer x: configuration.getMacroShortcuts()) {
      macroShortCutsStr.append(x.intValue());
    }
    if (String.valueOf(macroShortCutsStr).equals("")) {
      macroShortCutsStr = new StringBuilder();
    }

    // Each trigger queues its own background task.
    if (!Objects.equals(themeStr, "")) {
      theme.triggerCategorize(themeStr);
    }
    if (alertsPerPageInt != -1) {
      alertsPerPage.triggerCategorize(String.valueOf(alertsPerPageInt));
    }
    if (!Objects.equals(bottomNavigationItemsStr, "")) {
      bottomnavigationButtons.triggerCategorize(bottomNavigationItemsStr);
    }
    if (!Objects.equals(menuShortCutsStr, "")) {
      menuShortcuts.triggerCategorize(menuShortCutsStr);
    }
    if (!Objects.equals(pageSwitcherConfigStr, "")) {
      pageSwitcherConfig.triggerCategorize(pageSwitcherConfigStr);
    }
    if (!Objects.equals(String.valueOf(macroShortCutsStr), "")) {
      macroShortcuts.triggerCategorize(String.valueOf(macroShortCutsStr));
    }

  }

  /**
   * Records one crash dump and writes it at once instead of waiting for the interval.
   */
  public synchronized static void crashDumpTracking(CrashType crashType, String crashMessage, String[] filePaths, Exception crashStacktraceException, Map<String, String> crashData, String crashOrigin) {
    if (!isInitialized) {
      return;
    }

    try {
      setupSnapshotJson();

      for (Map.Entry<String, String> keyValuePair : crashData.entrySet()) {
        // Empty values in the caller's map are replaced by "-".
        if (Objects.equals(keyValuePair.getValue(), "")) {
          crashData.put(keyValuePair.getKey(), "-");
        }
      }

      // A null exception throws here; the error is logged and no dump is recorded.
      unsavedCrashDumps.add(new CrashDump(0, Arrays.toString(crashStacktraceException.getStackTrace()), Timing.currentMillisSinceJanuary1970(), crashData, new HashMap<>(), crashType.enumIndex, "open", crashOrigin, crashStacktraceException.getMessage(), crashMessage, "unknown"));

      updateCrashes();
    } catch (Exception e) {
      log.error(FILE_ID + ": crashDumpTracking failed, " + e.getMessage(), e);
    }
  }

  /**
   * Appends pending dumps to the stored ones and rewrites the file; `unsentCrashDumps` relies on
   * dumps only being appended.
   */
  private synchronized static void updateCrashes() {
    try {
      final InstanceData id = PersistanceManager.readFromJson(FILE_ID, InstanceData.class);
      // This constructor also stores zipFilePath with the stored and pending crash dumps.
      List<CrashDump> allCrashDumps = new ArrayList<>();
      if (id.crashDumps != null) {
        allCrashDumps.addAll(id.crashDumps);
      }
      allCrashDumps.addAll(unsavedCrashDumps);
      final InstanceData tempGuid = new InstanceData(id.lastPostRequest, installationID, id.applicationName, applicationVersion, id.featureInstances, zipFilePath, allCrashDumps);

      PersistanceManager.writeTosJson(FILE_ID, tempGuid);
      // Replaced only after a successful write, so on failure the pending dumps are kept for the
      // next call.
      unsavedCrashDumps = new ArrayList<>();
    } catch (Exception e) {
      log.error("updateCrashes failed, " + e.getMessage(), e);
    }
  }

  /**
   * Builds the request from the stored record on the caller's thread and sends it on a background
   * thread.
   */
  private static void postRequestSnapshot() {
    try {
      log.debug(FILE_ID + ": PostRequestSnapshot");
      setupSnapshotJson();

      final InstanceData id = PersistanceManager.readFromJson(FILE_ID, InstanceData.class);

      if (id == null) {
        log.debug(FILE_ID + ": no data found");
        return;
      }

      // With nothing stored no request is sent, but the caller has already saved the new post
      // time.
      if ((id.featureInstances == null || id.featureInstances.size() == 0)
          && (id.crashDumps == null || id.crashDumps.size() == 0)) {
        log.debug(FILE_ID + ": Nothing to post");
        return;
      }

      String loadedInstallationID = installationID;
      // The request holds the lists as read now; anything recorded later stays in the file for the
      // next post.
      ReceivedSnapshot request = new ReceivedSnapshot(id.lastPostRequest, Timing.currentMillisSinceJanuary1970(), loadedInstallationID, APP_NAME, applicationVersion, TOKEN, id.featureInstances, id.crashDumps);

      Threading.executeAsync("PostRequest " + FILE_ID + "-Snapshot", new Runnable() {
        @Override
        public void run() {
          int responseCode;
          String content = "";

          try {
            log.debug(FILE_ID + ": PostSnapshot");

            URL site = new URL(novaLyticsURI);
            HttpsURLConnection h = (HttpsURLConnection) site.openConnection();

            h.setRequestMethod("POST");
            h.setRequestProperty("Content-Type", "application/json");
            h.setRequestProperty("Accept", "application/json");
            h.setRequestProperty("Authorization", "Bearer " + TOKEN);
            h.setDoOutput(true);
            h.setReadTimeout(20000);
            // Connecting and reading may each take up to 20 s before throwing.
            h.setConnectTimeout(20000);

            Gson gson = new GsonBuilder().create();

            // A failed write is only logged, and the response code is still read.
            try (OutputStreamWriter osr = new OutputStreamWriter(h.getOutputStream())) {
              osr.write(gson.toJson(request));
            } catch (Exception e) {
              log.error(FILE_ID + ": PostRequestSnapshot -> SendSnapshot as OutputStream failed", e);
            }

            responseCode = h.getResponseCode();
            // Any code other than 200 leaves the file as it is, so the same data is sent after the
            // next interval.
            if (responseCode != 200) {
              log.error(FILE_ID + ": SendSnapshot was not successful. ResponseCode: " + responseCode + ", ResponseMessage: " + h.getResponseMessage());
              return;
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(h.getInputStream()))) {
              String line;
              while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Only the last line is kept. It is unwrapped from a JSON string: "{\"a\":1}"
                // loses its backslashes, then the quote before the first brace and the quote after
                // a closing brace, giving {"a":1}.
                content = line.replaceAll("\\\\", "").replaceFirst("\"\\{", "{").replaceFirst("\\}\"", "}");
              }
            } catch (Exception e) {
              log.error(FILE_ID + ": PostRequestSnapshot -> GetResponse (SnapshotConfig) failed, " + e.getMessage(), e);
            }

            responseCode = h.getResponseCode();
            if (responseCode != 200) {
              log.error(FILE_ID + ": GetSnapshot-response does not indicate success. ResponseCode: " + responseCode + ", ResponseMessage: " + h.getResponseMessage());
              return;
            }

            // An empty body parses to null, so nothing is applied.
            SnapshotConfig ht = gson.fromJson(String.valueOf(content), SnapshotConfig.class);
            if (ht != null) {
              if (ht.snapshotInterval != null) {
                interval = ht.snapshotInterval;
                log.info(FILE_ID + ": Received SnapshotInterval: " + interval);
              }

              if (ht.buckets != null) {
                buckets = ht.buckets;
              }
            }

            // Rewrites the file with the post time, the lists kept for after the post and what was
            // recorded since the request was built.
            synchronized (NovaLYTICS.class) {
              final InstanceData current = PersistanceManager.readFromJson(FILE_ID, InstanceData.class);
              // Keeps what the post did not send by comparing the request's lists with the file,
              // which may have changed while the request was in flight.
              List<FeatureValue> remainingFeatures = new ArrayList<>(featureValuesListAfterPost);
              List<CrashDump> remainingCrashDumps = new ArrayList<>(crashDumpListAfterPost);
              if (current != null) {
                // A counter posted at 5 that now stands at 7 stays in the file with 2.
                remainingFeatures.addAll(unsentFeatures(id.featureInstances, current.featureInstances));
                remainingCrashDumps.addAll(unsentCrashDumps(id.crashDumps, current.crashDumps));
              }
              PersistanceManager.writeTosJson(FILE_ID, new InstanceData(Timing.currentMillisSinceJanuary1970(), installationID, APP_NAME, applicationVersion, remainingFeatures, remainingCrashDumps));
              featureValuesListAfterPost = new ArrayList<>();
            }

            Map<String, Categorize> unsavedCategorize = new HashMap<>();
            // Same map object as `histograms`, so the zeroing below changes the live histograms.
            Map<String, Histogram> unsavedHistograms = histograms;

            // Each key is kept with an empty `Categorize`, so later triggers still find an entry.
            if (categorizes != null) {
              for (String key : categorizes.keySet()) {
                unsavedCategorize.put(key, new Categorize());
              }
              categorizes = unsavedCategorize;
            }

            synchronized (NovaLYTICS.class) {
              if (histograms != null) {
                for (String key : histograms.keySet()) {

                  // Counts and min/max are zeroed for the next period; bucket bounds stay.
                  if (unsavedHistograms.get(key).valueString.histogramBuckets != null) {
                    for (HistogramBucket bucket : unsavedHistograms.get(key).valueString.histogramBuckets) {
                      bucket.count = 0;
                    }
                  }

                  if (unsavedHistograms.get(key).valueString.histogramDetails != null) {
                    unsavedHistograms.get(key).valueString.histogramDetails.lowestMeasuredValue = 0;
                    unsavedHistograms.get(key).valueString.histogramDetails.highestMeasuredValue = 0;
                  }
                }
                histograms = unsavedHistograms;
              }
            }

            log.info(FILE_ID + ": PostRequestSnapshot was successful");
          } catch (Exception e) {
            log.error(FILE_ID + ": Post Snapshot failed," + e.getMessage(), e);
          }
        }
      });
    } catch (Exception e) {
      log.error(FILE_ID + ": PostRequestSnapshot failed, " + e.getMessage(), e);
      // Any failure while reading or building the request is treated as an unreadable file, which
      // is then reset.
      NovaLYTICS.resetCorruptedFile(e);
    }
  }

  /**
   * The stored feature values less what the post sent: sent integer values are subtracted, and a
   * value is kept while an integer is left or its string changed.
   */
  private static List<FeatureValue> unsentFeatures(List<FeatureValue> posted, List<FeatureValue> current) {
    List<FeatureValue> remaining = new ArrayList<>();
    if (current == null) {
      return remaining;
    }
    for (FeatureValue f : current) {
      FeatureValue sent = null;
      if (posted != null) {
        for (FeatureValue p : posted) {
          // If names repeat, the last posted match is used.
          if (Objects.equals(p.featureName, f.featureName)) {
            sent = p;
          }
        }
      }
      if (sent == null) {
        remaining.add(f);
        continue;
      }
      if (f.valueInteger != null && sent.valueInteger != null) {
        // Changes the stored object in place: current 7 minus sent 5 leaves 2; 7 minus 7 leaves 0,
        // and that entry is dropped unless its string changed.
        f.valueInteger -= sent.valueInteger;
      }
      // A null integer counts as nothing left, so string-only values stay only when the string
      // changed.
      boolean integerLeft = f.valueInteger != null && f.valueInteger != 0;
      if (integerLeft || !Objects.equals(f.valueString, sent.valueString)) {
        remaining.add(f);
      }
    }
    return remaining;
  }

  /**
   * The stored crash dumps after the ones the post sent; dumps are only appended, so these are the
   * ones recorded since.
   */
  private static List<CrashDump> unsentCrashDumps(List<CrashDump> posted, List<CrashDump> current) {
    List<CrashDump> remaining = new ArrayList<>();
    if (current != null) {
      // With 3 sent and 5 stored, items 3 and 4 remain; if the file has fewer dumps than were
      // sent, the result is empty.
      int sentCount = (posted == null) ? 0 : posted.size();
      remaining.addAll(current.subList(Math.min(sentCount, current.size()), current.size()));
    }
    return remaining;
  }

  public static void initialize(String applicationVersion) {
  }

  /**
   * The countable trigger ignores the string it receives.
   */
  public interface ITriggerCountable {
    void triggerCountable(String value);
  }
}
