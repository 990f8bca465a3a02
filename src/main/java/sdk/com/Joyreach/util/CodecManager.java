/*
 * Holds one shared XIP encoder and decoder, both created when getInstance first runs. The decoder
 * is given message-type metadata from MsgTypeMetainfoLoader so it can map message codes to
 * classes. Callers reach both codecs through the instance getters.
 */
package sdk.com.Joyreach.util;

import edu.weltedor.common.serialization.protocol.meta.MsgCode2TypeMetainfo;

import java.util.HashSet;
import java.util.Set;

import sdk.com.Joyreach.util.codec.XipDecoder;
import sdk.com.Joyreach.util.codec.XipEncoder;

/**
 * 消息编解码管理器
 */
public final class CodecManager {
	private static CodecManager instance = null;
	private MsgCode2TypeMetainfo metaInfo = null;
	private XipEncoder encoder = null;
	private XipDecoder decoder = null;

	/**
	 * The package set only has to be non-null here, because the loader registers its own fixed
	 * list of class names and does not read these entries.
	 */
	private CodecManager() {
		encoder = new XipEncoder();
		decoder = new XipDecoder();
		Set<String> packages = new HashSet<String>();
		packages.add("edu.weltedor.cap.prom.bto.xip.*");
		packages.add("edu.weltedor.cap.download.bto.xip.*");
		packages.add("edu.weltedor.cap.info.bto.xip.*");
		packages.add("edu.weltedor.cap.statistics.app.bto.xip.*");
		packages.add("edu.weltedor.cap.statistics.sale.bto.xip.*");
		metaInfo = MsgTypeMetainfoLoader.loadMetainfo(packages);
		decoder.setTypeMetaInfo(metaInfo);
	}

	public static CodecManager getInstance() {
		// The object is created on the first call, and later calls return that same object.
		if (instance == null) {
			instance = new CodecManager();
		}
		return instance;

	}

	public final XipEncoder getEncoder() {
		if (encoder == null) {
			encoder = new XipEncoder();
		}
		return encoder;

	}

	public final XipDecoder getDecoder() {
		// The decoder is rebuilt with the same metadata steps as the constructor, so a returned
		// decoder always has its type metadata set.
		if (decoder == null) {
			decoder = new XipDecoder();
			Set<String> packages = new HashSet<String>();
			packages.add("edu.weltedor.cap.prom.bto.xip.*");
			packages.add("edu.weltedor.cap.download.bto.xip.*");
			packages.add("edu.weltedor.cap.info.bto.xip.*");
			packages.add("edu.weltedor.cap.statistics.app.bto.xip.*");
			packages.add("edu.weltedor.cap.statistics.sale.bto.xip.*");
			metaInfo = MsgTypeMetainfoLoader.loadMetainfo(packages);
			decoder.setTypeMetaInfo(metaInfo);
		}
		return decoder;

	}

}
