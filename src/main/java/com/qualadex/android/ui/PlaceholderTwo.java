/*
 * Holds an empty final class that declares no fields, constructors or methods.
 */
package com.qualadex.android.ui;

public final class PlaceholderTwo {
}
