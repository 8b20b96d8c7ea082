// Replacement for the org.yutils http method enum (can't be had here).
package org.yutils.http;

public enum HttpMethod {
    GET, POST, PUT
}
