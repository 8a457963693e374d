/*
 * Maps the byte sex codes 0, 1 and 2 to UNKNOWN, MALE and FEMALE, and back through the code field.
 */
package talbevan.dategram.user;

public enum Gender {
    UNKNOWN(0),
    MALE(1),
    FEMALE(2);

    public final byte code;

    Gender(int code) {
        this.code = (byte) code;
    }

    /**
     * Any other byte, negative values included, becomes UNKNOWN.
     */
    public static Gender fromCode(byte code) {
        switch (code) {
            case 1:
                return MALE;
            case 2:
                return FEMALE;
            default:
                return UNKNOWN;
        }
    }
}
