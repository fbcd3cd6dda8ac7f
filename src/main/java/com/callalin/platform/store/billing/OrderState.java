package com.callalin.platform.store.billing;

/**
 * One step of an Order. A step does its work and then hands the order to the next step with
 * Order.setOrderState, at once or when its callback arrives.
 */
abstract class OrderState {
    /**
     * Runs once per step; the step itself must set the next state, or the order stops there.
     */
    abstract void process(Order order);
}
