/*
 * Static helpers for null-tolerant equality and hash building; appendHash folds in an object's
 * hash, or 0 for null, as hash times 37 plus it.
 */
package app.hash;

public abstract class HashHelper {

    public static boolean equalsNullSafe(Object obj, Object obj2) {
        if (obj == null) {
            return obj2 == null;
        }
        return obj.equals(obj2);
    }

    public static int combineHash(int hash, int hash2) {
        return (hash * 37) + hash2;
    }

    public static int appendHash(int initialHash, Object obj) {
        return combineHash(initialHash, obj != null ? obj.hashCode() : 0);
    }

}
