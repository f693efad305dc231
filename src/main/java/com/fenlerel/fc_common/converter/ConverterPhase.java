/*
 * Declares nine conversion phase constants with no values or behaviour attached.
 */
package com.fenlerel.fc_common.converter;

public enum ConverterPhase {
    IDLE,
    CANCELED,
    UPLOADING,
    CONVERTING,
    CONVERT_COMPLETE,
    DOWNLOADING,
    ERROR,
    FAILURE,
    SUCCESS
}
