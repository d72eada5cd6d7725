/*
 * Keeps one process-wide LoginManger for User records, created lazily on the first request.
 */
package com.dalberix.client.launcher.controller.app;

import android.content.Context;

import com.dalberix.client.launcher.controller.data.User;
import com.dalberix.client.launcher.controller.utils.MyLoginManager;

public class LoginManger extends MyLoginManager<User> {

    public LoginManger(Context context) {
	super(context);
    }

    private static LoginManger sLoginManager;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static LoginManger getInstance(Context context) {
        if (sLoginManager == null) {
            sLoginManager = new LoginManger(context);
        }
        return sLoginManager;
    }
}
