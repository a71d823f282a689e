/*
 * Round-trips Serializable objects through a letters-only string. Java serialization produces the
 * bytes, encodeBytes turns each byte into two characters, and decodeBytes reverses that before
 * ObjectInputStream rebuilds the object. An empty string stands for null in both directions.
 */
package com.telvolio.webapp.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把可序列化对象转成字符串（Java 序列化后的字节，每字节编码为两个字母 a-p）以便存入 SharedPreferences
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) {
        if (obj == null) {
            return "";
        }
        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(obj);
            // Closing flushes the object stream's buffered data into serialObj; without it,
            // toByteArray could miss the tail.
            objStream.close();
            return encodeBytes(serialObj.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException("Serialization error: " + e.getMessage(), e);
        }
    }

    public static Object deserialize(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        ObjectInputStream objStream = new ObjectInputStream(new ByteArrayInputStream(decodeBytes(str)));
        try {
            return objStream.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException("Deserialization error: " + e.getMessage(), e);
        } finally {
            objStream.close();
        }
    }

    private static String encodeBytes(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Writes the high nibble, then the low nibble, each offset from 'a'. Byte 0x3C gives
            // "dm", and byte -1 gives "pp" because the mask drops the sign bits that the shift
            // keeps.
            sb.append((char) (((b >> 4) & 0xF) + 'a'));
            sb.append((char) ((b & 0xF) + 'a'));
        }
        return sb.toString();
    }

    private static byte[] decodeBytes(String str) throws IOException {
        // Every byte takes two characters, so an odd length cannot be valid.
        if (str.length() % 2 != 0) {
            throw new IOException("Invalid serialized string length");
        }
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i += 2) {
            int high = str.charAt(i) - 'a';
            int low = str.charAt(i + 1) - 'a';
            if (high < 0 || high > 15 || low < 0 || low > 15) {
                throw new IOException("Invalid serialized string");
            }
            // Rebuilds the byte: "pp" gives (15 << 4) + 15 = 255, which the cast turns back into
            // -1.
            bytes[i / 2] = (byte) ((high << 4) + low);
        }
        return bytes;
    }
}
