// Replacement for the org.yutils request parameters (can't be had here): URL, method, timeout,
// headers and file parts; the string parameters are the subclass's own instance fields.
package org.yutils.http;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final String uri;
    private int connectTimeout = 15000;
    private HttpMethod method = HttpMethod.GET;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final List<FilePart> fileParts = new ArrayList<FilePart>();

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * 添加文件参数：请求体即这一个文件，以 contentType 发送
     */
    public void addBodyParameter(String name, File file, String contentType) {
        fileParts.add(new FilePart(name, file, contentType));
    }

    /**
     * 清空已添加的请求头和文件参数
     */
    public void clearParams() {
        headers.clear();
        fileParts.clear();
    }

    List<FilePart> getFileParts() {
        return fileParts;
    }

    /**
     * 子类声明的实例字段即请求参数（静态、合成字段除外）；值为 null 的字段不发送
     */
    public Map<String, String> getStringParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (Class<?> c = getClass(); c != null && c != RequestParams.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || params.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value != null) {
                        params.put(field.getName(), String.valueOf(value));
                    }
                } catch (Exception ignored) {
                    // 无法读取的字段不作为参数
                }
            }
        }
        return params;
    }

    static final class FilePart {
        final String name;
        final File file;
        final String contentType;

        FilePart(String name, File file, String contentType) {
            this.name = name;
            this.file = file;
            this.contentType = contentType;
        }
    }
}
