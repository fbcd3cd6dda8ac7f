package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

import java.util.List;

/**
 * The plate (settings screen) the game server gives at enter-toy: its items in display order.
 */
public class NXToyBasePlate extends NXClassInfo {
    /**
     * Display order is list order; do not sort it.
     */
    public List<NXToyPlateInfo> items;
}
