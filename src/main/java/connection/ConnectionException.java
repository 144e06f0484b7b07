package connection;

/**
 * Has only the implicit no-arg constructor, so it carries no message or cause.
 */
public class ConnectionException extends Exception {

}
