/*
 * Stand-in for the Umeng update service: the listener of an update check.
 * Written from its caller (GuanyuActivity).
 */
package com.umeng.update;

public interface UmengUpdateListener {

    /**
     * @param updateStatus 0 an update exists, 1 no update
     * @param updateInfo   the update when updateStatus is 0, else null
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
