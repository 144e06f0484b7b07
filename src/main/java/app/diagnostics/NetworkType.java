/*
 * Network kinds named in NetworkListener callbacks: Cellular, Wifi, Unknown and Any.
 */
package app.diagnostics;

public enum NetworkType {
    Cellular,
    Wifi,
    Unknown,
    Any;

    private NetworkType() {
    }
}
