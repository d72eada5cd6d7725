/*
 * Stand-in for the VoIP SDK's camera choice (com.yzx.api): the local, the remote or both pictures.
 */
package com.yzx.api;

/**
 * 通话中的摄像头画面
 */
public enum UCSCameraType {
	/** 本端画面 */
	LOCALCAMERA,
	/** 对端画面 */
	REMOTECAMERA,
	/** 两端画面 */
	ALL
}
