// Replacement for the Easemob chat SDK callback (can't be had here): a stand-in for a chat service
// that can't be had; results of EMChatManager calls, possibly on a background thread.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
