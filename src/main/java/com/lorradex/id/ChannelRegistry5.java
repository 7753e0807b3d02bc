/*
 * Registers ChannelSession5 objects under the channel string passed to start and routes messages
 * to them through deliver. All sessions built here share one completionListener. Only its onClose
 * acts: it removes the entry keyed by the event's session id and detaches the listener. The retry,
 * ready, pause, reconnect, error, data, open, timeout and resume callbacks are empty. Messages
 * reach a session only after start has created it for that channel.
 */
package com.lorradex.id;

import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent5;
import com.lorradex.listener.ChannelListener5;
import com.lorradex.message.ChannelMessage5;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 650, 5})
public class ChannelRegistry5 extends com.lorradex.core.SessionRegistry<ChannelMessage5, ChannelEvent5>
{
	// One instance shared by every session, so the same object can be detached on close.
	public final ChannelListener5 completionListener = new ChannelListener5()
	{
		// Empty, so retry events leave the registry unchanged.
		@Override
		public void onRetry(ChannelEvent5 handle, CallContext success)
		{
		}

		// A closed session is dropped from the registry and released.
		@Override
		public void onClose(ChannelEvent5 handle, CallContext success)
		{
			// Events lacking a session id cannot name an entry and are skipped.
			if (handle == null || handle.getSessionId() == null)
			{
				return;
			}

			Session pendingTask = sessions.remove(handle.getSessionId());
			// If no entry matched, as with a repeated close, there is nothing to detach.
			if (pendingTask != null)
			{
				pendingTask.removeListener(completionListener);
			}
		}

		@Override
		public void onReady(ChannelEvent5 handle, CallContext success)
		{
		}

		@Override
		public void onPause(ChannelEvent5 handle, CallContext success)
		{
		}

		@Override
		public void onReconnect(ChannelEvent5 handle, CallContext success)
		{
		}

		@Override
		public void onError(ChannelEvent5 handle, CallContext success)
		{
		}

		@Override
		public void onData(ChannelEvent5 handle, CallContext success)
		{
		}

		@Override
		public void onOpen(ChannelEvent5 handle, CallContext success)
		{
		}

		// Timeouts are ignored here and do not remove the session.
		@Override
		public void onTimeout(ChannelEvent5 handle, CallContext success)
		{
		}

		@Override
		public void onResume(ChannelEvent5 handle, CallContext success)
		{
		}
	};

	public void start(String channel, String reqMsg)
	{
		// A null channel returns before any session is created.
		if (channel == null)
		{
			return;
		}

		com.lorradex.channel.ChannelSession5 threadStart = new com.lorradex.channel.ChannelSession5(channel, reqMsg);
		// The listener is attached before the session is stored, so any registered session already
		// has it.
		threadStart.addListener(completionListener);
		putSession(channel, threadStart);
	}

	public void deliver(String channel, ChannelMessage5 message, CallContext input)
	{
		Session pendingTask = getSession(channel);
		// Delivery is skipped when no session is registered or its type differs.
		if (pendingTask instanceof com.lorradex.channel.ChannelSession5)
		{
			((com.lorradex.channel.ChannelSession5) pendingTask).handleMessage(message, input);
		}
	}

	public void deliver(String channel, ChannelMessage5 message)
	{
		// Forwards a null CallContext to the three-argument form.
		deliver(channel, message, null);
	}
}
