package kr.co.callalin.android.sns.nxnet.api.result;

/**
 * The user of the access token: their id and number.
 */
public class NPNXNetGetUserIdResult extends NPNXNetResult {
    public String user_id;
    /**
     * Field names match the answer's JSON keys, which is how the parser fills them.
     */
    public String user_no;
}
