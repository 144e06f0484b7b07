/*
 * Three send states: pending, sent or error.
 */
package connection;

public enum SendStatus {
	PENDING,

	SENT,

	ERROR
}
