/*
 * Keeps ChannelSession26 objects in the inherited registry under the channel string given to start
 * and forwards messages through deliver. Sessions leave the registry in two ways. onClose removes
 * the entry keyed by the event's session id. expireEntries scans every entry and removes those
 * whose isExpired check passes for the current time. Both paths detach the shared
 * completionListener after removing the entry.
 */
package com.lorradex.id;

import com.lorradex.callback2.SdkContext;
import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent26;
import com.lorradex.listener.ChannelListener26;
import com.lorradex.message.ChannelMessage26;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 650, 26})
public class ExpiringRegistry26 extends com.lorradex.core.SessionRegistry<ChannelMessage26, ChannelEvent26>
{
	// One instance is attached to each session, and both onClose and expireEntries detach it.
	public final ChannelListener26 completionListener = new ChannelListener26()
	{
		@Override
		public void onData(ChannelEvent26 handle, CallContext success)
		{
		}

		// A closed session is dropped from the registry and released.
		@Override
		public void onClose(ChannelEvent26 handle, CallContext success)
		{
			// Without a session id there is no key, so the event is dropped.
			if (handle == null || handle.getSessionId() == null)
			{
				return;
			}

			Session pendingTask = sessions.remove(handle.getSessionId());
			// Only a session that was actually removed gets detached.
			if (pendingTask != null)
			{
				pendingTask.removeListener(completionListener);
			}
		}

		@Override
		public void onOpen(ChannelEvent26 handle, CallContext success)
		{
		}

		@Override
		public void onReady(ChannelEvent26 handle, CallContext success)
		{
		}
	};

	public void start(String channel, String reqMsg)
	{
		// A null channel is ignored.
		if (channel == null)
		{
			return;
		}

		com.lorradex.channel.ChannelSession26 threadStart = new com.lorradex.channel.ChannelSession26(channel, reqMsg);
		// Attached before putSession, so the session is never registered without its listener.
		threadStart.addListener(completionListener);
		putSession(channel, threadStart);
	}

	// Drops and releases every session that has expired at the current time.
	public void expireEntries()
	{
		// The time is read once, so every entry in one sweep is tested against the same instant.
		long now = SdkContext.getCurrentTime();
		// A time of zero or below skips the sweep, so with now = 0 no session is removed.
		if (now <= 0L)
		{
			return;
		}
		for (String channel : sessions.keySet())
		{
			Session pendingTask = sessions.get(channel);
			// Entries of another session type are never expired here and stay registered.
			if (pendingTask instanceof com.lorradex.channel.ChannelSession26 && ((com.lorradex.channel.ChannelSession26) pendingTask).isExpired(now))
			{
				sessions.remove(channel);
				// Detached like in onClose, so the expired session no longer calls this listener.
				pendingTask.removeListener(completionListener);
			}
		}
	}

	public void deliver(String channel, ChannelMessage26 message, CallContext input)
	{
		Session pendingTask = getSession(channel);
		// A missing session or another type means the message is not delivered.
		if (pendingTask instanceof com.lorradex.channel.ChannelSession26)
		{
			((com.lorradex.channel.ChannelSession26) pendingTask).handleMessage(message, input);
		}
	}

	public void deliver(String channel, ChannelMessage26 message)
	{
		// Sends a null CallContext.
		deliver(channel, message, null);
	}
}
