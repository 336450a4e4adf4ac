/*
 * Converts JSON text into a single object, or into a list of objects, through one shared static
 * Gson instance.
 */
package com.dradevo.find.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class MyJsonUtil {
    private static Gson gson = new Gson();

    /**
     * 将String转换为对象
     */
    public static <T> T stringToObject(String json, Class<T> clazz){
        return gson.fromJson(json, clazz);
    }

    /**
     * 将String转换为list
     */
    public static <T> List<T> stringToList(String json, Class<T> clazz){
        // Null or empty text gives a new empty list. JSON that is not an array makes
        // getAsJsonArray throw IllegalStateException.
        if(TextUtils.isEmpty(json)){
            return new ArrayList<>();
        }
        List<T> list = new ArrayList<>();
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        // Each element is converted separately with clazz, so the element type is known despite
        // generic erasure.
        for(JsonElement element : array){
            list.add(gson.fromJson(element, clazz));
        }
        return list;
    }
}
