/*
 * Checks that UrlUtil.appendParams adds an ordered map of query parameters to several base urls:
 * encoding values, dropping empty ones, and leaving some urls untouched.
 */
package com.velrovo.naga.plugin.ads.display;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    @Test
    public void appendParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("k", "v w&");
        params.put("empty", "");
        // A non-http scheme comes back exactly as given, with no parameters added.
        assertEquals("ftp://h/p", UrlUtil.appendParams("ftp://h/p", params));
        // The base is trimmed and its &amp; becomes &; the value "v w&" is form-encoded to v+w%26,
        // and the empty value is dropped.
        assertEquals("http://h/p?a=1&b=2&k=v+w%26", UrlUtil.appendParams("http://h/p?a=1&amp;b=2 ", params));
        assertEquals("http://h/p?k=v+w%26", UrlUtil.appendParams("http://h/p", params));
        // With only empty values, nothing is appended, not even the '?'.
        assertEquals("http://h/p", UrlUtil.appendParams("http://h/p", Collections.singletonMap("empty", "")));
        // A null map leaves the url as given, trailing '&' included.
        assertEquals("http://h/p?a=1&", UrlUtil.appendParams("http://h/p?a=1&", null));
    }
}
