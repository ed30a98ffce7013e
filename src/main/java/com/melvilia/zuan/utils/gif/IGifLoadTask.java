/*
 * Callback contract for a GIF fetch, receiving either the downloaded bytes or the failure.
 */
package com.melvilia.zuan.utils.gif;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

public interface IGifLoadTask {
    void onGifDownloaded(ByteBuffer byteBuffer);

    void onDownloadFailed(ExecutionException e);
}
