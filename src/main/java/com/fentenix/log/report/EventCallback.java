/*
 * Its single method builds the header object; the interface holds no state.
 */
package com.fentenix.log.report;

import org.json.JSONObject;

/**
 * 由宿主提供：上传包的 header
 */
public interface EventCallback {

	JSONObject toJson();
}
