package com.norvono.im.data;

public class UpgradeInfo {
	boolean requireUpgrade;
	String version;
	String downloadURL;
	String releaseNote;

	public boolean isRequireUpgrade() {
		return requireUpgrade;
	}

	public void setRequireUpgrade(boolean requireUpgrade) {
		this.requireUpgrade = requireUpgrade;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getReleaseNote() {
		return releaseNote;
	}

	public void setReleaseNote(String releaseNote) {
		this.releaseNote = releaseNote;
	}
}
