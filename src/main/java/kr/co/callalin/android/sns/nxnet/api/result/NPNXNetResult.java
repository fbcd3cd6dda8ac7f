package kr.co.callalin.android.sns.nxnet.api.result;

/**
 * An answer of the NX.net API: error_code 0 on success, else NX.net's own code (see
 * NPNexonNet.getNXNetErrorCode).
 */
public class NPNXNetResult {

    public int error_code;
    public String error_description;
    public String error_message;

    /**
     * Used when a result is built from JSON. The other constructor makes the local error 999
     * result.
     */
    public NPNXNetResult() {
    }

    public NPNXNetResult(int error_code, String error_description, String error_message) {
        this.error_code = error_code;
        this.error_description = error_description;
        this.error_message = error_message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{error_code=" + error_code + ", error_description=" + error_description + ", error_message=" + error_message + "}";
    }
}
