/*
 * A multipart file body that streams a photo from disk and tells its listener how far the upload
 * has got, in percent, and when the whole file has been written.
 */
package ir.cytalin.map.mobile.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 2048;
    private final File file;
    private final ProgressListener listener;

    public interface ProgressListener {
        void onProgress(int percentage);

        void onFinish();
    }

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long length = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        FileInputStream in = new FileInputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                listener.onProgress((int) (100 * uploaded / Math.max(length, 1)));
            }
        } finally {
            in.close();
        }
        listener.onFinish();
    }
}
