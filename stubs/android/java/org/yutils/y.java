// Replacement for the xUtils-style "org.yutils" library (can't be had here): static entry points
// to the task, image and http helpers, and the application context they share.
package org.yutils;

import android.app.Application;

import org.yutils.http.HttpManager;
import org.yutils.image.ImageManager;
import org.yutils.task.TaskController;

public final class y {
    private static Application app;
    private static TaskController task;
    private static ImageManager image;
    private static HttpManager http;

    private y() {
    }

    /**
     * AppBean.onCreate 里调用，保存全局 Application
     */
    public static void init(Application application) {
        app = application;
    }

    public static Application app() {
        if (app == null) {
            throw new IllegalStateException("y.init(Application) has not been called");
        }
        return app;
    }

    public static synchronized TaskController task() {
        if (task == null) {
            task = new TaskController();
        }
        return task;
    }

    public static synchronized ImageManager image() {
        if (image == null) {
            image = new ImageManager();
        }
        return image;
    }

    public static synchronized HttpManager http() {
        if (http == null) {
            http = new HttpManager();
        }
        return http;
    }
}
