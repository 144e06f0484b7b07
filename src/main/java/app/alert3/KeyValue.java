/*
 * Mutable pair of strings with public fields and no equality override.
 */
package app.alert3;

public class KeyValue {

    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
