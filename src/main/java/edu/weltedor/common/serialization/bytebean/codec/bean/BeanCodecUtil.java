/*
 * Builds and caches, for each class, the ordered list of field descriptors used for byte encoding.
 * It walks from the class up to just below Object and places superclass fields first. Within each
 * class, fields are sorted by @ByteField index, and the result is stored as an unmodifiable list
 * in a concurrent map.
 */
package edu.weltedor.common.serialization.bytebean.codec.bean;

import edu.weltedor.common.serialization.bytebean.field.ByteFieldDesc;
import edu.weltedor.common.serialization.bytebean.field.Field2Desc;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * bean字段描述工具
 */
public class BeanCodecUtil {
	private static final Comparator<ByteFieldDesc> BY_INDEX = new Comparator<ByteFieldDesc>() {
		@Override
		public int compare(ByteFieldDesc a, ByteFieldDesc b) {
			// Compares the indices instead of subtracting them, so large or negative indices
			// cannot overflow. Equal indices compare as 0 and keep the order returned by
			// getDeclaredFields, because Collections.sort is stable.
			return a.getIndex() < b.getIndex() ? -1 : (a.getIndex() == b.getIndex() ? 0 : 1);
		}
	};

	private final Field2Desc field2Desc;
	private final Map<Class<?>, List<ByteFieldDesc>> cache = new ConcurrentHashMap<Class<?>, List<ByteFieldDesc>>();

	public BeanCodecUtil(Field2Desc field2Desc) {
		this.field2Desc = field2Desc;
	}

	/**
	 * 类及其父类中带@ByteField的字段：父类的字段在前，每个类内按index排序
	 */
	public List<ByteFieldDesc> getFieldDesces(Class<?> clazz) {
		// Two threads that miss the cache at the same time may each build the list; the later put
		// replaces the earlier one.
		List<ByteFieldDesc> result = cache.get(clazz);
		if (result == null) {
			LinkedList<Class<?>> classes = new LinkedList<Class<?>>();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				// addFirst reverses the walk, so for GetApkReq the superclass chain's fields come
				// before packageName and terminalInfo.
				classes.addFirst(c);
			}
			result = new ArrayList<ByteFieldDesc>();
			for (Class<?> c : classes) {
				List<ByteFieldDesc> own = new ArrayList<ByteFieldDesc>();
				for (Field field : c.getDeclaredFields()) {
					// Fields for which genDesc returns null are left out of the layout.
					ByteFieldDesc desc = field2Desc.genDesc(field);
					if (desc != null) {
						own.add(desc);
					}
				}
				Collections.sort(own, BY_INDEX);
				result.addAll(own);
			}
			result = Collections.unmodifiableList(result);
			cache.put(clazz, result);
		}
		return result;
	}
}
