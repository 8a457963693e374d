/*
 * Checks the wire-model helpers in plain JUnit: how a JSON message's "t" and "st" fields choose
 * the class it parses into, how an entry list is ordered, and an MD5 hex string built on its own
 * alphabet. It also covers string concatenation, a locale-independent number format, coordinate
 * and gender-code checks, and the short keys a request serialises to. Each test calls static
 * helpers only and shares no state.
 */
package com.sdk.data.model;

import static org.junit.Assert.*;

import com.b.a.a.transit.BaseContainer;
import com.b.a.a.transit.EntryList;
import com.b.a.a.transit.ItemHolder;
import com.b.a.a.transit.Leg;
import com.b.a.a.transit.TagSet;
import com.b.a.a.transit.TripBatch;
import com.b.values.CompositeReading;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The wire model calls, plain JUnit. */
public class WireModelTest {

    @Test
    public void fromJsonDispatch() {
        // With st=1 some types map to their own class: t=6 gives BaseContainer and t=11 a TagSet
        // holding the "a" array, while st=0 or no st uses the plain type table.
        assertSame(BaseContainer.class, JsonUtils.fromJson("{\"t\":6,\"st\":1}").getClass());
        TagSet taken = (TagSet) JsonUtils.fromJson("{\"t\":11,\"st\":1,\"a\":[\"anna1\",\"anna2\"]}");
        assertEquals(2, taken.getTags().size());
        assertSame(ItemHolder.class, JsonUtils.fromJson("{\"t\":11,\"st\":0}").getClass());
        assertSame(TripBatch.class, JsonUtils.fromJson("{\"t\":6}").getClass());
        // a request code is not supported: st=1 still goes through the type table
        assertSame(CompositeReading.class, JsonUtils.fromJson("{\"t\":5,\"st\":1}").getClass());
        // An unknown type yields null from both entry points rather than an exception.
        assertNull(JsonUtils.fromJson("{\"t\":99,\"st\":1}"));
        assertNull(JsonUtils.parseByType(99, "{}"));
        assertSame(EntryList.class, JsonUtils.parseByType(29, "{\"t\":29,\"st\":1}").getClass());
    }

    @Test
    public void entriesLargestDistanceFirstWithoutSegmentLast() {
        // Six entries: four carry a segment "e" (one empty), two have none.
        EntryList list = (EntryList) JsonUtils.fromJson("{\"t\":29,\"st\":0,\"a\":[{\"c\":\"none1\"},"
                + "{\"c\":\"3\",\"e\":{\"e\":3}},{\"c\":\"none2\"},{\"c\":\"0\",\"e\":{}},{\"c\":\"9\",\"e\":{\"e\":9}},"
                + "{\"c\":\"5\",\"e\":{\"e\":5}}]}");
        List<String> names = new ArrayList<>();
        for (Leg leg : list.getEntries()) names.add(leg.getName());
        // Entries with a segment come first, highest "e" first, the empty one counting as 0;
        // entries without one follow in input order.
        assertEquals(Arrays.asList("9", "5", "3", "0", "none1", "none2"), names);
    }

    @Test
    public void md5HexUsesItsAlphabet() throws Exception {
        // Fixed expected string for empty input; the next check rebuilds the expected value
        // independently from the standard MD5 digest.
        assertEquals("3e93da35d2ff41feb5dff55dba2de16b", JsonUtils.md5Hex(new byte[0]));
        byte[] data = "Munich 48.1372,11.5756".getBytes(StandardCharsets.UTF_8);
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Each digest byte gives two characters, high nibble then low, looked up in a
            // 16-character alphabet; the & 15 masks sign extension, so b = -1 gives index 15 for
            // both.
            expected.append("f918e706d5c4a3b2".charAt((b >> 4) & 15)).append("f918e706d5c4a3b2".charAt(b & 15));
        }
        assertEquals(expected.toString(), JsonUtils.md5Hex(data));
    }

    @Test
    public void concatAndDecimalFormat() {
        // The reverse of the first argument goes after the rest: "ab" + "x" + "ba"; with no other
        // arguments it is "ab" + "ba".
        assertEquals("abxba", JsonUtils.concat("ab", "x"));
        assertEquals("abba", JsonUtils.concat("ab"));
        // A null argument is appended as the text "null".
        assertEquals("abnullyba", JsonUtils.concat("ab", null, "y"));
        Locale locale = Locale.getDefault();
        // The German default locale uses a decimal comma and dot grouping; the format must still
        // print a dot and no grouping.
        Locale.setDefault(Locale.GERMANY);
        try {
            DecimalFormat format = JsonUtils.createDecimalFormat();
            assertEquals("1234567.25", format.format(1234567.25));
            assertEquals("48.1372", format.format(48.137200));
            assertEquals("-2", format.format(-2.0));
            // The round trip is exact: the format keeps enough digits that 0.1 + 0.2 parses back
            // to the same double.
            assertEquals(0.1 + 0.2, Double.parseDouble(format.format(0.1 + 0.2)), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void coordinatesAndGender() {
        // Both ranges include their bounds; a value just outside either range, or NaN, is
        // rejected.
        assertTrue(Coordinates.isValid(90, 180) && Coordinates.isValid(-90, -180));
        assertFalse(Coordinates.isValid(90.0001, 0) || Coordinates.isValid(-90.0001, 0));
        assertFalse(Coordinates.isValid(0, 180.0001) || Coordinates.isValid(0, -180.0001));
        assertFalse(Coordinates.isValid(Double.NaN, 0) || Coordinates.isValid(0, Double.NaN));
        assertSame(Gender.MALE, Gender.fromCode((byte) 1));
        assertSame(Gender.FEMALE, Gender.fromCode((byte) 2));
        // Only codes 1 and 2 map to a gender; 0, 3 and negative codes give UNKNOWN.
        for (byte code : new byte[]{0, 3, -1}) assertSame(Gender.UNKNOWN, Gender.fromCode(code));
    }

    @Test
    public void requestFormHasTheKeysTheBackendReads() {
        // Serialises a request and reads it back as a generic JsonObject to check the short keys:
        // t is 5, v the first argument, a and b the coordinates, c the gender code (2 for FEMALE),
        // d and e the two ints.
        JsonObject q = JsonUtils.fromJsonAs(CompositeReading.create(1, 48.1372, 11.5756, Gender.FEMALE, 18, 30).toJson(), JsonObject.class);
        assertEquals(5, q.get("t").getAsInt());
        assertEquals(1, q.get("v").getAsInt());
        assertEquals(48.1372, q.get("a").getAsDouble(), 0);
        assertEquals(11.5756, q.get("b").getAsDouble(), 0);
        assertEquals(2, q.get("c").getAsInt());
        assertEquals(18, q.get("d").getAsInt());
        assertEquals(30, q.get("e").getAsInt());
    }
}
