package com.torsara.player.service.download;

import com.torsara.common.logging.ILog;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.model.resource.DownloadObject;
import com.torsara.sdk.model.resource.DownloadStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * One shared instance serves all downloads, so per-download data lives only in the arguments,
 * never in fields.
 */
@Singleton
public class HttpDownloader implements IDownloader {

	private final IHttpClient _httpClient;
	private final ILog _log;

	@Inject
	public HttpDownloader(IHttpClient httpClient, ILog log) {
		_httpClient = httpClient;
		_log = log.getSubLog(this);
	}

	@Override
	public void download(DownloadObject downloadObject, IDownloadCompletionListener listener, Object state) {
		download(downloadObject, listener, state, 0);
	}

	@Override
	public void download(DownloadObject downloadObject, IDownloadCompletionListener listener, Object state, int timeout) {
		String url = downloadObject.getUrl().replaceAll("\"", "");
		final String methodName = String.format("[Method: download(%s)]", url);
		try {
			final HttpResponse response = _httpClient.execute(url, timeout);

			// A null response is reported as UNKNOWN rather than thrown.
			if (response == null) {
				onDownloadFailed(downloadObject, DownloadFailReason.UNKNOWN, listener, state);
			} else {
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					_log.warn("%s Status code: %d.", methodName, statusCode);
					// Any status other than 200, including other 2xx codes such as 206, counts as
					// INVALID_FILE; only 408 maps to CONNECTION_TIMED_OUT.
					DownloadFailReason reason = DownloadFailReason.INVALID_FILE;
					switch (statusCode) {
						case HttpStatus.SC_REQUEST_TIMEOUT:
							reason = DownloadFailReason.CONNECTION_TIMED_OUT;
							break;
						default:
							break;
					}
					onDownloadFailed(downloadObject, reason, listener, state);
				} else {
					final HttpEntity entity = response.getEntity();

					final File file = new File(downloadObject.getFilePath());
					// The result of mkdirs is ignored; if the directory is still missing,
					// FileOutputStream throws and the outer catch reports UNKNOWN.
					file.getParentFile().mkdirs();
					try (InputStream responseStream = entity.getContent(); OutputStream outputStream = new FileOutputStream(file)) {
						IOUtils.copy(responseStream, outputStream);
					} catch (IOException e) {
						// no partly written file stays behind
						file.delete();
						// Rethrown so the outer catch logs it and reports UNKNOWN.
						throw e;
					}
					// Runs only after both streams are closed, so the check reads the finished
					// file.
					onDownloadComplete(downloadObject, listener, state);
				}
			}
		} catch (Exception e) {
			_log.exception(e, methodName);
			// a listener that throws on completion does not turn the download into a failure
			if (downloadObject.getStatus() != DownloadStatus.COMPLETED) {
				onDownloadFailed(downloadObject, DownloadFailReason.UNKNOWN, listener, state);
			}
		}
	}

	/**
	 * Call when a download completes. Completed downloads pass a series of checks that verify whether
	 * or not the downloaded file is valid or not. 
	 * @param obj - Object downloaded
	 * @param listener - IDownloadCompletionListener instance
	 */
	private void onDownloadComplete(DownloadObject obj, IDownloadCompletionListener listener, Object state) {
		// An exception while checking, such as a missing file, leaves this false and ends as
		// INVALID_FILE.
		boolean isValidFile = false;
		try {
			final String filePath = obj.getFilePath();
			
			if (isFileValid(filePath)) {
				isValidFile = true;
			} else {
				final File file = new File(filePath);
				file.delete();
			}
		} catch (Exception e) {
			_log.exception(e, "onDownloadComplete");
		}
		if (isValidFile) {
			_log.debug("Completed download for (%s).", obj.toString());
			// Status is set before the listener runs, which lets download skip failure reporting
			// if the listener throws.
			obj.setStatus(DownloadStatus.COMPLETED);

			listener.onDownloadComplete(obj, state);
		} else {
			onDownloadFailed(obj, DownloadFailReason.INVALID_FILE, listener, state);
		}
	}
	
	/**
	 * Checks whether the first two bytes of a file are '<?' or not.
	 * If a file starts with those bytes, then the file is invalid.
	 * 
	 * @param filePath - Path of the file to check
	 * @return - True if the file is valid, false otherwise.
	 * @throws IOException
	 */
	private boolean isFileValid(String filePath) throws IOException {
		// An empty file, or one holding only "<", counts as valid; only content starting with
		// "<?", as an XML declaration does, is rejected.
		FileInputStream stream = new FileInputStream(new File(filePath));
		int read = stream.read();
		if (read == '<') {
			read = stream.read();
			if (read == '?') {
				stream.close();
				return false;
			}
		}
		stream.close();
		return true;
	}

	/**
	 * Called when a download has failed.
	 * @param obj - Object that failed to download
	 * @param reason - Reason the object failed
	 * @param listener - IDownloadCompletionListener instance
	 */
	private void onDownloadFailed(DownloadObject obj, DownloadFailReason reason, IDownloadCompletionListener listener, Object state) {
		// Only the reason is set here; the status is left as it was.
		_log.debug("Failed download for (%s). Reason: %s.", obj.toString(), reason.toString());
		obj.setDownloadFailedReason(reason);

		listener.onDownloadFailed(obj, state);
	}

}
