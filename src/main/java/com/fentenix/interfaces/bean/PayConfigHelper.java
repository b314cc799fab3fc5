package com.fentenix.interfaces.bean;

/**
 * pay settings: the interval of the pay result query
 */
public final class PayConfigHelper {

	private static final PayConfigHelper instance = new PayConfigHelper();

	private int queryCfgInterv = 3;

	public static PayConfigHelper getInstance() {
		return instance;
	}

	/**
	 * @return seconds between two pay result queries
	 */
	public int getQueryCfgInterv() {
		return queryCfgInterv;
	}
}
