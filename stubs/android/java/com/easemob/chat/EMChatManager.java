// Replacement for the Easemob chat SDK (can't be had here): a stand-in for a chat service that
// can't be had. login answers success on a background thread; conversations are local only.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * 在后台线程回调登录成功
     */
    public void login(final String username, final String password, final EMCallBack callback) {
        Thread thread = new Thread(callback::onSuccess, "easemob-login");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 本地无会话缓存，无需加载
     */
    public void loadAllConversations() {
    }

    /**
     * 无需记录当前用户昵称
     */
    public boolean updateCurrentUserNick(String nick) {
        return true;
    }
}
