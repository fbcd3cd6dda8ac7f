package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One plate item: its label and its code (NPPlateCodes), which picks the icon and the action.
 */
public class NXToyPlateInfo extends NXClassInfo {
    public String title;
    /**
     * The label is only shown; the code, not the label, chooses the action.
     */
    public String code;
}
