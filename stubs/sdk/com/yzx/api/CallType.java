/*
 * Stand-in for the VoIP SDK's call type (com.yzx.api): only the type the call screens dial with.
 */
package com.yzx.api;

/**
 * 呼叫类型
 */
public enum CallType {
	/** 视频通话 */
	VIDEO
}
