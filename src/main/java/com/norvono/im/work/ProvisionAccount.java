package com.norvono.im.work;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.norvono.im.data.SessionContext;
import com.norvono.im.data.SystemConfig;
import com.norvono.im.ui.DataManager;
import com.norvono.im.ui.R;
import com.norvono.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ProvisionAccount {
	private String strUrl;
	private String fmID;
	private String fmPin;
	private String errMsg = "OK";
	private String subscriber;
	private String deviceId;

	SystemConfig config;

	public boolean init() {
		boolean isOK = false;

		config = SessionContext.getInstance().getSystemConfig();

		if (config == null) {
			errMsg = "Provisioning 실패[01]";
		} else {
			strUrl = "https://";

			if (config.getProvServer() == null
					|| config.getProvServer().length() == 0
					|| config.getProvChannel() == null
					|| config.getProvChannel().length() == 0)
				errMsg = "Provisioning 실패[02]";
			else {
				isOK = trustAllHosts();
				if (!isOK)
					errMsg = "Provisioning 실패[03]";
			}
		}
		return isOK;
	}

	public boolean doProvision(String id, String passwd, String eid, String as,
			String l) {
		boolean isOK = true;

		strUrl += (config.getProvServer() + ":" + config.getProvServerPort()
				+ "/" + config.getProvChannel() + "/" + "provAccount");

		if (id == null || id.length() == 0 || passwd == null
				|| passwd.length() == 0 || l == null || l.length() == 0) {
			errMsg = "로그인 실패[04]";
			isOK = false;
		} else {
			BufferedReader in = null;
			HttpsURLConnection conn = null;
			URL url;
			int ret;
			String str, respStr = "";

			strUrl += ("?u=" + URLEncoder.encode(id) + "&" + "p="
					+ URLEncoder.encode(passwd) + "&" + "l="
					+ URLEncoder.encode(l));
			if (eid != null && eid.length() != 0)
				strUrl += ("&" + "eid=" + URLEncoder.encode(eid));
			if (as != null && as.length() != 0)
				strUrl += ("&" + "as=" + URLEncoder.encode(as));

			try {
				url = new URL(strUrl);
				conn = (HttpsURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");

				ret = conn.getResponseCode();
				str = conn.getResponseMessage();

				if (ret != 200) {
					errMsg = "로그인 실패[05]";
					isOK = false;
				} else {
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"), 1024);

					while ((str = in.readLine()) != null)
						respStr += str;
				}
			} catch (UnknownHostException e1) {
				// Host lookup failed: retry against the configured server IP
				isOK = true;
				if (SessionContext.getInstance().getSystemConfig()
						.getProvServerIp() != null
						&& SessionContext.getInstance().getSystemConfig()
								.getProvServerIp().trim().length() != 0) {
					strUrl = "https://";
					strUrl += SessionContext.getInstance()
							.getSystemConfig().getProvServerIp()
							+ ":"
							+ config.getProvServerPort()
							+ "/"
							+ config.getProvChannel() + "/" + "provAccount";
				} else {
					errMsg = "로그인 실패[06]";
					isOK = false;
				}
				if (id == null || id.length() == 0 || passwd == null
						|| passwd.length() == 0 || l == null
						|| l.length() == 0) {
					errMsg = "로그인 실패[04]";
					isOK = false;
				} else if (isOK) {
					in = null;
					conn = null;
					strUrl += ("?u=" + URLEncoder.encode(id) + "&" + "p="
							+ URLEncoder.encode(passwd) + "&" + "l="
							+ URLEncoder.encode(l));
					if (eid != null && eid.length() != 0)
						strUrl += ("&" + "eid=" + URLEncoder.encode(eid));
					if (as != null && as.length() != 0)
						strUrl += ("&" + "as=" + URLEncoder.encode(as));
					str = "";
					respStr = "";
					try {
						url = new URL(strUrl);
						conn = (HttpsURLConnection) url.openConnection();
						conn.setReadTimeout(10000);
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.setUseCaches(false);
						conn.setRequestMethod("GET");

						ret = conn.getResponseCode();
						str = conn.getResponseMessage();

						if (ret != 200) {
							errMsg = "로그인 실패[05]";
							isOK = false;
						} else {
							in = new BufferedReader(new InputStreamReader(
									conn.getInputStream(), "UTF-8"), 1024);

							while ((str = in.readLine()) != null)
								respStr += str;
						}
					} catch (Exception e) {
						errMsg = "로그인 실패[06]";
						isOK = false;
					} finally {
						try {
							if (in != null)
								in.close();
						} catch (Exception e) {
						}
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				errMsg = "로그인 실패[06]";
				isOK = false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}

			if (isOK) {
				Properties out;
				out = Utils.makeProperties(respStr, "\u0001");

				if (!out.containsKey("id") || !out.containsKey("pin")) {
					if (Boolean.parseBoolean(out.getProperty("d")))
						try {
							errMsg = new String(out.getProperty("t")
									.getBytes(), "UTF-8");
						} catch (Exception e1) {
						}
					else
						errMsg = "로그인 실패[07]";
					isOK = false;
				} else {
					fmID = out.getProperty("id");
					fmPin = out.getProperty("pin");
				}
			}
		}
		return isOK;
	}

	public boolean changePassword(String id, String passwd, String newPasswd,
			String l) {
		boolean isOK = true;

		strUrl += (config.getProvServer() + ":" + config.getProvServerPort()
				+ "/" + config.getProvChannel() + "/" + "passwdChange");

		if (id == null || id.length() == 0 || passwd == null
				|| passwd.length() == 0 || l == null || l.length() == 0
				|| newPasswd == null || newPasswd.length() == 0) {
			strUrl += ("?u=" + id + "&" + "p=" + passwd + "&" + "np="
					+ newPasswd + "&" + "l=" + l);
			errMsg = "패스워드 변경 실패[04]";
			isOK = false;
		} else {
			strUrl += ("?u=" + URLEncoder.encode(id) + "&" + "p="
					+ URLEncoder.encode(passwd) + "&" + "np="
					+ URLEncoder.encode(newPasswd) + "&" + "l="
					+ URLEncoder.encode(l));

			BufferedReader in = null;
			HttpsURLConnection conn = null;
			URL url;
			int ret;
			String str, respStr = "";

			try {
				url = new URL(strUrl);
				conn = (HttpsURLConnection) url.openConnection();
				conn.setReadTimeout(10000);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");

				ret = conn.getResponseCode();
				str = conn.getResponseMessage();

				if (ret != 200) {
					errMsg = "패스워드 변경 실패[05]";
					isOK = false;
				} else {
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"), 1024);

					while ((str = in.readLine()) != null)
						respStr += str;
				}
			} catch (UnknownHostException e1) {
				// Host lookup failed: retry against the configured server IP
				isOK = true;
				if (SessionContext.getInstance().getSystemConfig()
						.getProvServerIp() != null
						&& SessionContext.getInstance().getSystemConfig()
								.getProvServerIp().trim().length() != 0) {
					strUrl = "https://";
					strUrl += SessionContext.getInstance()
							.getSystemConfig().getProvServerIp()
							+ ":"
							+ config.getProvServerPort()
							+ "/"
							+ config.getProvChannel()
							+ "/" + "passwdChange";
				} else {
					errMsg = "패스워드 변경 실패[06]";
					isOK = false;
				}
				if (id == null || id.length() == 0 || passwd == null
						|| passwd.length() == 0 || l == null
						|| l.length() == 0 || newPasswd == null
						|| newPasswd.length() == 0) {
					strUrl += ("?u=" + id + "&" + "p=" + passwd + "&"
							+ "np=" + newPasswd + "&" + "l=" + l);
					errMsg = "패스워드 변경 실패[04]";
					isOK = false;
				} else if (isOK) {
					in = null;
					conn = null;
					strUrl += ("?u=" + URLEncoder.encode(id) + "&" + "p="
							+ URLEncoder.encode(passwd) + "&" + "np="
							+ URLEncoder.encode(newPasswd) + "&" + "l="
							+ URLEncoder.encode(l));
					str = "";
					respStr = "";
					try {
						url = new URL(strUrl);
						conn = (HttpsURLConnection) url.openConnection();
						conn.setReadTimeout(10000);
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.setUseCaches(false);
						conn.setRequestMethod("GET");

						ret = conn.getResponseCode();
						str = conn.getResponseMessage();

						if (ret != 200) {
							errMsg = "패스워드 변경 실패[05]";
							isOK = false;
						} else {
							in = new BufferedReader(new InputStreamReader(
									conn.getInputStream(), "UTF-8"), 1024);

							while ((str = in.readLine()) != null)
								respStr += str;
						}
					} catch (Exception e) {
						errMsg = "패스워드 변경 실패[06]";
						isOK = false;
					} finally {
						try {
							if (in != null)
								in.close();
						} catch (Exception e) {
						}
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				errMsg = "패스워드 변경 실패[06]";
				isOK = false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}

			if (isOK) {
				Properties out;

				out = Utils.makeProperties(respStr, "\u0001");

				if (!out.containsKey("pin")) {
					if (Boolean.parseBoolean(out.getProperty("d")))
						errMsg = out.getProperty("t");
					else
						errMsg = "패스워드 변경 실패[07]";
					isOK = false;
				} else
					fmPin = out.getProperty("pin");
			}
		}
		return isOK;
	}

	public boolean doNewProvision(String id, String eid, String as, String l,
			String sms, String name, String devicePlatform,
			String platformVersion) {
		boolean isOK = true;

		strUrl += (config.getProvServer() + ":" + config.getProvServerPort()
				+ "/" + config.getProvChannel() + "/" + "provision" + "/" + "provAccount");

		if (id == null || id.length() == 0 || eid == null
				|| eid.length() == 0 || name == null || name.length() == 0
				|| sms == null || sms.length() == 0 || devicePlatform == null
				|| devicePlatform.length() == 0) {
			errMsg = "로그인 실패[04]";
			isOK = false;
		} else {
			boolean retry;
			BufferedReader in = null;
			HttpsURLConnection conn = null;
			URL url;
			int ret, retryCount;
			String str, respStr = "";

			strUrl += ("?u=" + URLEncoder.encode(id) + "&" + "eid="
					+ URLEncoder.encode(eid) + "&" + "sms="
					+ URLEncoder.encode(sms) + "&" + "n="
					+ URLEncoder.encode(name) + "&" + "df="
					+ URLEncoder.encode(devicePlatform));
			if (platformVersion != null && platformVersion.trim().length() > 0) {
				strUrl += ("&" + "pv=" + URLEncoder.encode(platformVersion));
			}
			if (l != null && l.length() != 0)
				strUrl += ("&" + "l=" + URLEncoder.encode(l));
			if (as != null && as.length() != 0)
				strUrl += ("&" + "as=" + URLEncoder.encode(as));

			try {
				retryCount = 0;
				do {
					retryCount++;
					if (conn != null)
						conn.disconnect();
					url = new URL(strUrl);

					conn = (HttpsURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");

					try {
						Thread.sleep(100);
					} catch (Exception e) {

					}
					ret = conn.getResponseCode();
					str = conn.getResponseMessage();

					if (ret != 200) {
						retry = true;
						if (retryCount > 4)
							retry = false;
					} else
						retry = false;
				} while (retry);

				if (ret != 200) {
					errMsg = "로그인 실패[05]";
					isOK = false;
				} else {
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"), 1024);

					while ((str = in.readLine()) != null)
						respStr += str;
				}
			} catch (UnknownHostException e1) {
				// Host lookup failed: retry against the configured server IP
				isOK = true;
				if (SessionContext.getInstance().getSystemConfig()
						.getProvServerIp() != null
						&& SessionContext.getInstance().getSystemConfig()
								.getProvServerIp().trim().length() != 0) {
					strUrl = "https://";
					strUrl += SessionContext.getInstance()
							.getSystemConfig().getProvServerIp()
							+ ":"
							+ config.getProvServerPort()
							+ "/"
							+ config.getProvChannel()
							+ "/"
							+ "provision"
							+ "/"
							+ "provAccount";
				} else {
					errMsg = "로그인 실패[06]";
					isOK = false;
				}
				if (id == null || id.length() == 0 || eid == null
						|| eid.length() == 0 || name == null
						|| name.length() == 0 || sms == null
						|| sms.length() == 0 || devicePlatform == null
						|| devicePlatform.length() == 0) {
					errMsg = "로그인 실패[04]";
					isOK = false;
				} else if (isOK) {
					in = null;
					conn = null;
					strUrl += ("?u=" + URLEncoder.encode(id) + "&" + "eid="
							+ URLEncoder.encode(eid) + "&" + "sms="
							+ URLEncoder.encode(sms) + "&" + "n="
							+ URLEncoder.encode(name) + "&" + "df="
							+ URLEncoder.encode(devicePlatform));
					if (platformVersion != null
							&& platformVersion.trim().length() > 0) {
						strUrl += ("&" + "pv="
								+ URLEncoder.encode(platformVersion));
					}
					if (l != null && l.length() != 0)
						strUrl += ("&" + "l=" + URLEncoder.encode(l));
					if (as != null && as.length() != 0)
						strUrl += ("&" + "as=" + URLEncoder.encode(as));
					str = "";
					respStr = "";
					try {
						retryCount = 0;
						do {
							retryCount++;
							if (conn != null)
								conn.disconnect();
							url = new URL(strUrl);

							conn = (HttpsURLConnection) url.openConnection();
							conn.setReadTimeout(10000);
							conn.setDoInput(true);
							conn.setDoOutput(false);
							conn.setUseCaches(false);
							conn.setRequestMethod("GET");

							try {
								Thread.sleep(100);
							} catch (Exception e) {

							}
							ret = conn.getResponseCode();
							str = conn.getResponseMessage();

							if (ret != 200) {
								retry = true;
								if (retryCount > 4)
									retry = false;
							} else
								retry = false;
						} while (retry);

						if (ret != 200) {
							errMsg = "로그인 실패[05]";
							isOK = false;
						} else {
							in = new BufferedReader(new InputStreamReader(
									conn.getInputStream(), "UTF-8"), 1024);

							while ((str = in.readLine()) != null)
								respStr += str;
						}
					} catch (Exception e) {
						errMsg = "로그인 실패[06]";
						isOK = false;
					} finally {
						try {
							if (in != null)
								in.close();
						} catch (Exception e) {
						}
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				errMsg = "로그인 실패[06]";
				isOK = false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}

			if (isOK) {
				Properties out;
				out = Utils.makeProperties(respStr, "\u0001");

				if (!out.containsKey("id") || !out.containsKey("pin")) {
					if (Boolean.parseBoolean(out.getProperty("d")))
						try {
							errMsg = new String(out.getProperty("t")
									.getBytes(), "UTF-8");
						} catch (Exception e1) {
						}
					else
						errMsg = "로그인 실패[07]";
					isOK = false;
				} else {
					fmID = out.getProperty("id");
					fmPin = out.getProperty("pin");
				}
			}
		}
		return isOK;
	}

	public boolean doCheckSubscriber(String id) {
		boolean isOK = true;

		strUrl += (config.getProvServer() + ":" + config.getProvServerPort()
				+ "/" + config.getProvChannel() + "/" + "provision" + "/" + "chkSubscriber");

		if (id == null || id.length() == 0) {
			errMsg = "Check Subscriber fault[04]";
			isOK = false;
		} else {
			boolean retry;
			BufferedReader in = null;
			HttpsURLConnection conn = null;
			URL url;
			int ret, retryCount;
			String str, respStr = "";

			strUrl += ("?u=" + URLEncoder.encode(id));

			try {
				retryCount = 0;
				do {
					retryCount++;
					if (conn != null)
						conn.disconnect();
					url = new URL(strUrl);

					conn = (HttpsURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");

					try {
						Thread.sleep(100);
					} catch (Exception e) {

					}
					ret = conn.getResponseCode();
					str = conn.getResponseMessage();

					if (ret != 200) {
						retry = true;
						if (retryCount > 4)
							retry = false;
					} else
						retry = false;

				} while (retry);

				if (ret != 200) {
					errMsg = "Check Subscriber fault[05]";
					isOK = false;
				} else {
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"), 1024);
					while ((str = in.readLine()) != null)
						respStr += str;
				}
			} catch (UnknownHostException e1) {
				// Host lookup failed: retry against the configured server IP, if any
				isOK = true;
				if (SessionContext.getInstance().getSystemConfig()
						.getProvServerIp() != null
						&& SessionContext.getInstance().getSystemConfig()
								.getProvServerIp().trim().length() != 0) {
					strUrl = "https://";
					strUrl += SessionContext.getInstance()
							.getSystemConfig().getProvServerIp()
							+ ":"
							+ config.getProvServerPort()
							+ "/"
							+ config.getProvChannel()
							+ "/"
							+ "provision"
							+ "/"
							+ "chkSubscriber";
					if (id == null || id.length() == 0) {
						errMsg = "Check Subscriber fault[04]";
						isOK = false;
					} else {
						in = null;
						conn = null;
						strUrl += ("?u=" + URLEncoder.encode(id));

						str = "";
						respStr = "";
						try {
							retryCount = 0;
							do {
								retryCount++;
								if (conn != null)
									conn.disconnect();
								url = new URL(strUrl);

								conn = (HttpsURLConnection) url.openConnection();
								conn.setReadTimeout(10000);
								conn.setDoInput(true);
								conn.setDoOutput(false);
								conn.setUseCaches(false);
								conn.setRequestMethod("GET");

								try {
									Thread.sleep(100);
								} catch (Exception e) {

								}
								ret = conn.getResponseCode();
								str = conn.getResponseMessage();

								if (ret != 200) {
									retry = true;
									if (retryCount > 4)
										retry = false;
								} else
									retry = false;

							} while (retry);

							if (ret != 200) {
								errMsg = "Check Subscriber fault[05]";
								isOK = false;
							} else {
								in = new BufferedReader(new InputStreamReader(
										conn.getInputStream(), "UTF-8"), 1024);
								while ((str = in.readLine()) != null)
									respStr += str;
							}
						} catch (Exception e) {
							// whatever was read before the failure is parsed below
						} finally {
							try {
								if (in != null)
									in.close();
							} catch (Exception e) {
							}
							conn.disconnect();
						}
					}
				}
			} catch (Exception e) {
				errMsg = "Check Subscriber fault[06]";
				isOK = false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}

			if (isOK) {
				Properties out;
				out = Utils.makeProperties(respStr, "\u0001");

				if (!out.containsKey("subscriber")) {
					if (Boolean.parseBoolean(out.getProperty("d")))
						try {
							errMsg = new String(out.getProperty("t").getBytes(),
									"UTF-8");
						} catch (Exception e1) {
						}
					else
						errMsg = "Check Subscriber fault[07]";
					isOK = false;
				} else {
					setSubscriber(out.getProperty("subscriber"));

					if (out.containsKey("deviceid")) {
						setDeviceId(out.getProperty("deviceid"));
					}
				}
			}
		}
		return isOK;
	}

	public boolean sendVerificationSms(String id, String sms) {
		boolean isOK = true;

		strUrl += (config.getProvServer() + ":" + config.getProvServerPort()
				+ "/" + config.getProvChannel() + "/" + "sms" + "/"
				+ "sendVerificationSms");

		if (id == null || id.length() == 0) {
			errMsg = "sms  send fault[04]";
			isOK = false;
		} else {
			boolean retry;
			BufferedReader in = null;
			HttpsURLConnection conn = null;
			URL url;
			int ret, retryCount;
			String str, respStr = "";

			strUrl += ("?u=" + URLEncoder.encode(id) + "&" + "sms="
					+ URLEncoder.encode(sms));

			try {
				retryCount = 0;
				do {
					retryCount++;
					if (conn != null)
						conn.disconnect();
					url = new URL(strUrl);

					conn = (HttpsURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");

					try {
						Thread.sleep(100);
					} catch (Exception e) {

					}
					ret = conn.getResponseCode();
					str = conn.getResponseMessage();

					if (ret != 200) {
						retry = true;
						if (retryCount > 4)
							retry = false;
					} else
						retry = false;

				} while (retry);

				if (ret != 200) {
					errMsg = "sms send fault[05]";
					isOK = false;
				} else {
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"), 1024);
					while ((str = in.readLine()) != null)
						respStr += str;
				}
			} catch (UnknownHostException e1) {
				errMsg = "sms send fault[06]";
				isOK = false;
			} catch (Exception e) {
				errMsg = "sms send fault[06]";
				isOK = false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}

			if (isOK) {
				Utils.makeProperties(respStr, ",");

				if (respStr.toLowerCase().equals("ok")) {
					return true;
				} else if (respStr.toLowerCase().contains("fail")) {
					DataManager.getIntance().setConfirmationNumberExceed(true);
					return false;
				} else {
					errMsg = "sms send fault[07]";
					isOK = false;
				}
			}
		}
		return isOK;
	}

	public boolean smsVerification(String id, String verificationCode, String sms) {
		boolean isOK = true;

		strUrl += (config.getProvServer() + ":" + config.getProvServerPort()
				+ "/" + config.getProvChannel() + "/" + "sms" + "/"
				+ "smsVerification");

		if (id == null || id.length() == 0 || verificationCode == null
				|| verificationCode.length() == 0) {
			strUrl += ("?u=" + id + "&" + "verificationCode=" + verificationCode);
			errMsg = "sms  verificationCode fault[04]";
			isOK = false;
		} else {
			boolean retry;
			BufferedReader in = null;
			HttpsURLConnection conn = null;
			URL url;
			int ret, retryCount;
			String str, respStr = "";

			strUrl += ("?u=" + URLEncoder.encode(id) + "&" + "sms="
					+ URLEncoder.encode(sms) + "&" + "vc="
					+ URLEncoder.encode(verificationCode));

			try {
				retryCount = 0;
				do {
					retryCount++;
					if (conn != null)
						conn.disconnect();
					url = new URL(strUrl);

					conn = (HttpsURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");

					try {
						Thread.sleep(100);
					} catch (Exception e) {

					}
					ret = conn.getResponseCode();
					str = conn.getResponseMessage();

					if (ret != 200) {
						retry = true;
						if (retryCount > 4)
							retry = false;
					} else
						retry = false;

				} while (retry);

				if (ret != 200) {
					errMsg = "sms verificationCode fault[05]";
					isOK = false;
				} else {
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"), 1024);
					while ((str = in.readLine()) != null)
						respStr += str;
				}
			} catch (UnknownHostException e1) {
				// Host lookup failed: retry against the configured server IP
				isOK = true;
				if (SessionContext.getInstance().getSystemConfig()
						.getProvServerIp() != null
						&& SessionContext.getInstance().getSystemConfig()
								.getProvServerIp().trim().length() != 0) {
					strUrl = "https://";
					strUrl += SessionContext.getInstance()
							.getSystemConfig().getProvServerIp()
							+ ":"
							+ config.getProvServerPort()
							+ "/"
							+ config.getProvChannel()
							+ "/"
							+ "sms"
							+ "/"
							+ "smsVerification";
				} else {
					errMsg = "sms verificationCode fault[06]";
					isOK = false;
				}
				if (id == null || id.length() == 0
						|| verificationCode == null
						|| verificationCode.length() == 0) {
					strUrl += ("?u=" + id + "&" + "verificationCode="
							+ verificationCode);
					errMsg = "sms  verificationCode fault[04]";
					isOK = false;
				} else if (isOK) {
					in = null;
					conn = null;
					strUrl += ("?u=" + URLEncoder.encode(id) + "&" + "sms="
							+ URLEncoder.encode(sms) + "&" + "vc="
							+ URLEncoder.encode(verificationCode));

					str = "";
					respStr = "";
					try {
						retryCount = 0;
						do {
							retryCount++;
							if (conn != null)
								conn.disconnect();
							url = new URL(strUrl);

							conn = (HttpsURLConnection) url.openConnection();
							conn.setReadTimeout(10000);
							conn.setDoInput(true);
							conn.setDoOutput(false);
							conn.setUseCaches(false);
							conn.setRequestMethod("GET");

							try {
								Thread.sleep(100);
							} catch (Exception e) {

							}
							ret = conn.getResponseCode();
							str = conn.getResponseMessage();

							if (ret != 200) {
								retry = true;
								if (retryCount > 4)
									retry = false;
							} else
								retry = false;

						} while (retry);

						if (ret != 200) {
							errMsg = "sms verificationCode fault[05]";
							isOK = false;
						} else {
							in = new BufferedReader(new InputStreamReader(
									conn.getInputStream(), "UTF-8"), 1024);
							while ((str = in.readLine()) != null)
								respStr += str;
						}
					} catch (Exception e) {
						errMsg = "sms verificationCode fault[06]";
						isOK = false;
					} finally {
						try {
							if (in != null)
								in.close();
						} catch (Exception e) {
						}
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				errMsg = "sms verificationCode fault[06]";
				isOK = false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}

			if (isOK) {
				if (respStr.toLowerCase().indexOf("ok") != -1)
					isOK = true;
				else {
					errMsg = "sms verificationCode fault[07]";
					isOK = false;
				}
			}
		}
		return isOK;
	}

	public boolean doTerminateAccount(String fmid, String fmpin) {
		boolean isOK = true;

		strUrl += (config.getProvServer() + ":" + config.getProvServerPort()
				+ "/" + config.getProvChannel() + "/" + "provision" + "/"
				+ "terminateAccount");

		if (fmid == null || fmid.length() == 0 || fmpin == null
				|| fmpin.length() == 0) {
			errMsg = "Terminate Account fault[04]";
			isOK = false;
		} else {
			boolean retry;
			BufferedReader in = null;
			HttpsURLConnection conn = null;
			URL url;
			int ret, retryCount;
			String str, respStr = "";

			strUrl += ("?fmid=" + URLEncoder.encode(fmid) + "&" + "fmpin="
					+ URLEncoder.encode(fmpin));

			try {
				retryCount = 0;
				do {
					retryCount++;
					if (conn != null)
						conn.disconnect();
					url = new URL(strUrl);

					conn = (HttpsURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");

					try {
						Thread.sleep(100);
					} catch (Exception e) {

					}
					ret = conn.getResponseCode();
					str = conn.getResponseMessage();

					if (ret != 200) {
						retry = true;
						if (retryCount > 4)
							retry = false;
					} else
						retry = false;

				} while (retry);

				if (ret != 200) {
					errMsg = "Terminate Account fault[05]";
					isOK = false;
				} else {
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"), 1024);
					while ((str = in.readLine()) != null)
						respStr += str;
				}
			} catch (UnknownHostException e1) {
				// Host lookup failed: retry against the configured server IP
				isOK = true;
				if (SessionContext.getInstance().getSystemConfig()
						.getProvServerIp() != null
						&& SessionContext.getInstance().getSystemConfig()
								.getProvServerIp().trim().length() != 0) {
					strUrl = "https://";
					strUrl += SessionContext.getInstance()
							.getSystemConfig().getProvServerIp()
							+ ":"
							+ config.getProvServerPort()
							+ "/"
							+ config.getProvChannel()
							+ "/"
							+ "provision"
							+ "/"
							+ "terminateAccount";
				} else {
					errMsg = "Terminate Account fault[06]";
					isOK = false;
				}
				if (fmid == null || fmid.length() == 0 || fmpin == null
						|| fmpin.length() == 0) {
					errMsg = "Terminate Account fault[04]";
					isOK = false;
				} else if (isOK) {
					in = null;
					conn = null;
					strUrl += ("?fmid=" + URLEncoder.encode(fmid) + "&"
							+ "fmpin=" + URLEncoder.encode(fmpin));

					str = "";
					respStr = "";
					try {
						retryCount = 0;
						do {
							retryCount++;
							if (conn != null)
								conn.disconnect();
							url = new URL(strUrl);

							conn = (HttpsURLConnection) url.openConnection();
							conn.setReadTimeout(10000);
							conn.setDoInput(true);
							conn.setDoOutput(false);
							conn.setUseCaches(false);
							conn.setRequestMethod("GET");

							try {
								Thread.sleep(100);
							} catch (Exception e) {

							}
							ret = conn.getResponseCode();
							str = conn.getResponseMessage();

							if (ret != 200) {
								retry = true;
								if (retryCount > 4)
									retry = false;
							} else
								retry = false;

						} while (retry);

						if (ret != 200) {
							errMsg = "Terminate Account fault[05]";
							isOK = false;
						} else {
							in = new BufferedReader(new InputStreamReader(
									conn.getInputStream(), "UTF-8"), 1024);
							while ((str = in.readLine()) != null)
								respStr += str;
						}
					} catch (Exception e) {
						errMsg = "Terminate Account fault[06]";
						isOK = false;
					} finally {
						try {
							if (in != null)
								in.close();
						} catch (Exception e) {
						}
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				errMsg = "Terminate Account fault[06]";
				isOK = false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}

			if (isOK) {
				if (respStr.toLowerCase().indexOf("ok") != -1)
					isOK = true;
				else {
					errMsg = "sms verificationCode fault[07]";
					isOK = false;
				}
			}
		}
		return isOK;
	}

	public boolean doTellAFriend(String fmid, String fmpin, String sms,
			String countryCode) {
		boolean isOK = true;

		strUrl += (config.getProvServer() + ":" + config.getProvServerPort()
				+ "/" + config.getProvChannel() + "/" + "sms" + "/"
				+ "tellAFriend");

		if (fmid == null || fmid.trim().length() == 0 || fmpin == null
				|| fmpin.trim().length() == 0 || sms == null
				|| sms.trim().length() == 0) {
			errMsg = "TellAFriend Account fault[04]";
			isOK = false;
		} else {
			boolean retry;
			BufferedReader in = null;
			HttpsURLConnection conn = null;
			URL url;
			int ret, retryCount;
			String str, respStr = "";

			strUrl += ("?fmid=" + URLEncoder.encode(fmid) + "&" + "fmpin="
					+ URLEncoder.encode(fmpin) + "&" + "sms="
					+ URLEncoder.encode(sms) + "&" + "cc="
					+ URLEncoder.encode(countryCode));

			try {
				retryCount = 0;
				do {
					retryCount++;
					if (conn != null)
						conn.disconnect();
					url = new URL(strUrl);

					conn = (HttpsURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setUseCaches(false);
					conn.setRequestMethod("GET");

					try {
						Thread.sleep(100);
					} catch (Exception e) {

					}
					ret = conn.getResponseCode();
					str = conn.getResponseMessage();

					if (ret != 200) {
						retry = true;
						if (retryCount > 4)
							retry = false;
					} else
						retry = false;

				} while (retry);

				if (ret != 200) {
					errMsg = "TellAFriend Account fault[05]";
					isOK = false;
				} else {
					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"), 1024);
					while ((str = in.readLine()) != null)
						respStr += str;
				}
			} catch (UnknownHostException e1) {
				// Host lookup failed: retry against the configured server IP
				isOK = true;
				if (SessionContext.getInstance().getSystemConfig()
						.getProvServerIp() != null
						&& SessionContext.getInstance().getSystemConfig()
								.getProvServerIp().trim().length() != 0) {
					strUrl = "https://";
					strUrl += SessionContext.getInstance()
							.getSystemConfig().getProvServerIp()
							+ ":"
							+ config.getProvServerPort()
							+ "/"
							+ config.getProvChannel()
							+ "/"
							+ "sms"
							+ "/"
							+ "tellAFriend";
				} else {
					errMsg = "TellAFriend Account fault[06]";
					isOK = false;
				}
				if (fmid == null || fmid.trim().length() == 0
						|| fmpin == null || fmpin.trim().length() == 0
						|| sms == null || sms.trim().length() == 0) {
					errMsg = "TellAFriend Account fault[04]";
					isOK = false;
				} else if (isOK) {
					in = null;
					conn = null;
					strUrl += ("?fmid=" + URLEncoder.encode(fmid) + "&"
							+ "fmpin=" + URLEncoder.encode(fmpin) + "&"
							+ "sms=" + URLEncoder.encode(sms) + "&" + "cc="
							+ URLEncoder.encode(countryCode));

					str = "";
					respStr = "";
					try {
						retryCount = 0;
						do {
							retryCount++;
							if (conn != null)
								conn.disconnect();
							url = new URL(strUrl);

							conn = (HttpsURLConnection) url.openConnection();
							conn.setReadTimeout(10000);
							conn.setDoInput(true);
							conn.setDoOutput(false);
							conn.setUseCaches(false);
							conn.setRequestMethod("GET");

							try {
								Thread.sleep(100);
							} catch (Exception e) {

							}
							ret = conn.getResponseCode();
							str = conn.getResponseMessage();

							if (ret != 200) {
								retry = true;
								if (retryCount > 4)
									retry = false;
							} else
								retry = false;

						} while (retry);

						if (ret != 200) {
							errMsg = "TellAFriend Account fault[05]";
							isOK = false;
						} else {
							in = new BufferedReader(new InputStreamReader(
									conn.getInputStream(), "UTF-8"), 1024);
							while ((str = in.readLine()) != null)
								respStr += str;
						}
					} catch (Exception e) {
						errMsg = "TellAFriend Account fault[06]";
						isOK = false;
					} finally {
						try {
							if (in != null)
								in.close();
						} catch (Exception e) {
						}
						conn.disconnect();
					}
				}
			} catch (Exception e) {
				errMsg = "TellAFriend Account fault[06]";
				isOK = false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
				conn.disconnect();
			}

			if (isOK) {
				if (respStr.toLowerCase().indexOf("ok") != -1)
					isOK = true;
				else {
					errMsg = "TellAFriend fault[07]";
					isOK = false;
				}
			}
		}
		return isOK;
	}

	private static boolean trustAllHosts() {
		boolean isOK = true;
		// Install a TLS context backed by the platform's default trust managers

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			isOK = false;
		}
		return isOK;
	}

	public String getFmID() {
		return fmID;
	}

	public String getFmPin() {
		return fmPin;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setSubscriber(String subscriber) {
		this.subscriber = subscriber;
	}

	public String getSubscriber() {
		return subscriber;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void confirmationNumberExceedDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(SessionContext
				.getInstance().getSvcContext());
		dialog.setTitle(
				SessionContext.getInstance().getSvcContext()
						.getString(R.string.confirmation_failure))
				.setMessage(
						SessionContext
								.getInstance()
								.getSvcContext()
								.getString(R.string.confirmation_failure_message))
				.setCancelable(false)
				.setPositiveButton(
						SessionContext.getInstance().getSvcContext()
								.getString(R.string.button_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DataManager.getIntance()
										.cancelProgressDialog();
							}
						}).show();
	}
}
