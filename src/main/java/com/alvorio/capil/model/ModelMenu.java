package com.alvorio.capil.model;

/**
 * Describes one menu entry as three strings: an id, a jenisPengurusan label and an icon URL.
 */
public class ModelMenu {

	public String id;
	public String jenisPengurusan;
	public String urlIcon;

	/**
	 * Leaves every field null until the setters or direct field writes fill it.
	 */
	public  ModelMenu(){

    }

	/**
	 * Sets all three fields at once; the super() call only runs Object's constructor.
	 */
	public ModelMenu(String id, String jenisPengurusan, String urlIcon) {
		super();
		this.id = id;
		this.jenisPengurusan = jenisPengurusan;
		this.urlIcon = urlIcon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJenisPengurusan() {
		return jenisPengurusan;
	}

	public void setJenisPengurusan(String jenisPengurusan) {
		this.jenisPengurusan = jenisPengurusan;
	}

	public String getUrlIcon() {
		return urlIcon;
	}

	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}

}
