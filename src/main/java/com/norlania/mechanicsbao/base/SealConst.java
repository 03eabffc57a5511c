package com.norlania.mechanicsbao.base;

/**
 * 全局常量
 */
public class SealConst {
	/** true while a private chat opened from a circle post is in front */
	public static boolean isChatFromCirclePost = false;
}
