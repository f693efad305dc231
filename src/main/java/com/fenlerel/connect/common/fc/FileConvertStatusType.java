package com.fenlerel.connect.common.fc;

/** Where a conversion job is. */
public enum FileConvertStatusType {
    waitingUpload, queued, converting, finished, error
}
