/*
 * Serializable pair of display messages, each preset to a fixed Chinese default.
 */
package com.zenvozo.wylx.bean;

import java.io.Serializable;

public class MessageDto implements Serializable {
	private static  final long serialVersionUID = 1;
	public String msgOne="欢迎使用无忧乐行在线学习平台";
	public String msgTwo="未报名在线理论学习";
}
