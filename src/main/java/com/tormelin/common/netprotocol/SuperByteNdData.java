/*
 * Abstract base that adds an action id, an application id and an update interval to BaseNdData.
 * toString prints these three on one line ending in a newline, and parsing stays with subclasses.
 */
package com.tormelin.common.netprotocol;

public abstract class SuperByteNdData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String actionID;// 当前的操作名称
	public String applicationID;// 应用程序编号
	public int nextUpdateTimeSpan;// 下次自动更新的时间间隔

	public SuperByteNdData() {
		super();
	}

	public SuperByteNdData(byte[] bin) {
		super(bin);
	}

	public String toString() {
		return (new StringBuilder()).append("actionId: ").append(actionID).append(", applicationId: ")
				.append(applicationID).append(", nextUpdateTimeSpan: ").append(nextUpdateTimeSpan).append("\n")
				.toString();
	}
}
