/*
 * Reports the state of a copy or move operation: its id, bytes and entries processed, start and
 * completion times, an error code with details, and the resulting root once finished. Nothing ties
 * the fields together or checks them, so for example a completed date and an error code can be set
 * independently and callers must interpret the combination.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.ApiErrorCode;

import java.util.Date;

public class FileOpProgress {

    private long opId; // operation ID
    private long bytesTransaction; // how many bytes have been moved/copied by the operation
    private int numFileEntriesProcessed; // how many files have been moved/copied by the operation

    private ApiErrorCode errorCode; // which error occurred

    private String errorDetails; // description of the error

    private Date started; // when the operation started
    private Date completed; // when the operation completed

    private FileResult rootResult; // the copied or moved root, once completed

    public FileOpProgress() {
    }

    /**
     * Sets every field except rootResult, which stays null until setRootResult; the parameters put
     * the dates before the error fields, unlike the field order.
     */
    public FileOpProgress(long opId, long bytesTransaction, int numFileEntriesProcessed, Date started, Date completed, ApiErrorCode errorCode, String errorDetails) {
        this.opId = opId;
        this.bytesTransaction = bytesTransaction;
        this.numFileEntriesProcessed = numFileEntriesProcessed;
        this.errorCode = errorCode;
        this.started = started;
        this.completed = completed;
        this.errorDetails = errorDetails;
    }

    /**
     * Sample values; the argument is ignored, and errorCode, errorDetails and rootResult stay
     * null.
     */
    public FileOpProgress(String dummy) {
        opId = 123456789l;
        bytesTransaction = 123456789l;
        numFileEntriesProcessed = 3;
        started = new Date();
        completed = new Date();
    }

    public long getBytesTransaction() {
        return bytesTransaction;
    }

    public Date getCompleted() {
        return completed;
    }

    public ApiErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorDetails() {
        return errorDetails;
    }

    public int getNumFileEntriesProcessed() {
        return numFileEntriesProcessed;
    }

    public long getOpId() {
        return opId;
    }

    public Date getStarted() {
        return started;
    }

    public void setBytesTransaction(long bytesTransaction) {
        this.bytesTransaction = bytesTransaction;
    }

    public void setCompleted(Date completed) {
        this.completed = completed;
    }

    public void setErrorCode(ApiErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDetails(String errorDetails) {
        this.errorDetails = errorDetails;
    }

    public void setNumFileEntriesProcessed(int numFileEntriesProcessed) {
        this.numFileEntriesProcessed = numFileEntriesProcessed;
    }

    public void setOpId(long opId) {
        this.opId = opId;
    }

    public void setStarted(Date started) {
        this.started = started;
    }

    @Override
    public String toString() {
        // Leaves out rootResult.
        return "FileOpProgress{" +
                "opId=" + opId +
                ", bytesTransaction=" + bytesTransaction +
                ", numFileEntriesProcessed=" + numFileEntriesProcessed +
                ", errorCode=" + errorCode +
                ", errorDetails='" + errorDetails + '\'' +
                ", started=" + started +
                ", completed=" + completed +
                '}';
    }

    public FileResult getRootResult() {
        return rootResult;
    }

    public void setRootResult(FileResult rootResult) {
        this.rootResult = rootResult;
    }
}
