package com.yahoo.mobile.client.share.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {

    /** Y64, as the image URL signature and the gateway hashes use it: '+' '/' '=' become '.' '_' '-'. */
    @Test
    public void y64ReplacesTheCharactersUrlsCannotCarry() throws Exception {
        // standard Base64 of FB FF is "+/8="
        assertEquals("._8-", Base64.encodeBytes(new byte[] { (byte) 0xFB, (byte) 0xFF }, 64));
    }
}
