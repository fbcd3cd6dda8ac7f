package com.igaworks.interfaces;

/**
 * Marks a receiver of reward item events (client reward mode).
 */
public interface IgawRewardItemEventListener {
}
