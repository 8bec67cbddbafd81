/*
 * Serializable pair of a handout's id and its url.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

public class HandoutDto implements Serializable{
	private static  final long serialVersionUID = 1;
	public String id;
	public String url;
}
