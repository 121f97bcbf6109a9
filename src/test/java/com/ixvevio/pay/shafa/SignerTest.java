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
        assertEquals("187ef4436122d1cc2f40dc2b92f0eba0", Signer.md5Hex("a", "b"));
        assertEquals("sign=" + Signer.md5Hex("", "secret"), Signer.buildSignedQuery(new HashMap(), "secret"));
    }
}
