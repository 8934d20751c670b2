/*
 * Maps a news item to the ORMLite table tbl_news and also travels as a Serializable object. The
 * string ncKey is the table's primary key, while the numeric id is an ordinary column. Picture
 * URLs exist in two forms: pictureListStringValues is stored as text, whereas picurlList is marked
 * persisted=false and lives only in memory. The BannerEntity constructor builds a news item from a
 * banner. It copies the banner's display fields and fills picurlList from one of the banner's two
 * picture forms, leaving every other field at its default.
 */
package com.belrerex.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.social.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "tbl_news")
public class NewsEntity implements Serializable {
	
	private static final long serialVersionUID = 4463936647351406633L;

	/**
	 * Primary key of tbl_news: rows are identified by ncKey, not by id, so two entities with the
	 * same ncKey map to the same row.
	 */
	@DatabaseField(id = true)
	private String ncKey;
	@DatabaseField
	private Integer id;
	@DatabaseField
	private String title;
	/**
	 * This 0L default, like the 0 defaults of commentNum, collectStatus, userLike, commentType and
	 * addressTag, holds until a setter or the banner constructor overwrites it.
	 */
	@DatabaseField
	private Long createTime = 0L;
	@DatabaseField
	private Integer commentNum = 0;
	@DatabaseField
	private String summary;
	@DatabaseField
	private String newsDetail;
	@DatabaseField
	private String source;
	@DatabaseField
	private String sourceUrl;
	@DatabaseField
	private String from;
	@DatabaseField
	private Integer categoryId;
	@DatabaseField
	private Integer collectStatus = 0;
	@DatabaseField
	private Integer userLike = 0;
	/**
	 * Stored text form of the pictures; the banner constructor never sets this field and only
	 * reads the banner's own string.
	 */
	@DatabaseField
	private String pictureListStringValues;
	/**
	 * persisted=false keeps the list out of the table, so an entity loaded from the database holds
	 * the empty default list until something sets it.
	 */
	@DatabaseField(persisted = false)
	private List<String> picurlList = new ArrayList<String>();
	@DatabaseField
	private Integer commentType = 0;
	@DatabaseField
	private String commentStr;

	@DatabaseField
	private Integer addressTag = 0;
	
	@DatabaseField
	private Integer topicId; //专题id, 非专题新闻topicId = null

	public NewsEntity() {
		super();
	}

	/**
	 * Copies id, title, from, summary, source, sourceUrl and createTime from the banner; ncKey
	 * stays null and categoryId, topicId and the counters keep their defaults until set
	 * separately.
	 */
	public NewsEntity(BannerEntity b) {
		super();
		this.id = b.getId();
		this.title = b.getTitle();
		this.from = b.getFrom();
		this.summary = b.getSummary();
		this.source = b.getSource();
		this.sourceUrl = b.getSourceUrl();
		this.createTime = b.getCreateTime();
		// A non-blank banner string wins and is parsed through CacheTools.getPictureList; only
		// when it is blank is the banner's list taken as it is.
		if(!StringUtil.isBlank(b.getPictureListStringValues())) {
			this.setPicurlList(CacheTools.getPictureList(b.getPictureListStringValues()));
		} else {
			this.setPicurlList(b.getPicurlList());
		}
	}

	public String getNcKey() {
		return ncKey;
	}

	public void setNcKey(String ncKey) {
		this.ncKey = ncKey;
	}
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getNewsDetail() {
		return newsDetail;
	}

	public void setNewsDetail(String newsDetail) {
		this.newsDetail = newsDetail;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Integer getCollectStatus() {
		return collectStatus;
	}

	public void setCollectStatus(Integer collectStatus) {
		this.collectStatus = collectStatus;
	}

	public Integer getUserLike() {
		return userLike;
	}

	public void setUserLike(Integer userLike) {
		this.userLike = userLike;
	}

	public List<String> getPicurlList() {
		return picurlList;
	}

	public void setPicurlList(List<String> picurlList) {
		this.picurlList = picurlList;
	}

	public String getPictureListStringValues() {
		return pictureListStringValues;
	}

	public void setPictureListStringValues(String pictureListStringValues) {
		this.pictureListStringValues = pictureListStringValues;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getCommentType() {
		return commentType;
	}

	public void setCommentType(Integer commentType) {
		this.commentType = commentType;
	}

	public String getCommentStr() {
		return commentStr;
	}

	public void setCommentStr(String commentStr) {
		this.commentStr = commentStr;
	}

	public Integer getAddressTag() {
		return addressTag;
	}

	public void setAddressTag(Integer addressTag) {
		this.addressTag = addressTag;
	}

	public Integer getTopicId() {
		return topicId;
	}

	public void setTopicId(Integer topicId) {
		this.topicId = topicId;
	}
	

}
