/*
 * Update-check result from the server. It holds the latest versionCode and versionName, a download
 * location and release notes, together with the shared status code and message.
 */
package com.privetia.englishprimary.bean;

public class VersionBean extends JsonResultBean {
	private int versionCode;
	private String versionName;
	/** 新版本的下载地址 */
	private String url;
	/** 更新说明 */
	private String content;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
