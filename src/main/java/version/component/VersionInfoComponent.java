/*
 * Builds a version string from the HeartBeat set registered in the component container and returns
 * it through getVersionInfo. The set is encoded once, at construction, while heartbeats from
 * HeartBeatInfo are encoded again on every call and appended.
 */
package version.component;

import components.Component;
import components.ComponentContainer;
import components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class VersionInfoComponent implements VersionInfo{

    private final String versionString;
    private final HeartBeatInfo heartbeatInfo;

    VersionInfoComponent(Set<HeartBeat> heartBeats, HeartBeatInfo heartbeatInfo){

        this.versionString = encodeInfos(heartBeats);
        this.heartbeatInfo = heartbeatInfo;
    }

    /**
     * Declares a dependency on the whole HeartBeat set, so every registered HeartBeat is passed
     * into the constructor.
     */
    public static Component component(){
        return Component.builder(VersionInfo.class)
                  .add(Dependency.setOf(HeartBeat.class))
                  .factory(container -> create(container))
                  .build();
    }

    private static VersionInfo create(ComponentContainer container){

        return new VersionInfoComponent(container.setOf(HeartBeat.class), HeartBeatInfo.getInstance());
    }

    /**
     * Writes each entry as userAgent/date, with one space between entries and none after the last;
     * for example, entries a with date 1 and b with date 2 give a/1 b/2 in the set's iteration
     * order, and an empty set gives an empty string.
     */
    private static String encodeInfos(Set<HeartBeat> infos){
        StringBuilder sb = new StringBuilder();
        Iterator iterator = infos.iterator();
        HeartBeat info = null;
        while(iterator.hasNext()){
            info = (HeartBeat) iterator.next();
            sb.append(info.getUserAgent());
            sb.append('/');
            sb.append(info.getDate());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getVersionInfo(){

        // With no current heartbeats the cached string is returned alone; otherwise a space and
        // their encoding are appended to it.
        return this.heartbeatInfo.getHeartbeats().isEmpty() ? this.versionString : this.versionString + ' ' + encodeInfos(this.heartbeatInfo.getHeartbeats());
    }

}
