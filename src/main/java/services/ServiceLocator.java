/*
 * Static accessors for a data store, settings and a watch-constants client; each call delegates to
 * a factory's create() or to VectorUtils.emptyVector().
 */
package services;

import datastore.DataStoreImpl;
import remote.WatchConstantsStoreImpl;
import vector.VectorUtils;

public abstract class ServiceLocator {
    public ServiceLocator() {
        super();
    }

    public final static DataStore getDataStore() {
        return DataStoreImpl.FACTORY.create();
    }

    public final static Settings getSettings() {
        return VectorUtils.emptyVector();
    }

    public final static WatchConstantsStore getRemoteClient() {
        return WatchConstantsStoreImpl.FACTORY.create();
    }
}
