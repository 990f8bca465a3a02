/*
 * Slots under which codecs are registered and looked up; AnyCodec chooses among the other four.
 */
package edu.weltedor.common.serialization.bytebean.codec;

/**
 * 编解码器类别：ANY按字段类型分派，PRIMITIVE为数值、字符串、byte[]、UUID等单值类型
 */
public enum FieldCodecCategory {
	ANY, PRIMITIVE, LIST, ARRAY, BEAN
}
