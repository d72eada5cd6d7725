/*
 * One holder serves both an album folder and a file inside it. Whichever fields a given use does
 * not fill stay null.
 */
package com.dalberix.client.launcher.controller.data;

/**
 * 相册文件夹(CategoryId, Name, FileTotal, FirstFile), 或文件夹里的一个文件(FileId, Path, AddTime)。
 */
public class Folder {
    public String CategoryId;
    public String Name;
    public String FileTotal;
    // 第一张图片的路径
    public String FirstFile;
    public Integer FileId;
    public String Path;
    // yyyy-MM-dd HH:mm:ss
    public String AddTime;
}
