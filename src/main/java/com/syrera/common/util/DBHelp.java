/*
 * A lazily created singleton, which the holder class's one-time initialization provides, that
 * joins strings into a single-quoted, comma-separated list for SQL text.
 */
package com.syrera.common.util;

import java.util.List;

/**
 * 数据库帮助类
 *
 */

public final class DBHelp {

	private DBHelp() {
	};

	static private class DBHelpHolder {
		static private final DBHelp INSTANCE = new DBHelp();
	}

	static public DBHelp getInstance() {
		return DBHelpHolder.INSTANCE;
	}

	/**
	 * 将List<String>转换成 string格式 用逗号隔开
	 * eg:'1','2','3','4'
	 * 
	 * @param lstObject 转换的list
	 * @return String Ex. eg:'1','2','3','4'
	 */
	public String getStringByList(List<String> lstObject) {
		if (lstObject == null || lstObject.isEmpty()) {
			return "";
		}
		StringBuilder strBuffer = new StringBuilder();
		// ["a", "b'c"] gives 'a','b''c'. A null element is appended as the text null, giving
		// 'null'. There is no comma after the last item.
		for (int i = 0; i < lstObject.size(); i++) {
			String strProductNo = lstObject.get(i);
			strBuffer.append("'");
			// 单引号转义，防止SQL注入
			strBuffer.append(null == strProductNo ? null : strProductNo.replace("'", "''"));
			strBuffer.append("'");
			if (i != lstObject.size() - 1) {
				strBuffer.append(",");
			}
		}
		return strBuffer.toString();
	}

}
