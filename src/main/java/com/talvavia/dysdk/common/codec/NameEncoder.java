package com.talvavia.dysdk.common.codec;

/**
 * Turns an image id into a file name for the image cache: the digest of the id plus ".png". The
 * same id always gives the same name, so saving and looking up agree.
 */
public class NameEncoder {
    private final StringDigest digest;

    public NameEncoder(StringDigest digest) {
        this.digest = digest;
    }

    public String encode(String name) {
        return digest.digest(name) + ".png";
    }
}
