package com.callalin.core;

/**
 * Toy SDK Version 클래스
 *
 */
public class NXToyVersion {
    /** version 정보 */
    public final static String VERSION = "1.5.28";
}
