/*
 * Accepts text through one write method with no result or exception.
 */
package connection;

public interface TextSink {
    void write(String text);
}
