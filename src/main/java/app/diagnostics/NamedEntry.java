package app.diagnostics;

/**
 * Class to store a network type with a specific name
 *
 */
public class NamedEntry {
    /**
     * Holds a name and a NetworkType. Neither is checked for null.
     */
    private String name;
    private NetworkType value;

    public NamedEntry(String name, NetworkType value) {
        this.name = name;
        this.value = value;
    }

    public NetworkType getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
