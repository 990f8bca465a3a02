/*
 * Reuses ListCodec's count-then-elements layout for Java arrays. It changes only how the element
 * type is found and how values convert to and from a list.
 */
package edu.weltedor.common.serialization.bytebean.codec.collection;

import edu.weltedor.common.serialization.bytebean.codec.FieldCodecCategory;
import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

/**
 * codec for T[]（byte[]除外）：与List相同的写法，null写个数0，解回空数组。
 */
public class ArrayCodec extends ListCodec {

	@Override
	public FieldCodecCategory getCategory() {
		return FieldCodecCategory.ARRAY;
	}

	@Override
	protected Class<?> elementType(Class<?> type, DecContext decContext, EncContext encContext) {
		// Uses the array's component type instead of a generic parameter, so the field descriptor
		// needs no element type.
		return type.getComponentType();
	}

	@Override
	protected Object toValue(List<Object> elements, Class<?> elementType) {
		// Array.newInstance also works for primitive component types such as int, and Array.set
		// unboxes each decoded element.
		Object array = Array.newInstance(elementType, elements.size());
		for (int i = 0; i < elements.size(); i++) {
			Array.set(array, i, elements.get(i));
		}
		return array;
	}

	@Override
	protected List<?> toElements(Object value) {
		// Null maps to a null list, which ListCodec writes as count 0; decoding that then builds a
		// zero-length array.
		if (value == null) {
			return null;
		}
		Object[] elements = new Object[Array.getLength(value)];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = Array.get(value, i);
		}
		return Arrays.asList(elements);
	}
}
