package stubs.server;

import edu.weltedor.cap.account.bto.xip.LoginReq;
import edu.weltedor.cap.account.bto.xip.LoginResp;
import edu.weltedor.cap.account.bto.xip.ModifyPwdReq;
import edu.weltedor.cap.account.bto.xip.ModifyPwdResp;
import edu.weltedor.cap.account.bto.xip.RegisterReq;
import edu.weltedor.cap.account.bto.xip.RegisterResp;
import edu.weltedor.cap.common.xip.AbstractXipResponse;
import edu.weltedor.cap.common.xip.AbstractXipSignal;
import edu.weltedor.cap.download.bto.FileLocationInfoExt;
import edu.weltedor.cap.download.bto.FileVerInfo;
import edu.weltedor.cap.download.bto.ModInfo;
import edu.weltedor.cap.download.bto.ResLocationInfo;
import edu.weltedor.cap.download.bto.xip.DownloadLogResp;
import edu.weltedor.cap.download.bto.xip.GetUpdateModReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateModResp;
import edu.weltedor.cap.download.bto.xip.GetUpdateResReq;
import edu.weltedor.cap.download.bto.xip.GetUpdateResResp;
import edu.weltedor.cap.info.bto.xip.GetChannelReq;
import edu.weltedor.cap.info.bto.xip.GetChannelResp;
import edu.weltedor.cap.prom.bto.PromAppInfo;
import edu.weltedor.cap.prom.bto.PromTabPageInfo;
import edu.weltedor.cap.prom.bto.SerApkInfo;
import edu.weltedor.cap.prom.bto.ShortcutInfo;
import edu.weltedor.cap.prom.bto.xip.GetApkCommandResp;
import edu.weltedor.cap.prom.bto.xip.GetApkReq;
import edu.weltedor.cap.prom.bto.xip.GetApkResp;
import edu.weltedor.cap.prom.bto.xip.GetPromItemReq;
import edu.weltedor.cap.prom.bto.xip.GetPromItemResp;
import edu.weltedor.cap.prom.bto.xip.GetPushResp;
import edu.weltedor.cap.prom.bto.xip.GetShortcutNewResp;
import edu.weltedor.cap.prom.bto.xip.GetShortcutReq;
import edu.weltedor.cap.prom.bto.xip.GetShortcutResp;
import edu.weltedor.common.serialization.protocol.annotation.SignalCode;
import edu.weltedor.common.serialization.protocol.meta.DefaultMsgCode2TypeMetainfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import sdk.com.Joyreach.util.MsgTypeMetainfoLoader;
import sdk.com.Joyreach.util.UuidGenerator;
import sdk.com.Joyreach.util.codec.XipDecoder;
import sdk.com.Joyreach.util.codec.XipEncoder;

/**
 * 替身服务器（见 {@link PlatformStubServer}）的回答：按请求和 stubs/data/platform.properties 算出每种请求的响应。
 * 账号、会话在内存中；日志与统计上报只记录并打印。
 */
public final class StubAnswers {
	/** 请求类型中不在 MsgTypeMetainfoLoader 列表里的，服务器也要能解码 */
	private static final String[] EXTRA_TYPES = { "edu.weltedor.cap.account.bto.xip.ModifyPwdReq",
			"edu.weltedor.cap.account.bto.xip.ModifyPwdResp", "edu.weltedor.cap.download.bto.xip.PromDownloadLogReq",
			"edu.weltedor.cap.prom.bto.xip.GetAdsLogReq", "edu.weltedor.cap.download.bto.xip.DownloadLogReq",
			"edu.weltedor.cap.download.bto.xip.DownloadLogResp" };

	/** 账号模块（AccountService）加密消息体用的密钥 */
	private static final String KEY = "KEY_HERE";
	private static File dataDir;
	private static Properties data;
	private static DefaultMsgCode2TypeMetainfo types;
	/** 账号：用户名 → {密码, userId, token} */
	private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private static int nextUserId = 1000;

	public static synchronized File dataDir() {
		if (dataDir == null) {
			String dir = System.getProperty("stubs.data");
			dataDir = dir != null ? new File(dir)
					: new File(System.getProperty("joyreach.basedir", "."), "stubs/data");
		}
		return dataDir;
	}

	/** 换一个数据目录（测试用），账号重新从其中读取 */
	public static synchronized void setDataDir(File dir) {
		dataDir = dir;
		data = null;
		accounts.clear();
	}

	/** 预先注册一个账号（测试用） */
	public static synchronized void addAccount(String name, String password) {
		data();
		accounts.put(name, new String[] { password, String.valueOf(nextUserId++), UUID.randomUUID().toString() });
	}

	private static synchronized Properties data() {
		if (data == null) {
			try {
				Properties p = new Properties();
				Reader r = new InputStreamReader(new FileInputStream(new File(dataDir(), "platform.properties")), "UTF-8");
				try {
					p.load(r);
				} finally {
					r.close();
				}
				data = p;
				for (String key : p.stringPropertyNames()) {
					if (key.startsWith("account.")) {
						addAccount(key.substring(8), p.getProperty(key));
					}
				}
			} catch (Exception e) {
				throw new RuntimeException("stub data: " + e, e);
			}
		}
		return data;
	}

	private static synchronized DefaultMsgCode2TypeMetainfo types() throws Exception {
		if (types == null) {
			types = MsgTypeMetainfoLoader.loadMetainfo(new HashSet<String>());
			for (String name : EXTRA_TYPES) {
				Class<?> type = Class.forName(name);
				SignalCode sc = type.getAnnotation(SignalCode.class);
				if (types.find(sc.messageCode()) == null) {
					types.add(sc.messageCode(), type);
				}
			}
		}
		return types;
	}

	/** 解码一个请求包，记录、打印，编码回答（带请求的标识） */
	static byte[] answer(byte[] packet) throws Exception {
		XipDecoder decoder = new XipDecoder();
		decoder.setTypeMetaInfo(types());
		decoder.setEncryptKey(KEY);
		Object req = decoder.decode(packet);
		PlatformStubServer.record(req);
		System.out.println("[stub] <- " + describe(req));
		AbstractXipResponse resp = respond(req);
		resp.setIdentification(((AbstractXipSignal) req).getIdentification());
		String text = describe(resp);
		System.out.println("[stub] -> " + (text.length() > 400 ? text.substring(0, 400) + "..." : text));
		// 加密的请求用加密的回答
		XipEncoder encoder = new XipEncoder();
		if (decoder.decodeHeader(packet).isEncrypted()) {
			encoder.setEncryptKey(KEY);
		}
		return encoder.encode(resp);
	}

	private static AbstractXipResponse respond(Object req) throws Exception {
		data(); // 数据（及其中的账号）在任何回答之前载入
		String name = req.getClass().getSimpleName();
		if (req instanceof LoginReq) {
			return login((LoginReq) req);
		} else if (req instanceof RegisterReq) {
			return register((RegisterReq) req);
		} else if (req instanceof ModifyPwdReq) {
			return modifyPassword((ModifyPwdReq) req);
		} else if (req instanceof GetUpdateModReq) {
			return updateModule((GetUpdateModReq) req);
		} else if (req instanceof GetUpdateResReq) {
			return updateResources((GetUpdateResReq) req);
		} else if (req instanceof GetChannelReq) {
			GetChannelResp resp = new GetChannelResp();
			resp.setChannelId(((GetChannelReq) req).getApkChannelId());
			return resp;
		} else if (req instanceof GetPromItemReq) {
			return promItems((GetPromItemReq) req);
		} else if (req instanceof GetApkReq) {
			return apkInfo((GetApkReq) req);
		} else if (req instanceof GetShortcutReq) {
			// 请求中目录里有的应用都确认
			GetShortcutResp resp = new GetShortcutResp();
			ArrayList<ShortcutInfo> infos = new ArrayList<ShortcutInfo>();
			for (ShortcutInfo info : ((GetShortcutReq) req).getShortcutInfo()) {
				if (appKey(info.getPackageName()) != null) {
					infos.add(info);
				}
			}
			resp.setShortcutInfo(infos);
			return resp;
		} else if (name.equals("GetPushReq")) {
			GetPushResp resp = new GetPushResp();
			resp.setPromAppInfos(apps(data().getProperty("push.apps", "")));
			return resp;
		} else if (name.equals("GetShortcutNewReq")) {
			GetShortcutNewResp resp = new GetShortcutNewResp();
			resp.setSerApkInfos(serApks(data().getProperty("shortcut.apps", "")));
			return resp;
		} else if (name.equals("GetApkCommandReq")) {
			GetApkCommandResp resp = new GetApkCommandResp();
			resp.setCommandType(Integer.parseInt(data().getProperty("command.commandType", "0")));
			resp.setSerApkInfos(serApks(data().getProperty("command.apps", "")));
			return resp;
		}
		// 日志与统计上报（GetAdsLogReq、PromDownloadLogReq、DownloadLogReq、GetAppLogReq、GetSaleStatisticsReq）：
		// 已记录，回答成功；没有自己响应类型的用 DownloadLogResp 作回执
		try {
			return (AbstractXipResponse) Class.forName(req.getClass().getName().replaceAll("Req$", "Resp")).getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			return new DownloadLogResp();
		}
	}

	private static AbstractXipResponse error(AbstractXipResponse resp, int code, String message) {
		resp.setErrorCode(code);
		resp.setErrorMessage(message);
		return resp;
	}

	private static synchronized AbstractXipResponse login(LoginReq req) {
		LoginResp resp = new LoginResp();
		String[] acct = accounts.get(req.getUserName());
		if (acct == null) {
			return error(resp, 1, "账号不存在！");
		}
		UUID digest = UuidGenerator.fromName(acct[0]);
		if (digest.getMostSignificantBits() != req.getPasswdPart1()
				|| digest.getLeastSignificantBits() != req.getPasswdPart2()) {
			return error(resp, 2, "密码错误！");
		}
		acct[2] = UUID.randomUUID().toString();
		resp.setUserId(Long.parseLong(acct[1]));
		resp.setNickname(req.getUserName());
		resp.setToken(acct[2]);
		return resp;
	}

	private static synchronized AbstractXipResponse register(RegisterReq req) {
		RegisterResp resp = new RegisterResp();
		String name = req.getUserName();
		String password = req.getPasswd();
		if (req.getQuick() == 1) {
			// 快速注册：服务器生成用户名和密码
			name = "jr" + nextUserId;
			while (accounts.containsKey(name)) {
				name = "jr" + ++nextUserId;
			}
			password = String.valueOf(100000 + (int) (Math.random() * 900000));
		} else if (name == null || name.length() == 0 || password == null || password.length() == 0) {
			return error(resp, 3, "用户名和密码不能为空！");
		} else if (accounts.containsKey(name)) {
			return error(resp, 4, "用户名已存在！");
		}
		addAccount(name, password);
		String[] acct = accounts.get(name);
		resp.setUserId(Long.parseLong(acct[1]));
		resp.setUserName(name);
		resp.setPassword(password);
		resp.setToken(acct[2]);
		return resp;
	}

	private static synchronized AbstractXipResponse modifyPassword(ModifyPwdReq req) {
		ModifyPwdResp resp = new ModifyPwdResp();
		for (String[] acct : accounts.values()) {
			if (acct[1].equals(String.valueOf(req.getUserId())) && acct[2].equals(req.getToken())) {
				if (!acct[0].equals(req.getOldPasswd())) {
					return error(resp, 2, "原密码错误！");
				}
				acct[0] = req.getNewPasswd();
				return resp;
			}
		}
		return error(resp, 5, "用户未登录！");
	}

	private static AbstractXipResponse updateModule(GetUpdateModReq req) throws Exception {
		GetUpdateModResp resp = new GetUpdateModResp();
		ArrayList<FileLocationInfoExt> infos = new ArrayList<FileLocationInfoExt>();
		for (ModInfo mod : req.getModInfo()) {
			String prefix = "module." + mod.getIdentify() + ".";
			String file = data().getProperty(prefix + "file");
			if (file != null && Integer.parseInt(data().getProperty(prefix + "modVer")) > mod.getModVer()) {
				FileLocationInfoExt info = new FileLocationInfoExt();
				fill(info, prefix);
				info.setFileUrl(PlatformStubServer.fileUrl(file));
				info.setIdentify(mod.getIdentify());
				info.setFileVerifyCode(md5(file));
				infos.add(info);
			} else {
				// 无新版本：策略3（不更新），客户端总读取第一项
				FileLocationInfoExt info = new FileLocationInfoExt();
				info.setIdentify(mod.getIdentify());
				info.setModVer(mod.getModVer());
				info.setUpdatePolicy(3);
				infos.add(info);
			}
		}
		resp.setFileLocationInfos(infos);
		fill(resp, "update.");
		return resp;
	}

	private static AbstractXipResponse updateResources(GetUpdateResReq req) throws Exception {
		GetUpdateResResp resp = new GetUpdateResResp();
		String ver = data().getProperty("res." + req.getIdentify() + ".resVer");
		ArrayList<ResLocationInfo> infos = new ArrayList<ResLocationInfo>();
		Collection<String> missing = new HashSet<String>();
		if (req.getMissFile() != null) {
			for (FileVerInfo miss : req.getMissFile()) {
				// 缺少的文件按文件名比较（客户端发来资源目录下的相对路径）
				missing.add(miss.getName().substring(miss.getName().lastIndexOf('/') + 1));
			}
		}
		if (ver != null) {
			// 比请求版本新的文件，以及请求说缺少的文件
			ArrayList<FileVerInfo> files = new ArrayList<FileVerInfo>();
			for (String entry : data().getProperty("res.files", "").split(",")) {
				String[] nv = entry.split("=");
				if (Integer.parseInt(nv[1]) > req.getModVer() || missing.contains(nv[0])) {
					FileVerInfo fv = new FileVerInfo();
					fv.setName(nv[0]);
					fv.setVer(Integer.parseInt(nv[1]));
					files.add(fv);
				}
			}
			if (files.size() > 0) {
				ResLocationInfo info = new ResLocationInfo();
				info.setCommonPath("res");
				info.setFileVerInfo(files);
				infos.add(info);
			}
			resp.setResVer(Integer.parseInt(ver));
		}
		resp.setRootUrl(PlatformStubServer.fileUrl(""));
		resp.setFileLocationInfos(infos);
		return resp;
	}

	private static AbstractXipResponse promItems(GetPromItemReq req) throws Exception {
		GetPromItemResp resp = new GetPromItemResp();
		String prefix = "position." + req.getPosition() + ".";
		String tabs = data().getProperty(prefix + "tabs");
		if (tabs == null) {
			return error(resp, 6, "没有该位置的推广内容！");
		}
		resp.setDisplayType(Integer.parseInt(data().getProperty(prefix + "displayType")));
		ArrayList<PromTabPageInfo> pages = new ArrayList<PromTabPageInfo>();
		for (String tab : tabs.split(",")) {
			// 标签0为全部；否则只给该标签和广告
			String type = data().getProperty("tab." + tab + ".type");
			if (req.getTabId() == 0 || req.getTabId() == Integer.parseInt(tab) || "4".equals(type)) {
				PromTabPageInfo page = new PromTabPageInfo();
				page.setId(Integer.parseInt(tab));
				fill(page, "tab." + tab + ".");
				page.setPromAppInfos(apps(data().getProperty("tab." + tab + ".apps", "")));
				pages.add(page);
			}
		}
		resp.setPromTabPageInfos(pages);
		return resp;
	}

	private static AbstractXipResponse apkInfo(GetApkReq req) throws Exception {
		GetApkResp resp = new GetApkResp();
		String key = appKey(req.getPackageName());
		if (key == null) {
			return error(resp, 7, "没有该应用！");
		}
		PromAppInfo app = app(key);
		resp.setName(app.getAppName());
		resp.setTitle(app.getAppName());
		resp.setContent(app.getDesc());
		resp.setVer(app.getVer());
		resp.setUrl(app.getAction());
		resp.setFileVerifyCode(app.getFileVerifyCode());
		return resp;
	}

	/** 目录中包名对应的应用名 */
	private static String appKey(String packageName) {
		for (String key : data().stringPropertyNames()) {
			if (key.startsWith("app.") && key.endsWith(".packageName") && data().getProperty(key).equals(packageName)) {
				return key.substring(4, key.length() - 12);
			}
		}
		return null;
	}

	private static ArrayList<PromAppInfo> apps(String keys) throws Exception {
		ArrayList<PromAppInfo> list = new ArrayList<PromAppInfo>();
		for (String key : keys.split(",")) {
			if (key.trim().length() > 0) {
				list.add(app(key.trim()));
			}
		}
		return list;
	}

	private static PromAppInfo app(String key) throws Exception {
		PromAppInfo app = new PromAppInfo();
		fill(app, "app." + key + ".");
		String file = data().getProperty("app." + key + ".file");
		if (file != null) {
			app.setAction(PlatformStubServer.fileUrl(file));
			app.setFileSize((int) new File(dataDir(), file).length());
			app.setFileVerifyCode(md5(file));
		}
		String icon = data().getProperty("app." + key + ".icon");
		if (icon != null) {
			app.setUrl(PlatformStubServer.fileUrl(icon));
			app.setShowPicUrl(app.getUrl());
			app.setDetailPic(new ArrayList<String>(java.util.Collections.nCopies(2, app.getUrl())));
		}
		return app;
	}

	private static ArrayList<SerApkInfo> serApks(String keys) throws Exception {
		ArrayList<SerApkInfo> list = new ArrayList<SerApkInfo>();
		for (PromAppInfo app : apps(keys)) {
			SerApkInfo apk = new SerApkInfo();
			apk.setPackageName(app.getPackageName());
			apk.setAppName(app.getAppName());
			apk.setVer(app.getVer());
			apk.setVerName(app.getVersionName());
			apk.setIconId(app.getIconId());
			apk.setIconUrl(app.getUrl());
			apk.setDownloadUrl(app.getAction());
			apk.setFileSize(app.getFileSize());
			apk.setFileVerifyCode(app.getFileVerifyCode());
			list.add(apk);
		}
		return list;
	}

	/** 把 "前缀.属性=值" 按 setXxx 设入bean（只有简单类型；file 等由调用者处理） */
	private static void fill(Object bean, String prefix) throws Exception {
		for (String key : data().stringPropertyNames()) {
			String prop = key.startsWith(prefix) ? key.substring(prefix.length()) : null;
			if (prop == null || prop.contains(".") || prop.equals("file") || prop.equals("icon") || prop.equals("apps") || prop.equals("tabs")) {
				continue;
			}
			String setter = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
			String value = data().getProperty(key);
			boolean done = false;
			for (Method m : bean.getClass().getMethods()) {
				if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
					Class<?> t = m.getParameterTypes()[0];
					m.invoke(bean, t == String.class ? value : t == int.class ? Integer.valueOf(value)
							: t == long.class ? Long.valueOf(value) : t == short.class ? Short.valueOf(value)
							: t == byte.class ? Byte.valueOf(value) : Boolean.valueOf(value));
					done = true;
				}
			}
			if (!done) {
				throw new IllegalArgumentException(key + ": no " + setter + " in " + bean.getClass().getSimpleName());
			}
		}
	}

	static String md5(String file) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		FileInputStream in = new FileInputStream(new File(dataDir(), file));
		try {
			byte[] d = md.digest(PlatformStubServer.readAll(in));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} finally {
			in.close();
		}
	}

	/** 打印用：类名和各字段 */
	static String describe(Object o) {
		if (o == null || o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof UUID) {
			return String.valueOf(o);
		}
		if (o.getClass().isArray()) {
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < Array.getLength(o); i++) {
				l.add(Array.get(o, i));
			}
			o = l;
		}
		if (o instanceof Collection) {
			StringBuilder sb = new StringBuilder("[");
			for (Object e : (Collection<?>) o) {
				sb.append(sb.length() > 1 ? ", " : "").append(describe(e));
			}
			return sb.append("]").toString();
		}
		StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append("{");
		for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getName().equals("identification")) {
					f.setAccessible(true);
					try {
						sb.append(f.getName()).append('=').append(describe(f.get(o))).append(' ');
					} catch (IllegalAccessException e) {
					}
				}
			}
		}
		return sb.append("}").toString();
	}
}
