package com.igaworks.adpopcorn.interfaces;

/**
 * Marks the request settings handed to the core (SdkConfig).
 */
public interface CommonListener {
}
