/*
 * Stand-in for the VoIP SDK's camera rotation (com.yzx.api): only the value the call screens pass.
 */
package com.yzx.api;

/**
 * 摄像头画面旋转方式
 */
public enum RotateType {
	/** 不旋转 */
	DEFAULT
}
