package com.nhncorp.nstatlog.ace;

/**
 * Stand-in for the statistics library's field of an order event (the app only passes them on).
 */
public class OrderField {
}
