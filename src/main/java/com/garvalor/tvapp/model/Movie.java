/*
 * Mutable holder for one feed video, filled through setters and read by the list adapter for
 * title, thumbnail, view count and YouTube id; recordId and videoType have setters but no getters.
 */
package com.garvalor.tvapp.model;

/**
 * One video of the feed, as a list row.
 */
public class Movie {
	/**
	 * Fields never set stay 0 or null, so an unset view count shows as 0.
	 */
	private int recordId, videoType, viewCount, rowType, subCat;
	private String title, youTubeId, thumbnailUrl;

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public String getYouTubeId() {
		return youTubeId;
	}

	public void setYouTubeId(String youTubeId) {
		this.youTubeId = youTubeId;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getRowType() {
		return rowType;
	}

	public void setRowType(int rowType) {
		this.rowType = rowType;
	}

	public int getSubCat() {
		return subCat;
	}

	public void setSubCat(int subCat) {
		this.subCat = subCat;
	}
}
