/*
 * Serializable video entry with id, name, url, display time and a playing flag.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

public class VideoDto implements Serializable{
	private static  final long serialVersionUID = 1;

	public String id;
	public String name;
	public String url;
	public String showTime;
	public boolean isPlaying;

}
