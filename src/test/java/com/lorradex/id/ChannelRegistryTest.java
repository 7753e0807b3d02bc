/*
 * Drives the channel registries through a Robolectric application: start creates a session under
 * an id, getSession looks it up, deliver routes messages to it, and a close message or the expiry
 * sweep removes it. Each test initializes SdkContext with the application before building a
 * registry. The Recorder listener turns every callback into a short string, so the order of events
 * can be compared as one list.
 */
package com.lorradex.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;
import com.lorradex.channel.ChannelSession26;
import com.lorradex.channel.ChannelSession5;
import com.lorradex.core.CallContext;
import com.lorradex.event.ChannelEvent5;
import com.lorradex.listener.ChannelListener5;
import com.lorradex.message.ChannelMessage26;
import com.lorradex.message.ChannelMessage5;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelRegistryTest {

    // A session is started on its channel, hears the messages delivered there, and leaves the
    // registry when a close message comes.
    @Test
    public void sessionStartedDeliveredAndClosed() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        ChannelRegistry5 registry = new ChannelRegistry5();
        registry.start("room-1", "join");
        // The cast to ChannelSession5 gives access to the session's listeners field, which is
        // checked after closing.
        ChannelSession5 session = (ChannelSession5) registry.getSession("room-1");
        final List<String> heard = new ArrayList<>();
        session.addListener(new Recorder(heard));
        // The context goes only with the first delivery; the later deliveries use the overload
        // without one.
        CallContext context = new CallContext();

        registry.deliver("room-1", new ChannelMessage5("open", null), context);
        registry.deliver("room-1", new ChannelMessage5("data", "hello"));
        // room-2 was never started, so this message must reach no listener and never show up in
        // heard.
        registry.deliver("room-2", new ChannelMessage5("data", "lost"));
        assertEquals("[open:room-1, data:hello]", heard.toString());
        // Delivering open and data leaves the very same session instance registered under room-1.
        assertSame(session, registry.getSession("room-1"));

        registry.deliver("room-1", new ChannelMessage5("close", null));
        assertNull(registry.getSession("room-1"));
        // Once closed, the session no longer holds the registry's completionListener, so it keeps
        // no route back to the registry.
        assertFalse(session.listeners.contains(registry.completionListener));
        // A closed session takes no more messages.
        session.handleMessage(new ChannelMessage5("data", "late"), null);
        // The list ends at close:room-1 with no data:late, so the close reached the recorder once
        // and the late message was dropped.
        assertEquals("[open:room-1, data:hello, close:room-1]", heard.toString());
    }

    // The sweep drops every expired session, several in one pass, and keeps live ones.
    @Test
    public void expireEntriesDropsExpiredSessions() {
        SdkContext.init(RuntimeEnvironment.getApplication());
        ExpiringRegistry26 registry = new ExpiringRegistry26();
        registry.start("a", null);
        registry.start("b", null);
        registry.start("c", null);
        ((ChannelSession26) registry.getSession("a")).lastActiveTime = 1L;
        ((ChannelSession26) registry.getSession("b")).lastActiveTime = 1L;
        // Delivering to c keeps it live, while a and b were set back to a lastActiveTime of 1 ms,
        // far older than the current time.
        registry.deliver("c", new ChannelMessage26("data", "x"));

        registry.expireEntries();

        assertNull(registry.getSession("a"));
        assertNull(registry.getSession("b"));
        assertTrue(registry.getSession("c") instanceof ChannelSession26);
        // Exactly one entry is left in sessions, so both expired sessions went in a single sweep
        // without leaving stale keys.
        assertEquals(1, registry.sessions.size());
        registry.deliver("c", new ChannelMessage26("close", null));
        // A close message after the sweep still empties the map, so the surviving session's close
        // handling is unaffected by the sweep.
        assertTrue(registry.sessions.isEmpty());
    }

    /**
     * Open, data and close record the session id or the payload, so a message routed to the wrong
     * session shows up in the string; every other callback records only its name.
     */
    private static final class Recorder implements ChannelListener5 {
        final List<String> heard;

        Recorder(List<String> heard) {
            this.heard = heard;
        }

        public void onOpen(ChannelEvent5 e, CallContext c) { heard.add("open:" + e.getSessionId()); }
        public void onReady(ChannelEvent5 e, CallContext c) { heard.add("ready"); }
        public void onData(ChannelEvent5 e, CallContext c) { heard.add("data:" + e.data); }
        public void onPause(ChannelEvent5 e, CallContext c) { heard.add("pause"); }
        public void onResume(ChannelEvent5 e, CallContext c) { heard.add("resume"); }
        public void onRetry(ChannelEvent5 e, CallContext c) { heard.add("retry"); }
        public void onReconnect(ChannelEvent5 e, CallContext c) { heard.add("reconnect"); }
        public void onTimeout(ChannelEvent5 e, CallContext c) { heard.add("timeout"); }
        public void onError(ChannelEvent5 e, CallContext c) { heard.add("error"); }
        public void onClose(ChannelEvent5 e, CallContext c) { heard.add("close:" + e.getSessionId()); }
    }
}
