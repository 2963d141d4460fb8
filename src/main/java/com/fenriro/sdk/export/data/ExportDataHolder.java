/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.fenriro.sdk.export.data;

public final class ExportDataHolder {
}
