package com.tormelin.download;

/**
 * An item handed to the download service (DownloadService.addTask); DownloadData is the one kind.
 */
public interface IDownloadData {
}
