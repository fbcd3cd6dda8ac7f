package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One image of a promotion banner (NXToyBannerPromotion.imgList). No code reads its fields yet.
 */
public class NXToyConditionalBannerImage extends NXClassInfo {
}
