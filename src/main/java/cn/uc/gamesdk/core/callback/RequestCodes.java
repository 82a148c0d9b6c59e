/*
 * Holds five public static request codes with consecutive values from 0x100010 to 0x100014.
 */
package cn.uc.gamesdk.core.callback;

/**
 * 请求识别码
 */
public class RequestCodes {

	public static int requestCode1 = 0x100010;
	
	public static int requestCode2 = 0x100011;
	
	public static int requestCode3 = 0x100012;
	
	public static int requestCode4 = 0x100013;
	
	public static int requestCode5 = 0x100014;
}
