/*
 * Keeps byte values as files named by the MD5 hex of their key in one folder; get and put lock the
 * instance. Each put writes the file and then evicts the oldest files until the folder's total
 * size is at most maxSize. get updates a file's modification time, so files that are read count as
 * recent and eviction removes the least recently used first.
 */
package com.velrovo.naga.plugin.ads.base.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/** A file cache in one folder; past maxSize bytes the oldest files are removed. */
public class DiskCache {
    public final File directory;
    public final long maxSize;

    public DiskCache(File directory, long maxSize) throws IOException {
        // An existing folder is reused as it is; only a failed mkdirs throws.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public synchronized byte[] get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
            // Touching the file on read is what moves it to the back of the eviction order.
            file.setLastModified(System.currentTimeMillis());
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, byte[] value) {
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value);
        } catch (IOException e) {
            // A failed write returns before eviction runs.
            return;
        }
        evict();
    }

    private void evict() {
        // Counts every file in the folder, not only ones this cache wrote.
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Oldest first: with maxSize 100 and files of 60 and 70 bytes, only the older one is
        // deleted; a single file over maxSize deletes itself.
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // %032x pads to 32 hex digits, so digests with leading zero bytes keep a fixed-length
            // name.
            return new File(directory, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return new File(directory, String.valueOf(key.hashCode()));
        }
    }
}
