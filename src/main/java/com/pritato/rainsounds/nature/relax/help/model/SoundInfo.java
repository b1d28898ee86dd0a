/*
 * Plain holder for one catalogue entry: integer mid and catId plus text for category name, song
 * name, URL, share link, description, duration and image. Each field has a getter and a setter
 * with no checks.
 */
package com.pritato.rainsounds.nature.relax.help.model;

/**
 * One song of the catalogue as LatestFragment parses it; each field holds one key of the
 * server's "Online Mp3" records, named as in Song.
 */
public class SoundInfo {

	/**
	 * mid and catId are ints here, whereas the fragments read Song's mid as text and parse it.
	 */
	private int mid, catId;
	/**
	 * Fields never set stay null.
	 */
	private String catName, name, url, share, desc, duration, image;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
