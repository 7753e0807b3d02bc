/*
 * Tests image loading through TaskManager, EngineProxy, RequestFactory and ImageLoader against a
 * loopback CdnServer serving a 40×20 PNG named logo.png. Host calls are SparseArray payloads with
 * a command code under key 0 and an argument under key 1. The request parameters are wrapped in
 * TaskInfoProxy, and the Function returned for code 1 is wrapped in RequestBuilderProxy before it
 * is submitted. Outcome captures the bitmap, status, error code and ticket path, and submit waits
 * on a latch for the callback. The CDN's served count shows whether bytes came from the network or
 * from a cache. Status 200 marks a network fetch and 0 a cache hit.
 */
package com.lorradex.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.SparseArray;

import com.lorradex.callback2.SdkContext;
import com.lorradex.cdn.CdnServer;
import com.lorradex.image.ImageLoader;
import com.lorradex.loader.LoadFactory;
import com.lorradex.loader.LoaderEnvironment;
import com.lorradex.loader.request.RequestFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * GraphicsMode LEGACY selects Robolectric's older graphics shadows, under which the decoded
 * bitmaps report the PNG's width and height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageEngineTest {
    private CdnServer cdn;

    @Before
    public void setUp() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        cdn = new CdnServer(null);
        cdn.start();
        // Every test can use logo.png; none.png is never added, so it yields a 404.
        cdn.put("logo.png", png(40, 20));
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    // The host drives TaskManager through its Function: the image comes from the loopback
    // server once, then from the caches; cancel, remove and cancel-all empty them.
    @Test
    public void taskManagerLoadsThroughCachesAcrossTheBridge() throws Exception {
        TaskManager manager = new TaskManager();
        String url = cdn.url("logo.png");

        // The first load fetches over HTTP with status 200, and the ticket's path is the requested
        // URL.
        Outcome first = load(manager, url);
        assertEquals(200, first.status);
        assertEquals(40, first.bitmap.getWidth());
        assertEquals(20, first.bitmap.getHeight());
        assertEquals(url, first.ticketPath);
        assertEquals(1, cdn.servedCount("logo.png"));

        // The second load is a cache hit: status 0, the very same Bitmap instance, and no new
        // fetch.
        Outcome second = load(manager, url);
        assertEquals(0, second.status);
        assertSame(first.bitmap, second.bitmap);
        assertEquals(1, cdn.servedCount("logo.png"));

        // cancelLoad empties the bitmap cache only: the kept bytes are decoded again.
        manager.apply(call(2, params(url, "t")));
        assertEquals(0, load(manager, url).status);
        assertEquals(1, cdn.servedCount("logo.png"));

        // Code 4, with no argument, clears both caches, so the next load fetches again and the
        // served count rises to 2.
        manager.apply(call(4, null));
        assertEquals(200, load(manager, url).status);
        assertEquals(2, cdn.servedCount("logo.png"));

        // Code 2 and then code 3 for the URL together force a third network fetch.
        manager.apply(call(2, params(url, "t")));
        manager.apply(call(3, params(url, "t")));
        assertEquals(200, load(manager, url).status);
        assertEquals(3, cdn.servedCount("logo.png"));
    }

    // Without a tag, a rotated load of a url does not hand its bitmap to a plain load of it.
    @Test
    public void untaggedRotatedAndPlainLoadsKeepTheirOwnBitmaps() throws Exception {
        RequestFactory requests = new RequestFactory(new LoadFactory(LoaderEnvironment.current(), true));
        String url = cdn.url("logo.png");
        // Rotation by 90 degrees swaps the sides, so the 40×20 image comes back 20 wide. The plain
        // load that follows must still get the unrotated 40×20 bitmap rather than the rotated one
        // cached for the same URL.
        Bitmap rotated = submit(requests.create(null).setUrl(url).setRotation(90)).bitmap;
        assertEquals(20, rotated.getWidth());
        Bitmap plain = submit(requests.create(null).setUrl(url)).bitmap;
        assertEquals(40, plain.getWidth());
        assertEquals(20, plain.getHeight());
    }

    @Test
    public void missingImageReportsItsHttpStatus() throws Exception {
        // The 404 arrives through onError as its code, and the bitmap stays null.
        Outcome outcome = load(new TaskManager(), cdn.url("none.png"));
        assertNull(outcome.bitmap);
        assertEquals(404, outcome.errorCode);
    }

    // The receiving EngineProxy hands the builder back as a Function the sender can wrap.
    @Test
    public void engineProxyRepliesWithAFunction() throws Exception {
        EngineProxy receiver = new EngineProxy((LoaderApi) new TaskManager());
        // EngineProxy answers code 1 with a Function that RequestBuilderProxy can submit like a
        // direct builder, giving the same 40-pixel-wide bitmap.
        Object reply = receiver.apply(call(1, params(cdn.url("logo.png"), "t")));
        assertTrue(reply instanceof Function);
        assertEquals(40, submit(new RequestBuilderProxy((Function) reply)).bitmap.getWidth());
    }

    @Test
    public void imageLoaderDeliversOnTheMainThread() throws Exception {
        final Bitmap[] result = new Bitmap[1];
        final Thread[] thread = new Thread[1];
        // The callback records its thread, and the check passes only if delivery is posted to the
        // main looper. For that reason the loop idles the main looper for up to 10 s until a
        // result lands.
        ImageLoader.load(cdn.url("logo.png")).setMode(ImageLoader.MODE_CACHE).enqueue(new ResultCallback<Bitmap>() {
            @Override
            public void onResult(LoadResponse<Bitmap> response) {
                result[0] = response.getData();
                thread[0] = Thread.currentThread();
            }

            @Override
            public void onError(int code, String message, Throwable error) {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(result[0]);
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
    }

    /**
     * One mutable record per submit. Its fields are written on the callback thread and read after
     * the latch's await, which makes the writes visible to the test thread.
     */
    private static final class Outcome {
        Bitmap bitmap;
        int status;
        int errorCode;
        String ticketPath;
    }

    private Outcome load(TaskManager manager, String url) throws Exception {
        // Code 1 with a task payload returns a Function standing for the request builder. It is
        // wrapped here so it can be submitted as a RequestBuilder.
        Object reply = manager.apply(call(1, params(url, "t")));
        return submit(new RequestBuilderProxy((Function) reply));
    }

    private static Outcome submit(RequestBuilder builder) throws Exception {
        final Outcome outcome = new Outcome();
        final CountDownLatch done = new CountDownLatch(1);
        // submit returns the ticket at once, so its path is read before waiting. The latch is
        // released by either onResult or onError, and the 10 s bound turns a lost callback into an
        // assertion failure.
        ImageOptions ticket = builder.submit(new ResultCallback<Bitmap>() {
            @Override
            public void onResult(LoadResponse<Bitmap> response) {
                outcome.bitmap = response.getData();
                outcome.status = response.getStatusCode();
                done.countDown();
            }

            @Override
            public void onError(int code, String message, Throwable error) {
                outcome.errorCode = code;
                done.countDown();
            }
        });
        outcome.ticketPath = ticket.getPath();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return outcome;
    }

    private static SparseArray<Object> call(int code, Object arg) {
        // Key 0 holds the command code and key 1 its argument, which may be null, as for code 4.
        SparseArray<Object> payload = new SparseArray<>();
        payload.put(0, code);
        payload.put(1, arg);
        return payload;
    }

    // The host's task as it crosses: a Function answering RequestParams' getter codes.
    private static Function params(final String url, final String tag) {
        // Priority 1, no retries and no options leave the URL and the tag as the only inputs that
        // vary between calls.
        return new TaskInfoProxy(new RequestParams() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public int getPriority() {
                return 1;
            }

            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public SparseArray<Object> getOptions() {
                return null;
            }
        });
    }

    /**
     * An all-black RGB image of the given size, encoded as PNG by ImageIO, gives the CDN real
     * bytes whose decoded size can be checked.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
