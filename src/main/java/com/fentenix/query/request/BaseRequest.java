/*
 * Base for business requests. A subclass supplies buildBody, and encode() joins the header JSON
 * and that body into a transport envelope. With a cryptor, the envelope holds "data" from the
 * AES_DATA result and "encryptkey" built from the protocol version, the public key number and
 * RSA_DATA. Without one, "data" holds the plain JSON text. The header is serialized only inside
 * encode, so setHeaderValue must come first.
 */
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
        String encoded = null;
        try {
            // The header is written first and the subclass adds its body to the same object. If
            // buildBody returns null, toString throws, and the Exception handler turns that into a
            // null result.
            String plain = buildBody(this.header.toJson(new JSONObject())).toString();
            Logger.debug("req:src length=" + plain.length());
            if ((plain != null) && (plain.length() > 0)) {
                if (this.cryptor != null) {
                    Map encrypted = this.cryptor.encrypt(plain);
                    JSONObject envelope = new JSONObject();
                    envelope.put("data", encrypted.get("AES_DATA"));
                    // encryptkey is a string concatenation: the protocol version, then the key
                    // number, then the RSA output.
                    envelope.put("encryptkey", (RSAConfig.instance().getProtocolVer() + RSAConfig.instance().getPublicKeyNum(5)) + encrypted.get("RSA_DATA"));
                    encoded = envelope.toString();
                } else {
                    JSONObject envelope = new JSONObject();
                    envelope.put("data", plain);
                    encoded = envelope.toString();
                }
            } else {
                encoded = null;
            }
            return encoded;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * constuct request data;
     *
     * @param json json data
     * @return request
     */
    protected abstract JSONObject buildBody(JSONObject json);

    /**
     * it should be called before request
     *
     * @param orderId order id
     */
    public final void setHeaderValue(String orderId) {
        // This overwrites any earlier orderId.
        this.header.orderId = orderId;
    }
}
