// Replacement for the org.yutils image options (can't be had here): decode config, target size and
// the loading / failure drawables of ImageManager.displayImage.
package org.yutils.image;

import android.graphics.Bitmap;

public class ImageOptions {
    final Bitmap.Config config;
    final int width;
    final int height;
    final int loadingDrawableId;
    final int failureDrawableId;

    private ImageOptions(Builder builder) {
        config = builder.config;
        width = builder.width;
        height = builder.height;
        loadingDrawableId = builder.loadingDrawableId;
        failureDrawableId = builder.failureDrawableId;
    }

    public static class Builder {
        private Bitmap.Config config;
        private int width;
        private int height;
        private int loadingDrawableId;
        private int failureDrawableId;

        public Builder setConfig(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        /**
         * 目标尺寸，用于采样解码；0 表示按控件尺寸
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setLoadingDrawableId(int loadingDrawableId) {
            this.loadingDrawableId = loadingDrawableId;
            return this;
        }

        public Builder setFailureDrawableId(int failureDrawableId) {
            this.failureDrawableId = failureDrawableId;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
