package com.zalmeren.fClass.util;

public class HeadImgUtil {

	/**
	 * 获取用户的大头像地址
	 * @param userId 需要获取头像的用户id
	 */
	public static String getOHeadUrl(int userId){
		// Avatars are bucketed by userId % 10000, so user 123456 gives avatar/o/3456/123456.jpg.
		return "avatar/o/" + userId % 10000 + "/" + userId + ".jpg";
	}
	
	/**
	 * 获取用户的小头像地址
	 * @param userId 需要获取头像的用户id
	 */
	public static String getTHeadUrl(int userId){
		return "avatar/t/" + userId % 10000 + "/" + userId + ".jpg";
	}
}
