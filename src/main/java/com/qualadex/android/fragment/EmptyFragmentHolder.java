/*
 * Declares a final class with no members, fields or methods.
 */
package com.qualadex.android.fragment;

public final class EmptyFragmentHolder {
}
