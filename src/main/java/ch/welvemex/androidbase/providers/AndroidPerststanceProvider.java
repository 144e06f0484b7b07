/*
 * Persists values as Gson JSON files named "persistent" plus the key plus ".json" in the app's
 * private files directory, and can still check for and open the older ".bin" file for a key. Every
 * JSON read and write first deletes that key's ".bin" file, so after any JSON access binFileExists
 * reports false for that key. Reads of a missing JSON file return an empty list, an empty map or
 * null. I/O and parse failures are rethrown as PersistanceUnsupportedException with the cause's
 * message.
 */
package ch.welvemex.androidbase.providers;

import android.content.Context;

import ch.welvemex.mobile.controller.PersistanceManager;
import ch.welvemex.mobile.controller.PersistanceUnsupportedException;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AndroidPerststanceProvider implements PersistanceManager.PersistanceProvider {

    private Context context;

    public AndroidPerststanceProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean binFileExists(String key) {
        // The name matches the one used by openForRead and deleteFile, so the key "alarms" maps to
        // persistentalarms.bin.
        File file = new File(context.getFilesDir(), "persistent" + key + ".bin");
        return file.exists();
    }

    @Override
    public DataInputStream openForRead(String key) throws PersistanceUnsupportedException {
        try {
            return new DataInputStream(this.context.openFileInput("persistent" + key + ".bin"));
        } catch (FileNotFoundException e) {
            throw new PersistanceUnsupportedException(e.toString());
        }
    }

    @Override
    public <T> ArrayList<T> readListFromJson(String key, Class<T> clazz) throws PersistanceUnsupportedException {
        // delete old override persistent bin state
        this.context.deleteFile("persistent" + key + ".bin");

        String fileName ="persistent" + key + ".json" ;
        File jsonFile = new File(context.getFilesDir(),fileName);
        if(!jsonFile.exists()) {
            return new ArrayList<>();
        }

        // The parameterized type makes Gson build instances of clazz for the elements instead of
        // generic maps.
        return readFromJsonFile(fileName, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    @Override
    public <T> T readFromJson(String key, Class<T> clazz) throws PersistanceUnsupportedException {
        // delete old override persistent bin state
        this.context.deleteFile("persistent" + key + ".bin");

        String fileName ="persistent" + key + ".json" ;
        File jsonFile = new File(context.getFilesDir(),fileName);
        // The list and map readers return empty collections here, but this single-object reader
        // returns null, so callers must check for it.
        if(!jsonFile.exists()) {
            return null;
        }

        try {
            Gson gson = new Gson();

            // The stream is read through a 64 KiB buffer and decoded as UTF-8, and
            // try-with-resources closes all three streams even when parsing throws.
            try (InputStream in = context.openFileInput(fileName); BufferedInputStream bis = new BufferedInputStream(in, 65536); Reader reader = new InputStreamReader(bis, StandardCharsets.UTF_8);) {
                return gson.fromJson(reader, clazz);
            }
        } catch (Exception e) {
            throw new PersistanceUnsupportedException(e.getMessage());
        }
    }

    @Override
    public <T, V> Map<T, V> readMapFromJson(String key, Class<T> keyClass, Class<V> valueClass) throws PersistanceUnsupportedException {
        // delete old override persistent bin state
        this.context.deleteFile("persistent" + key + ".bin");

        String fileName ="persistent" + key + ".json" ;
        File jsonFile = new File(context.getFilesDir(),fileName);
        if(!jsonFile.exists()) {
            return new HashMap<>();
        }

        // Gson turns the JSON property names into keyClass values and the property values into
        // valueClass values.
        return readFromJsonFile(fileName, TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
    }

    private <T> T readFromJsonFile(String fileName, Type typeToken) throws PersistanceUnsupportedException {
        try {

            Gson gson = new Gson();

            try (InputStream in = context.openFileInput(fileName); BufferedInputStream bis = new BufferedInputStream(in, 65536); Reader reader = new InputStreamReader(bis, StandardCharsets.UTF_8);) {
                return gson.fromJson(reader, typeToken);
            }
        } catch (Exception e) {
            throw new PersistanceUnsupportedException(e.getMessage());
        }
    }

    @Override
    public <T> void writeToJson(String key, T value) throws PersistanceUnsupportedException {
        // delete old override persistent bin state
        this.context.deleteFile("persistent" + key + ".bin");

        ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Fields marked with JsonIgnore are left out of the file. The readers use a plain
                // Gson, so those fields never get a value from JSON.
                return f.getAnnotation(PersistanceManager.JsonIgnore.class) != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        };

        Gson gson = new GsonBuilder().setExclusionStrategies(exclusionStrategy).create();

        String json = gson.toJson(value);

        // MODE_PRIVATE replaces any existing file for the key instead of appending to it.
        try (FileOutputStream fos = this.context.openFileOutput("persistent" + key + ".json", Context.MODE_PRIVATE); ) {
            // getBytes uses the platform default charset, which is UTF-8 on Android and so matches
            // the UTF-8 readers above.
            fos.write(json.getBytes());
        } catch (Exception e) {
            throw new PersistanceUnsupportedException(e.getMessage());
        }
    }
}
