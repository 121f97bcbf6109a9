/* Stand-in for the analytics SDK's settings: prints the user id it is given. */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    public static void setCustomUserId(Context context, String userId) {
        StatService.record("userId " + userId);
    }
}
