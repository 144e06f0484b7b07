/*
 * Persists named objects as JSON files in app-private storage using Gson, under "persistent" +
 * name + ".json". readMap, read, readList and write first delete the binary "persistent" + name +
 * ".bin" file for that name. After any of those calls, openStream and exists2, which look only at
 * that binary file, find nothing. A missing JSON file gives an empty map, an empty list or null.
 * Read, parse and write errors become PersistanceUnsupportedException carrying only the original
 * message.
 */
package app.alert2;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ch.welvemex.mobile.controller.PersistanceUnsupportedException;
import connection.Persistence;
import lombok.SneakyThrows;
import com.google.gson.reflect.TypeToken;

public class FileAlertStore implements Persistence.PersistenceProvider {

    private Context context;

    public FileAlertStore(Context context) {
        this.context = context;
    }

    /**
     * Reads through a 64 KB buffer, decoding as UTF-8. Try-with-resources closes the reader, the
     * buffer and the file stream. Any failure, including a JSON syntax error, is rethrown with
     * only its message, so the original type and stack trace are lost.
     */
    private Object readJson(String filename, java.lang.reflect.Type type) throws PersistanceUnsupportedException {
        try {

            Gson gson = new Gson();
            try (InputStream fInputStream = context.openFileInput(filename);
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(fInputStream, 64 * 1024);
                 Reader reader = new InputStreamReader(bufferedInputStream, StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, type);
            }
        } catch (Exception e) {
            throw new PersistanceUnsupportedException(e.getMessage());
        }
    }

    /**
     * @return DataInputStream which has to be closed by the caller.
     */
    @Override
    public DataInputStream openStream(String name) throws PersistanceUnsupportedException {
        try {
            // Reads the binary file, not the JSON one. A missing file is reported with
            // fnf.toString().
            return new DataInputStream(context.openFileInput("persistent" + name + ".bin"));
        } catch (FileNotFoundException fnf) {
            throw new PersistanceUnsupportedException(fnf.toString());
        }
    }

    @Override
    public Map readMap(String name) throws PersistanceUnsupportedException {
        // The delete runs before the existence check, so the binary file is removed even when no
        // JSON file exists.
        context.deleteFile("persistent" + name + ".bin");
        String filename = "persistent" + name + ".json";
        File file = new File(context.getFilesDir(), filename);
        if (!file.exists()) {
            return new HashMap();
        }
        // With Object as the type, Gson returns keys as strings and JSON numbers as Double. An
        // empty file makes fromJson return null rather than an empty map.
        return (Map) readJson(filename, new TypeToken<Map<Object, Object>>() {
        }.getType());
    }

    @Override
    public Object read(String name, Class clazz) throws PersistanceUnsupportedException {
        context.deleteFile("persistent" + name + ".bin");

        String filename = "persistent" + name + ".json";
        File file = new File(context.getFilesDir(), filename);
        if (!file.exists()) {
            return null;
        }
        try {
            Gson gson = new Gson();
            try (InputStream fInputStream = context.openFileInput(filename);
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(fInputStream, 64 * 1024);
                 Reader reader = new InputStreamReader(bufferedInputStream, StandardCharsets.UTF_8)) {
                // Same stream setup as readJson, but it deserializes directly into clazz.
                return gson.fromJson(reader, clazz);
            }
        } catch (Exception e) {
            throw new PersistanceUnsupportedException(e.getMessage());
        }
    }

    @SneakyThrows
    @Override
    public void write(String name, Object obj) {
        // The method declares no checked exception; @SneakyThrows lets the
        // PersistanceUnsupportedException below escape unchecked.
        context.deleteFile("persistent" + name + ".bin");

        // Fields carrying the Persisted annotation are left out of the JSON
        com.google.gson.ExclusionStrategy strategy = new com.google.gson.ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(com.google.gson.FieldAttributes f) {
                return f.getAnnotation(Persistence.Persisted.class) != null;
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        };

        // The exclusion applies only when writing. Reads use a plain Gson, so excluded fields are
        // absent from the file and keep whatever value the new instance holds.
        Gson gson = new com.google.gson.GsonBuilder().setExclusionStrategies(strategy).create();
        String json = gson.toJson(obj);
        try {
            // MODE_PRIVATE replaces any earlier file of the same name.
            try (FileOutputStream fOutputStream = context.openFileOutput("persistent" + name + ".json", Context.MODE_PRIVATE)) {
                // getBytes() uses the platform default charset, which is UTF-8 on Android,
                // matching the UTF-8 readers.
                fOutputStream.write(json.getBytes());
            }
        } catch (Exception e) {
            throw new PersistanceUnsupportedException(e.getMessage());
        }
    }

    @Override
    public ArrayList readList(String name, Class clazz) throws PersistanceUnsupportedException {
        context.deleteFile("persistent" + name + ".bin");
        String filename = "persistent" + name + ".json";
        File file = new File(context.getFilesDir(), filename);
        if (!file.exists()) {
            return new ArrayList();
        }
        // getParameterized builds ArrayList<clazz>, so elements become clazz instances instead of
        // generic maps.
        return (ArrayList) readJson(filename, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    @Override
    public boolean isReadable(String name) {
        // Checks only the JSON file and, unlike the read methods, does not delete the binary file.
        return new File(context.getFilesDir(), "persistent" + name + ".json").exists();
    }

    @Override
    public boolean exists2(String name) {
        // Checks the binary file, which each read and write call for the same name deletes.
        return new File(context.getFilesDir(), "persistent" + name + ".bin").exists();
    }

}
