/*
 * Robolectric tests of CacheImpl, which the tests use both as a Cache and as a Function, and of
 * the ForwardingCache and ForwardingStorage pair. That pair carries open and storage calls through
 * Functions that take a SparseArray of arguments. A Storage writes bytes and UTF-8 strings under
 * keys and keeps its total size within the limit given when it is opened. A directory opened
 * again, through either path, shows the same entries.
 */
package com.lorradex.cache6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.lorradex.callback2.SdkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class CacheImplTest {
    private File dir;

    @Before
    public void setUp() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        dir = new File(SdkContext.getContext().getCacheDir(), "c6");
    }

    // The host's ForwardingCache calls CacheImpl through its Function; the storage it gets
    // back works through the forwarding pair.
    @Test
    public void entryWrittenAndReadBackThroughTheForwardingPair() throws Exception {
        Cache cache = new ForwardingCache((Function) new CacheImpl());
        Storage storage = cache.openFile(dir, 1000);
        assertTrue(storage instanceof ForwardingStorage);
        // Before any write the entry is not contained; after the writes below it is.
        assertFalse(cache.contains(entry(dir, 1000)));

        assertTrue(storage.putBytes("a", new byte[]{1, 2, 3}));
        assertTrue(storage.putString("b", "héllo"));
        assertArrayEquals(new byte[]{1, 2, 3}, storage.getBytes("a"));
        assertEquals("héllo", storage.getString("b"));
        try (InputStream in = storage.openStream("a")) {
            assertEquals(1, in.read());
        }
        assertEquals(2, storage.getCount());
        // 3 bytes for a plus 6 for the UTF-8 of héllo, whose é takes two bytes.
        assertEquals(9, storage.getSize());
        assertEquals(dir.getCanonicalFile(), storage.getDirectory().getCanonicalFile());
        assertTrue(cache.contains(entry(dir, 1000)));

        // The same directory opened as an entry is the same store.
        Storage again = cache.openEntry(entry(dir, 1000));
        assertEquals("héllo", again.getString("b"));
        assertTrue(again.remove("b"));
        assertFalse(storage.exists("b"));
        assertNull(storage.getString("b"));
    }

    @Test
    public void sizeLimitEvictsTheLeastRecentlyUsed() {
        // With a limit of 10 bytes, the third 4-byte put makes 12, so b is evicted as the least
        // recently used after a was read. An 11-byte value alone exceeds the limit and is refused.
        Storage storage = new CacheImpl().openFile(dir, 10);
        assertTrue(storage.putBytes("a", new byte[4]));
        assertTrue(storage.putBytes("b", new byte[4]));
        storage.getBytes("a");
        assertTrue(storage.putBytes("c", new byte[4]));
        assertTrue(storage.exists("a"));
        assertFalse(storage.exists("b"));
        assertFalse(storage.putBytes("big", new byte[11]));

        // Half of 10 leaves 5 bytes, room for one of the two 4-byte entries; c, the most recently
        // written, stays.
        storage.setLimit(0.5);
        assertEquals(1, storage.getCount());
        assertTrue(storage.exists("c"));
        storage.clear();
        assertEquals(0, storage.getCount());
    }

    // The receiving ForwardingCache replies with a Function for both open calls.
    @Test
    public void forwardingCacheRepliesWithFunctions() {
        ForwardingCache receiver = new ForwardingCache((Cache) new CacheImpl());
        SparseArray<Object> byFile = new SparseArray<>();
        // Key 0 selects the call. 2 opens by directory, with the directory at key 1 and the size
        // limit at key 2; 1 opens the RemoteSource-wrapped entry at key 1.
        byFile.put(0, 2);
        byFile.put(1, dir);
        byFile.put(2, 100L);
        Object reply = receiver.apply(byFile);
        assertTrue(reply instanceof Function);
        assertTrue(new ForwardingStorage((Function) reply).putString("k", "v"));

        SparseArray<Object> byEntry = new SparseArray<>();
        byEntry.put(0, 1);
        byEntry.put(1, new RemoteSource(entry(dir, 100)));
        reply = receiver.apply(byEntry);
        // The entry names the same directory, so it sees the value written through the first
        // reply.
        assertEquals("v", new ForwardingStorage((Function) reply).getString("k"));
    }

    /**
     * Builds a CacheEntry fixed to the given file and length.
     */
    private static CacheEntry entry(final File file, final long length) {
        return new CacheEntry() {
            @Override
            public File getFile() {
                return file;
            }

            @Override
            public long getLength() {
                return length;
            }
        };
    }
}
