package ch.welvemex.mobile.domain;

/**
 * An {@link ActiveGroup} represents a group that has been marked active on the server side.
 *
 *
 */
public class ActiveGroup {

    // fields
    public String id;
    /**
     * Public, non-final fields: nothing here stops id or name from changing after construction.
     */
    public String name;

    /**
     * Creates a new instance of the {@link ActiveGroup}.
     *
     * @param id the id of the active group.
     * @param name the name of the active group.
     */
    public ActiveGroup(String id, String name) {
        this.id = id;
        this.name = name;
    }

}
