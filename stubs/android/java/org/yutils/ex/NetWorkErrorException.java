// Replacement for the org.yutils network error type (can't be had here): no answer, refused
// connection, timeout or no network at all.
package org.yutils.ex;

public class NetWorkErrorException extends Exception {
    public NetWorkErrorException(String message) {
        super(message);
    }
}
