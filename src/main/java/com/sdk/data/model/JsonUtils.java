/*
 * Provides the shared Gson setup and JSON helpers for type-coded packets, plus MD5 hashing, string
 * wrapping and locale-independent number formatting. fromJson first reads only the "t" code
 * through Typed. It then uses SupportedTypes and the payload's active flag to choose TagSet,
 * BaseContainer or the per-code class from TYPE_CLASSES. All state is static and set once at class
 * load: the Gson instance, the code-to-class table, the nibble table and the decimal symbols.
 */
package com.sdk.data.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.b.values.LabeledRange;
import com.b.values.CompositeReading;
import com.b.values.LongIndex;
import com.b.values.LongSpan;
import com.b.values.IntByteSample;
import com.b.values.ByteSample;
import com.b.values.IntByteCount;
import com.b.values.LongLevel;
import com.b.values.LongScale;
import com.b.values.LongFlag;
import com.b.values.ExtendedReading;
import com.b.values.LongLabel;
import com.b.values.LongNamed;
import com.b.values.SmallMarker;
import com.b.values.BlankMeasurement;
import com.b.values.TinyMarker;
import com.b.values.UnitQuantity;
import com.b.values.LongDuration;
import com.b.values.EmptyMeasurement;
import com.b.values.LongCount;
import com.b.values.LongStamp;
import com.b.values.PlainMarker;
import com.b.values.IntMarker;
import com.b.values.LongRange;
import com.b.values.TrimmedText;
import com.b.values.FlagMarker;
import com.b.values.ShortMarker;
import com.b.values.MiniMarker;
import com.b.values.DefaultMeasurement;
import com.b.a.a.transit.PayloadHolder;
import com.b.a.a.transit.NamedValue;
import com.b.a.a.transit.ItemHolder;
import com.b.a.a.transit.EmptyRecord;
import com.b.a.a.transit.EntryList;
import com.b.a.a.transit.LegBatch;
import com.b.a.a.transit.EmptyStub;
import com.b.a.a.transit.TripBatch;
import com.b.a.a.transit.Schedule;
import com.b.a.a.transit.SegmentHolder;
import com.b.a.a.transit.Sentinel;
import com.b.a.a.transit.StopList;
import com.b.a.a.transit.TicketHolder;
import com.b.a.a.transit.Stamp;
import com.b.a.a.transit.Itinerary;
import com.b.a.a.transit.Timings;
import com.b.a.a.transit.TripHolder;
import com.b.a.a.transit.Bucket;
import com.b.a.a.transit.KeyList;
import com.b.a.a.transit.Pair;
import com.b.a.a.transit.Group;
import com.b.a.a.transit.Counter;
import com.b.a.a.transit.Envelope;
import com.b.a.a.transit.StatusRecord;
import com.b.a.a.transit.TagSet;
import com.b.a.a.transit.BaseContainer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public final class JsonUtils {

    /**
     * Sixteen characters indexed by a nibble value 0 to 15; encodeHex writes one character from
     * here per nibble, so every output character comes from this table.
     */
    private static final char[] SPECIFICATION = {'f', '9', '1', '8', 'e', '7', '0', '6',
            'd', '5', 'c', '4', 'a', '3', 'b', '2'};

    /**
     * Code-to-class table read by parseByType and filled in the static block below; a code with no
     * entry makes parseByType return null.
     */
    private static final Map<Integer, Class<?>> TYPE_CLASSES = new HashMap<>(1, 1.0f);

    private static final Gson GSON = new GsonBuilder()
            .setVersion(0.3)
            .setDateFormat("yyyy-MM-dd HH:mm:ss ZZZ")
            .setExclusionStrategies(new AnnotatedFieldExclusion())
            .create();

    private static final DecimalFormatSymbols SYMBOLS = createSymbols();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The same JSON is parsed up to three times. Any code missing from SupportedTypes, or a
     * supported one whose StatusRecord view is not active, goes to the table: {"t":5} gives
     * CompositeReading and an inactive {"t":2} gives Schedule. An active supported code gives
     * TagSet for 11 and BaseContainer otherwise, e.g. {"t":2}.
     */
    public static Typed fromJson(String json) {
        Typed packet = fromJsonAs(json, Typed.class);
        return !SupportedTypes.isSupported(packet.getType())
                || !fromJsonAs(json, StatusRecord.class).isActive()
                ? parseByType(packet.getType(), json)
                : 11 == packet.getType()
                ? fromJsonAs(json, TagSet.class) : fromJsonAs(json, BaseContainer.class);
    }

    public static <T> T fromJsonAs(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * The cast requires each registered class to extend Typed, otherwise it throws
     * ClassCastException; an unknown code such as 0 returns null.
     */
    public static Typed parseByType(int type, String json) {
        Class<?> typeClass = TYPE_CLASSES.get(type);
        return typeClass != null ? (Typed) fromJsonAs(json, typeClass) : null;
    }

    /**
     * Returns "" when the platform has no MD5 provider; otherwise the 16-byte digest becomes 32
     * characters through the nibble table.
     */
    public static String md5Hex(byte[] data) {
        String result;
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");

            msgDigest.reset();

            result = toHex(msgDigest.digest(data));

            if (result != null && result.length() < 32) {
                // MD5 digest is always 16 bytes long, i.e. 32 chars in hexadecimal representation;
                // a single leading zero is prepended
                result = String.valueOf("0123456789abcdef".charAt(0)) + result;
            }
        } catch (NoSuchAlgorithmException e) {
            result = "";
        }
        return result;
    }

    private static String toHex(byte[] data) {
        return encodeHex(data, SPECIFICATION);
    }

    private static String encodeHex(byte[] data, final char[] hexSpec) {
        if (data == null) {
            return null;
        }

        char[] hex = new char[data.length * 2];
        int index = 0;
        for (byte b : data) {
            // Masking before the shift keeps negative bytes in range: b = -1 gives (255 & 240) >>
            // 4 = 15 for the high nibble and 15 & 15 = 15 for the low one.
            hex[index++] = hexSpec[(b & 240) >> 4];
            hex[index++] = hexSpec[b & 15];
        }

        return new String(hex);
    }

    /**
     * Wraps the strings between baseStr and its reverse: ("ab", "x", null) gives "abxnullba". A
     * null baseStr throws NullPointerException from the StringBuilder constructor.
     */
    public static String concat(final String baseStr, final String... strings) {

        final StringBuilder stringBuilder = new StringBuilder(baseStr);

        // Reverses baseStr
        String reversedStr = stringBuilder.reverse().toString();

        // Reverse stringBuilder. stringBuilder must be the same as baseStr at this point
        stringBuilder.reverse();

        for (String str : strings) {
            // Nulls are written as "null"
            if (str == null) {
                str = "null";
            }
            stringBuilder.append(str);
        }

        // Appends reversed baseStr
        return stringBuilder.append(reversedStr).toString();
    }

    /**
     * Forces '.' as the decimal separator even where the default locale uses ','; the other
     * symbols follow the default locale.
     */
    private static DecimalFormatSymbols createSymbols() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        return symbols;
    }

    public static DecimalFormat createDecimalFormat() {
        // Returns a new instance on each call, as DecimalFormat is not thread-safe. Fraction
        // digits are optional and there is no grouping: 1.50 gives "1.5", 2.0 gives "2" and 1234.5
        // gives "1234.5".
        return new DecimalFormat("#.################################################################", SYMBOLS);
    }

    static {
        // Insertion order does not matter; the keys cover -2, -1 and every code from 1 to 50, so 0
        // and any code outside that range have no class.
        TYPE_CLASSES.put(-2, Sentinel.class);
        TYPE_CLASSES.put(-1, NamedValue.class);
        TYPE_CLASSES.put(1, ExtendedReading.class);
        TYPE_CLASSES.put(2, Schedule.class);
        TYPE_CLASSES.put(3, LabeledRange.class);
        TYPE_CLASSES.put(4, EmptyRecord.class);
        TYPE_CLASSES.put(5, CompositeReading.class);
        TYPE_CLASSES.put(6, TripBatch.class);
        TYPE_CLASSES.put(7, TinyMarker.class);
        TYPE_CLASSES.put(8, LongNamed.class);
        TYPE_CLASSES.put(9, PayloadHolder.class);
        TYPE_CLASSES.put(10, UnitQuantity.class);
        TYPE_CLASSES.put(11, ItemHolder.class);
        TYPE_CLASSES.put(12, LongDuration.class);
        TYPE_CLASSES.put(13, StopList.class);
        TYPE_CLASSES.put(14, SmallMarker.class);
        TYPE_CLASSES.put(15, LongFlag.class);
        TYPE_CLASSES.put(16, TicketHolder.class);
        TYPE_CLASSES.put(17, EmptyMeasurement.class);
        TYPE_CLASSES.put(19, BlankMeasurement.class);
        TYPE_CLASSES.put(18, EmptyStub.class);
        TYPE_CLASSES.put(20, LongCount.class);
        TYPE_CLASSES.put(21, Stamp.class);
        TYPE_CLASSES.put(22, LongStamp.class);
        TYPE_CLASSES.put(24, LongIndex.class);
        TYPE_CLASSES.put(23, Itinerary.class);
        TYPE_CLASSES.put(25, PlainMarker.class);
        TYPE_CLASSES.put(26, LongLabel.class);
        TYPE_CLASSES.put(27, SegmentHolder.class);
        TYPE_CLASSES.put(28, IntMarker.class);
        TYPE_CLASSES.put(29, EntryList.class);
        TYPE_CLASSES.put(30, LongRange.class);
        TYPE_CLASSES.put(31, LongScale.class);
        TYPE_CLASSES.put(32, Timings.class);
        TYPE_CLASSES.put(33, LongLevel.class);
        TYPE_CLASSES.put(34, TripHolder.class);
        TYPE_CLASSES.put(35, TrimmedText.class);
        TYPE_CLASSES.put(36, FlagMarker.class);
        TYPE_CLASSES.put(37, Bucket.class);
        TYPE_CLASSES.put(38, ShortMarker.class);
        TYPE_CLASSES.put(39, LongSpan.class);
        TYPE_CLASSES.put(41, MiniMarker.class);
        TYPE_CLASSES.put(40, LegBatch.class);
        TYPE_CLASSES.put(42, ByteSample.class);
        TYPE_CLASSES.put(43, KeyList.class);
        TYPE_CLASSES.put(44, IntByteCount.class);
        TYPE_CLASSES.put(45, Pair.class);
        TYPE_CLASSES.put(46, IntByteSample.class);
        TYPE_CLASSES.put(47, Group.class);
        TYPE_CLASSES.put(48, Counter.class);
        TYPE_CLASSES.put(49, Envelope.class);
        TYPE_CLASSES.put(50, DefaultMeasurement.class);
    }

    /**
     * Only skips fields; shouldSkipClass returning false means no whole type is ever excluded.
     */
    private static class AnnotatedFieldExclusion implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes fa) {
            return fa.getAnnotation(JsonField.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }
}
