/*
 * Encodes a list as a 4-byte element count followed by each element in order, and decodes in the
 * reverse direction. Each element goes to the ANY codec through a new child context, so nested
 * beans, strings and lists reuse the whole codec set. ArrayCodec overrides the three hooks to
 * apply the same layout to arrays.
 */
package edu.weltedor.common.serialization.bytebean.codec.collection;

import edu.weltedor.common.serialization.bytebean.codec.AbstractCategoryCodec;
import edu.weltedor.common.serialization.bytebean.codec.ByteFieldCodec;
import edu.weltedor.common.serialization.bytebean.codec.FieldCodecCategory;
import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * codec for List&lt;T&gt;（T取字段的泛型参数）：4字节元素个数在前，再逐个写元素；null写个数0，解回空列表。
 */
public class ListCodec extends AbstractCategoryCodec {

	@Override
	public FieldCodecCategory getCategory() {
		return FieldCodecCategory.LIST;
	}

	/** 元素类型 */
	protected Class<?> elementType(Class<?> type, DecContext decContext, EncContext encContext) {
		// The element type comes from the field descriptor, so a list with no element type on its
		// descriptor fails here.
		Class<?> elementType = decContext != null ? decContext.getFieldDesc().getElementType()
				: encContext.getFieldDesc().getElementType();
		if (elementType == null) {
			throw new RuntimeException("ListCodec: no element type / cause field is ["
					+ (decContext != null ? decContext.getField() : encContext.getField()) + "]");
		}
		return elementType;
	}

	/** 解出的元素转成字段的类型 */
	protected Object toValue(List<Object> elements, Class<?> elementType) {
		return elements;
	}

	/** 字段的值转成元素列表 */
	protected List<?> toElements(Object value) {
		return (List<?>) value;
	}

	@Override
	public DecResult decode(DecContext decContext) {
		// need throws before the count is read if fewer than 4 bytes remain.
		byte[] bytes = need(decContext, 4);
		// With the default big-endian codec, the bytes 00 00 00 03 give a count of 3. A negative
		// count skips the loop and yields an empty list.
		int count = decContext.getNumberCodec().bytes2Int(bytes, 4);
		bytes = skip(bytes, 4);
		Class<?> elementType = elementType(decContext.getDecClass(), decContext, null);
		ByteFieldCodec anyCodec = decContext.getCodecOf(FieldCodecCategory.ANY);
		List<Object> elements = new ArrayList<Object>();
		for (int i = 0; i < count; i++) {
			// Each element decodes from the bytes left by the one before it, keeping the same
			// parent bean and field descriptor.
			DecResult result = anyCodec.decode(decContext.getDecContextFactory().createDecContext(bytes, elementType,
					decContext.getParentBean(), decContext.getFieldDesc()));
			elements.add(result.getValue());
			// Advancing bytes here lets the next element start where this one ended; without it,
			// every element would decode from the same offset.
			bytes = result.getRemainBytes();
		}
		return new DecResult(toValue(elements, elementType), bytes);
	}

	@Override
	public byte[] encode(EncContext encContext) {
		List<?> elements = toElements(encContext.getEncObject());
		// Null and empty lists both write count 0, so after a round trip a null list comes back as
		// an empty list.
		int count = elements == null ? 0 : elements.size();
		byte[] result = encContext.getNumberCodec().int2Bytes(count, 4);
		// With count 0 the element type is never looked up, so an empty or null list encodes even
		// when the descriptor has no element type.
		if (count > 0) {
			Class<?> elementType = elementType(encContext.getEncClass(), null, encContext);
			ByteFieldCodec anyCodec = encContext.getCodecOf(FieldCodecCategory.ANY);
			for (Object element : elements) {
				// ArrayUtils.addAll returns a new array on each call. For example, three 5-byte
				// elements give 4 + 15 = 19 bytes.
				result = ArrayUtils.addAll(result, anyCodec.encode(encContext.getEncContextFactory()
						.createEncContext(element, elementType, encContext.getFieldDesc())));
			}
		}
		return result;
	}
}
