/*
 * Builds ChannelSession13 objects, stores each one in the inherited session registry under its
 * channel string, and hands incoming messages to the session found for a channel. Every session
 * made by start gets the same listener. Only that listener's onClose does any work: it removes the
 * entry stored under the event's session id and detaches itself. deliver reaches a session only
 * after start has run for that channel.
 */
package com.lorradex.id;

import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent13;
import com.lorradex.listener.ChannelListener13;
import com.lorradex.message.ChannelMessage13;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 650, 13})
public class ChannelRegistry13 extends com.lorradex.core.SessionRegistry<ChannelMessage13, ChannelEvent13>
{
	// One instance is attached to every session in start and detached from it again on close.
	public final ChannelListener13 completionListener = new ChannelListener13()
	{
		// Ignored, so data events leave the registry unchanged.
		@Override
		public void onData(ChannelEvent13 handle, CallContext success)
		{
		}

		// A closed session is dropped from the registry and released.
		@Override
		public void onClose(ChannelEvent13 handle, CallContext success)
		{
			// Without an id there is no key to remove, so the event is dropped.
			if (handle == null || handle.getSessionId() == null)
			{
				return;
			}

			Session pendingTask = sessions.remove(handle.getSessionId());
			// A null result means no entry had that id, as on a repeated close, so nothing is
			// detached.
			if (pendingTask != null)
			{
				pendingTask.removeListener(completionListener);
			}
		}

		@Override
		public void onOpen(ChannelEvent13 handle, CallContext success)
		{
		}

		@Override
		public void onReady(ChannelEvent13 handle, CallContext success)
		{
		}
	};

	public void start(String channel, String reqMsg)
	{
		// A null channel creates and registers nothing.
		if (channel == null)
		{
			return;
		}

		com.lorradex.channel.ChannelSession13 threadStart = new com.lorradex.channel.ChannelSession13(channel, reqMsg);
		// The listener is attached before the session becomes reachable through the registry.
		threadStart.addListener(completionListener);
		putSession(channel, threadStart);
	}

	public void deliver(String channel, ChannelMessage13 message, CallContext input)
	{
		Session pendingTask = getSession(channel);
		// With no session, or one of another type, the message is dropped without error.
		if (pendingTask instanceof com.lorradex.channel.ChannelSession13)
		{
			((com.lorradex.channel.ChannelSession13) pendingTask).handleMessage(message, input);
		}
	}

	public void deliver(String channel, ChannelMessage13 message)
	{
		// Passes a null CallContext through to handleMessage.
		deliver(channel, message, null);
	}
}
