// Replacement for the org.yutils callback types (can't be had here): result callbacks of the http
// helper and of the screens' loading states.
package org.yutils.common;

public interface Callback {

    interface DataCallback<T> {
        void onSuccess(T result);

        /**
         * @param isOnCallback true when the exception was thrown by onSuccess itself
         */
        void onError(Throwable ex, boolean isOnCallback);
    }

    interface LoadCallback<T> {
        void onStarted();

        void onLoading();

        void onSuccess(T result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
