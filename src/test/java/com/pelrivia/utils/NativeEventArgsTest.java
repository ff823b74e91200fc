/*
 * Tests the NativeEventArgs JSON round trip. Serialize writes Id and EventId and leaves out a null
 * Args, and Deserialize restores them. ParseArgs fills a given class's public fields from the Args
 * JSON, and a truncated string throws.
 */
package com.pelrivia.utils;

import org.json.JSONException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NativeEventArgsTest {

    /**
     * Total has no key in the test's Args JSON, so its 0L shows what a missing key leaves behind.
     */
    public static class Reward {
        public String Name;
        public int Count;
        public long Total;
        public double Ratio;
        public boolean Granted;
    }

    @Test
    public void roundTripsThroughJsonUnderFieldNames() throws Exception {
        String json = new NativeEventArgs(7, 1).Serialize();
        assertEquals("{\"Id\":7,\"EventId\":1}", json);
        NativeEventArgs args = NativeEventArgs.Deserialize(json);
        assertEquals(7, args.Id);
        assertEquals(1, args.EventId);
        assertNull(args.Args);

        args = NativeEventArgs.Deserialize(new NativeEventArgs(3, 0, "offline").Serialize());
        assertEquals(3, args.Id);
        assertEquals("offline", args.Args);
    }

    @Test
    public void parseArgsFillsPublicFieldsAndLeavesMissingOnesAtDefault() throws Exception {
        NativeEventArgs args = new NativeEventArgs(1, 5, "{\"Name\":\"coins\",\"Count\":3,\"Ratio\":0.5,\"Granted\":true}");
        Reward reward = args.ParseArgs(Reward.class);
        assertEquals("coins", reward.Name);
        assertEquals(3, reward.Count);
        assertEquals(0L, reward.Total);
        assertEquals(0.5, reward.Ratio, 0);
        assertEquals(true, reward.Granted);
    }

    @Test(expected = JSONException.class)
    public void malformedJsonThrows() throws Exception {
        // The JSON ends after a comma, so parsing fails before any field can be read.
        NativeEventArgs.Deserialize("{\"Id\":7,");
    }
}
