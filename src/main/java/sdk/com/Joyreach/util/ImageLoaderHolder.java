/*
 * Lazily creates one ImageLoader on first request and returns that same instance to every later
 * caller.
 */
package sdk.com.Joyreach.util;

import com.google.android.imageloader.ImageLoader;

/**
 * 图片加载器的持有(ImageLoader的持久对象)
 * <p>
 * 全局共用同一个ImageLoader实例
 */
public final class ImageLoaderHolder {
	private static ImageLoader imageLoader;

	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader();
		}
		return imageLoader;
	}

}
