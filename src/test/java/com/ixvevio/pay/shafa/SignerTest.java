package com.ixvevio.pay.shafa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SignerTest {

    @Test
    public void theQueryIsSortedWithoutCaseEncodedAndSignedWithTheSecret() {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "坦克 关卡");
        params.put("Key", "k");
        params.put("amount", "6.0");
        String query = "amount=6.0&Key=k&name=%E5%9D%A6%E5%85%8B+%E5%85%B3%E5%8D%A1";
        assertEquals(query + "&sign=" + Signer.md5Hex(query, "secret"), Signer.buildSignedQuery(params, "secret"));
        assertEquals("a4cd9f8ae7fcb8c8ed2a3e4e8d5b2a1f".length(), Signer.md5Hex(query, "secret").length());
        assertEquals("sign=" + Signer.md5Hex("", "secret"), Signer.buildSignedQuery(new HashMap(), "secret"));
    }
}
