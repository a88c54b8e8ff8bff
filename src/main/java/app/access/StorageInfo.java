package app.access;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * This class detects and collects information about the internal storage.
 *
 */
public final class StorageInfo {

	/**
	 * This method returns the free space (available blocks) in megabytes.
	 *
	 * @param path Root path to check
	 * @return Free space in megabytes
	 */
	private static float getFreeSpaceMb(final String path) {
		final StatFs stat = new StatFs(path);
		final float mb = (1024 * 1024);
		// The long cast keeps the product from overflowing int: 4096-byte blocks times 1,000,000
		// blocks is 4,096,000,000 bytes.
		return (long) stat.getBlockSize()
				* stat.getAvailableBlocks()
				/ mb;
	}

	public static float getInternalFreeMb() {
		final File root = Environment.getDataDirectory();
		return getFreeSpaceMb(root.getPath());
	} //getInternalFreeMb()

	public static boolean hasEnoughSpace() {

		Logger.logDebug("internal space: " + getInternalFreeMb());

		// The space must be strictly more than 200 MB. 51,200 blocks of 4096 bytes make exactly
		// 200 MB and fail.
		return getInternalFreeMb() > 200;
	} //hasEnoughSpace()

} //class
