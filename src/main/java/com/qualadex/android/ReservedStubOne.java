/*
 * Declares an empty final class with no fields or methods.
 */
package com.qualadex.android;

public final class ReservedStubOne {
}
