/*
 * Empty final class with no fields, methods or constructors.
 */
package com.qualadex.android.adapter;

public final class AdapterToken {}
