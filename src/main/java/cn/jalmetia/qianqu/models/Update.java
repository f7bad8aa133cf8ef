/*
 * Version info that Jackson fills through its setters, so the JSON keys must be versionCode,
 * changeLog and downUrl; other keys are ignored instead of failing the parse.
 */
package cn.jalmetia.qianqu.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 新版本信息(version/new, version/getLastVersion)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Update implements Serializable {

	private int versionCode;
	private String changeLog;
	private String downUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getChangeLog() {
		return changeLog;
	}

	public void setChangeLog(String changeLog) {
		this.changeLog = changeLog;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
