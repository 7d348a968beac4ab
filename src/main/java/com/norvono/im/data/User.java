/*
 * Holds one account's credentials and moves them between memory, two files in a system
 * subdirectory of the given base directory, and the calls of ProvisionAccount. secure.ini holds
 * the user ID encrypted with IMTripleDES, and fmsecure.ini holds the fm ID and PIN as plain text
 * lines. Every operation reports through a shared Result: helpers set an error code on it and
 * return it, and callers stop at the first nonzero code. Network operations first check the
 * session's net state. Except for provisioning, they reload the fm ID and PIN from disk before
 * calling ProvisionAccount.
 */
package com.norvono.im.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norvono.im.work.IMTripleDES;
import com.norvono.im.work.ProvisionAccount;
import com.norvono.util.Base64;

import java.io.File;
import java.io.RandomAccessFile;

public class User {

	/**
	 * The same fixed key encrypts and decrypts secure.ini, so changing it makes files written
	 * earlier unreadable.
	 */
	private static final byte[] SESSION_KEY = "012345678901234567890123".getBytes();
	private String userID;
	private String password;
	private String fmID;
	private String fmPIN;
	private String chatPassword;
	private String baseDir = null;

	private IMTripleDES des = null;
	/**
	 * Shared across calls; a code set by one step stays on it for the next step unless a method
	 * replaces it with a new Result.
	 */
	private Result result;


	public User(String baseDir) {
		this.baseDir = baseDir + MIMSConst.FILE_SP + "system";
		des = new IMTripleDES();
		result = new Result();
	}

	/**
	 * Expects three lines, as written by writeToSecureFile: the Base64 ciphertext, the Base64 IV
	 * and the decimal padding count. A missing file sets 103 and a missing or blank line sets 101.
	 * Any exception, such as an unparsable padding count, sets 1. userID is updated only when all
	 * three lines are read.
	 */
	private Result readFromSecureFile() {
		Result r = this.result;
		File secureFile = new File(baseDir + MIMSConst.FILE_SP + "secure.ini");

		if (!secureFile.exists()) {
			result.setCode(103);
		} else {
			RandomAccessFile _raf = null;

			try {
				_raf = new RandomAccessFile(secureFile, "r");

				String sEncData = _raf.readLine();
				if (sEncData == null || sEncData.trim().length() == 0) {
					result.setCode(101);
				} else {
					byte[] bEncData = Base64.decode(sEncData.getBytes());

					sEncData = _raf.readLine();
					if (sEncData == null || sEncData.trim().length() == 0) {
						result.setCode(101);
					} else {
						byte[] iv = Base64.decode(sEncData.getBytes());

						sEncData = _raf.readLine();
						if (sEncData == null || sEncData.trim().length() == 0) {
							result.setCode(101);
						} else {
							int numPaddingBytes = Integer.parseInt(sEncData);

							userID = new String(des.decryptByIV(SESSION_KEY, iv, bEncData, numPaddingBytes));
						}
					}
				}
			} catch (Exception e) {
				result.setCode(1);
			} finally {
				if (_raf != null) {
					try {
						_raf.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return r;
	}

	private Result writeToSecureFile() {
		Result r = this.result;
		byte[] bEncData;
		// The session sequence number is passed to encrypt. The IV and padding count written below
		// are read from des after that call, and readFromSecureFile passes them back to
		// decryptByIV.
		int seqNum = SessionContext.getInstance().getSeqNum();
		RandomAccessFile _raf = null;

		try {
			File dirSystem = new File(baseDir);
			if (!dirSystem.exists()) {
				dirSystem.mkdirs();
			}

			_raf = new RandomAccessFile(baseDir + MIMSConst.FILE_SP + "secure.ini", "rw");

			bEncData = des.encrypt(SESSION_KEY, seqNum, userID.getBytes());

			_raf.writeBytes(new String(Base64.encode(bEncData)) + "\n");
			_raf.writeBytes(new String(Base64.encode(des.getIv())) + "\n");
			_raf.writeBytes(Integer.toString(des.getNumPaddingBytes()) + "\n");
		} catch (Exception e) {
			result.setCode(1);
		} finally {
			if (_raf != null) {
				try {
					_raf.close();
				} catch (Exception e) {
				}
			}
		}

		return r;
	}

	public void deleteSecureFile() {
		File secureFile = new File(baseDir + MIMSConst.FILE_SP + "secure.ini");
		secureFile.delete();
	}

	/**
	 * Restores a saved session without the network: it reads the user ID from secure.ini, then the
	 * fm ID and PIN from fmsecure.ini. The password is not stored on disk, so it stays whatever
	 * this object already held.
	 */
	public Result login() {
		Result r = null;

		result = readFromSecureFile();
		if (result.getCode() != 0) {
			r = result;
		} else {
			result = readFromFMSecureFile();
			if (result.getCode() != 0) {
				r = result;
			} else {
				r = result;
			}
		}

		return r;
	}

	/**
	 * Holds the password in memory only and writes the user ID to disk before provisioning. A
	 * write failure returns before any network call, and null is passed for the emergency number
	 * and alarm tone.
	 */
	public Result login(String useriD, String password) {
		Result r = null;

		this.userID = useriD;
		this.password = password;
		chatPassword = password;
		result = new Result();

		result = writeToSecureFile();
		if (result.getCode() != 0) {
			r = result;
		} else {
			result = doProvision(useriD, password, null, null);
			r = result;
		}

		return r;
	}

	public Result login(String phoneNumber, String name, String devicePlatform, String platformVersion) {
		Result r = null;

		this.userID = phoneNumber;
		result = new Result();

		result = writeToSecureFile();
		if (result.getCode() != 0) {
			r = result;
		} else {
			result = doNewProvision(phoneNumber, name, devicePlatform, platformVersion);
			r = result;
		}

		return r;
	}

	private Result readFromFMSecureFile() {
		Result r = this.result;
		File secureFile = new File(baseDir, "fmsecure.ini");

		if (!secureFile.exists()) {
			result.setCode(103);
		} else {
			RandomAccessFile _raf = null;

			try {
				_raf = new RandomAccessFile(secureFile, "r");

				// Takes the first two lines as they are, with no blank check; a one-line file
				// leaves fmPIN null and the code unchanged.
				fmID = _raf.readLine();
				fmPIN = _raf.readLine();
			} catch (Exception e) {
				result.setCode(1);
			} finally {
				if (_raf != null) {
					try {
						_raf.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return r;
	}

	private Result writeToFMSecureFile() {
		Result r = this.result;

		// Either value null or empty sets 119 and nothing is written; the PIN is written without a
		// trailing newline.
		if ((fmID == null) || (fmID.length() == 0) || (fmPIN == null) || (fmPIN.length() == 0)) {
			result.setCode(119);
		} else {
			RandomAccessFile _raf = null;

			try {
				File dirSystem = new File(baseDir);
				if (!dirSystem.exists()) {
					dirSystem.mkdirs();
				}

				_raf = new RandomAccessFile(baseDir + MIMSConst.FILE_SP + "fmsecure.ini", "rw");
				// drop old content so a shorter ID or PIN leaves no trailing bytes
				_raf.setLength(0);

				_raf.writeBytes(fmID);
				_raf.writeBytes("\n");
				_raf.writeBytes(fmPIN);
			} catch (Exception e) {
				result.setCode(1);
			} finally {
				if (_raf != null) {
					try {
						_raf.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return r;
	}

	public void deleteFMSecureFile() {
		File secureFile = new File(baseDir + MIMSConst.FILE_SP + "fmsecure.ini");
		secureFile.delete();
	}

	/**
	 * Net state 0 sets 2 without calling ProvisionAccount. An init or provision failure sets 121
	 * with ProvisionAccount's error text. On success the returned fm ID and PIN are saved, and a
	 * write error comes back as 1 or 119.
	 */
	public Result doProvision(String userID, String password, String emergencyNumber, String alarmTone) {
		Result r;

		if (SessionContext.getInstance().getNetState() == 0) {
			result.setCode(2);
			r = result;
		} else {
			ProvisionAccount pa = new ProvisionAccount();

			if (!pa.init()) {
				result.setCode(121);
				result.setText(pa.getErrMsg());
				r = result;
			} else {
				String lang = System.getProperty("user.language");

				if (!pa.doProvision(userID, password, emergencyNumber, alarmTone, lang)) {
					result.setCode(121);
					result.setText(pa.getErrMsg());
					r = result;
				} else {
					this.fmID = pa.getFmID();
					this.fmPIN = pa.getFmPin();
					result = this.writeToFMSecureFile();
					r = result;
				}
			}
		}

		return r;
	}

	public Result changePassword(String userID, String oldPassword, String newPassword) {
		Result r;

		if (SessionContext.getInstance().getNetState() == 0) {
			result.setCode(2);
			r = result;
		} else {
			result = readFromSecureFile();
			if (result.getCode() != 0) {
				r = result;
			} else {
				result = readFromFMSecureFile();
				if (result.getCode() != 0) {
					r = result;
				} else {
					// The user ID from secure.ini and the in-memory password must both match. The
					// password is never read from disk, so it must be set earlier on this object
					// by login with a password; a null password fails here with 104.
					if (!this.userID.equals(userID) || !oldPassword.equals(this.password)) {
						result.setCode(104);
						r = result;
					} else {
						ProvisionAccount pa = new ProvisionAccount();

						if (!pa.init()) {
							result.setCode(120);
							result.setText(pa.getErrMsg());
							r = result;
						} else {
							String lang = System.getProperty("user.language");

							// The current fm PIN is sent, not the old password. On success the new
							// PIN is saved before the password changes, so a failed fmsecure.ini
							// write leaves the password unchanged.
							if (!pa.changePassword(userID, fmPIN, newPassword, lang)) {
								result.setCode(120);
								result.setText(pa.getErrMsg());
								r = result;
							} else {
								this.fmPIN = pa.getFmPin();
								result = writeToFMSecureFile();
								if (result.getCode() != 0) {
									r = result;
								} else {
									this.password = newPassword;
									this.chatPassword = newPassword;
									result = writeToSecureFile();
									r = result;
								}
							}
						}
					}
				}
			}
		}

		return r;
	}

	/**
	 * The device ID comes from the telephony service. When it is null or blank it falls back to
	 * the Wi-Fi MAC address, or to null when there is no connection info. The phone number also
	 * serves as the emergency number, and the SMS number comes from the session's personal info.
	 */
	public Result doNewProvision(String phoneNumber, String name, String devicePlatform, String platformVersion) {
		Result r;
		TelephonyManager telMgr = (TelephonyManager) SessionContext.getInstance().getSvcContext().getSystemService(Context.TELEPHONY_SERVICE);

		if (SessionContext.getInstance().getNetState() == 0) {
			result.setCode(2);
			r = result;
		} else {
			ProvisionAccount pa = new ProvisionAccount();

			if (!pa.init()) {
				result.setCode(121);
				result.setText(pa.getErrMsg());
				r = result;
			} else {
				String lang = System.getProperty("user.language");
				String deviceID = null;
				String emergencyNumber = phoneNumber;

				deviceID = telMgr.getDeviceId();

				if (deviceID == null || deviceID.trim().length() == 0) {
					WifiManager wifiManager = (WifiManager) SessionContext.getInstance().getSvcContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo == null) {
						deviceID = null;
					} else {
						deviceID = wifiInfo.getMacAddress();
					}
				}

				String smsNumber = SessionContext.getInstance().getPersonalInfo().getMobile();

				if (!pa.doNewProvision(phoneNumber, deviceID, emergencyNumber, lang, smsNumber, name, devicePlatform, platformVersion)) {
					result.setCode(121);
					result.setText(pa.getErrMsg());
					r = result;
				} else {
					this.fmID = pa.getFmID();
					this.fmPIN = pa.getFmPin();
					result = this.writeToFMSecureFile();
					r = result;
				}
			}
		}

		return r;
	}

	/**
	 * Needs the fm ID and PIN from fmsecure.ini; any failure sets 127, and on success both files
	 * stay in place and the code is left as it was.
	 */
	public Result doTerminateAccount() {
		Result r;

		if (SessionContext.getInstance().getNetState() == 0) {
			result.setCode(2);
			r = result;
		} else {
			result = this.readFromFMSecureFile();
			if (result.getCode() != 0) {
				r = result;
			} else {
				ProvisionAccount pa = new ProvisionAccount();

				if (!pa.init()) {
					result.setCode(127);
					result.setText(pa.getErrMsg());
					r = result;
				} else {
					if (!pa.doTerminateAccount(fmID, fmPIN)) {
						result.setCode(127);
						result.setText(pa.getErrMsg());
						r = result;
					} else {
						r = result;
					}
				}
			}
		}

		return r;
	}

	/**
	 * Same flow as doTerminateAccount, with 131 as the failure code.
	 */
	public Result doTellAFriend(String smsNumber, String countryCode) {
		Result r;

		if (SessionContext.getInstance().getNetState() == 0) {
			result.setCode(2);
			r = result;
		} else {
			result = this.readFromFMSecureFile();
			if (result.getCode() != 0) {
				r = result;
			} else {
				ProvisionAccount pa = new ProvisionAccount();

				if (!pa.init()) {
					result.setCode(131);
					result.setText(pa.getErrMsg());
					r = result;
				} else {
					if (!pa.doTellAFriend(fmID, fmPIN, smsNumber, countryCode)) {
						result.setCode(131);
						result.setText(pa.getErrMsg());
						r = result;
					} else {
						r = result;
					}
				}
			}
		}

		return r;
	}

	public String getUserID() {
		return userID;
	}

	public String getPassword() {
		return password;
	}

	public String getFmID() {
		return fmID;
	}

	public String getFmPIN() {
		return fmPIN;
	}

}
