/*
 * Stand-in for the JPush Android push client: the answer to JPushInterface.setAlias.
 * Written from its caller (StartActivity).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * @param responseCode 0 when the alias was set
     * @param alias        the alias that was set
     * @param tags         the tags that were set (none here)
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
