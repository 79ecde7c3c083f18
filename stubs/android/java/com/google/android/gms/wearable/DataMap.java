/*
 * Keeps int, double, String and boolean values in a key-sorted map and writes each entry as its
 * key, a one-byte type tag and the value, which fromByteArray reads back in the same order.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/*
 * Stand-in for Play services' Wearable DataMap (Google Play services can't be had here): typed
 * values by key, carried as bytes in messages (its own encoding: key, type tag, value).
 */
public class DataMap {

    private final Map<String, Object> values = new TreeMap<>();

    public void putInt(String key, int value) { values.put(key, value); }

    public void putDouble(String key, double value) { values.put(key, value); }

    public void putString(String key, String value) { values.put(key, value); }

    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public int getInt(String key) { return getInt(key, 0); }

    public int getInt(String key, int defaultValue) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public double getDouble(String key) {
        Object v = values.get(key);
        return v instanceof Double ? (Double) v : 0.0;
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public boolean isEmpty() { return values.isEmpty(); }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                out.writeUTF(e.getKey());
                Object v = e.getValue();
                if (v instanceof Integer) { out.writeByte('I'); out.writeInt((Integer) v); }
                else if (v instanceof Double) { out.writeByte('D'); out.writeDouble((Double) v); }
                else if (v instanceof Boolean) { out.writeByte('B'); out.writeBoolean((Boolean) v); }
                else { out.writeByte('S'); out.writeUTF((String) v); }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap map = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            while (in.available() > 0) {
                String key = in.readUTF();
                switch (in.readByte()) {
                    case 'I': map.putInt(key, in.readInt()); break;
                    case 'D': map.putDouble(key, in.readDouble()); break;
                    case 'B': map.putBoolean(key, in.readBoolean()); break;
                    default: map.putString(key, in.readUTF());
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return map;
    }

    @Override
    public String toString() { return values.toString(); }
}
