package com.fenlerel.connect.common.fc;

/** Why a conversion job failed. */
public enum FileConvertErrorType {
    unsupportedFormat, rateExceeded, srcReadError, conversionError, createDstError, serverError
}
