package com.lorradex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorradex.callback2.SdkContext;
import com.lorradex.display.DensityUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xxhdpi")
public class ParsersTest {
    Context context;

    @Before
    public void start() {
        context = RuntimeEnvironment.getApplication();
        SdkContext.init(context);
    }

    @Test
    public void numbersFallBackOnNullOrBadText() {
        assertEquals(-2, IntParser.parseInt("-2", 3));
        assertEquals(3, IntParser.parseInt("abc", 3));
        assertEquals(500, IntParser.parseInt(null, 500));
        assertEquals(Integer.MAX_VALUE, IntParser.parseInt("", Integer.MAX_VALUE));
        assertEquals(0.25f, IntParser.parseFloat("0.25", -1f), 0f);
        assertEquals(-1f, IntParser.parseFloat("null", -1f), 0f);
    }

    @Test
    public void colorsParseOrFallBack() {
        assertEquals(0xFFFF0000, ColorParser.parseColor("#FF0000", 0xFFF1E5DD));
        assertEquals(0x80FF6A55, ColorParser.parseColor("#80FF6A55", 0));
        assertEquals(0xFFF1E5DD, ColorParser.parseColor("red-ish", 0xFFF1E5DD));
        assertEquals(0xFFF1E5DD, ColorParser.parseColor(null, 0xFFF1E5DD));
        assertEquals(0xFF0000FF, ColorParser.parse("blue"));
    }

    @Test
    public void dimensionsAreDpUnlessPx() {
        assertEquals(36f, DimensionUtils.parseDimension(context, "12"), 0.01f);
        assertEquals(36f, DimensionUtils.parseDimension(context, "12dp"), 0.01f);
        assertEquals(12f, DimensionUtils.parseDimension(context, "12px"), 0.01f);
        assertEquals(0f, DimensionUtils.parseDimension(context, "wide"), 0f);
        assertEquals(0f, DimensionUtils.parseDimension(context, null), 0f);
        assertEquals(150f, DimensionUtils.dpToPx(context, 50f), 0.01f);
        // Screen sizes without a context come from the SDK context.
        assertEquals(1200, DensityUtils.getScreenWidth(null));
        assertEquals(2400, DensityUtils.getScreenHeight(null));
    }

    @Test
    public void postRunsOnTheMainThread() throws Exception {
        final AtomicReference<Thread> ran = new AtomicReference<>();
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                DimensionUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        ran.set(Thread.currentThread());
                    }
                });
            }
        });
        poster.start();
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), ran.get());
    }

    @Test
    public void arraysParseOrFallBack() {
        assertEquals(2, JsonUtils.parseArray("[{\"a\":1},{\"a\":2}]", null).length());
        assertNull(JsonUtils.parseArray("{\"a\":1}", null));
        JSONArray fallback = new JSONArray();
        assertTrue(JsonUtils.parseArray("", fallback) == fallback);
    }
}
