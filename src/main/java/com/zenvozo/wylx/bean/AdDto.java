package com.zenvozo.wylx.bean;

import java.util.List;

/**
 * Banner pictures and the links they open, index by index.
 */
public class AdDto {
	private List<String> adpic;
	private List<String> adurl;

	/**
	 * Index i of adpic pairs with index i of adurl.
	 */
	public AdDto(List<String> adpic, List<String> adurl) {
		this.adpic = adpic;
		this.adurl = adurl;
	}

	public List<String> getAdpic() {
		return adpic;
	}

	public List<String> getAdurl() {
		return adurl;
	}
}
