/*
 * Request parameters for a URL the caller passes in whole, with no fields of its own; unlike the
 * other request classes here, its constructor is public.
 */
package com.dev.yqxt.http;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

@HttpRequest(builder = DefaultParamsBuilder.class)
public class GeoCoderRequest extends RequestParams {

    public GeoCoderRequest(String url) {
        super(url);
    }
}
