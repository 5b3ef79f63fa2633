package com.velrovo.naga.plugin.ads.base;

/** The config's "cipher" value: the numeric id sent with each event and the key it is encrypted with. */
public class CipherConfig {
    /**
     * Sent with each event as it is; key only feeds encrypt's SHA-256.
     */
    public int cipher;
    public String key;

    public CipherConfig(int cipher, String key) {
        this.cipher = cipher;
        this.key = key;
    }
}
