// Stand-in for the NCMB SDK's com.calralix.cloud.mb.CountingMultipartEntity: a multipart entity that
// reports the share of its bytes written so far to a ProgressCallback (CommonConnection.postFile).
package com.calralix.cloud.mb;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CountingMultipartEntity extends MultipartEntity {
    private final ProgressCallback callback;

    CountingMultipartEntity(HttpMultipartMode mode, ProgressCallback callback) {
        super(mode);
        this.callback = callback;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        final long total = getContentLength();
        super.writeTo(new FilterOutputStream(out) {
            private long written;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                count(len);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                count(1);
            }

            private void count(int n) {
                written += n;
                if (callback != null && total > 0) {
                    callback.internalDone((int) (written * 100 / total), null);
                }
            }
        });
    }
}
