/*
 * Holds one track record that both database helpers and the Song list adapter use. Its string
 * fields map one to one to the mp3 columns of the Favorite and Download tables.
 */
package com.pritato.rainsounds.nature.relax.help.database;

public class Song {   // This is a Song class for database management


	/**
	 * Row key, set only when a record is read back from the database. Inserts never write it.
	 */
	private int id;

	private String mid, catId, catName, url;

	private String image;

	private String name;

	private String duration;

	private String desc;

	private String share;


	public Song() {}


    /**
     * Sets only mid and leaves every other field null and id at 0.
     */
    public Song(String mid) {
        this.mid = mid;
    }


	/**
	 * Parameters follow the table's column order after id. id stays 0 until the record is read
	 * back.
	 */
	public Song(String mid, String catId, String catName, String url, String image, String name, String duration, String desc, String share) {
		this.mid = mid;
		this.catId = catId;
		this.catName = catName;
		this.url = url;
		this.image = image;
		this.name = name;
		this.duration = duration;
		this.desc = desc;
		this.share = share;
	}


	public void setId(int id) {
		this.id = id;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getCatName() {
		return catName;
	}


	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}


	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
