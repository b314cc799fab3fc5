package com.fentenix.query.request;

import android.text.TextUtils;

import com.fentenix.pay.protocol.element.ElementItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * dynamic request, builder body for dynamic business
 */
public final class PageRequest extends BaseRequest {
    ElementItem[] elements = null;
    String pageId;

    public PageRequest(String pageId, ElementItem[] paramArrayOfEleItem) {
        this.header.commandId = 801;
        this.pageId = pageId;
        this.elements = paramArrayOfEleItem;
    }

    protected final JSONObject buildBody(JSONObject paramJSONObject) {
        if (paramJSONObject == null)
            return null;
        JSONObject localJSONObject;
        localJSONObject = new JSONObject();
        try {
            localJSONObject.put("PageID", pageId);
            JSONArray localJSONArray = new JSONArray();
            if ((this.elements != null) && (this.elements.length != 0)) {
                // only elements with both id and value are sent
                for (ElementItem element : this.elements) {
                    if ((!TextUtils.isEmpty(element.id)) && (!TextUtils.isEmpty(element.value)))
                        localJSONArray.put(element.toJson(new JSONObject()));
                }

                localJSONObject.put("ElementList", localJSONArray);
            }
            paramJSONObject.put(this.bodyKey, localJSONObject);
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }
        return paramJSONObject;
    }
}
