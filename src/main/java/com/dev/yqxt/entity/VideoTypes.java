/*
 * A video category with an id, a name and an icon uid; VideoClassAdapter shows the name and icon,
 * and Serializable lets it travel in an Intent.
 */
package com.dev.yqxt.entity;

import java.io.Serializable;

/**
 * 视频分类, 以类名"VideoTypes"为键放入Intent
 */
public class VideoTypes implements Serializable {
    private static final long serialVersionUID = 1L;

    private String typeId;
    private String typeNm;
    private String iconUid;

    public String getTypeId() {
        return typeId;
    }

    public String getTypeNm() {
        return typeNm;
    }

    public String getIconUid() {
        return iconUid;
    }
}
