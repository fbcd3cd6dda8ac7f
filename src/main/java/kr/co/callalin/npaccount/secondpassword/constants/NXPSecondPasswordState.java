/*
 * Maps the integer state codes of a second password to named states, each carrying its code and a
 * description string.
 */
package kr.co.callalin.npaccount.secondpassword.constants;

public enum NXPSecondPasswordState {
    Unregistered(0, "Unregistered"),  // 미등록
    Reset(1, "Reset"),                // 비밀번호 초기화 상태
    Processing(2, "Processing"),      // 비밀번호 설정 진행 중
    Registered(3, "Registered"),      // 등록 완료
    Locked(4, "Locked");              // 잠김 상태

    private int state;
    private String stateDescription;

    NXPSecondPasswordState(int state, String stateDescription ){
        this.state = state;
        this.stateDescription = stateDescription;
    }

    public int getValue() {
        return state;
    }
    public String getStateDescription() {
        return stateDescription;
    }

    /**
     * Codes 1 to 4 map to their constants, and any other code, such as 0, -1 or 7, falls through
     * to Unregistered.
     */
    public static NXPSecondPasswordState getStateByCode(int code) {
        switch (code) {
            case 1:
                return Reset;
            case 2:
                return Processing;
            case 3:
                return Registered;
            case 4:
                return Locked;
        }
        return Unregistered;
    }
}
