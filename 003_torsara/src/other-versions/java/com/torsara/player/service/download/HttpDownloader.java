/*
 * Downloads a URL over HTTP into the file path held by a DownloadObject and reports the outcome to
 * a completion listener. A non-200 reply fails with INVALID_FILE, except 408, which maps to
 * CONNECTION_TIMED_OUT. A missing response or any exception fails with UNKNOWN. A 200 body is
 * streamed to disk and checked by its first two bytes: a rejected file is deleted and reported as
 * INVALID_FILE, otherwise the object is marked COMPLETED and the listener is told. Each failure
 * records its reason on the DownloadObject before the listener is called.
 */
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

@Singleton
public class HttpDownloader implements IDownloader {

    private final IHttpClient _httpClient;
    private final ILog _log;

    @Inject
    public HttpDownloader(final IHttpClient httpClient, final ILog log) {
        _httpClient = httpClient;
        _log = log.getSubLog(this);
    }

    @Override
    public void download(final DownloadObject downloadObject, final IDownloadCompletionListener listener, final Object state) {
        // Passes a timeout of 0 to the four-argument overload; what 0 means is left to the HTTP
        // client.
        download(downloadObject, listener, state, 0);
    }

    @Override
    public void download(final DownloadObject downloadObject, final IDownloadCompletionListener listener, final Object state, final int timeout) {
        // Double quotes are stripped only for the request; the DownloadObject keeps the url it
        // came with.
        final String url = downloadObject.getUrl().replaceAll("\"", "");
        final String methodName = String.format("[Method: download(%s)]", url);

        try {
            final HttpResponse response = _httpClient.execute(url, timeout);
            if (response == null) {
                onDownloadFailed(downloadObject, DownloadFailReason.UNKNOWN, listener, state);
                return;
            }

            final int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                _log.error("%s Status code: %s.", methodName, Integer.toString(statusCode));
                // Any other non-OK status stays INVALID_FILE, a reason DownloadService leaves out
                // of its failed-download list.
                DownloadFailReason reason = DownloadFailReason.INVALID_FILE;
                switch (statusCode) {
                    case HttpStatus.SC_REQUEST_TIMEOUT:
                        reason = DownloadFailReason.CONNECTION_TIMED_OUT;
                        break;
                }
                onDownloadFailed(downloadObject, reason, listener, state);

            } else {

                final HttpEntity entity = response.getEntity();

                final File f = new File(downloadObject.getFilePath());
                // Parent folders are created first so a path under a missing folder can still be
                // opened.
                f.getParentFile().mkdirs();

                try (final InputStream responseStream = entity.getContent(); final OutputStream outputStream = new FileOutputStream(f)) {
                    IOUtils.copy(responseStream, outputStream);
                } catch (IOException e) {
                    // No partly written file stays behind.
                    f.delete();
                    // Rethrown so the outer catch reports the download as failed with UNKNOWN.
                    throw e;
                }

                // Validation can still turn this into an INVALID_FILE failure.
                onDownloadComplete(downloadObject, listener, state);
            }

        } catch (Exception e) {
            _log.exception(e, methodName);
            // A listener that throws on completion does not turn the download into a failure.
            if (downloadObject.getStatus() != DownloadStatus.COMPLETED) {
                onDownloadFailed(downloadObject, DownloadFailReason.UNKNOWN, listener, state);
            }
        }
    }

    /**
     * Decides the final outcome of a stored body. If validation throws, isValidFile stays false,
     * so the download fails as INVALID_FILE, but the file is kept, because only the
     * rejected-content branch deletes it.
     */
    private void onDownloadComplete(final DownloadObject obj, final IDownloadCompletionListener listener, final Object state) {
        boolean isValidFile = false;
        try {
            String filePath = obj.getFilePath();
            if (isFileValid(filePath)) {
                isValidFile = true;

            } else {
                // Invalid file. Deleting.
                final File file = new File(filePath);
                file.delete();

            }
        } catch (Exception e) {
            _log.exception(e, "onDownloadComplete");
        }

        if (isValidFile) {
            _log.debug("Completed download for (%s).", obj.toString());
            obj.setStatus(DownloadStatus.COMPLETED);

            listener.onDownloadComplete(obj, state);

        } else {
            onDownloadFailed(obj, DownloadFailReason.INVALID_FILE, listener, state);
        }
    }

    /**
     * Reads at most two bytes, so an empty file (first read -1) and a file holding only '<' both
     * count as valid.
     */
    private boolean isFileValid(final String filePath) throws IOException {
        // The assumption is that valid files do not start with "<?".
        final FileInputStream stream = new FileInputStream(new File(filePath));
        int read = stream.read();

        if (read == /* '<' */0x3C) {
            read = stream.read();
            if (read == /* '?' */0x3F) {
                stream.close();
                return false;
            }
        }

        stream.close();

        return true;
    }

    private void onDownloadFailed(final DownloadObject obj, final DownloadFailReason reason, final IDownloadCompletionListener listener, final Object state) {
        _log.debug("Failed download for (%s). Reason: %s.", obj.toString(), reason.toString());
        // The reason is set before the callback because listeners read it from the object, as
        // DownloadService's onDownloadFailed does.
        obj.setDownloadFailedReason(reason);

        listener.onDownloadFailed(obj, state);
    }
}
