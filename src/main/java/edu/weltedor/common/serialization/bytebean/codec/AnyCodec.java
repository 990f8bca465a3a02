/*
 * Dispatcher that chooses a concrete codec from the class being decoded or encoded and delegates
 * the call to it. It first looks up a registered primitive codec by exact class. If none matches,
 * it asks the context for the LIST, ARRAY or BEAN codec.
 */
package edu.weltedor.common.serialization.bytebean.codec;

import edu.weltedor.common.serialization.bytebean.codec.primitive.AbstractPrimitiveCodec;
import edu.weltedor.common.serialization.bytebean.context.DecContext;
import edu.weltedor.common.serialization.bytebean.context.DecResult;
import edu.weltedor.common.serialization.bytebean.context.EncContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按字段类型分派的编解码器：单值类型用对应的PRIMITIVE编解码器，List与数组用LIST/ARRAY，其余类型都按bean处理
 */
public class AnyCodec extends AbstractCategoryCodec {
	/**
	 * Keyed by exact class, so a subclass of a registered type is not matched here and falls
	 * through to the category checks.
	 */
	private final Map<Class<?>, ByteFieldCodec> primitives = new HashMap<Class<?>, ByteFieldCodec>();

	public AnyCodec(AbstractPrimitiveCodec... codecs) {
		for (AbstractPrimitiveCodec codec : codecs) {
			for (Class<?> type : codec.getFieldType()) {
				// If two codecs list the same type, the one passed later overwrites the earlier.
				primitives.put(type, codec);
			}
		}
	}

	@Override
	public FieldCodecCategory getCategory() {
		return FieldCodecCategory.ANY;
	}

	private ByteFieldCodec codecOf(Class<?> type, DecContext decContext, EncContext encContext) {
		ByteFieldCodec codec = primitives.get(type);
		if (codec == null) {
			// For example, an ArrayList misses the table and goes to LIST, while a String[] goes
			// to ARRAY.
			FieldCodecCategory category = List.class.isAssignableFrom(type) ? FieldCodecCategory.LIST
					: type.isArray() ? FieldCodecCategory.ARRAY : FieldCodecCategory.BEAN;
			// Only one context is non-null: decode passes only the DecContext and encode only the
			// EncContext.
			codec = decContext != null ? decContext.getCodecOf(category) : encContext.getCodecOf(category);
		}
		return codec;
	}

	@Override
	public DecResult decode(DecContext decContext) {
		return codecOf(decContext.getDecClass(), decContext, null).decode(decContext);
	}

	@Override
	public byte[] encode(EncContext encContext) {
		return codecOf(encContext.getEncClass(), null, encContext).encode(encContext);
	}
}
