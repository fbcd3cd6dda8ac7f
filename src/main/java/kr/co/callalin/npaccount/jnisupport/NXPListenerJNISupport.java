/*
 * Serializes any NXToyResult to JSON and passes it, with the resultType fixed at construction, to
 * native OnResult. Before sending, replaceNumberToString turns chosen numeric fields into quoted
 * strings, with the fields depending on the result's subtype, so the native side receives them as
 * JSON strings. The pointer rules match the other listeners: a zero pointer means a no-op,
 * isNeedFree makes delivery one-shot, and finalize calls Finalize only for a non-zero pointer.
 */
package kr.co.callalin.npaccount.jnisupport;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.callalin.npaccount.auth.result.NXToyLeaderboardScoreResult;
import kr.co.callalin.npaccount.auth.result.NXToyLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXPListenerJNISupport implements NPListener {
    native public static void OnResult(long nativePtr, int resultType, String result);
    native public static void Finalize(long nativePtr);

    private long nativePtr = 0;
    /**
     * Passed through unchanged to every OnResult call.
     */
    private int resultType = 0;
    private boolean isNeedFree = false;

    public NXPListenerJNISupport(long nativePtr, int resultType) {
        this.nativePtr = nativePtr;
        this.resultType = resultType;
    }

    public void setIsNeedFree(boolean isNeedFree) {
        this.isNeedFree = isNeedFree;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                Finalize(nativePtr);
            }
        } finally {
            super.finalize();
        }
    }

    // for replace number in json to string.
    public String replaceNumberToString(String json, String propertyName) {
        // propertyName must include the quotes and the colon, as in "rank":, and the value must
        // follow with no whitespace. indexOf is case-sensitive and finds only the first
        // occurrence.
        int npSNIdx = json.indexOf(propertyName);
        if (npSNIdx < 0) {
            return json;
        }
        int npSNValueIdx = npSNIdx + propertyName.length();

        char ch = json.charAt(npSNValueIdx);

        if(ch == '"') {
            return json;
        }
        else if(ch == '-' || Character.isDigit(ch)) {
            // Example: in {"rank":12,"x":1} the value starts at '1', the scan stops at the comma,
            // numb is 12, and the result is {"rank":"12","x":1}. A leading minus sign ends up
            // inside the quotes.
            int loopPos = npSNValueIdx + 1;

            int startPos = npSNValueIdx;

            // The scan takes the digits and a decimal point; an exponent ends the captured number.
            for(; Character.isDigit(json.charAt(loopPos)) || json.charAt(loopPos) == '.'; loopPos++) {
            }

            String numb = json.substring(startPos, loopPos);
            // The lookahead in the pattern stops a shorter number from matching the start of a
            // longer one. With numb 12, a later "rank":123 is not rewritten, and occurrences
            // holding other values keep their numbers.
            String newNumb = "\"" + numb + "\"";

            // Every occurrence of the name followed by that number is replaced, not only the first.
            return json.replaceAll(Pattern.quote(propertyName + numb) + "(?![0-9.])",
                    Matcher.quoteReplacement(propertyName + newNumb));
        }

        // Values such as null, true or an object are returned unchanged.
        return json;
    }

    @Override
    public void onResult(NXToyResult result) {
        if(result == null) {
            return;
        }

        if (nativePtr == 0) {
            return;
        }

        String jsonStr;
        try {
            jsonStr = NXJsonUtil.toJsonString(result);
        } catch (Exception e) {
            ToyLog.d("Failed to convert result to json string : " + result);
            e.printStackTrace();
            jsonStr = "{}";
        }

        if (result instanceof  NXToyLoginResult) {
            // Field names are matched exactly, so each subtype lists its own spelling and casing.
            jsonStr = replaceNumberToString(jsonStr, "\"npSN\":");
        }
        else if (result instanceof NXToyUserInfoResult) {
            jsonStr = replaceNumberToString(jsonStr, "\"npsn\":");
            jsonStr = replaceNumberToString(jsonStr, "\"NexonSN\":");
        }
        else if (result instanceof NXToyLeaderboardScoreResult) {
            jsonStr = replaceNumberToString(jsonStr, "\"rank\":");
            jsonStr = replaceNumberToString(jsonStr, "\"rawScore\":");
            jsonStr = replaceNumberToString(jsonStr, "\"timestampMillis\":");
        }
        else if (result instanceof NXToyNexonSNResult) {
            jsonStr = replaceNumberToString(jsonStr, "\"nexonSN\":");
        }

        OnResult(nativePtr, resultType, jsonStr);

        if (isNeedFree == true) {
            nativePtr = 0;
        }
    }
}
