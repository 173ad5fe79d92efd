/*
 * A mutable bean whose fields all start null. The static checks let a caller test a possibly null
 * rule for each part before using it.
 */
package com.syrera.common.sequence;

import org.apache.commons.lang.StringUtils;

/**
 * 流水码规则：字母前缀、日期格式、流水长度与规则类型
 *
 */
public class SerialNumberInfo {

	private String serialNumber;

	private String dateType;

	/**
	 * An Integer rather than an int, so null can mean the length is unset; isLengthNotEmpty tests
	 * exactly that.
	 */
	private Integer length;

	private String type;

	/**
	 * The checks below are null-safe: a null rule has no part to add.
	 */
	public static boolean isSerialNumberNotEmpty(SerialNumberInfo info) {
		// isNotEmpty counts "" as absent but whitespace as present.
		return null != info && StringUtils.isNotEmpty(info.getSerialNumber());
	}

	public static boolean isDateTypeNotEmpty(SerialNumberInfo info) {
		return null != info && StringUtils.isNotEmpty(info.getDateType());
	}

	public static boolean isLengthNotEmpty(SerialNumberInfo info) {
		return null != info && null != info.getLength();
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
