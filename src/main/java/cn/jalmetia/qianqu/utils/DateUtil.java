package cn.jalmetia.qianqu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Relative time of an epoch-millisecond moment: 刚刚 within a minute, then N分钟前, N小时前,
	 * N天前 up to a week, and the date (yyyy-MM-dd) after that.
	 */
	public static String friendlyTime(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
