/*
 * Maps an album file path to the path of its thumbnail.
 */
package com.dalberix.client.launcher.controller.utils;

public class FileSortUtils {

	/**
	 * 相册文件的缩略图路径: 在扩展名前加 "_s", 如 /upload/3.jpg -> /upload/3_s.jpg。
	 * 没有扩展名时原样返回。
	 */
	public static String pasePathToScalePath(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		// No dot gives -1. A dot at or before the last slash, as in /a.b/c, sits in a folder name.
		// In both cases the path is returned unchanged.
		if (dot <= path.lastIndexOf('/')) {
			return path;
		}
		return path.substring(0, dot) + "_s" + path.substring(dot);
	}
}
