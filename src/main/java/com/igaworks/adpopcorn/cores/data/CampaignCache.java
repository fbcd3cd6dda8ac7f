package com.igaworks.adpopcorn.cores.data;

/**
 * The core's campaign cache; the core only creates it.
 */
public class CampaignCache {
}
