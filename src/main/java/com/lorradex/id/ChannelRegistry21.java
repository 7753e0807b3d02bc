/*
 * Stores ChannelSession21 objects in the inherited registry, keyed by the channel string given to
 * start, and passes messages to them through deliver. Each session created here carries the same
 * completionListener. That listener ignores data, pause, open, ready, resume, error and retry
 * events. On close it removes the entry keyed by the event's session id and detaches itself. A
 * message sent to a channel that was never started is not delivered anywhere.
 */
package com.lorradex.id;

import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent21;
import com.lorradex.listener.ChannelListener21;
import com.lorradex.message.ChannelMessage21;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 650, 21})
public class ChannelRegistry21 extends com.lorradex.core.SessionRegistry<ChannelMessage21, ChannelEvent21>
{
	// A single shared listener, so the instance attached in start is the one removed on close.
	public final ChannelListener21 completionListener = new ChannelListener21()
	{
		@Override
		public void onData(ChannelEvent21 handle, CallContext success)
		{
		}

		@Override
		public void onPause(ChannelEvent21 handle, CallContext success)
		{
		}

		@Override
		public void onOpen(ChannelEvent21 handle, CallContext success)
		{
		}

		@Override
		public void onReady(ChannelEvent21 handle, CallContext success)
		{
		}

		// A closed session is dropped from the registry and released.
		@Override
		public void onClose(ChannelEvent21 handle, CallContext success)
		{
			// A missing handle or session id leaves the registry untouched.
			if (handle == null || handle.getSessionId() == null)
			{
				return;
			}

			Session pendingTask = sessions.remove(handle.getSessionId());
			// Null means the id had no entry, so the listener is not detached.
			if (pendingTask != null)
			{
				pendingTask.removeListener(completionListener);
			}
		}

		@Override
		public void onResume(ChannelEvent21 handle, CallContext success)
		{
		}

		@Override
		public void onError(ChannelEvent21 handle, CallContext success)
		{
		}

		// Retry events are ignored and do not change the registry.
		@Override
		public void onRetry(ChannelEvent21 handle, CallContext success)
		{
		}
	};

	public void start(String channel, String reqMsg)
	{
		// Null channels are rejected before any session is built.
		if (channel == null)
		{
			return;
		}

		com.lorradex.channel.ChannelSession21 threadStart = new com.lorradex.channel.ChannelSession21(channel, reqMsg);
		// Attached before putSession, so the session carries its listener from the moment it is
		// registered.
		threadStart.addListener(completionListener);
		putSession(channel, threadStart);
	}

	public void deliver(String channel, ChannelMessage21 message, CallContext input)
	{
		Session pendingTask = getSession(channel);
		// Nothing happens when the channel has no session or holds a different session type.
		if (pendingTask instanceof com.lorradex.channel.ChannelSession21)
		{
			((com.lorradex.channel.ChannelSession21) pendingTask).handleMessage(message, input);
		}
	}

	public void deliver(String channel, ChannelMessage21 message)
	{
		// Convenience form that sends a null CallContext.
		deliver(channel, message, null);
	}
}
