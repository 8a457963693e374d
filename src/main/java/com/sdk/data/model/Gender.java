/*
 * Maps each value to a one-byte code and back; fromCode returns UNKNOWN for 0 and for every byte
 * other than 1 and 2.
 */
package com.sdk.data.model;

/**
 * Gender with its byte code.
 */
public enum Gender {

    UNKNOWN(0), MALE(1), FEMALE(2);

    public final byte code;

    Gender(int code) {
        this.code = (byte) code;
    }

    public static Gender fromCode(byte code) {
        Gender result;
        switch (code) {
            case 1:
                result = MALE;
                break;
            case 2:
                result = FEMALE;
                break;
            default:
                result = UNKNOWN;
        }
        return result;
    }
}
