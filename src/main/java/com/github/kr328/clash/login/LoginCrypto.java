/*
 * Turns two kinds of encoded strings back into plain text, building keys from lowercase hex
 * digests made by hex. authcodeDecode makes an RC4 key from MD5 hashes of a fixed key and the
 * input's first four characters. It base64-decodes the rest, runs rc4 over it, then checks an
 * expiry time and a truncated MD5 signature, returning null on any failure. licenseDecode needs no
 * cipher: it subtracts digest characters from base-36 pairs.
 */
package com.github.kr328.clash.login;

import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class LoginCrypto {

    public static final SecureRandom random = new SecureRandom();

    /**
     * Each byte becomes two lowercase hex digits (negative bytes too, e.g. -1 gives "ff"), so a
     * 16-byte MD5 digest yields 32 characters.
     */
    public static String hex(byte[] bytes) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * RC4 key schedule over the UTF-8 password bytes, then keystream XOR, so the same call both
     * encrypts and decrypts; an empty password throws ArithmeticException from i % pwd.length.
     */
    public static byte[] rc4(byte[] data, String psw) {
        byte[] pwd = psw.getBytes(Charsets.UTF_8);
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) box[i] = i;
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Masking with 0xff keeps key bytes in 0..255 instead of negative.
            j = (j + box[i] + (pwd[i % pwd.length] & 0xff)) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] result = new byte[data.length];
        int a = 0, c = 0;
        for (int i = 0; i < data.length; i++) {
            a = (a + 1) % 256;
            c = (c + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[c];
            box[c] = tmp;
            result[i] = (byte) (data[i] ^ box[(box[a] + box[c]) % 256]);
        }
        return result;
    }

    // Each pair of characters is a reversed base-36 number, offset by the key's hex digest.
    public static String licenseDecode(String licenseKey) throws IOException, NoSuchAlgorithmException {
        String keyMd5 = hex(MessageDigest.getInstance("SHA-1").digest("PLACEHOLDER_LICENSE_KEY".getBytes(Charsets.UTF_8)));
        // A trailing odd character is ignored; example: pair "1A" reverses to "A1", which is
        // 10*36+1 = 361 before the digest character is subtracted.
        StringBuilder result = new StringBuilder(licenseKey.length() / 2);
        int idx = 0;
        for (int i = 0; i + 1 < licenseKey.length(); i += 2) {
            String sub = licenseKey.substring(i, i + 2);
            sub = new StringBuilder((CharSequence) sub).reverse().toString();
            int decVal = Integer.parseInt(sub, 36);
            // Wraps so the 40-character SHA-1 hex digest repeats across long keys.
            if (idx == keyMd5.length()) idx = 0;
            result.append((char) (decVal - keyMd5.charAt(idx)));
            idx++;
        }
        return result.toString();
    }

    // Payload layout after RC4: 10-digit expiry time, 16-char signature, then content.
    public static String authcodeDecode(String authcode) throws IOException, NoSuchAlgorithmException {
        if (authcode.length() < 4) return null;
        String enKey = "PLACEHOLDER_AUTHCODE_KEY";
        String md5Key = hex(MessageDigest.getInstance("MD5").digest(enKey.getBytes(Charsets.UTF_8)));
        // keyA comes from the first half of the 32-character hex digest and keyB from the second
        // half.
        String keyA = hex(MessageDigest.getInstance("MD5").digest(md5Key.substring(0, 16).getBytes(Charsets.UTF_8)));
        String keyB = hex(MessageDigest.getInstance("MD5").digest(md5Key.substring(16, 32).getBytes(Charsets.UTF_8)));
        String fullKey = keyA + authcode.substring(0, 4);
        // ckey is 64 characters: keyA plus the hex MD5 of keyA and the four-character prefix.
        String ckey = keyA + hex(MessageDigest.getInstance("MD5").digest(fullKey.getBytes(Charsets.UTF_8)));
        String b64 = authcode.substring(4);
        while (b64.length() % 4 != 0) b64 += "=";
        byte[] raw;
        try {
            raw = Base64.decode(b64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        byte[] res = rc4(raw, ckey);
        // 26 bytes is the 10-digit expiry plus the 16-character signature.
        if (res.length < 26) return null;
        Long servTimeLong = StringsKt.toLongOrNull(new String(res, 0, 10, Charsets.UTF_8));
        if (servTimeLong == null) return null;
        long servTime = servTimeLong;
        // Zero means no expiry; otherwise the time must be later than now in Unix seconds.
        if (servTime != 0 && servTime <= (System.currentTimeMillis() / 1000L)) return null;
        String sign = new String(res, 10, 16, Charsets.UTF_8);
        byte[] content = Arrays.copyOfRange(res, 26, res.length);
        // Expected signature is the first 16 hex characters of MD5 over content followed by keyB's
        // bytes.
        String expect = hex(MessageDigest.getInstance("MD5").digest(ArraysKt.plus(content, keyB.getBytes(Charsets.UTF_8)))).substring(0, 16);
        if (!sign.equals(expect)) return null;
        return new String(content, Charsets.UTF_8);
    }

}
