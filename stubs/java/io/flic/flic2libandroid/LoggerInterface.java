// Stand-in for io.flic.flic2libandroid.LoggerInterface of the Flic 2 library, which no registry
// serves. Compile-level only.
package io.flic.flic2libandroid;

public interface LoggerInterface {
    void log(String bdAddr, String action, String text);
}
