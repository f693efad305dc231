/*
 * Three commands on the fileConvert path: start sends a FileConvertRequest and answers a
 * FileConvertStatus, status reads the same type for a job given by its string id, and
 * formatsBySource answers a list.
 */
package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.fc.FileConvertRequest;
import com.fenlerel.connect.common.fc.FileConvertStatus;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.List;

/** Server-side file conversion jobs. */
@Path("fileConvert")
public interface FileConvert {
    @Command("start")
    FileConvertStatus start(@Param("request") FileConvertRequest request);

    @Command("status")
    FileConvertStatus status(@Param("jobId") String jobId);

    /** Target formats (extensions) a source extension converts to. */
    @Command("formatsBySource")
    List<String> formatsBySource(@Param("ext") String ext);
}
