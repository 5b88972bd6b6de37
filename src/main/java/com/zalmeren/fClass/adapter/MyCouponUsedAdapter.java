/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalmeren.fClass.adapter;

public class MyCouponUsedAdapter {}
