package com.quaranix.android.model;

/**
 * A banner of the home screen's slide: picture url, page url and the job it opens.
 */
public class HorizontalSlideModel {
	/**
	 * Every field stays null until its setter is called; no setter checks or converts the value it
	 * gets.
	 */
	private String id;
	private String url;
	private String pageUrl;
	private String jobid;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public String getJobid() {
		return jobid;
	}

	public void setJobid(String jobid) {
		this.jobid = jobid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
