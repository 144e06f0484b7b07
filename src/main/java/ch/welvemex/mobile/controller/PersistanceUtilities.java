package ch.welvemex.mobile.controller;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The Class PersistanceUtilities.
 */
public class PersistanceUtilities {

    /**
     * The Interface EmptyPersistableCreator.
     *
     * @param <T> the generic type
     */
    public interface EmptyPersistableCreator<T> {

        /**
         * Creates the empty persistable.
         *
         * @return the t
         */
        public T createEmptyPersistable();
    }

    /**
     * The Interface Persistor.
     */
    public interface Persistor {
        /**
         * Receives the exact runtime class of the value, not a declared type.
         */
        public boolean canHandle(Class<?> clazz);

        public void persist(DataOutputStream dos, Object o) throws IOException;

        public Object unpersist(DataInputStream dis) throws IOException;
    }

    /**
     * The first persistor whose canHandle matches wins. Persistable values are handled before any
     * persistor is consulted.
     */
    private static List<Persistor> persistors = new ArrayList<Persistor>();

    static {
        persistors.add(new Persistor() {

            @Override
            public Object unpersist(DataInputStream dis) throws IOException {
                return dis.readUTF();
            }

            @Override
            public void persist(DataOutputStream dos, Object o) throws IOException {
                dos.writeUTF(o.toString());
            }

            @Override
            public boolean canHandle(Class<?> clazz) {
                return clazz == String.class;
            }
        });
        persistors.add(new Persistor() {

            @Override
            public Object unpersist(DataInputStream dis) throws IOException {
                return dis.readInt();
            }

            @Override
            public void persist(DataOutputStream dos, Object o) throws IOException {
                dos.writeInt(((Integer) o).intValue());
            }

            @Override
            public boolean canHandle(Class<?> clazz) {
                return clazz == Integer.class;
            }
        });
        persistors.add(new Persistor() {

            @Override
            public Object unpersist(DataInputStream dis) throws IOException {
                return dis.readBoolean();
            }

            @Override
            public void persist(DataOutputStream dos, Object o) throws IOException {
                dos.writeBoolean(((Boolean) o).booleanValue());
            }

            @Override
            public boolean canHandle(Class<?> clazz) {
                return clazz == Boolean.class;
            }
        });

        persistors.add(new Persistor() {

            @Override
            public boolean canHandle(Class<?> clazz) {
                // Enum constants with a body have an anonymous subclass for which isEnum() is
                // false, so such values match no persistor.
                return clazz.isEnum();
            }

            @Override
            public void persist(DataOutputStream dos, Object o) throws IOException {
                dos.writeUTF(((Enum<?>) o).name());
            }

            @Override
            public Object unpersist(DataInputStream dis) throws IOException {
                // Only the name is read here; unpersist(dis, clazz, creator) turns it back into the
                // enum constant before any persistor is asked.
                return dis.readUTF();
            }
        });
    }

    /**
     * Persist the items of a List of Persistable objects.
     * 
     * @param <T>
     *            The type of the list items. The class must implement {@link Persistable}
     * @param dos
     *            The DataStream to which to persist
     * @param list
     *            The list to persist
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static <T> void persistList(DataOutputStream dos, List<T> list) throws IOException {
        // The layout is an int count followed by each item's own encoding. Every item must
        // implement Persistable, or a ClassCastException is thrown after the count has been
        // written.
        int count = list.size();
        dos.writeInt(count);
        for (int i = 0; i < count; i++) {
            ((Persistable) list.get(i)).persist(dos);
        }
    }

    /**
     * Unersist a list.
     * 
     * @param <T>
     *            The type of the list items.
     * @param dis
     *            the DataInputStream from which to read the items.
     * @param creator
     *            the EmptyPersistableCreator which is used to unpersist the items.
     * @return the list
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static <T> List<T> unpersistList(DataInputStream dis, EmptyPersistableCreator<T> creator) throws IOException {
        // A zero or negative count yields an empty list.
        int count = dis.readInt();
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < count; i++) {
            // The creator must return a new Persistable for each item, or all entries would share
            // one instance.
            Persistable p = (Persistable) creator.createEmptyPersistable();
            p.unpersist(dis);
            @SuppressWarnings("unchecked")
            T t = (T) p;
            result.add(t);
        }
        return result;
    }

    /**
     * Persist a Map of Persistable objects.
     * 
     * @param dos
     *            The stream in which to persist
     * @param map
     *            the Map to persist
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static void persistMap(DataOutputStream dos, Map<? extends Object, ? extends Object> map) throws IOException {
        // Each entry is written as key class name, key data, value class name, value data. For
        // example, {"a"=1} writes 1, "java.lang.String", "a", "java.lang.Integer", 1.
        dos.writeInt(map.size());
        Set<? extends Entry<? extends Object, ? extends Object>> es = map.entrySet();
        for (Entry<? extends Object, ? extends Object> entry : es) {
            // A null key or value throws NullPointerException at getClass().
            Object e = entry.getKey();
            dos.writeUTF(e.getClass().getName());
            PersistanceUtilities.persist(dos, e);

            e = entry.getValue();
            dos.writeUTF(e.getClass().getName());
            PersistanceUtilities.persist(dos, e);
        }
    }

    /**
     * Unpersist a Map.
     * 
     * @param <K>
     *            The type of the key.
     * @param <V>
     *            The type of the value.
     * @param dis
     *            the dis
     * @param kCreator
     *            the k creator
     * @param vCreator
     *            the v creator
     * @return the map
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws ClassNotFoundException
     *             the class not found exception
     */
    public static <K, V> Map<K, V> unpersistMap(DataInputStream dis, EmptyPersistableCreator<K> kCreator, EmptyPersistableCreator<V> vCreator)
            throws IOException, ClassNotFoundException {
        // Duplicate keys in the stream keep the last value.
        Map<K, V> result = new HashMap<>();
        int count = dis.readInt();

        for (int n = 0; n < count; n++) {
            // Stored class names must resolve on this runtime, otherwise ClassNotFoundException is
            // thrown.
            Class<?> kClass = Class.forName(dis.readUTF());
            K k = PersistanceUtilities.unpersist(dis, kClass, kCreator);
            Class<?> vClass = Class.forName(dis.readUTF());
            V v = PersistanceUtilities.unpersist(dis, vClass, vCreator);

            result.put(k, v);
        }

        return result;
    }

    /**
     * Unpersist.
     *
     * @param <E> the element type
     * @param dis the dis
     * @param clazz the clazz
     * @param creator the creator
     * @return the e
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @SuppressWarnings("unchecked")
    private static <E> E unpersist(DataInputStream dis, Class<?> clazz, EmptyPersistableCreator<E> creator) throws IOException {
        // The creator is used only when the stored class is Persistable, and its result is not
        // checked against that class.
        if (Persistable.class.isAssignableFrom(clazz)) {
            Persistable instance = (Persistable) creator.createEmptyPersistable();
            instance.unpersist(dis);
            return (E) instance;
        }

        if (clazz.isEnum()) {
            return (E) enumConstant(clazz, dis.readUTF());
        }

        for (Persistor p : persistors) {
            if (p.canHandle(clazz)) {
                return (E) p.unpersist(dis);
            }
        }

        // A class that no persistor handles aborts the whole read.
        throw new RuntimeException("Cannot unpersist an instance of " + clazz.getName());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object enumConstant(Class<?> clazz, String name) {
        return Enum.valueOf((Class) clazz, name);
    }

    /**
     * Persist.
     *
     * @param <E> the element type
     * @param dos the dos
     * @param e the e
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private static <E> void persist(DataOutputStream dos, E e) throws IOException {
        if (Persistable.class.isAssignableFrom(e.getClass())) {
            ((Persistable) e).persist(dos);
            return;
        }

        for (Persistor p : persistors) {
            if (p.canHandle(e.getClass())) {
                p.persist(dos, e);
                return;
            }
        }

        throw new RuntimeException("Cannot persist an instance of " + e.getClass().getName());
    }
}
