/*
 * Declares the user code and password that a user object must expose.
 */
package com.dalberix.client.launcher.controller.data;

public interface BaseUserIface {
    public String getUserCode();

    public String getUserPassWord();
}
