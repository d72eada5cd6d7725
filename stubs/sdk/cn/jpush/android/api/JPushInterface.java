/*
 * Stand-in for the JPush Android push client: a plain stand-in that connects to no push
 * service. Written from its callers (MyApplication, StartActivity): it keeps the alias it is
 * given and answers the callback at once with 0 and that alias.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;

public class JPushInterface {

    private static String alias;

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void resumePush(Context context) {
    }

    /** Keeps alias and calls back directly with 0, alias and no tags. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        // Unlike JPush, which answers later from its server, this calls back at once.
        JPushInterface.alias = alias;
        callback.gotResult(0, alias, Collections.<String>emptySet());
    }
}
