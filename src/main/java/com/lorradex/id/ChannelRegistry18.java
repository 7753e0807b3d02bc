/*
 * Keeps ChannelSession18 objects in the inherited registry, keyed by the channel string passed to
 * start, and routes messages to them through deliver. Every session created here shares one
 * completionListener. Its onClose removes the entry whose key is the event's session id and
 * detaches the listener. Open, data, pause, resume, error and ready events are ignored. A channel
 * must be started before deliver can reach it.
 */
package com.lorradex.id;

import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent18;
import com.lorradex.listener.ChannelListener18;
import com.lorradex.message.ChannelMessage18;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 650, 18})
public class ChannelRegistry18 extends com.lorradex.core.SessionRegistry<ChannelMessage18, ChannelEvent18>
{
	// One shared instance, so removeListener can take back exactly what start attached.
	public final ChannelListener18 completionListener = new ChannelListener18()
	{
		// A closed session is dropped from the registry and released.
		@Override
		public void onClose(ChannelEvent18 handle, CallContext success)
		{
			if (handle == null || handle.getSessionId() == null)
			{
				// An event without a session id has no key to remove and is ignored.
				return;
			}

			Session pendingTask = sessions.remove(handle.getSessionId());
			// Null means no entry matched, for example on a second close for the same id, so
			// nothing is detached.
			if (pendingTask != null)
			{
				pendingTask.removeListener(completionListener);
			}
		}

		// No-op, so data events never change the registry.
		@Override
		public void onData(ChannelEvent18 handle, CallContext success)
		{
		}

		@Override
		public void onOpen(ChannelEvent18 handle, CallContext success)
		{
		}

		@Override
		public void onPause(ChannelEvent18 handle, CallContext success)
		{
		}

		@Override
		public void onResume(ChannelEvent18 handle, CallContext success)
		{
		}

		@Override
		public void onError(ChannelEvent18 handle, CallContext success)
		{
		}

		@Override
		public void onReady(ChannelEvent18 handle, CallContext success)
		{
		}
	};

	public void start(String channel, String reqMsg)
	{
		// A null channel is ignored and no session is built.
		if (channel == null)
		{
			return;
		}

		com.lorradex.channel.ChannelSession18 threadStart = new com.lorradex.channel.ChannelSession18(channel, reqMsg);
		// Attached first, so the listener is already in place when putSession makes the session
		// visible.
		threadStart.addListener(completionListener);
		putSession(channel, threadStart);
	}

	public void deliver(String channel, ChannelMessage18 message, CallContext input)
	{
		Session pendingTask = getSession(channel);
		// A missing session, or one of another type, makes delivery a silent no-op.
		if (pendingTask instanceof com.lorradex.channel.ChannelSession18)
		{
			((com.lorradex.channel.ChannelSession18) pendingTask).handleMessage(message, input);
		}
	}

	public void deliver(String channel, ChannelMessage18 message)
	{
		// Same as the three-argument form with a null CallContext.
		deliver(channel, message, null);
	}
}
