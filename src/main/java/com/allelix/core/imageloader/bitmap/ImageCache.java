/*
 * ImageFetcher uses both halves: memory by URL through the get and add methods, and disk through
 * getDiskCache and its files. The memory half is bounded, but this class never trims the disk half
 * except through clearCache.
 */
package com.allelix.core.imageloader.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;

/**
 * Keeps loaded images twice: decoded in memory (up to memory size in KB, least recently used
 * first out) and as the downloaded files in a directory under the app's cache directory.
 */
public class ImageCache {

	private LruCache<String, Bitmap> memoryCache;
	private DiskCache diskCache;

	public ImageCache(Context context, String dirName, int memorySizeInKB) {
		// The limit is at least 1 KB, because LruCache rejects a maximum size of zero or less.
		memoryCache = new LruCache<String, Bitmap>(Math.max(memorySizeInKB, 1)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match the limit, with a floor of 1 so tiny bitmaps
				// still count. For example, a 100x100 ARGB_8888 bitmap is 40000 bytes, which
				// counts as 39.
				return Math.max(bitmap.getByteCount() / 1024, 1);
			}
		};
		diskCache = new DiskCache(new File(context.getCacheDir(), dirName));
	}

	public Bitmap getBitmapFromMemory(String url) {
		return memoryCache.get(url);
	}

	public void addBitmapToMemory(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
	}

	public DiskCache getDiskCache() {
		return diskCache;
	}

	/**
	 * The downloaded image files, one per URL.
	 */
	public static class DiskCache {

		private File directory;

		public DiskCache(File directory) {
			this.directory = directory;
		}

		/**
		 * The file the image of this URL is kept in (it may not exist yet).
		 */
		public File getFile(String url) {
			// Creates the directory on demand, because the caller writes files into it.
			directory.mkdirs();
			try {
				StringBuilder name = new StringBuilder();
				// The name is the lowercase hex MD5 of the URL's UTF-8 bytes, always 32
				// characters, so any URL maps to a fixed-length file name.
				for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
					name.append(String.format("%02x", b));
				}
				return new File(directory, name.toString());
			} catch (Exception e) {
				// If hashing fails, the URL's hashCode names the file instead, and different URLs
				// can share a hashCode.
				return new File(directory, String.valueOf(url.hashCode()));
			}
		}

		/**
		 * Deletes every kept file.
		 */
		public void clearCache() {
			// listFiles returns null when the directory does not exist, and then nothing is
			// deleted.
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}
}
