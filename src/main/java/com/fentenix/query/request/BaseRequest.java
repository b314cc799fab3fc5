package com.fentenix.query.request;

import com.fentenix.interfaces.Cryptor.ABSCryptor;
import com.fentenix.interfaces.Cryptor.Cryptor;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.pay.protocol.RequestHeader;
import com.fentenix.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * it's used to abstract method for business request
 */
public abstract class BaseRequest {
    private final String tag = BaseRequest.class.getSimpleName();

    String bodyKey;
    /**
     * request header
     */
    protected RequestHeader header;
    /**
     * Cryptor for encryption on communication
     */
    Cryptor cryptor;

    public BaseRequest() {
        this.header = new RequestHeader();
        this.cryptor = new ABSCryptor();
        this.bodyKey = "Body";
    }

    /**
     * encrypt data for communication
     *
     * @return the encoded request, or null on failure
     */
    public final String encode() {
        String str2 = null;
        try {
            JSONObject localJSONObject1 = new JSONObject();
            String str1 = buildBody(this.header.toJson(localJSONObject1)).toString();
            Logger.debug("req:src length=" + str1.length());
            if ((str1 != null) && (str1.length() > 0)) {
                if (this.cryptor != null) {
                    Map localMap = this.cryptor.encrypt(str1);
                    JSONObject localJSONObject2 = new JSONObject();
                    localJSONObject2.put("data", localMap.get("AES_DATA"));
                    localJSONObject2.put("encryptkey", (RSAConfig.instance().getProtocolVer() + RSAConfig.instance().getPublicKeyNum(5)) + localMap.get("RSA_DATA"));
                    str2 = localJSONObject2.toString();
                } else {
                    JSONObject localJSONObject3 = new JSONObject();
                    localJSONObject3.put("data", str1);
                    String str4 = localJSONObject3.toString();
                    str2 = str4;
                }
            } else {
                str2 = null;
            }
            return str2;
        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        } catch (Error localError) {
            localError.printStackTrace();
            return null;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * constuct request data;
     *
     * @param paramJSONObject json data
     * @return request
     */
    protected abstract JSONObject buildBody(JSONObject paramJSONObject);

    /**
     * it should be called before request
     *
     * @param paramString order id
     */
    public final void setHeaderValue(String paramString) {
        this.header.orderId = paramString;
    }
}
