// Replacement for the org.yutils http error type (can't be had here): the server answered with an
// error status, or the answer could not be used.
package org.yutils.ex;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
