// Replacement for the org.yutils request annotation (can't be had here): marks a RequestParams
// subclass; the URL given to the constructor stays the request URL.
package org.yutils.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HttpRequest {
    Class<?> builder();
}
