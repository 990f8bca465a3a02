/*
 * Builds decode and encode contexts, and owns the codec table and the big-endian number codec
 * those contexts forward to. The constructor registers one codec per category. It wires the bean
 * codec back to this factory, so nested fields get contexts that use the same table. Single-value
 * codecs are not registered under PRIMITIVE; they are handed together to the ANY codec.
 */
package edu.weltedor.common.serialization.bytebean.context;

import edu.weltedor.common.serialization.bytebean.codec.AnyCodec;
import edu.weltedor.common.serialization.bytebean.codec.ByteFieldCodec;
import edu.weltedor.common.serialization.bytebean.codec.DefaultNumberCodecs;
import edu.weltedor.common.serialization.bytebean.codec.FieldCodecCategory;
import edu.weltedor.common.serialization.bytebean.codec.NumberCodec;
import edu.weltedor.common.serialization.bytebean.codec.bean.EarlyStopBeanCodec;
import edu.weltedor.common.serialization.bytebean.codec.collection.ArrayCodec;
import edu.weltedor.common.serialization.bytebean.codec.collection.ListCodec;
import edu.weltedor.common.serialization.bytebean.codec.primitive.BooleanCodec;
import edu.weltedor.common.serialization.bytebean.codec.primitive.ByteCodec;
import edu.weltedor.common.serialization.bytebean.codec.primitive.BytesCodec;
import edu.weltedor.common.serialization.bytebean.codec.primitive.NumberFieldCodec;
import edu.weltedor.common.serialization.bytebean.codec.primitive.StringCodec;
import edu.weltedor.common.serialization.bytebean.codec.primitive.UuidCodec;
import edu.weltedor.common.serialization.bytebean.field.ByteFieldDesc;
import edu.weltedor.common.serialization.bytebean.field.DefaultField2Desc;

import java.util.EnumMap;
import java.util.Map;

/**
 * 默认的编解码上下文工厂，持有全部编解码器（大端数值）
 */
public class DefaultContextFactory implements DecContextFactory, EncContextFactory {
	/**
	 * This EnumMap is keyed by category. Only BEAN, LIST, ARRAY and ANY get entries, so getCodecOf
	 * returns null for any other category, including PRIMITIVE.
	 */
	private final Map<FieldCodecCategory, ByteFieldCodec> codecs = new EnumMap<FieldCodecCategory, ByteFieldCodec>(
			FieldCodecCategory.class);
	private final NumberCodec numberCodec = DefaultNumberCodecs.getBigEndianNumberCodec();

	public DefaultContextFactory() {
		EarlyStopBeanCodec beanCodec = new EarlyStopBeanCodec(new DefaultField2Desc());
		// Both factories are this instance, set while the constructor is still running, so the
		// bean codec and every context share one codec table.
		beanCodec.setDecContextFactory(this);
		beanCodec.setEncContextFactory(this);
		codecs.put(FieldCodecCategory.BEAN, beanCodec);
		codecs.put(FieldCodecCategory.LIST, new ListCodec());
		codecs.put(FieldCodecCategory.ARRAY, new ArrayCodec());
		// Three NumberFieldCodec instances cover widths of 2, 4 and 8 bytes, each for a primitive
		// type and its wrapper class.
		codecs.put(FieldCodecCategory.ANY, new AnyCodec(new BooleanCodec(), new ByteCodec(),
				new NumberFieldCodec(2, short.class, Short.class), new NumberFieldCodec(4, int.class, Integer.class),
				new NumberFieldCodec(8, long.class, Long.class), new StringCodec(), new BytesCodec(), new UuidCodec()));
	}

	@Override
	public DecContext createDecContext(byte[] decBytes, Class<?> fieldType, Object parentBean, ByteFieldDesc desc) {
		return new DecContext(decBytes, fieldType, parentBean, desc, this);
	}

	@Override
	public EncContext createEncContext(Object encObject, Class<?> type, ByteFieldDesc desc) {
		return new EncContext(encObject, type, desc, this);
	}

	public ByteFieldCodec getCodecOf(FieldCodecCategory category) {
		return codecs.get(category);
	}

	public NumberCodec getNumberCodec() {
		return numberCodec;
	}
}
