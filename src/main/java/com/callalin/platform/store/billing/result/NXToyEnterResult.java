package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * public_key_data is kept exactly as the server sends it.
 */
public class NXToyEnterResult extends NXToyResult {
    public String public_key_data;
}
