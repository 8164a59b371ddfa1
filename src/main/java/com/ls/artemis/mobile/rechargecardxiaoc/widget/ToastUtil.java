/*
 * Press-twice confirmation, shared app-wide through one static timestamp.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.widget;

import android.content.Context;
import android.widget.Toast;

import java.util.Calendar;

public class ToastUtil {

    /**
     * Starting at 0 makes the very first call show the toast.
     */
    private static long clickTime = 0;

    /**
     * 3秒内第二次调用时返回true，否则提示并返回false
     */
    public static boolean doubleCancel(Context context) {
        boolean canceled = false;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // A true result leaves clickTime unchanged, so further calls within the same 3000 ms also
        // return true.
        if(currentTime - clickTime > 3000) {
            Toast.makeText(context, "再按一次取消操作", Toast.LENGTH_LONG).show();
            clickTime = Calendar.getInstance().getTimeInMillis();
        } else {
            canceled = true;
        }
        return canceled;
    }
}
