/*
 * Static helpers for local files: packing a directory tree into a zip archive, writing or reading
 * a whole file as text, streaming a file into an output stream and clearing directory trees.
 * zipDirectory walks the tree itself, relies on copyFileTo to fill each entry and on closeQuietly
 * to release the stream. delete and deleteChildren recurse into each other. Most I/O errors are
 * swallowed, so callers see failure only through writeString's false, readString's null or not at
 * all.
 */
package com.lorradex.cache5;

import com.lorradex.meta.ClassMeta;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.zip.ZipEntry;

/**
 * 文件读取工具类
 *
 */
@ClassMeta(ids = {
        0x00,
        0x01,
        0x5B,
        0x08
})
public class FileUtils {

    // A null argument is ignored and close errors are dropped, so finally blocks can release
    // streams that were never opened without masking the caller's result.
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * zip打包
     * <p>
     * 如果打包出错,返回的文件可能不存在或不完整
     *
     * @param sourceDir 要打包的目录
     * @param filename  打包之后的文件名
     * @return 压缩文件(与 sourceDir 同级)
     */
    public static File zipDirectory(File sourceDir, String filename) {
        //存放压缩文件
        File zip = null;
        OutputStream out = null;
        try {
            // The archive sits beside sourceDir: sourceDir /a/logs with filename logs.zip gives
            // /a/logs.zip, and this File is returned even if nothing gets written.
            zip = new File(sourceDir.getParentFile(), filename);
            if (!sourceDir.exists() || !sourceDir.isDirectory()) {
                return zip;
            }

            // 创建 zip 文件
            out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip));
            // Breadth-first queue: a directory's children are queued after it, so its entry is
            // written before its contents.
            Deque<File> files = new ArrayDeque<>(Arrays.asList(sourceDir.listFiles()));
            while (!files.isEmpty()) {
                File f = files.poll();
                // 依次写入各个压缩实体, 子目录以 "名称/" 写入, 其内容随后写入
                ZipEntry entry = new ZipEntry(sourceDir.toURI().relativize(f.toURI()).getPath());
                ((java.util.zip.ZipOutputStream) out).putNextEntry(entry);
                if (f.isDirectory()) {
                    files.addAll(Arrays.asList(f.listFiles()));
                } else {
                    // copyFileTo closes only its own input stream, so the zip stream stays open
                    // for closeEntry.
                    copyFileTo(out, f);
                }
                //关闭此压缩实体
                ((java.util.zip.ZipOutputStream) out).closeEntry();
            }
            out.flush();
        } catch (IOException e) {
        } finally {
            // Closing the zip stream writes its central directory; after an IOException the
            // partial archive is still returned.
            closeQuietly(out);
        }
        return zip;
    }

    /**
     * 将字符串写入文件
     *
     * @param dest      目的文件(不存在则创建)
     * @return 是否写入成功
     */
    public static boolean writeString(String srcString, File dest) {
        BufferedWriter writer = null;
        try {
            // Parent directories are created only for a new file; FileWriter truncates an existing
            // one and uses the platform default charset.
            if (!dest.exists()) {
                dest.getParentFile().mkdirs();
                dest.createNewFile();
            }
            writer = new BufferedWriter(new FileWriter(dest));
            writer.write(srcString);
            writer.flush();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(writer);
        }
        return true;
    }

    /**
     * 以 UTF-8 读取文件内容并去掉首尾空白
     *
     * @return 返回字符串, 失败时返回 null
     */
    public static String readString(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String res;
            while ((res = reader.readLine()) != null) {
                // Lines are rejoined with the platform separator and the final separator removed,
                // so "a\r\nb\n" becomes a, separator, b; trim then drops outer whitespace, and an
                // empty file gives "".
                builder.append(res).append(System.lineSeparator());
            }
            if (builder.length() > 0) {
                builder.setLength(
                        builder.length() - System.lineSeparator().length());
            }
            return builder.toString().trim();
        } catch (Exception ignore) {
        }
        return null;
    }

    public static void copyFileTo(OutputStream output, File src) {
        FileInputStream input = null;
        try {
            input = new FileInputStream(src);
            // Copies in 1 MiB chunks until read returns -1; an error stops the copy and leaves
            // partial data in output.
            byte[] buff = new byte[1024 * 1024];
            int byteRead;
            while ((byteRead = input.read(buff)) != -1) {
                output.write(buff, 0, byteRead);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            closeQuietly(input);
        }
    }

    // A directory is only emptied: deleteChildren deletes the non-directory files in the tree, and
    // the directories themselves are kept.
    public static void delete(File f) {
        if (f.isDirectory()) {
            deleteChildren(f);
        } else {
            f.delete();
        }
    }

    /**
     * 删除目录下的所有子文件(目录本身保留)
     *
     * @param dirPath 要清理的目录
     */
    private static void deleteChildren(File dirPath) {
        // listFiles gives null for an unreadable directory, which is then left untouched.
        File[] filelist = dirPath.listFiles();
        if (filelist == null) {
            return;
        }
        for (File f : filelist) {
            delete(f);
        }
    }
}
