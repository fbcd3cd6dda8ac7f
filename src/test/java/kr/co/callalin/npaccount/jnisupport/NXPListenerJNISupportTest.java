package kr.co.callalin.npaccount.jnisupport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NXPListenerJNISupportTest {

    /**
     * The two numbers do not matter here; only the string rewriting is tested.
     */
    private final NXPListenerJNISupport bridge = new NXPListenerJNISupport(0, 0);

    @Test
    public void numbersOfTheNamedPropertyBecomeStringsAndOtherJsonStaysAsItIs() {
        // -9007199254740993 is past 2^53, where a double no longer holds every integer; as a
        // string all its digits stay.
        assertEquals("{\"npSN\":\"-9007199254740993\",\"a\":1}", bridge.replaceNumberToString("{\"npSN\":-9007199254740993,\"a\":1}", "\"npSN\":"));
        assertEquals("{\"rawScore\":\"12.5\"}", bridge.replaceNumberToString("{\"rawScore\":12.5}", "\"rawScore\":"));
        // A value already quoted is left alone.
        assertEquals("{\"npsn\":\"7\"}", bridge.replaceNumberToString("{\"npsn\":\"7\"}", "\"npsn\":"));
        // Absent from the JSON (or an empty JSON, as after a failed conversion): nothing changes.
        assertEquals("{\"rank\":3}", bridge.replaceNumberToString("{\"rank\":3}", "\"nexonSN\":"));
        assertEquals("{}", bridge.replaceNumberToString("{}", "\"npSN\":"));
    }
}
