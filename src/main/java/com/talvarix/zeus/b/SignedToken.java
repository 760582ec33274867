/*
 * Packs a provider name, a placement name and an integer version into one text token and parses
 * such tokens back. The plain form is provider_placement_version. encode XORs its bytes with a
 * keystream from repeated scramble calls and puts the 4-byte starting seed in front, each part in
 * Base64 without padding; decode reverses this. valid tells whether both names were present or
 * could be parsed, and equals and hashCode compare the three fields.
 */
package com.talvarix.zeus.b;

import android.util.Base64;

final class SignedToken {
    private final char separator;
    private String token;
    boolean valid;
    private String provider;
    private String placement;
    int version;

    private static String decode(String string) {
        String result;
        // Four seed bytes make exactly six Base64 characters without padding, so a shorter string
        // has no header; it yields an empty string, which the constructor treats as invalid.
        if (string.length() < 6) {
            result = "";
        } else {
            byte[] bytes = string.getBytes();
            byte[] header = Base64.decode(bytes, 0, 6, Base64.NO_PADDING);
            int seed = 0;
            // The masks drop sign extension: a header byte of 0x80 shifted by 16 gives 0xFF800000,
            // and the mask keeps 0x800000.
            seed |= header[0] << 24 & 0xff000000;
            seed |= header[1] << 16 & 0xff0000;
            seed |= header[2] << 8 & 0xff00;
            seed |= header[3] << 0 & 255;
            byte[] body = Base64.decode(bytes, 6, bytes.length - 6, Base64.NO_PADDING);

            for (int i = 0; i < body.length; ++i) {
                seed = scramble(seed);
                // Byte i uses one byte of the current seed, starting from the top: i=0 takes bits
                // 24–31, i=3 takes bits 0–7, and i=4 takes the top byte of the next seed.
                body[i] = (byte) (body[i] ^ (seed >> (3 - i % 4) * 8 & 255));
            }

            result = new String(body);
        }

        return result;
    }

    /**
     * Adds and multiplies with int wrap-around, then swaps the two 16-bit halves; encode and
     * decode call it in the same order, so both get the same keystream.
     */
    private static int scramble(int value) {
        value = (value + 101388239) * 323913319;
        return value << 16 | value >>> 16;
    }

    private String encode(String plain) {
        // The header holds scramble(version), and the first body byte uses the scramble of that
        // value, the same steps decode takes.
        int seed = scramble(this.version);
        byte[] prefix = new byte[]{(byte) (seed >> 24), (byte) (seed >> 16), (byte) (seed >> 8), (byte) seed};
        byte[] bytes = plain.getBytes();
        for(int i = 0; i < bytes.length; ++i) {
            seed = scramble(seed);
            bytes[i] = (byte)(bytes[i] ^ ((seed >> (3 - i % 4) * 8) & 255));
        }
        return Base64.encodeToString(prefix, Base64.NO_PADDING) + Base64.encodeToString(bytes, Base64.NO_PADDING);
    }

    public SignedToken(String token) {
        this.separator = '_';
        this.token = token;
        String decoded = decode(this.token);
        this.valid = false;
        // Splits at the first two separators, so the version is everything after the second; a
        // provider or placement that contains an underscore will not parse back to the same
        // fields.
        int first = decoded.indexOf(separator);
        if (first != -1) {
            this.provider = decoded.substring(0, first);
            int second = decoded.indexOf(separator, first + 1);
            if (second != -1) {
                this.placement = decoded.substring(first + 1, second);
                String versionText = decoded.substring(second + 1);

                try {
                    this.version = Integer.valueOf(versionText);
                } catch (NumberFormatException e) {
                    this.version = 0;
                    return;
                }

                this.valid = true;
            }
        }
    }

    public SignedToken(String provider, String placement, int version) {
        this.separator = '_';
        this.provider = provider;
        this.placement = placement;
        this.version = version;
        // The token is built only when both names are present.
        this.valid = this.provider != null && this.placement != null;
        if (this.valid) {
            this.token = this.encode(this.provider + this.separator + this.placement + this.separator + this.version);
        }

    }

    public final boolean equals(Object other) {
        boolean result = false;
        if (other != null && this.getClass() == other.getClass()) {
            SignedToken that = (SignedToken)other;
            // Two invalid tokens never compare equal, not even a token with itself.
            if (this.valid && that.valid && this.provider.equals(that.provider) && this.placement.equals(that.placement) && this.version == that.version) {
                result = true;
            }
        }

        return result;
    }

    public final String toString() {
        return this.token;
    }

    public final int hashCode() {
        int hash = this.provider.hashCode();
        hash += this.placement.hashCode();
        hash += this.version;
        return hash;
    }
}
