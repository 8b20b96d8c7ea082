// Replacement for the org.yutils toast helper (can't be had here): toasts on the application
// context, posted to the main thread so any thread may call.
package org.yutils.common.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import org.yutils.y;

public class ToastUtil {

    /**
     * 屏幕中间短时间提示
     */
    public static void showMessageForCenterShort(String msg) {
        show(msg, Toast.LENGTH_SHORT, true);
    }

    /**
     * 屏幕底部长时间提示
     */
    public static void showMessageForButtomLong(String msg) {
        show(msg, Toast.LENGTH_LONG, false);
    }

    private static void show(final String msg, final int duration, final boolean center) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        y.task().autoPost(() -> {
            Toast toast = Toast.makeText(y.app(), msg, duration);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, toast.getYOffset());
            }
            toast.show();
        });
    }
}
