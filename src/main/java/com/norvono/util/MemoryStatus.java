package com.norvono.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryStatus {
	private static boolean isExternalMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static long total(File path) {
		StatFs stat = new StatFs(path.getPath());
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}

	private static long available(File path) {
		StatFs stat = new StatFs(path.getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public static long getTotalInternalMemorySize() {
		return total(Environment.getDataDirectory());
	}

	public static long getAvailableInternalMemorySize() {
		return available(Environment.getDataDirectory());
	}

	public static long getTotalExternalMemorySize() {
		return isExternalMounted() ? total(Environment.getExternalStorageDirectory()) : 0;
	}

	public static long getAvailableExternalMemorySize() {
		return isExternalMounted() ? available(Environment.getExternalStorageDirectory()) : 0;
	}
}
