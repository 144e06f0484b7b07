package version.component;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

import android.content.Context;

public abstract class LibraryVersionComponent{

    /**
     * Creates a component that registers a {@link HeartBeat} for the given library name and version.
     */
    public static Component create(String libraryName, String version){
        // The version is fixed now, and the HeartBeat joins the shared HeartBeat set.
        return Component.intoSet(HeartBeat.create(libraryName, version), HeartBeat.class);
    }

    /**
     * Creates a component that registers a {@link HeartBeat} for the given library name,
     * with the version extracted from the {@link Context}.
     */
    public static Component createWithExtractor(String libraryName, final LibraryVersionComponent.VersionExtractor versionExtractor){
        // Context is declared required so the container can resolve it inside the factory.
        return Component.intoSetBuilder(HeartBeat.class)
                  .add(Dependency.required(Context.class))
                  .factory(container -> extract(libraryName, versionExtractor, container))
                  .build();
    }

    private static HeartBeat extract(String libraryName, LibraryVersionComponent.VersionExtractor versionExtractor, ComponentContainer container){

        Context context = (Context) container.get(Context.class);
        // The extractor runs only when the container invokes the factory, not when
        // createWithExtractor is called.
        String version = versionExtractor.extract(context);
        return HeartBeat.create(libraryName, version);
    }

    /** Extracts the version of a library. */
    public interface VersionExtractor{

        /**
         * @param context the context used to extract the library version.
         * @return the version String for the library component.
         */
        String extract(Object context);
    }

}
