/*
 * loadImage runs on the UI thread. It checks memory, then records the URL the view waits for and
 * starts a thread that runs load. The result comes back through a main-looper Handler, where it
 * enters memory and is set on the view only if the view still waits for that URL. setImageCache
 * must be called before any load.
 */
package com.allelix.core.imageloader.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Loads images from their URL into ImageViews: from memory if held there, else from the disk
 * cache or the network on a thread of its own, decoded down to about the requested size, and set
 * on the UI thread. A view asked for another image meanwhile keeps the later one.
 */
public class ImageFetcher {

	/**
	 * Target edge length in pixels for decoding; zero or less turns downsampling off.
	 */
	private int imageSize;
	private boolean fadeIn;
	private boolean storeInMemory = true;
	private ImageCache imageCache;
	private Handler handler = new Handler(Looper.getMainLooper());
	// The URL each view waits for; used on the UI thread only.
	private WeakHashMap<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	/**
	 * The context is not kept.
	 */
	public ImageFetcher(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	/**
	 * Whether loaded images are kept in memory as well as on disk.
	 */
	public void storeImageInMemory(Boolean store) {
		storeInMemory = store;
	}

	public void loadImage(final String url, final ImageView imageView) {
		// The cache and the memory flag are read once here, so changing them while a load runs
		// does not affect that load.
		final ImageCache cache = imageCache;
		final boolean inMemory = storeInMemory;
		// With storeInMemory off, memory is neither read nor written, so every call goes to disk
		// or the network.
		Bitmap bitmap = inMemory ? cache.getBitmapFromMemory(url) : null;
		if (bitmap != null) {
			// Removing the pending entry stops an earlier load for this view, still running, from
			// replacing the image set here.
			pending.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A later call for the same view overwrites this URL, and that overwrite is what makes the
		// later request win.
		pending.put(imageView, url);
		new Thread(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url, cache.getDiskCache().getFile(url));
				handler.post(new Runnable() {
					public void run() {
						// A failed load leaves the view as it was and keeps its pending entry.
						if (loaded == null) {
							return;
						}
						if (inMemory) {
							// Cached even when the view has moved on, so another view asking for
							// this URL gets a memory hit.
							cache.addBitmapToMemory(url, loaded);
						}
						if (url.equals(pending.get(imageView))) {
							pending.remove(imageView);
							imageView.setImageBitmap(loaded);
							// Fades in only after a disk or network load; a memory hit returns
							// earlier, without the animation.
							if (fadeIn) {
								AlphaAnimation fade = new AlphaAnimation(0f, 1f);
								fade.setDuration(200);
								imageView.startAnimation(fade);
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Downloads the image into the disk cache unless it is there, then decodes it. Returns null
	 * when it cannot be had.
	 */
	private Bitmap load(String url, File file) {
		try {
			// An existing file is decoded as it is; a file only appears through the rename below,
			// after a complete download.
			if (!file.exists()) {
				// One part file per thread: rows showing the same image may fetch it at once.
				File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try {
					// Any status outside 200 to 299 returns null before the part file is created.
					if (connection.getResponseCode() / 100 != 2) {
						return null;
					}
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} finally {
					connection.disconnect();
				}
				// The finished file takes its cache name in one step, so a reader never sees a
				// partial image; if the rename fails, null is returned.
				if (!part.renameTo(file)) {
					return null;
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the width and height, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sample = 1;
			// Doubles the sample while one more halving still leaves both sides at least
			// imageSize. Example: a 1000x800 image with imageSize 200 gives 500x400, so 2; then
			// 250x200, so 4; then 125x100 fails, so the sample is 4 and the result about 250x200.
			// An undecodable file reports -1 sizes, and the loop does not run.
			while (imageSize > 0 && options.outWidth / (sample * 2) >= imageSize
					&& options.outHeight / (sample * 2) >= imageSize) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			// decodeFile returns null when the file is not a decodable image.
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (Exception e) {
			// Every failure, whether network, file or decode, ends as null.
			return null;
		}
	}
}
