/*
 * The language code appended, by name, as "TR" to server request parameters.
 */
package com.miralix.android.divvydrive;

public enum DillerEnum {
    TR
}
