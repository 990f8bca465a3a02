/*
 * Base for codecs of single-value types: each subclass lists the classes it handles through
 * getFieldType, and getCategory reports PRIMITIVE for them.
 */
package edu.weltedor.common.serialization.bytebean.codec.primitive;

import edu.weltedor.common.serialization.bytebean.codec.AbstractCategoryCodec;
import edu.weltedor.common.serialization.bytebean.codec.FieldCodecCategory;

/**
 * 单值类型的编解码器，getFieldType给出它处理的类型
 */
public abstract class AbstractPrimitiveCodec extends AbstractCategoryCodec {
	public abstract Class<?>[] getFieldType();

	@Override
	public FieldCodecCategory getCategory() {
		return FieldCodecCategory.PRIMITIVE;
	}
}
