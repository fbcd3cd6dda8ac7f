package com.callalin.core.requestpostman.constants;

/**
 * Login types of a session. LoginTypeNotLogined marks a session without a login and
 * LoginTypeDefault the "no choice" entry of a membership list; neither is a valid login type.
 */
public enum NXToyLoginType {
    /**
     * The int conversion below matches on these values and returns the first hit in declaration
     * order, so each new constant needs a value no other constant uses.
     */
    LoginTypeNotLogined(-1),
    LoginTypeDefault(0),
    LoginTypeGuest(1),
    LoginTypeNXCom(2),
    LoginTypeFaceBook(3),
    LoginTypeGoogle(4),
    LoginTypeTwitter(5),
    LoginTypeGameCenter(6),
    LoginTypeKakao(7),
    LoginTypeNaver(8),
    LoginTypeNaverChannel(9),
    LoginTypeEmail(10),
    LoginTypeVKontakte(11),
    LoginTypeNXArena(12),
    LoginTypeLine(13),
    LoginTypeNXNet(14),
    LoginTypeApple(15),
    LoginTypeNXJapan(16),
    LoginTypeAmazon(17),
    LoginTypeMapleId(18),
    LoginTypePlayPark(19);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with the value, or LoginTypeNotLogined when no constant has it.
     */
    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int value) {
        for (NXToyLoginType loginType : values()) {
            if (loginType.value == value) {
                return loginType;
            }
        }
        // An unknown value, such as 99, lands here.
        return LoginTypeNotLogined;
    }

    /**
     * True for the value of a login provider; false for LoginTypeNotLogined, LoginTypeDefault and
     * unknown values.
     */
    public static boolean isValidLoginType(int value) {
        NXToyLoginType loginType = convertIntLoginTypeToEnumLoginType(value);
        return loginType != LoginTypeNotLogined && loginType != LoginTypeDefault;
    }
}
