/*
 * Runs the account requests for login, registration and password change, and keeps a local list of
 * saved user names and passwords. A single instance, made by getInstance, owns the encoder, a
 * decoder set up with the account message types, and a server connection chosen from a raw
 * properties resource. Each request method encodes a request and sends it over a transport the
 * caller supplies. The callback disconnects, stores the decoded reply in a field and posts a
 * Message to the caller's Handler: what 1 on success, or what 2 with a Bundle of error text. The
 * static save, remove and load methods share one properties file holding two parallel lists.
 */
package sdk.com.Joyreach.account.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import edu.weltedor.cap.account.bto.xip.LoginReq;
import edu.weltedor.cap.account.bto.xip.LoginResp;
import edu.weltedor.cap.account.bto.xip.ModifyPwdReq;
import edu.weltedor.cap.account.bto.xip.ModifyPwdResp;
import edu.weltedor.cap.account.bto.xip.RegisterReq;
import edu.weltedor.cap.account.bto.xip.RegisterResp;
import edu.weltedor.cap.download.bto.TerminalInfo;
import edu.weltedor.common.serialization.protocol.meta.MsgCode2TypeMetainfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import sdk.com.Joyreach.AppResources;
import sdk.com.Joyreach.account.manager.AccountManager;
import sdk.com.Joyreach.account.model.AccountCredential;
import sdk.com.Joyreach.net.NetConnection;
import sdk.com.Joyreach.net.NetResponse;
import sdk.com.Joyreach.net.ResponseImpl;
import sdk.com.Joyreach.net.Transport;
import sdk.com.Joyreach.net.callback.ResponseCallback;
import sdk.com.Joyreach.util.UuidGenerator;
import sdk.com.Joyreach.util.codec.XipDecoder;
import sdk.com.Joyreach.util.codec.XipEncoder;
import sdk.com.Joyreach.util.MsgTypeMetainfoLoader;
import sdk.com.Joyreach.util.DeviceInfo;
import sdk.com.Joyreach.util.FileUtils;

public final class AccountService {
	private static AccountService instance = null;
	private AccountManager accountSessionManager = null;
	private NetConnection connection;
	private MsgCode2TypeMetainfo metaInfo = null;
	private XipDecoder decoder = null;
	private XipEncoder encoder = null;
	private LoginResp loginResp;
	private RegisterResp registerResp;
	private ModifyPwdResp modifyPwdResp;
	private TerminalInfo terminalInfo = null;
	/**
	 * Replaced on every getInstance call, so connection setup, the first device-info lookup and
	 * the user info directory all use the most recently given context.
	 */
	private static Context appContext = null;

	public final LoginResp getLoginResp() {
		return this.loginResp;
	}

	public final RegisterResp getRegisterResp() {
		return this.registerResp;
	}

	/**
	 * The context is stored before the instance is built because the constructor's initConnection
	 * reads resources through appContext.
	 */
	public static AccountService getInstance(Context context) {
		appContext = context;

		if (instance == null) {
			instance = new AccountService();
		}

		return instance;
	}

	private AccountService() {
		this.accountSessionManager = AccountManager.getInstance();
		this.encoder = new XipEncoder();
		this.decoder = new XipDecoder();

		Set<String> packNames = new HashSet<String>();
		packNames.add("edu.weltedor.cap.account.bto.xip.*");
		// The decoder needs this type metadata to turn reply bytes into the LoginResp,
		// RegisterResp and ModifyPwdResp objects that the callbacks cast to.
		this.metaInfo = MsgTypeMetainfoLoader.loadMetainfo(packNames);

		this.decoder.setTypeMetaInfo(this.metaInfo);
		this.decoder.setEncryptKey("KEY_HERE");
		this.encoder.setEncryptKey("KEY_HERE");
		initConnection();
	}

	/**
	 * Retries setup on demand, since initConnection leaves the field null when the resource cannot
	 * be read.
	 */
	public final NetConnection getConnection() {
		if (this.connection == null) {
			initConnection();
		}
		return this.connection;
	}

	private void initConnection() {
		java.util.Properties properties = new java.util.Properties();
		try {
			properties.load(appContext.getResources().openRawResource(AppResources.RawRes.conn));
			// Mode "1" selects the test endpoint; any other value, including a missing key,
			// selects the other one.
			String mode = properties.getProperty("acct_conn_mode");
			if ("1".equals(mode))
				this.connection = new NetConnection("acct-test.example", 7777);
			else
				this.connection = new NetConnection("acct.example", 60200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built from the context current at the first request and reused after that.
	 */
	private TerminalInfo getTerminalInfo() {
		if (terminalInfo == null)
			terminalInfo = DeviceInfo.getTerminalInfo(appContext);
		return terminalInfo;
	}

	public final void login(final Transport transport, final Handler handler, String userName, String password, String openId) {
		LoginReq loginReq = new LoginReq();
		loginReq.setUserName(userName);
		loginReq.setTerminalInfo(this.getTerminalInfo());
		// The password is not sent as text here: it becomes a name-based UUID whose two 64-bit
		// halves fill the two password fields, and with a null password both fields are left
		// unset.
		if (password != null) {
			java.util.UUID uuid = UuidGenerator.fromName(password);
			loginReq.setPasswdPart1(uuid.getMostSignificantBits());
			loginReq.setPasswdPart2(uuid.getLeastSignificantBits());
		}
		loginReq.setOpenId(openId);
		final Message message = new Message();
		final Bundle bundle = new Bundle();
		final NetResponse request = new ResponseImpl();
		try {
			request.setUuid(loginReq.getIdentification());
			request.setData(this.encoder.encode(loginReq));
			transport.send(request, new ResponseCallback() {
				@Override
				public final void onResponse(NetResponse response) {
					// Disconnects first so the transport is closed on every reply path, including
					// decode failures.
					transport.disconnect();

					try {
						// A non-zero transport code counts as a delivery failure and its message
						// is passed on; only with code 0 is the payload decoded and the server's
						// own error code checked.
						if (response.getCode() != 0) {
							message.what = 2;
							bundle.putString("acct_bundle_login_error", response.getMessage());
						} else {
							loginResp = (LoginResp) decoder.decode(response.getData());
							if (loginResp.getErrorCode() == 0) {
								message.what = 1;
							} else {
								bundle.putString("acct_bundle_login_error", loginResp.getErrorMessage());
								message.what = 2;
							}
						}

						// Login puts the Bundle both in the message data and in obj, so a handler
						// may read either.
						message.setData(bundle);
						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception ex) {
						message.what = 2;
						bundle.putString("acct_bundle_login_error", "数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception ex) {
			// If encoding or sending throws, the callback did not run, so the transport is closed
			// here and the failure is posted in the same form.
			transport.disconnect();
			message.what = 2;
			bundle.putString("acct_bundle_login_error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	/**
	 * Unlike login, the password goes into the request as given, and the source is taken from the
	 * AccountManager account id.
	 */
	public final void register(final Transport transport, final Handler handler, int quick, String userName,
			String password) {
		RegisterReq registerReq = new RegisterReq();
		registerReq.setQuick(quick);
		registerReq.setSource(AccountManager.getInstance().getAccountId().getSource());
		registerReq.setUserName(userName);
		registerReq.setPasswd(password);
		registerReq.setTerminalInfo(this.getTerminalInfo());

		final Message message = new Message();
		final Bundle bundle = new Bundle();
		final NetResponse request = new ResponseImpl();
		try {
			request.setUuid(registerReq.getIdentification());
			request.setData(this.encoder.encode(registerReq));
			transport.send(request, new ResponseCallback() {
				@Override
				public final void onResponse(NetResponse response) {
					transport.disconnect();

					try {
						if (response.getCode() != 0) {
							message.what = 2;
							bundle.putString("acct_bundle_register_error", response.getMessage());
						} else {
							// Stored on the singleton before the message is sent, which is what
							// lets the handler fetch it with getRegisterResp.
							registerResp = (RegisterResp) decoder.decode(response.getData());
							if (registerResp.getErrorCode() == 0) {
								message.what = 1;
							} else {
								bundle.putString("acct_bundle_register_error", registerResp.getErrorMessage());
								message.what = 2;
							}
						}
						// Only obj carries the Bundle here, so handlers must read message.obj
						// rather than getData().
						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception ex) {
						message.what = 2;
						bundle.putString("acct_bundle_register_error", "数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception ex) {
			transport.disconnect();
			message.what = 2;
			bundle.putString("acct_bundle_register_error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	public final void modifyPassword(final Transport transport, final Handler handler, String oldPassword,
			String newPassword) {
		ModifyPwdReq modifyPwdReq = new ModifyPwdReq();
		// The user is identified by the id and token that AccountManager holds at call time, not
		// by name.
		modifyPwdReq.setUserId(accountSessionManager.getDetailsId());
		modifyPwdReq.setToken(accountSessionManager.getDetailsToken());
		modifyPwdReq.setOldPasswd(oldPassword);
		modifyPwdReq.setNewPasswd(newPassword);

		final Message message = new Message();
		final Bundle bundle = new Bundle();
		final NetResponse request = new ResponseImpl();
		try {
			request.setUuid(modifyPwdReq.getIdentification());
			request.setData(this.encoder.encode(modifyPwdReq));
			transport.send(request, new ResponseCallback() {
				@Override
				public final void onResponse(NetResponse response) {
					transport.disconnect();

					try {
						if (response.getCode() != 0) {
							message.what = 2;
							// Password-change errors are filed under the register error key, so a
							// handler for this call must read that key.
							bundle.putString("acct_bundle_register_error", response.getMessage());
						} else {
							modifyPwdResp = (ModifyPwdResp) decoder.decode(response.getData());
							if (modifyPwdResp.getErrorCode() == 0) {
								message.what = 1;
							} else {
								bundle.putString("acct_bundle_register_error", modifyPwdResp.getErrorMessage());
								message.what = 2;
							}
						}
						message.obj = bundle;
						handler.sendMessage(message);
					} catch (Exception ex) {
						message.what = 2;
						bundle.putString("acct_bundle_register_error", "数据解析错误！");
						message.obj = bundle;
						handler.sendMessage(message);
					}
				}
			});
		} catch (Exception ex) {
			transport.disconnect();
			message.what = 2;
			bundle.putString("acct_bundle_register_error", "发送失败！");
			message.obj = bundle;
			handler.sendMessage(message);
		}
	}

	private static String getUserInfoDir() {
		// 账户和密码只存在应用私有目录，别的应用读不到
		return new File(appContext.getFilesDir(), "userinfo").getPath();
	}

	/**
	 * Moves the credential to the front of the stored list: any earlier entry with the same name
	 * is dropped along with its password, then the new pair is prepended. For example, names
	 * a#J2#b#J2# with passwords p1#J2#p2#J2#, after saving b with p3, become b#J2#a#J2# and
	 * p3#J2#p1#J2#.
	 */
	public static void saveUserInfo(AccountCredential credential) {
		String uiDir = AccountService.getUserInfoDir();

		File dir = new File(uiDir);
		// Creating the directory and an empty file first lets the load below succeed on first use,
		// producing empty lists.
		if (!dir.exists())
			dir.mkdirs();
		java.io.File cfgFile = new java.io.File(dir, "userinfo.cfg");
		if (!cfgFile.exists())
			try {
				cfgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		java.util.Properties properties = new java.util.Properties();
		java.io.FileInputStream in = null;
		try {
			in = new java.io.FileInputStream(cfgFile);
			properties.load(in);
		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(in);
		}
		String usernames = properties.getProperty("username");
		String passwords = properties.getProperty("password");
		// Missing keys become empty strings, which removePair turns into empty lists.
		if (usernames == null)
			usernames = "";
		if (passwords == null)
			passwords = "";
		// Names and passwords are kept as parallel lists joined by "#J2#", newest first
		String[] rest = removePair(usernames, passwords, credential.getUserName());
		usernames = credential.getUserName() + "#J2#" + rest[0];
		properties.setProperty("username", usernames);
		passwords = credential.getPassword() + "#J2#" + rest[1];
		properties.setProperty("password", passwords);
		java.io.FileOutputStream out = null;
		try {
			out = new java.io.FileOutputStream(cfgFile);
			// Rewrites the whole file with the updated lists plus any other keys that were loaded.
			properties.save(out, "");
		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(out);
		}
	}

	/**
	 * Drops every entry with the credential's name, together with the password at the same
	 * position, and keeps the rest in order; the file is created if it does not exist yet.
	 */
	public static void removeUserInfo(AccountCredential credential) {
		String uiDir = AccountService.getUserInfoDir();

		File dir = new File(uiDir);
		if (!dir.exists())
			dir.mkdirs();
		java.io.File cfgFile = new java.io.File(dir, "userinfo.cfg");
		if (!cfgFile.exists())
			try {
				cfgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		java.util.Properties properties = new java.util.Properties();
		java.io.FileInputStream in = null;
		try {
			in = new java.io.FileInputStream(cfgFile);
			properties.load(in);
		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(in);
		}
		String usernames = properties.getProperty("username");
		String passwords = properties.getProperty("password");
		if (usernames == null)
			usernames = "";
		if (passwords == null)
			passwords = "";
		String[] rest = removePair(usernames, passwords, credential.getUserName());
		usernames = rest[0];
		properties.setProperty("username", usernames);
		passwords = rest[1];
		properties.setProperty("password", passwords);
		java.io.FileOutputStream out = null;
		try {
			out = new java.io.FileOutputStream(cfgFile);
			properties.save(out, "");
		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(out);
		}
	}

	// 按用户名的位置同时去掉用户名和它的密码，两个列表保持一一对应（按文本替换会去掉别的账户的同样密码）
	private static String[] removePair(String usernames, String passwords, String name) {
		// split drops trailing empty pieces, so the separator after the last entry adds no
		// element; the loop stops at the shorter list and skips empty names. Example: names
		// a#J2#b#J2# and passwords p1#J2#p2#J2# with name a keep b#J2# and p2#J2#. Every match is
		// removed, not just the first, and empty input gives two empty strings.
		String[] names = usernames.split("#J2#"), pwds = passwords.split("#J2#");
		StringBuilder keptNames = new StringBuilder(), keptPwds = new StringBuilder();
		for (int i = 0; i < names.length && i < pwds.length; ++i) {
			if (names[i].length() > 0 && !names[i].equals(name)) {
				keptNames.append(names[i]).append("#J2#");
				keptPwds.append(pwds[i]).append("#J2#");
			}
		}
		return new String[] { keptNames.toString(), keptPwds.toString() };
	}

	/**
	 * Returns an empty list, without creating anything, when the directory, the file or either key
	 * is missing; otherwise it pairs names with passwords by index, up to the shorter list, in the
	 * newest-first order saveUserInfo writes.
	 */
	public static ArrayList<AccountCredential> loadUserInfos() {
		ArrayList<AccountCredential> userInfos = new ArrayList<AccountCredential>();

		String uiDir = AccountService.getUserInfoDir();

		File dir = new File(uiDir);
		if (!dir.exists())
			return userInfos;
		java.io.File cfgFile = new java.io.File(dir, "userinfo.cfg");
		if (!cfgFile.exists())
			return userInfos;
		java.util.Properties properties = new java.util.Properties();
		java.io.FileInputStream in = null;
		try {
			in = new java.io.FileInputStream(cfgFile);
			properties.load(in);
		} catch (java.io.FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(in);
		}
		String names = properties.getProperty("username");
		String pwds = properties.getProperty("password");
		if (names == null || pwds == null)
			return userInfos;
		String[] nameArray = names.split("#J2#");
		String[] pwdArray = pwds.split("#J2#");
		for (int i = 0; i < nameArray.length && i < pwdArray.length; ++i) {
			// Blank names, such as the single piece an empty stored list splits into, are skipped
			// along with the password at that position.
			if (TextUtils.isEmpty(nameArray[i].trim()))
				continue;
			AccountCredential userInfo = new AccountCredential();
			userInfo.setUserName(nameArray[i]);
			userInfo.setPassword(pwdArray[i]);
			userInfos.add(userInfo);
		}
		return userInfos;
	}
}
