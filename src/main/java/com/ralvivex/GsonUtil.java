package com.ralvivex;

import com.google.gson.Gson;

/**
 * The one Gson of the app, with the default field naming (JSON keys are the field names).
 */
public class GsonUtil {

    private static Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
