/*
 * Carries an event between native code and Unity as a handler id, an event code and an optional
 * argument string, and converts itself to and from JSON through JsonParser; ParseArgs reads Args
 * as JSON into an object of the given class.
 */
package com.pelrivia.utils;

import org.json.JSONException;

public class NativeEventArgs {

    public int Id;
    public int EventId;
    public String Args;

    public NativeEventArgs() {

    }

    public NativeEventArgs(int id) {
        Id = id;
    }

    public NativeEventArgs(int id, int eventId) {
        Id = id;
        EventId = eventId;
    }

    public NativeEventArgs(int id, int eventId, String args) {
        Id = id;
        EventId = eventId;
        Args = args;
    }

    public <T> T ParseArgs(Class type) throws JSONException, IllegalAccessException, InstantiationException {
        return JsonParser.fromJson(Args, type);
    }

    public String Serialize() throws JSONException, IllegalAccessException {
        return JsonParser.toJson(this);
    }

    public static NativeEventArgs Deserialize(String data) throws IllegalAccessException, JSONException, InstantiationException {
        return JsonParser.fromJson(data, NativeEventArgs.class);
    }
}
