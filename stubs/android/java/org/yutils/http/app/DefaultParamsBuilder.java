// Replacement for the org.yutils default params builder (can't be had here): only named by
// @HttpRequest(builder = ...); parameters are collected by RequestParams itself.
package org.yutils.http.app;

public class DefaultParamsBuilder {
}
