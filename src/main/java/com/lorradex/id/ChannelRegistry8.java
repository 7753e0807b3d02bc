/*
 * Creates ChannelSession8 objects per channel, keeps them in the inherited registry under the
 * channel string, and hands them messages through deliver. Every session made here shares one
 * completionListener. Its onClose removes the entry keyed by the event's session id and detaches
 * itself. Its data, open, pause, resume, error and ready callbacks do nothing. deliver works only
 * on a channel for which start has already run.
 */
package com.lorradex.id;

import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent8;
import com.lorradex.listener.ChannelListener8;
import com.lorradex.message.ChannelMessage8;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 650, 8})
public class ChannelRegistry8 extends com.lorradex.core.SessionRegistry<ChannelMessage8, ChannelEvent8>
{
	// A shared final instance, so start and onClose refer to the same listener.
	public final ChannelListener8 completionListener = new ChannelListener8()
	{
		// A closed session is dropped from the registry and released.
		@Override
		public void onClose(ChannelEvent8 handle, CallContext success)
		{
			// Without a session id the close event cannot name an entry and is ignored.
			if (handle == null || handle.getSessionId() == null)
			{
				return;
			}

			Session pendingTask = sessions.remove(handle.getSessionId());
			// A null result, for example on a second close, skips the detach.
			if (pendingTask != null)
			{
				pendingTask.removeListener(completionListener);
			}
		}

		@Override
		public void onData(ChannelEvent8 handle, CallContext success)
		{
		}

		@Override
		public void onOpen(ChannelEvent8 handle, CallContext success)
		{
		}

		@Override
		public void onPause(ChannelEvent8 handle, CallContext success)
		{
		}

		@Override
		public void onResume(ChannelEvent8 handle, CallContext success)
		{
		}

		// Errors are ignored and do not drop the session.
		@Override
		public void onError(ChannelEvent8 handle, CallContext success)
		{
		}

		@Override
		public void onReady(ChannelEvent8 handle, CallContext success)
		{
		}
	};

	public void start(String channel, String reqMsg)
	{
		// A null channel creates nothing.
		if (channel == null)
		{
			return;
		}

		com.lorradex.channel.ChannelSession8 threadStart = new com.lorradex.channel.ChannelSession8(channel, reqMsg);
		// The listener is attached first, so the session is registered with it already in place.
		threadStart.addListener(completionListener);
		putSession(channel, threadStart);
	}

	public void deliver(String channel, ChannelMessage8 message, CallContext input)
	{
		Session pendingTask = getSession(channel);
		// With no matching session of this type, the message is dropped.
		if (pendingTask instanceof com.lorradex.channel.ChannelSession8)
		{
			((com.lorradex.channel.ChannelSession8) pendingTask).handleMessage(message, input);
		}
	}

	public void deliver(String channel, ChannelMessage8 message)
	{
		// Uses a null CallContext.
		deliver(channel, message, null);
	}
}
