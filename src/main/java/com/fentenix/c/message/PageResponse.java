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
	public final void parseBody(JSONObject body) {
		if (body != null) {
			if (!body.has("Body")) {
				return;
			}
			try {
				JSONObject json = body.getJSONObject("Body");
				if (json != null) {
					if (json.has("PageID")) {
						pageId = json.getString("PageID");
					}

					if (json.has("ElementList")) {
						// 解析自定义的Element
						elements = (ElementItem[]) JsonParser.parseArray(
								ElementItem.class, "ElementList", json);
					}
					if (json.has("ElementNameList")) {
						// 元素名称列表
						JSONArray elementNameListJson = json
								.getJSONArray("ElementNameList");
						elementNames = new ArrayList();
						for (int i = 0; i < elementNameListJson.length(); i++) {
							elementNames.add(elementNameListJson.get(i)
									.toString());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public final ElementItem[] getElements() {
		return elements;
	}

}
