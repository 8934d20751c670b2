package com.belrerex.android.entity;

import java.util.List;

/**
 * One favourites group: its category header and the latest favourite item in it. type "0" is
 * news, anything else knowledge.
 */
public class CollectEntity {

	private String id;
	/**
	 * Compared as text: "0" is news, any other value knowledge.
	 */
	private String type;
	/**
	 * May be null, being an Integer.
	 */
	private Integer categoryId;
	private String categoryName;
	/**
	 * A String, since it is shown with setText.
	 */
	private String categoryCount;
	/**
	 * Colour string for Color.parseColor, e.g. "#RRGGBB".
	 */
	private String color;
	private String title;
	/**
	 * No default list here, unlike the stored entities, so this may be null.
	 */
	private List<String> picurlList;
	private String source;
	private String from;
	private String sourceUrl;
	private String summary;
	/**
	 * No default of 0 here, unlike BannerEntity, so this may be null.
	 */
	private Long createTime;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryCount() {
		return categoryCount;
	}

	public String getColor() {
		return color;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getPicurlList() {
		return picurlList;
	}

	public String getSource() {
		return source;
	}

	public String getFrom() {
		return from;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public String getSummary() {
		return summary;
	}

	public Long getCreateTime() {
		return createTime;
	}

}
