package com.callalin.core.requestpostman.result;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXJsonUtil;

/**
 * Base of every result the SDK hands to a listener: an error code (0 on success), its text and
 * detail, and the tag of the call. Subclasses add a public {@code result} model.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    /**
     * Success with empty texts; requestTag stays 0, a value no NXToyRequestTag uses.
     */
    public NXToyResult() {
        this(NXToyErrorCode.SUCCESS.getCode(), "", "");
    }

    public NXToyResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    /**
     * The only constructor that sets requestTag; the others leave it 0.
     */
    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this(errorCode, errorText, errorDetail);
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
