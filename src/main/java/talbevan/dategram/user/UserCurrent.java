/*
 * A value holder for a user's id, name, gender, birthday and active flag, all set only in the
 * constructor. The gender byte is converted through Gender.fromCode, so any code other than 1 or 2
 * reads as UNKNOWN.
 */
package talbevan.dategram.user;

public class UserCurrent {

    private long userId;
    private String name;
    private Gender gender;
    private long birthday;
    private boolean active;

    public UserCurrent(long userId, String name, byte gender, long birthday, boolean active) {
        this.userId = userId;
        this.name = name;
        this.gender = Gender.fromCode(gender);
        this.birthday = birthday;
        this.active = active;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Gender getGender() {
        return gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        // The active flag is left out of this text.
        return "UserCurrent{" +
                "userId=" + userId +
                ", name='" + name + '\'' +
                ", gender=" + gender +
                ", birthday=" + birthday +
                '}';
    }
}
