package com.allelix.core;

/**
 * A background task a screen may hold on to (CouponDetailActivity keeps one in a field).
 */
public class AsynchronousTask {
}
