/*
 * Holds four id strings, one each for Daughter, SOS, Son and Video.
 */
package com.dalberix.client.launcher.controller.data;

public class SaveKey {

    // 热线用户取消保存id
    public String Daughter;

    // SOS取消保存id
    public String SOS;

    // 监护者取消保存id
    public String Son;

    //视频
    public String Video;

}
