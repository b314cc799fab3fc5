/*
 * Request for a dynamic page with command id 801. Its body holds "PageID" and an "ElementList" of
 * the elements that have both an id and a value. The body is placed under BaseRequest's "Body" key
 * in the header JSON.
 */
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

    public PageRequest(String pageId, ElementItem[] elements) {
        this.header.commandId = 801;
        this.pageId = pageId;
        this.elements = elements;
    }

    protected final JSONObject buildBody(JSONObject json) {
        if (json == null)
            return null;
        JSONObject body = new JSONObject();
        try {
            body.put("PageID", pageId);
            JSONArray elementList = new JSONArray();
            // With null or zero elements, "ElementList" is left out entirely. If every element is
            // filtered out, an empty array is sent instead.
            if ((this.elements != null) && (this.elements.length != 0)) {
                // only elements with both id and value are sent
                for (ElementItem element : this.elements) {
                    if ((!TextUtils.isEmpty(element.id)) && (!TextUtils.isEmpty(element.value)))
                        elementList.put(element.toJson(new JSONObject()));
                }

                body.put("ElementList", elementList);
            }
            json.put(this.bodyKey, body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
