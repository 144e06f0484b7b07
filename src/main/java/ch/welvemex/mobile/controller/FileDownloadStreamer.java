/*
 * Receives a download's input stream, flagged when there are several, or its failure state.
 */
package ch.welvemex.mobile.controller;

import ch.welvemex.mobile.com.FileStreamService;

import java.io.InputStream;

public interface FileDownloadStreamer {

	void gotStream(InputStream inputStream, boolean multipleStreams);

	void onError(FileStreamService.DownloadState state);
}
