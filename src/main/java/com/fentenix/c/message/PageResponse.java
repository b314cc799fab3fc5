/*
 * Holds a page description read from the Body object of a message with command id 8801: its page
 * ID, its element items and its element names.
 */
package com.fentenix.c.message;

import com.fentenix.pay.protocol.JsonParser;
import com.fentenix.pay.protocol.element.ElementItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器下发的页面描述
 * 
 */
public class PageResponse extends BaseMessage implements Serializable,
		Cloneable {

	public String pageId;
	public ElementItem[] elements = null;
	public ArrayList elementNames = null;

	public PageResponse() {
		this.header.commandId = 8801;
	}

	public final ArrayList getElementNames() {
		return elementNames;
	}

	@Override
	public final void parseBody(JSONObject json) {
		// Each Body key is optional, and an absent key leaves its field unchanged, which is null
		// for elements and elementNames.
		if (json != null) {
			if (!json.has("Body")) {
				return;
			}
			try {
				JSONObject body = json.getJSONObject("Body");
				if (body != null) {
					if (body.has("PageID")) {
						pageId = body.getString("PageID");
					}

					if (body.has("ElementList")) {
						// 解析自定义的Element
						elements = (ElementItem[]) JsonParser.parseArray(
								ElementItem.class, "ElementList", body);
					}
					if (body.has("ElementNameList")) {
						// 元素名称列表
						JSONArray elementNameListJson = body
								.getJSONArray("ElementNameList");
						// A fresh list replaces any earlier one, and each entry is stored through
						// toString, so numeric entries become strings.
						elementNames = new ArrayList();
						for (int i = 0; i < elementNameListJson.length(); i++) {
							elementNames.add(elementNameListJson.get(i)
									.toString());
						}
					}
				}
			} catch (JSONException e) {
				// A JSON error stops parsing at that point and keeps whatever fields were already
				// set.
				e.printStackTrace();
			}
		}
	}

	public final ElementItem[] getElements() {
		return elements;
	}

}
