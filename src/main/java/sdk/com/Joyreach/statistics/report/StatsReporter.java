/*
 * Sends two kinds of reports to the stats server: the stored ad logs and the result of a single
 * file download. Each call builds its request, creates its own transport, connects with the
 * connection fetched once in the constructor, encodes and sends, and disconnects in the response
 * callback or when an exception is thrown. An ad upload that succeeds clears the ad log store and
 * writes a success marker under its timestamp key. Otherwise it writes back the timestamp it read,
 * so the next attempt sends the same value again. The download report ignores the reply.
 */
package sdk.com.Joyreach.statistics.report;

import android.content.Context;

import edu.weltedor.cap.download.bto.FileDownloadResult;
import edu.weltedor.cap.download.bto.FileVerInfo;
import edu.weltedor.cap.download.bto.xip.PromDownloadLogReq;
import edu.weltedor.cap.prom.bto.AdLogInfo;
import edu.weltedor.cap.prom.bto.xip.GetAdsLogReq;

import java.util.ArrayList;

import sdk.com.Joyreach.net.NetConnection;
import sdk.com.Joyreach.net.NetResponse;
import sdk.com.Joyreach.net.ResponseImpl;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.TransportFactory;
import sdk.com.Joyreach.net.callback.ResponseCallback;
import sdk.com.Joyreach.statistics.collect.adlog.AdLogStore;
import sdk.com.Joyreach.statistics.settings.StatsStore;
import sdk.com.Joyreach.util.CodecManager;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.codec.XipDecoder;
import sdk.com.Joyreach.util.codec.XipEncoder;

/**
 * <p>
 * 上报数据管理
 * </p>
 * 
 */
public final class StatsReporter {

	private static StatsReporter instance = null;// 单例
	private static Context context = null;// 上下文

	/**
	 * The ad upload callback reads this field, not a local copy, so it sees whatever value the
	 * latest uploadAdStats stored.
	 */
	private String uploadTimeStamp;

	/**
	 * XIP客户端编码器
	 */
	private XipEncoder encoder = null;

	/**
	 * XIP客户端解码器
	 */
	private XipDecoder decoder = null;

	/**
	 * 统计上报服务器的连接地址
	 */
	private NetConnection connection = null;

	/**
	 * 私有构造方法
	 */
	private StatsReporter() {
		this.encoder = CodecManager.getInstance().getEncoder();
		this.decoder = CodecManager.getInstance().getDecoder();
		this.connection = StatsStore.getInstance(context).getConnection();
	}

	/**
	 * 上报数据管理器静态构造方法
	 * 
	 * @param context
	 *            上下文
	 * @return 上报数据管理器
	 */
	public static StatsReporter getInstance(Context context) {
		// The context is replaced on every call, even after the instance exists. The connection,
		// though, is fetched only once in the constructor, with the context of the first call.
		StatsReporter.context = context;
		if (instance == null) {
			instance = new StatsReporter();
		}

		return instance;
	}

	/**
	 * <p>
	 * 上报素材推广广告日志数据方法
	 * </p>
	 */
	public final void uploadAdStats() {

		// 从数据源获取广告推广上报数据
		ArrayList<AdLogInfo> adLogInfoList = AdLogStore.getInstance(context).getAllAdLogs();
		// With no logs nothing is sent and the timestamp is left untouched.
		if (adLogInfoList.size() == 0) { // 若数据为空则不进行上报
			return;
		}
		// 初始化请求报文
		GetAdsLogReq req = new GetAdsLogReq();
		req.setTerminalInfo(DeviceInfo.getTerminalInfo(context));// 设置终端设备信息
		req.setMac(DeviceInfo.getMacAddress(context));

		req.setAdLogInfoList(adLogInfoList);

		// 获取保存的上报时间戳
		StatsStore settingsStore = StatsStore.getInstance(context);
		uploadTimeStamp = settingsStore.readTimeStamp(
				"stats_prom_ad_time_stamp");

		req.setUploadTime(uploadTimeStamp);

		final Transport transport = TransportFactory
				.createTransport(0);
		NetResponse request = new ResponseImpl();
		try {
			transport.setConnection(this.connection);

			transport.connect();

			request.setUuid(req.getIdentification());

			request.setData(this.encoder.encode(req));

			transport.send(request, new ResponseCallback() {

				@Override
				public void onResponse(NetResponse response) {
					transport.disconnect();

					try {
						if (response.getCode() == 0) {// 上报成功时，清除本地素材推广数据并保存上报时间戳
							// Logs are cleared only after the server reports code 0.
							AdLogStore.getInstance(context).deleteAllAdLogs();

							StatsStore settingsStore = StatsStore
									.getInstance(context);
							// The stored timestamp is replaced by a fixed marker string after a
							// success.
							settingsStore.writeTimeStamp(
									"stats_prom_ad_time_stamp",
									"time_stamp_upload_success");
						} else {// 否则保存本次读取的上报时间戳
							StatsStore settingsStore = StatsStore
									.getInstance(context);
							// A non-zero code writes back the value read before sending, so the
							// next upload repeats it.
							settingsStore.writeTimeStamp(
									"stats_prom_ad_time_stamp",
									uploadTimeStamp);
						}
					} catch (Exception e) {
						// A failure while handling the reply is treated like a non-zero code: the
						// timestamp is restored and the logs are kept.
						StatsStore settingsStore = StatsStore
								.getInstance(context);
						settingsStore.writeTimeStamp(
								"stats_prom_ad_time_stamp",
								uploadTimeStamp);

						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			// If connecting, encoding or sending throws, both the logs and the timestamp stay as
			// they were.
			e.printStackTrace();

			transport.disconnect();
		}
	}

	/**
	 * <p>
	 * 上报下载app的结果
	 * </p>
	 * 
	 * @param name
	 *            文件名
	 * @param ver
	 *            版本号
	 * @param fileSize
	 *            文件总大小
	 * @param offset
	 *            下载文件大小
	 * @param transportSize
	 *            传输的大小
	 * @param result
	 *            下载结果
	 * @param userId
	 *            用户ID
	 */
	public final void uploadDownloadResult(String name, int ver, int fileSize,
			int offset, int transportSize, int result, int userId) {

		FileVerInfo fileVerInfo = new FileVerInfo();
		fileVerInfo.setName(name);
		fileVerInfo.setVer(ver);

		// The report always holds exactly one result, built from the arguments.
		FileDownloadResult notifyInfo = new FileDownloadResult();
		notifyInfo.setFileSize(fileSize);
		notifyInfo.setOffset(offset);
		notifyInfo.setTransportSize(transportSize);
		notifyInfo.setResult(result);
		notifyInfo.setFileVerInfo(fileVerInfo);

		ArrayList<FileDownloadResult> notifyInfosList = new ArrayList<FileDownloadResult>();
		notifyInfosList.add(notifyInfo);

		// 初始化请求报文
		PromDownloadLogReq req = new PromDownloadLogReq();
		req.setTermInfo(DeviceInfo.getTerminalInfo(context));
		req.setUserId(userId);
		// Always reported as a manual download, never an automatic update.
		req.setAutoUpdate(false);
		req.setNotifyInfos(notifyInfosList);

		final Transport transport = TransportFactory
				.createTransport(0);
		NetResponse request = new ResponseImpl();
		try {
			transport.setConnection(this.connection);

			transport.connect();

			request.setUuid(req.getIdentification());

			request.setData(this.encoder.encode(req));

			transport.send(request, new ResponseCallback() {

				@Override
				public void onResponse(NetResponse response) {
					// The reply is not checked; its only effect is closing the connection.
					transport.disconnect();

				}
			});

		} catch (Exception e) {
			// A failed send is only logged and is not retried.
			transport.disconnect();
			e.printStackTrace();
		}

	}
}
