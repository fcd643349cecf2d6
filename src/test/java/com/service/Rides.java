package com.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telnerex.Host;


/** Rides the ride tests need, opened on the server as the unlock screen would. */
public final class Rides {

    private Rides() {
    }

    /**
     * Logs the phone in and opens a new ride on this bike (a ride the account still has open is
     * returned and settled first, so the new one is under the free 2 minutes). Gives the orderSeq.
     */
    public static String open(String phone, String lock) {
        String key = Host.login(phone);
        Host.settle(key);
        return data(Host.get("scanUnlockOrder?rentType=2&sessionKey=" + key + "&lockSeq=" + lock))
                .getAsJsonObject().get("orderSeq").getAsString();
    }

    /** How many points the server's track of this ride holds. */
    public static int points(String orderSeq) {
        String page = Host.get("track/" + orderSeq);
        String line = page.substring(page.indexOf("points=\"") + 8);
        return line.substring(0, line.indexOf('"')).split(" ").length;
    }

    /** A field of the open order as unEndOrderInfo reports it. */
    public static String unEnd(String sessionKey, String field) {
        JsonObject data = data(Host.get("unEndOrderInfo?sessionKey=" + sessionKey)).getAsJsonObject();
        return data.get(field).getAsString();
    }

    private static JsonElement data(String body) {
        return new JsonParser().parse(body).getAsJsonObject().get("data");
    }
}
