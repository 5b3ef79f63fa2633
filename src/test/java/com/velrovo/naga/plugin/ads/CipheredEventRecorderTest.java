/*
 * Checks that events handed to the host recorder are encrypted. With a cipher entry in the config,
 * a report reaches NagaSdkConfig.recorder as a cipher id plus Base64 ciphertext. Without a usable
 * entry, nothing is recorded. A local AES decrypt turns the ciphertext back into JSON to prove the
 * report fields are inside.
 */
package com.velrovo.naga.plugin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.velrovo.naga.NagaSdkConfig;
import com.velrovo.naga.plugin.ads.config.ConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CipheredEventRecorderTest {

    final List<Object[]> records = new ArrayList<>();

    @Before
    public void setUp() {
        // Captures each recorded event as its type, name and params.
        NagaSdkConfig.recorder = (type, name, params) -> records.add(new Object[]{type, name, params});
        AdHelper.initialize();
    }

    @After
    public void tearDown() {
        NagaSdkConfig.recorder = null;
        ConfigManager.getInstance().config = null;
    }

    static String decrypt(String key, String ciphertext) throws Exception {
        // The decoded bytes are a 16-byte IV followed by the ciphertext.
        byte[] all = Base64.decode(ciphertext, Base64.NO_WRAP);
        // The key is the SHA-256 digest of the key text, 32 bytes, so this is AES-256 in CBC mode
        // with PKCS5 padding.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
        return new String(cipher.doFinal(Arrays.copyOfRange(all, 16, all.length)), StandardCharsets.UTF_8);
    }

    @Test
    public void eventsReachTheHostOnlyAsCiphertext() throws Exception {
        // the key keeps its own comma
        ConfigManager.getInstance().config = new JSONObject().put("cipher", "3, s3cret,key");
        AdHelper.report("r1", 7, null, null);

        assertEquals(1, records.size());
        assertEquals("report", records.get(0)[0]);
        Map<?, ?> params = (Map<?, ?>) records.get(0)[2];
        assertEquals(3, params.get("cipher"));
        String ciphertext = (String) params.get("ciphertext");
        // The plain field name must not show in what the host receives.
        assertFalse(ciphertext.contains("report_id"));
        assertEquals("r1", new JSONObject(decrypt("s3cret,key", ciphertext)).getString("report_id"));
    }

    @Test
    public void nothingIsRecordedWithoutAUsableCipher() throws Exception {
        // No cipher entry, a non-numeric id, and an id with no key each leave the recorder
        // untouched.
        for (String cipher : new String[]{null, "x, key", "3"}) {
            ConfigManager.getInstance().config = cipher == null ? new JSONObject() : new JSONObject().put("cipher", cipher);
            AdHelper.sendEvent("e", "m");
        }
        assertTrue(records.isEmpty());
    }
}
