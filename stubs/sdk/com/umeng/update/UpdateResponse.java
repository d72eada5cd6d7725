/*
 * Stand-in for the Umeng update service: the description of an available update.
 * Written from its callers (GuanyuActivity, UmengUpdateAgent).
 */
package com.umeng.update;

public class UpdateResponse {

    /** The newer version's name, e.g. "2.1". */
    public String version;
}
