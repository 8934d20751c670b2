/*
 * Maps one row of the ORMLite table tbl_read_status, pairing an ncKey primary key with a readTime
 * value; the two-argument constructor fills both, the no-argument one leaves both null.
 */
package com.belrerex.android.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tbl_read_status")
public class ReadStatusEntity implements Serializable {

	private static final long serialVersionUID = 1966742787876968040L;

	/**
	 * Primary key, so the table keeps at most one row per ncKey.
	 */
	@DatabaseField(id = true)
	private String ncKey;

	@DatabaseField
	private Long readTime;

	public ReadStatusEntity() {
		super();
	}

	public ReadStatusEntity(String ncKey, Long readTime) {
		super();
		this.ncKey = ncKey;
		this.readTime = readTime;
	}

	public String getNcKey() {
		return ncKey;
	}

	public void setNcKey(String ncKey) {
		this.ncKey = ncKey;
	} 
	
	public Long getReadTime() {
		return readTime;
	}

	public void setReadTime(Long readTime) {
		this.readTime = readTime;
	}
	
}
