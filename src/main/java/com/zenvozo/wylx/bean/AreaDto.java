package com.zenvozo.wylx.bean;

import java.io.Serializable;

/**
 * An area a login name is known in, for the area picker.
 */
public class AreaDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String area;
	private String name;

	/**
	 * A no-argument constructor, so the object can be built empty and filled through setters.
	 */
	public AreaDto() {
	}

	public AreaDto(String area, String name) {
		this.area = area;
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
