/*
 * Stand-in for com.umeng.socom.Log (the Umeng social SDK's log switch; served by no registry).
 * Nothing reads it here.
 */
package com.umeng.socom;

public class Log {

	public static boolean LOG;
}
