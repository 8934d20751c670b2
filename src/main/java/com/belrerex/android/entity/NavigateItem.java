package com.belrerex.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table of news channels; selected is 1 for the user's channels and 0 for the others,
 * orderId is the position within that group.
 */
@DatabaseTable(tableName = "tbl_navigate")
public class NavigateItem implements Serializable {

	/**
	 * Fixed so that serialized objects still read after compatible field changes.
	 */
	private static final long serialVersionUID = 5126657995553748156L;

	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String name;
	@DatabaseField
	private Integer orderId;
	@DatabaseField
	private Integer selected;

	/**
	 * ORMLite builds rows through this no-argument constructor.
	 */
	public NavigateItem() {
		super();
	}

	/**
	 * The int arguments are boxed, so an item built here has no null id, order or selected.
	 */
	public NavigateItem(int id, String name, int orderId, int selected) {
		super();
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	/**
	 * Items are equal when their channel ids are, so a reloaded item finds the same HashMap entry.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof NavigateItem)) {
			return false;
		}
		NavigateItem other = (NavigateItem) o;
		// Only the id counts; two items with null ids are equal.
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// Matches equals: same id, same hash; a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

}
