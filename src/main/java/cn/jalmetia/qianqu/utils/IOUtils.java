/*
 * Reports whether external storage is mounted and how many whole megabytes are free on it.
 */
package cn.jalmetia.qianqu.utils;

import android.os.Environment;
import android.os.StatFs;

public class IOUtils {

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space on the SD card in MB.
	 */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes first, so 1,000,000 blocks × 4096 bytes does not overflow int.
		// That gives 4,096,000,000 bytes, which is 3906 MB.
		return (long) sf.getAvailableBlocks() * sf.getBlockSize() / 1024 / 1024;
	}
}
