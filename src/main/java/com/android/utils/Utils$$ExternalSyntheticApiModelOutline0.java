/*
 * Declares an empty final class with no fields or methods.
 */
package com.android.utils;

public final class Utils$$ExternalSyntheticApiModelOutline0
{
}
