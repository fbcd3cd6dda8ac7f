package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;

/**
 * The market's products; those it does not sell have valid 0.
 */
public class NXToyRequestProductsResult extends NXToyResult {
    public Result result = new Result();

    public static class Result {
        /**
         * Includes ids the market does not sell (valid 0); filter on valid before showing them.
         */
        public List<NXToyBillingProduct> products;
    }

    public NXToyRequestProductsResult() {
        super();
    }

    public NXToyRequestProductsResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }
}
