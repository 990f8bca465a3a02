/*
 * Builds the message-code-to-class table for the XIP decoder. A fixed list of request and response
 * class names is loaded through the thread's context class loader. Each class that carries a
 * @SignalCode annotation is registered under that annotation's message code. The packages argument
 * only decides whether loading happens at all.
 */
package sdk.com.Joyreach.util;

import edu.weltedor.common.serialization.protocol.annotation.SignalCode;
import edu.weltedor.common.serialization.protocol.meta.DefaultMsgCode2TypeMetainfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 消息类型定义加载器
 * 
 */
public final class MsgTypeMetainfoLoader {
	/**
	 * The instance is created eagerly behind a private constructor, but this class never reads it;
	 * the loader is used only through its static method.
	 */
	private static MsgTypeMetainfoLoader instance = new MsgTypeMetainfoLoader();

	private MsgTypeMetainfoLoader() {
	}

	/**
	 * 
	 * 从CLASSPATH中加载带有@SignalCode标注的消息类型
	 * 
	 * @param packages
	 *            包集合，为null时不加载任何类型
	 * @return 消息类型定义对象
	 */
	public static DefaultMsgCode2TypeMetainfo loadMetainfo(
			Collection<String> packages) {
		// A fresh table is built on each call, so separate calls never share registrations.
		DefaultMsgCode2TypeMetainfo metainfo = new DefaultMsgCode2TypeMetainfo();

		// 如果需要解析处理的包为空，直接返回无任何更新的metainfo对象
		if (packages == null) {
			return metainfo;
		}
		// These names are loaded whatever packages contains. The account classes listed here fall
		// outside every package that CodecManager passes, yet they are still registered if
		// present.
		List<String> types = new ArrayList<String>();
		types.add("edu.weltedor.cap.download.bto.xip.DownloadLogReq");
		types.add("edu.weltedor.cap.download.bto.xip.DownloadLogResp");
		types.add("edu.weltedor.cap.download.bto.xip.GetUpdateReq");
		types.add("edu.weltedor.cap.download.bto.xip.GetUpdateResp");
		types.add("edu.weltedor.cap.download.bto.xip.GetUpdateItemReq");
		types.add("edu.weltedor.cap.download.bto.xip.GetUpdateItemResp");
		types.add("edu.weltedor.cap.download.bto.xip.GetUpdateModReq");
		types.add("edu.weltedor.cap.download.bto.xip.GetUpdateModResp");
		types.add("edu.weltedor.cap.download.bto.xip.GetUpdateResReq");
		types.add("edu.weltedor.cap.download.bto.xip.GetUpdateResResp");
		types.add("edu.weltedor.cap.prom.bto.xip.GetAdsReq");
		types.add("edu.weltedor.cap.prom.bto.xip.GetAdsResp");
		types.add("edu.weltedor.cap.prom.bto.xip.GetPromItemReq");
		types.add("edu.weltedor.cap.prom.bto.xip.GetPromItemResp");
		types.add("edu.weltedor.cap.prom.bto.xip.GetAdsLogReq");
		types.add("edu.weltedor.cap.prom.bto.xip.GetApkReq");
		types.add("edu.weltedor.cap.prom.bto.xip.GetApkResp");
		types.add("edu.weltedor.cap.prom.bto.xip.GetPushReq");
		types.add("edu.weltedor.cap.prom.bto.xip.GetPushResp");
		types.add("edu.weltedor.cap.prom.bto.xip.GetShortcutReq");
		types.add("edu.weltedor.cap.prom.bto.xip.GetShortcutResp");
		types.add("edu.weltedor.cap.prom.bto.xip.GetApkCommandReq");
		types.add("edu.weltedor.cap.prom.bto.xip.GetApkCommandResp");
		types.add("edu.weltedor.cap.prom.bto.xip.GetShortcutNewReq");
		types.add("edu.weltedor.cap.prom.bto.xip.GetShortcutNewResp");
		types.add("edu.weltedor.cap.info.bto.xip.GetChannelReq");
		types.add("edu.weltedor.cap.info.bto.xip.GetChannelResp");

		types.add("edu.weltedor.cap.account.bto.xip.LoginReq");
		types.add("edu.weltedor.cap.account.bto.xip.LoginResp");
		types.add("edu.weltedor.cap.account.bto.xip.RegisterReq");
		types.add("edu.weltedor.cap.account.bto.xip.RegisterResp");
		types.add("edu.weltedor.cap.account.bto.xip.ModifyPwdReq");
		types.add("edu.weltedor.cap.account.bto.xip.ModifyPwdResp");
		
		types.add("edu.weltedor.cap.statistics.app.bto.xip.GetAppLogReq");
		types.add("edu.weltedor.cap.statistics.app.bto.xip.GetAppLogResp");
		types.add("edu.weltedor.cap.statistics.sale.bto.xip.GetSaleStatisticsReq");
		types.add("edu.weltedor.cap.statistics.sale.bto.xip.GetSaleStatisticsResp");
		
		for (String s : types) {
			Class<?> type = null;
			try {
				// The context class loader is used rather than this class's own loader, so each
				// class must be visible to the calling thread's loader.
				type = Thread.currentThread().getContextClassLoader()
						.loadClass(s);
				SignalCode signalCode = type.getAnnotation(SignalCode.class);
				// Classes without @SignalCode are skipped without error.
				if (signalCode == null) {
					continue;
				}

				// The annotation's messageCode becomes the key under which this class is
				// registered in the table.
				metainfo.add(signalCode.messageCode(), type);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return metainfo;
	}

}
