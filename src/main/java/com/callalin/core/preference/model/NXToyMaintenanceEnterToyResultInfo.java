package com.callalin.core.preference.model;

/**
 * The enter-toy answer saved while the game server is under maintenance.
 */
public class NXToyMaintenanceEnterToyResultInfo {
}
