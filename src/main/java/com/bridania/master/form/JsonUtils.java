/*
 * Deserializes a JSON string into the given class with a new Gson instance.
 */
package com.bridania.master.form;

import com.google.gson.Gson;

final class JsonUtils {

    static <T> T fromJson(String input, Class<T> tClz) {
        Gson gson = new Gson();
        return gson.fromJson(input, tClz);
    }
}
