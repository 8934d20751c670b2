package com.belrerex.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite table of the hot-channel banners; the id is the news id, or the topic id when
 * bannerType is 1.
 */
@DatabaseTable(tableName = "tbl_banner")
public class BannerEntity implements Serializable {

	/**
	 * Fixed so that serialized objects still read after compatible field changes.
	 */
	private static final long serialVersionUID = 2850347764643956692L;

	/**
	 * Primary key of the table.
	 */
	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String title;
	@DatabaseField
	private String from;
	@DatabaseField
	private String summary;
	@DatabaseField
	private String source;
	@DatabaseField
	private String sourceUrl;
	/**
	 * Defaults to 0, so an absent time is stored as 0 rather than null.
	 */
	@DatabaseField
	private Long createTime = 0L;
	@DatabaseField
	private String bannerPic;
	/**
	 * 1 for a topic banner, anything else for a news banner.
	 */
	@DatabaseField
	private Integer bannerType;
	/**
	 * Position in the list as received, set by the client before saving.
	 */
	@DatabaseField
	private Integer order;
	/**
	 * Picture URLs as one stored string; picurlList below is not persisted.
	 */
	@DatabaseField
	private String pictureListStringValues;
	/**
	 * Not a column: after a load from the database this list is empty until filled from
	 * pictureListStringValues.
	 */
	@DatabaseField(persisted = false)
	private List<String> picurlList = new ArrayList<String>();

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public BannerEntity() {
		super();
	}

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFrom() {
		return from;
	}

	public String getSummary() {
		return summary;
	}

	public String getSource() {
		return source;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getBannerPic() {
		return bannerPic;
	}

	public Integer getBannerType() {
		return bannerType;
	}

	/**
	 * Only setter among the columns besides the picture string; the rest come from the response as
	 * received.
	 */
	public void setOrder(Integer order) {
		this.order = order;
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

}
