/*
 * Describes one remote interface by its api code, method and description, either given directly or
 * looked up in configuration under "interface/<subSystem>/<api>".
 */
package com.syrera.common.communication;

import com.syrera.common.util.Args;
import com.syrera.common.util.BeanTools;
import com.syrera.common.util.Resource;

/**
 * 接口描述
 * 
 */
public final class InterfaceBean
{

	/**
	 * 自身请求代码
	 */
	private String api;

	/**
	 * 调用方法
	 */
	private String method;

	/**
	 * 描述<br/>
	 * 如：用编译查询机构信息
	 */
	private String desc;

	/** 接口、平台、请求代码 */
	private static final String MARK_INTERFACE = "interface";

	/** 请求接口调用代码 */
	private static final String MARK_API = "api";

	/** 请求接口的调用完整代码 */
	private static final String MARK_METHOD = "method";

	/** 请求接口的名称 */
	private static final String MARK_DESC = "desc";

	public InterfaceBean()
	{
	}

	/**
	 * api must not be null because it is trimmed, while subSystem is used as is: api " query "
	 * with subSystem "org" reads "interface/org/query". Keys missing from that entry default to
	 * empty strings.
	 */
	public InterfaceBean(String api, String subSystem, Resource appConfig)
	{
		StringBuilder sbu = new StringBuilder(20);
		sbu.append(MARK_INTERFACE).append('/').append(subSystem).append('/').append(api.trim());
		Args args = appConfig.getArgs(sbu.toString());
		setApi(args.get(MARK_API, ""));
		setMethod(args.get(MARK_METHOD, ""));
		setDesc(args.get(MARK_DESC, ""));
	}

	public InterfaceBean(String api, String method, String desc)
	{
		this.api = api;
		this.method = method;
		this.desc = desc;
	}

	public String getApi()
	{
		return api;
	}

	public void setApi(String api)
	{
		this.api = api;
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}

	public String getDesc()
	{
		return desc;
	}

	/**
	 * Private, so desc can be set only through a constructor.
	 */
	private void setDesc(String desc)
	{
		this.desc = desc;
	}

	@Override
	public String toString()
	{
		return BeanTools.beanToString(this);
	}
}
