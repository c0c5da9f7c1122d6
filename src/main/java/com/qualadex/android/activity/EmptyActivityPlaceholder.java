/*
 * Declares an empty final class that holds no fields, constructors or methods.
 */
package com.qualadex.android.activity;

public final class EmptyActivityPlaceholder {
}
