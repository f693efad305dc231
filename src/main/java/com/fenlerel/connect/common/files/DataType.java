/*
 * Tags a stream upload as either file content or a thumbnail.
 */
package com.fenlerel.connect.common.files;

public enum DataType {
    file, thumb
}
