/*
 * Builds the signed query strings sent to the payment service. Parameters are URL-encoded, sorted
 * and joined with '&', then an MD5 hex digest of that text plus the key is appended as "sign".
 */
package com.ixvevio.pay.shafa;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class Signer {

    /**
     * Returns 32 lowercase hex digits of the MD5 of in followed by extra, encoded as UTF-8. If
     * hashing fails, the exception is printed and whatever was already appended is returned.
     */
    public static String md5Hex(String in, String extra) {
        MessageDigest digest = null;
        String strToSign = in + extra;
        StringBuffer buf = new StringBuffer();
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(strToSign.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            for (byte b : bytes) {
                buf.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    public static String buildSignedQuery(HashMap params, String shaFaKey) {
        ArrayList<String> arrayList = new ArrayList<String>();
        StringBuffer orderBuf = new StringBuffer();
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>)params.entrySet()) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    sb.append("=");
                    sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    arrayList.add(sb.toString());
                }
                // Sorting compares whole "key=value" strings, so {name="A B", key="k1"} becomes
                // "key=k1&name=A+B&".
                Collections.sort(arrayList, new ParamComparator());
                for (String item : arrayList) {
                    orderBuf.append(item);
                    orderBuf.append("&");
                }
            }
            // The trailing '&' is left out of the signed text but kept in the output, giving
            // "key=k1&name=A+B&sign=<hex>". With no parameters, only the key is hashed and the
            // result is just "sign=<hex>".
            if (TextUtils.isEmpty(orderBuf.toString())) {
                orderBuf.append("sign=" + md5Hex(orderBuf.toString(), shaFaKey));
            } else {
                orderBuf.append("sign=" + md5Hex(
                        orderBuf.substring(0, orderBuf.length() - 1),
                        shaFaKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderBuf.toString();
    }

}
