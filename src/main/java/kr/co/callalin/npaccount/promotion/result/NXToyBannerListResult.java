package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;

public class NXToyBannerListResult extends NXToyResult {
    /**
     * Both result and its banner list start non-null, so before anything fills them a reader sees
     * an empty list, never null.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<NXToyBanner> banners = new ArrayList<>();
    }
}
