/*
 * Request parameters for the UUID path named in AppConstant; getUuid returns a new instance, and
 * number is the only value it carries, 0 unless set.
 */
package com.dev.yqxt.http;

import com.dev.yqxt.common.AppConstant;

import org.yutils.http.RequestParams;
import org.yutils.http.annotation.HttpRequest;
import org.yutils.http.app.DefaultParamsBuilder;

@HttpRequest(builder = DefaultParamsBuilder.class)
public class FileUuidParams extends RequestParams {
    private int number;

    private FileUuidParams(String url) {
        super(url);
    }

    public static FileUuidParams getUuid() {
        return new FileUuidParams(AppConstant.REQUEST_SERVER_URL + AppConstant.REQUEST_UUID_GETUUID);
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

}
