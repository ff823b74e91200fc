/*
 * Copies values between an object's public fields and a flat JSON object by reflection, with keys
 * matched to field names. toJson stores each field's value under its name. fromJson makes a new
 * instance through its no-argument constructor, then fills each field whose key is present and not
 * null, converting by the field's primitive type.
 */
package com.pelrivia.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Maps an object's public fields to JSON keys of the same names and back.
 */
public final class JsonParser {

    private JsonParser() {

    }

    /**
     * A null field is left out of the JSON.
     */
    public static String toJson(Object object) throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        // getFields covers only public fields, inherited ones included; private and protected
        // fields never appear in the JSON.
        for (Field field : object.getClass().getFields()) {
            json.put(field.getName(), field.get(object));
        }
        return json.toString();
    }

    /**
     * A missing or null key leaves its field at the default.
     */
    public static <T> T fromJson(String data, Class type) throws JSONException, IllegalAccessException, InstantiationException {
        JSONObject json = new JSONObject(data);
        // newInstance needs an accessible no-argument constructor; without one it throws before
        // any key is read.
        Object result = type.newInstance();
        for (Field field : type.getFields()) {
            String name = field.getName();
            if (json.isNull(name)) {
                continue;
            }

            Class fieldType = field.getType();
            if (fieldType == int.class) {
                field.setInt(result, json.getInt(name));
            }
            else if (fieldType == long.class) {
                field.setLong(result, json.getLong(name));
            }
            else if (fieldType == short.class) {
                // The short and byte casts keep only the low bits: 40000 becomes short -25536, and
                // 300 becomes byte 44.
                field.setShort(result, (short) json.getInt(name));
            }
            else if (fieldType == byte.class) {
                field.setByte(result, (byte) json.getInt(name));
            }
            else if (fieldType == double.class) {
                field.setDouble(result, json.getDouble(name));
            }
            else if (fieldType == float.class) {
                field.setFloat(result, (float) json.getDouble(name));
            }
            else if (fieldType == boolean.class) {
                field.setBoolean(result, json.getBoolean(name));
            }
            else if (fieldType == char.class) {
                // A char takes the first character of the string; an empty string makes charAt(0)
                // throw.
                field.setChar(result, json.getString(name).charAt(0));
            }
            else {
                field.set(result, json.getString(name));
            }
        }
        return (T) result;
    }
}
