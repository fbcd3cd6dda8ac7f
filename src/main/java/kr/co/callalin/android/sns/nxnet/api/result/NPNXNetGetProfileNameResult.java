package kr.co.callalin.android.sns.nxnet.api.result;

/**
 * The profile name of the user of the access token.
 */
public class NPNXNetGetProfileNameResult extends NPNXNetResult {
    public String user_no;
    /**
     * Field names match the answer's JSON keys, which is how the parser fills them.
     */
    public String profile_name;
}
