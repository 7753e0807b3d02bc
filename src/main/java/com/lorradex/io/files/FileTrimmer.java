/*
 * Deletes files from the front of the given list until the remaining ones pass the inherited limit
 * check. It first sums all sizes and counts the files, and does nothing if that total already
 * passes; otherwise each deletion lowers both before the check is repeated.
 */
package com.lorradex.io.files;

import com.lorradex.cache5.FileUtils;
import com.lorradex.meta.ClassMeta;

import java.io.File;
import java.util.List;

/**
 * 文件裁剪器。
 * <p>
 * 按顺序逐个删除文件，每删除一个就检查剩余文件是否已满足限制，满足即停止。
 */
@ClassMeta(value = {0, 1, 2192, 26})
public class FileTrimmer extends AbstractFileTrimmer {

    public FileTrimmer(int trimDirection, int bufferSize) {
        super(trimDirection, bufferSize);
    }

    /** {@inheritDoc} */
    @Override
    public void trimFiles(List<File> files) {
        // The running total is the size of the files still kept.
        long accumulatedKeepSpace = 0;
        for (File file : files) {
            accumulatedKeepSpace += sizeOf(file);
        }
        // remainingSpace counts files, not bytes.
        int remainingSpace = files.size();

        if (!isWithinLimit(accumulatedKeepSpace, remainingSpace)) {
            for (File file : files) {
                // The size is subtracted before deletion, while the file still exists to be
                // measured.
                accumulatedKeepSpace -= sizeOf(file);
                FileUtils.delete(file);
                remainingSpace -= 1;
                if (isWithinLimit(file, accumulatedKeepSpace, remainingSpace)) {
                    break;
                }
            }
        }
    }
}
