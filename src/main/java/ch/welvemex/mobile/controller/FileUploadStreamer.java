/*
 * Takes upload data block by block, then finalizes; each call returns a boolean.
 */
package ch.welvemex.mobile.controller;

public interface FileUploadStreamer {

	boolean addBlock(byte[] block);

	boolean finalizeStream();

	boolean isUploadAlive();

}
