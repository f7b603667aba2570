/*
 * Declares an empty final class with no members; LogUploader only stores an instance.
 */
package com.ralrelix.internal.analytics;

public final class AnalyticsTools
{
}
