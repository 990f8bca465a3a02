/*
 * Keeps one bitmap per URL in memory. A memory hit is delivered at once on the calling thread.
 * Otherwise a new thread reads the cache file or the URL, saves freshly fetched bytes to the file,
 * and posts delivery to the main looper.
 */
package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 替身：代替外部图片加载库 com.google.android.imageloader.ImageLoader（无法获得）。
 * 只有代码调用的成员：在后台线程取图片网址，给了文件夹时缓存到该文件夹，再在主线程设置到 ImageView；
 * 回调 a() 表示成功，a(url) 表示失败。
 */
public final class ImageLoader {
	/** 加载结果回调 */
	public interface a {
		void a();

		void a(String url);
	}

	private final HashMap<String, Bitmap> memory = new HashMap<String, Bitmap>();
	private final Handler main = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后请求的网址，过时的结果不再设置 */
	private final Map<ImageView, String> latest = new WeakHashMap<ImageView, String>();

	public ImageLoader() {
	}

	public final void loadImage(ImageView view, String url, a callback) {
		a(view, url, null, null, callback);
	}

	public final void a(ImageView view, String url, a callback) {
		a(view, url, null, null, callback);
	}

	public final void a(final ImageView view, final String url, final String cacheDir, final String fileName, final a callback) {
		latest.put(view, url);
		Bitmap cached;
		synchronized (memory) {
			cached = url == null ? null : memory.get(url);
		}
		if (cached != null) {
			deliver(view, url, cached, callback);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = (cacheDir == null || fileName == null) ? null : new File(cacheDir, fileName);
					boolean onDisk = file != null && file.isFile();
					byte[] data = read(onDisk ? new FileInputStream(file) : new URL(url).openStream());
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null && file != null && !onDisk) {
						try {
							file.getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(file);
							out.write(data);
							out.close();
						} catch (Exception e) {
							// 缓存不可写时只在内存中保留
						}
					}
				} catch (Exception e) {
					bitmap = null;
				}
				if (bitmap != null) {
					synchronized (memory) {
						memory.put(url, bitmap);
					}
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					public void run() {
						deliver(view, url, result, callback);
					}
				});
			}
		}).start();
	}

	private void deliver(ImageView view, String url, Bitmap bitmap, a callback) {
		if (bitmap != null && url.equals(latest.get(view))) {
			view.setImageBitmap(bitmap);
		}
		if (callback != null) {
			if (bitmap != null) {
				callback.a();
			} else {
				callback.a(url);
			}
		}
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
