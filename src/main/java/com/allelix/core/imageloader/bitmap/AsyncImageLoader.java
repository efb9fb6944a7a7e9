package com.allelix.core.imageloader.bitmap;

import android.content.Context;
import android.widget.ImageView;

import com.allelix.core.AppVariables;
import com.allelix.core.Broker;
import com.allelix.core.model.Config;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Wrapper component around ImageFetcher to be able to load an image from the
 * Server. Makes use of ImageFetcher, ImageCache and other utility classes
 * available under the com.allelix.core.imageloader.bitmap
 * 
 */
public class AsyncImageLoader {
	private static int imageSize = 300;
	private ImageFetcher imageFetcher;
	private ImageCache imageCache;
	private static WeakReference<Context> context;
	private static AsyncImageLoader imageLoader;
	private HashMap<String, String> imageParams;
	private String imageFilePrefix = "";

	
	
	/**
	 * Returns the shared loader, creating it with the default size on the first call. Every call
	 * replaces the weakly held context, but only when the given context is not null.
	 */
	public static AsyncImageLoader getDefaultImageLoader(Context ctx) {
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader(ctx, imageSize);
		}
		AsyncImageLoader.setContext(ctx);
		return imageLoader;
	}

	/**
	 * The size argument only counts on the call that creates the shared loader. Once an instance
	 * exists, the argument is ignored.
	 */
	public static AsyncImageLoader getDefaultImageLoader(Context ctx,
			int imageSize) {
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader(ctx, imageSize);
		}
		AsyncImageLoader.setContext(ctx);
		return imageLoader;
	}

	/**
	 * A null context is ignored, so the previous reference stays. The context is held weakly, so
	 * the loader does not keep it alive.
	 */
	public static void setContext(Context ctx) {
		if(ctx != null) {
			context = new WeakReference<Context>(ctx);
		}
	}

	public AsyncImageLoader(Context ctx, int imageSize) {
		context = new WeakReference<Context>(ctx);
		imageParams = new HashMap<String, String>();

		// Zero selects the class default. The parameter hides the static field, so the class name
		// is needed here.
		if (imageSize == 0) {
			imageSize = AsyncImageLoader.imageSize; // use default
		}
		imageFetcher = new ImageFetcher(ctx, imageSize);
		// enable fade effect
		imageFetcher.setImageFadeIn(true);
		// make use of the ImageCache component
		imageCache = new ImageCache(ctx,
				AppVariables.IMAGE_CACHE_DIR_NAME, calculateCacheMemorySize());
		imageFetcher.setImageCache(imageCache);

		// default image parameters set
		setDefaultImageParams();
	}

	/**
	 * Changes the static default, which only affects loaders created afterwards. The existing
	 * fetcher keeps the size it was built with.
	 */
	public void setImageSize(int imagesize) {
		imageSize = imagesize;
	}

	public void setImagePrefix(String prefix) {
		imageFilePrefix = prefix;
	}

	/**
	 * Merges into the current parameters. Matching keys are overwritten and other keys are kept;
	 * null is ignored.
	 */
	public void setImageParams(HashMap<String, String> params) {
		if (params != null) {
			imageParams.putAll(params);
		}
	}

	public void setDefaultImageParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The broker's default config must be available at construction. Its merchant image URL
		// and format become the base parameters.
		Config defaultConfig = Broker.getDefaultBroker().getSetDefaultConfig(null);

		params.put(AppVariables.IMAGE_FORMAT_VAR_NAME, defaultConfig.getMerchantImageFormat());
		params.put(AppVariables.IMAGE_PATH_VAR_NAME, defaultConfig.getMerchantImageUrl());
		this.imageParams.putAll(params);
	}

	/**
	 * Request to Load the bitmap into ImageView
	 * 
	 * @param bitmapName Name of the bitmap to be loaded
	 * @param imageView ImageView served to load the bitmap
	 * */
	public void requestBitmapImage(String bitmapName, ImageView imageView) {
		imageFetcher.loadImage(imageUrlBuilder(imageParams, bitmapName),
				imageView);
	}

	/**
	 * Builds the final image URL so that the imageFetcher can render the
	 * appropriate bitmap
	 */
	public String imageUrlBuilder(HashMap<String, String> imageParams,
			String imageName) {
		// For example, path "img/", prefix "m_", name "42" and format "jpg" give "img/m_42.jpg".
		// With no path entry, String.valueOf puts the text "null" at the front.
		String imagePath = null, imageFormat = imageParams
				.get(AppVariables.IMAGE_FORMAT_VAR_NAME);
		if (imageParams.get(AppVariables.IMAGE_PATH_VAR_NAME) != null) {
			imagePath = imageParams.get(AppVariables.IMAGE_PATH_VAR_NAME);

		}

		if (imageFormat == null) {
			imageFormat = AppVariables.IMAGE_FORMAT_PNG;
		}
		return new StringBuilder(String.valueOf(imagePath))
				.append(imageFilePrefix)
				.append(imageName)
				.append(".")
				.append(imageFormat)
				.toString();
	}

	/**
	 * Store images in memory
	 */
	public void storeImageInMemory(Boolean store) {
		imageFetcher.storeImageInMemory(store);
	}
	
	/**
	 * This identifies the directory where the images should be persisted.
	 * 
	 * @param dirName
	 */
	public void setImageCacheDirectory(String dirName) {
		
		// The new cache is built with the most recently set context and attached to the fetcher in
		// place of the old one.
		if( imageFetcher != null) {
			imageCache = new ImageCache( context.get(), dirName, calculateCacheMemorySize());
			imageFetcher.setImageCache(imageCache);
		}
	}
	

	private int calculateCacheMemorySize() {
		int size = 0;
		try {
			// maxMemory is in bytes, so this is kilobytes, and one fifth is used. A 64 MB heap
			// gives 65536 KB, so 13107 KB. On an exception the size stays 0.
			int memClass = (int)(Runtime.getRuntime().maxMemory()/1024L);
			size = memClass / 5;
		} catch (Exception e) {

		}
		return size;
	}
	
	
	/**
	 * Clears the image cache
	 * 
	 */
	public void clearImageCache() {
		// Only the disk cache is cleared. Any failure while clearing is swallowed.
		if(imageCache != null) {
			try{
				imageCache.getDiskCache().clearCache();
			}catch(Exception e){}
		}
	}
}
