package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.common.Logger;
import ch.welvemex.mobile.common.LoggerFactory;

import java.io.DataInputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Map;

/**
 * This class manages the persistent storage of different objects on the phone. You have to set a Persistance provider to be able to persist objects.
 */
public class PersistanceManager {

    /**
     * The Interface PersistanceProvider.
     */
    public interface PersistanceProvider {

        /**
         * Bin file exists.
         *
         * @param name the name
         * @return true, if the file exists
         */
        boolean binFileExists(String name);

        /**
         * Open a file in the persistent storage for reading.
         * 
         * @param fileName
         *            The name of the file
         * @return the data stream
         * @throws PersistanceUnsupportedException
         *             Is thrown if the requested data could not be read from the persistent storage.
         */
        DataInputStream openForRead(String fileName) throws PersistanceUnsupportedException;

        /**
         * Read from json.
         * 
         * @param <T>
         *            the generic type
         * @param fileName
         *            The name of the file
         * @param type
         *            the type
         * @return the t
         * @throws PersistanceUnsupportedException
         *             Is thrown if the requested data could not be read from the persistent storage.
         */
        <T> T readFromJson(String fileName, Class<T> type) throws PersistanceUnsupportedException;

        /**
         * Read list from json.
         * 
         * @param <T>
         *            The generic type
         * @param fileName
         *            The name of the file
         * @param type
         *            the type
         * @return the array list
         * @throws PersistanceUnsupportedException
         *             Is thrown if the requested data could not be read from the persistent storage.
         */
        <T> ArrayList<T> readListFromJson(String fileName, Class<T> type) throws PersistanceUnsupportedException;

        /**
         * Read map from json.
         * 
         * @param <T>
         *            The generic key type of the map
         * @param <V>
         *            The generic value type of the map
         * @param fileName
         *            The name of the file
         * @param keyClass
         *            The Class of the keys
         * @param valueClass
         *            The Class of the values
         * @return the map
         * @throws PersistanceUnsupportedException
         *             Is thrown if the requested data could not be read from the persistent storage.
         */
        <T, V> Map<T, V> readMapFromJson(String fileName, Class<T> keyClass, Class<V> valueClass) throws PersistanceUnsupportedException;

        /**
         * Write to json.
         * 
         * @param <T>
         *            The generic type
         * @param fileName
         *            The name of the file
         * @param l
         *            the instante to persist
         * @throws PersistanceUnsupportedException
         *             Is thrown if the data could not be written to the persistent storage.
         */
        <T> void writeToJson(String fileName, T l) throws PersistanceUnsupportedException;
    }

    /** The provider. */
    private static PersistanceProvider provider;

    /** The log. */
    private static final Logger log = LoggerFactory.getLogger(PersistanceManager.class);

    /**
     * This method indicates if an implementation for the peristAPI exists.
     * 
     * @return true, if persistence is supported false otherwise.
     */
    public static boolean persistanceIsSupported() {
        // This stays false until setProvider is called. Because setProvider rejects null, it can
        // never become false again afterwards.
        return provider != null;
    }

    /**
     * Bin file exists.
     *
     * @param name the name
     * @return true, if the file exists
     */
    public static boolean binFileExists(String name) {
        // Without a provider this throws a RuntimeException rather than
        // PersistanceUnsupportedException. Unlike the read methods, it makes no main-thread check.
        ensureProvider();
        return provider.binFileExists(name);
    }

    /**
     * Read all bytes into an input stream.
     * 
     * @param fileName
     *            The name of the file
     * @return the data stream
     * @throws PersistanceUnsupportedException
     *             is thrown if persistence is unsupported on this platform
     */
    public static DataInputStream openForRead(String fileName) throws PersistanceUnsupportedException {
        // The check only logs; the read proceeds even on the main thread.
        checkMainThread(fileName, true);

        ensureProvider();
        return provider.openForRead(fileName);
    }

    /**
     * Read a list from json.
     * 
     * @param <T>
     *            the generic type
     * @param fileName
     *            The name of the file
     * @param type
     *            the Class type
     * @return the array list
     * @throws PersistanceUnsupportedException
     *             the persistance unsupported exception
     */
    public static <T> ArrayList<T> readListFromJson(String fileName, Class<T> type) throws PersistanceUnsupportedException {
        checkMainThread(fileName, true);

        ensureProvider();
        return provider.readListFromJson(fileName, type);
    }

    /**
     * Read from json.
     * 
     * @param <T>
     *            the generic type
     * @param fileName
     *            The name of the file
     * @param type
     *            the Class type
     * @return the t
     * @throws PersistanceUnsupportedException
     *             the persistance unsupported exception
     */
    public static <T> T readFromJson(String fileName, Class<T> type) throws PersistanceUnsupportedException {
        checkMainThread(fileName, true);

        ensureProvider();
        return provider.readFromJson(fileName, type);
    }

    /**
     * Read map from json.
     * 
     * @param <T>
     *            the generic key type
     * @param <V>
     *            the generic value type
     * @param fileName
     *            The name of the file
     * @param keyClass
     *            the Class type of the keys
     * @param valueClass
     *            the Class type of the values
     * @return the map
     * @throws PersistanceUnsupportedException
     *             the persistance unsupported exception
     */
    public static <T, V> Map<T, V> readMapFromJson(String fileName, Class<T> keyClass, Class<V> valueClass) throws PersistanceUnsupportedException {
        checkMainThread(fileName, true);

        ensureProvider();
        return provider.readMapFromJson(fileName, keyClass, valueClass);
    }

    /**
     * Write to json.
     * 
     * @param <T>
     *            the generic type
     * @param fileName
     *            The name of the file
     * @param l
     *            the object
     * @throws PersistanceUnsupportedException
     *             the persistance unsupported exception
     */
    public static <T> void writeTosJson(String fileName, T l) throws PersistanceUnsupportedException {
        // Writes are checked too and are logged as "Write".
        checkMainThread(fileName, false);
        ensureProvider();
        provider.writeToJson(fileName, l);
    }

    /**
     * Sets the provider.
     * 
     * @param provider
     *            the provider to set
     */
    public static void setProvider(PersistanceProvider provider) {
        // Rejecting null means the provider can be replaced but never cleared.
        if (provider == null) {
            throw new IllegalArgumentException("provider mustn't be null!!!");
        }

        PersistanceManager.provider = provider;
    }

    /**
     * Ensure provider.
     */
    private static void ensureProvider() {
        if (provider == null) {
            // The exception is unchecked, so it passes through callers that only handle
            // PersistanceUnsupportedException.
            throw new RuntimeException("No SocketProvider available!!!");
        }
    }

    /**
     * Check if we are on main thread and print an error in this case.
     * 
     * @param file
     *            the file to read
     * @param read
     *            true if we are reading, false if we are writing
     */
    private static void checkMainThread(String file, boolean read) {
        // Detection relies solely on the thread name "main"; any thread with that name is
        // reported, and a renamed main thread is not.
        boolean mainTH = "main".equals(Thread.currentThread().getName());
        String msg = "Persistence: " + (read ? "Read" : "Write") + " " + file;
        if (mainTH) {
            // The check logs and never throws.
            log.error(msg + " on MainThread!");
        } else {
            log.debug(msg);
        }

    }

    /**
     * The Annotation JsonIgnore can be used on a class member, so that the member will not be written in JSON.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JsonIgnore {
    }
}
