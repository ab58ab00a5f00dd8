/*
 * UNKNOWN is the listener's initial state; the receiver sets the other two.
 */
package app.network;

public enum ConnectionState {
    UNKNOWN,
    CONNECTED,
    NOT_CONNECTED
}
