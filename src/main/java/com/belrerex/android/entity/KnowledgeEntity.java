/*
 * Holds one knowledge item as an ORMLite row of tbl_knowledge and is Serializable so it can be
 * passed whole. The picture list has two forms: a stored string and an in-memory list that is not
 * persisted, and this class never converts between them.
 */
package com.belrerex.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite table of cached knowledge rows; the id is a String and is the primary key.
 */
@DatabaseTable(tableName = "tbl_knowledge")
public class KnowledgeEntity implements Serializable {

	/**
	 * A fixed value lets instances serialized earlier still be read after the class is rebuilt, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 706167841196830900L;

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String title;
	@DatabaseField
	private String summary;
	/**
	 * URL of the detail page.
	 */
	@DatabaseField
	private String from;
	@DatabaseField
	private String knowledgeDetail;
	@DatabaseField
	private Integer categoryId;
	/**
	 * Starts at 0 rather than null; with no setter, it only changes when ORMLite or another
	 * reflection-based reader fills it.
	 */
	@DatabaseField
	private Long createTime = 0L;
	@DatabaseField
	private String readNum;
	/**
	 * Picture URLs as one stored string; picurlList below is not persisted.
	 */
	@DatabaseField
	private String pictureListStringValues;
	/**
	 * A new or loaded object starts with an empty list, since ORMLite builds rows through the
	 * no-arg constructor, which runs this initializer.
	 */
	@DatabaseField(persisted = false)
	private List<String> picurlList = new ArrayList<String>();

	public KnowledgeEntity() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getKnowledgeDetail() {
		return knowledgeDetail;
	}

	public void setKnowledgeDetail(String knowledgeDetail) {
		this.knowledgeDetail = knowledgeDetail;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getReadNum() {
		return readNum;
	}

	public String getPictureListStringValues() {
		return pictureListStringValues;
	}

	public void setPictureListStringValues(String pictureListStringValues) {
		this.pictureListStringValues = pictureListStringValues;
	}

	public List<String> getPicurlList() {
		return picurlList;
	}

	/**
	 * Replaces only the list; pictureListStringValues is not touched, so the caller must update
	 * the stored string before saving.
	 */
	public void setPicurlList(List<String> picurlList) {
		this.picurlList = picurlList;
	}

}
