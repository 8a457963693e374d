package com.sdk.data.model;

/**
 * Base class for JSON-serializable model entities. Provides {@link #toJson()} and {@link #toString()}
 * implementations using GSON out of the box.
 */
public class JsonSerializable {

    /**
     * Converts this instance to JSON.
     *
     * @return JSON string
     */
    public String toJson() {
        // The output follows JsonUtils' GSON setup, so @JsonField fields and fields newer than
        // version 0.3 are left out.
        return JsonUtils.toJson(this);
    }

    @Override
    public String toString() {
        // Logging or string concatenation serializes the whole object.
        return toJson();
    }
}
