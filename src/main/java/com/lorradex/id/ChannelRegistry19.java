/*
 * Creates ChannelSession19 objects for channels, registers them under the channel string and
 * forwards messages to them. One listener is shared by every session built by start. Of its many
 * callbacks, only onClose acts: it removes the entry stored under the event's session id and then
 * detaches the listener. Retry, ready, pause, reconnect, error, data, open, timeout and resume
 * events leave the registry as it is. deliver finds a session only after start has run for the
 * same channel.
 */
package com.lorradex.id;

import com.lorradex.core.CallContext;
import com.lorradex.core.Session;
import com.lorradex.event.ChannelEvent19;
import com.lorradex.listener.ChannelListener19;
import com.lorradex.message.ChannelMessage19;
import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 650, 19})
public class ChannelRegistry19 extends com.lorradex.core.SessionRegistry<ChannelMessage19, ChannelEvent19>
{
	// The same object is attached in start and detached on close, so it must stay a single final
	// instance.
	public final ChannelListener19 completionListener = new ChannelListener19()
	{
		// Ignored, as are all callbacks other than onClose.
		@Override
		public void onRetry(ChannelEvent19 handle, CallContext success)
		{
		}

		// A closed session is dropped from the registry and released.
		@Override
		public void onClose(ChannelEvent19 handle, CallContext success)
		{
			// With no session id there is nothing to look up, so the event is dropped.
			if (handle == null || handle.getSessionId() == null)
			{
				return;
			}

			Session pendingTask = sessions.remove(handle.getSessionId());
			// Only a session that was actually removed is detached; an unknown or repeated id does
			// nothing.
			if (pendingTask != null)
			{
				pendingTask.removeListener(completionListener);
			}
		}

		@Override
		public void onReady(ChannelEvent19 handle, CallContext success)
		{
		}

		@Override
		public void onPause(ChannelEvent19 handle, CallContext success)
		{
		}

		@Override
		public void onReconnect(ChannelEvent19 handle, CallContext success)
		{
		}

		@Override
		public void onError(ChannelEvent19 handle, CallContext success)
		{
		}

		@Override
		public void onData(ChannelEvent19 handle, CallContext success)
		{
		}

		@Override
		public void onOpen(ChannelEvent19 handle, CallContext success)
		{
		}

		@Override
		public void onTimeout(ChannelEvent19 handle, CallContext success)
		{
		}

		@Override
		public void onResume(ChannelEvent19 handle, CallContext success)
		{
		}
	};

	public void start(String channel, String reqMsg)
	{
		// A null channel builds and registers nothing.
		if (channel == null)
		{
			return;
		}

		com.lorradex.channel.ChannelSession19 threadStart = new com.lorradex.channel.ChannelSession19(channel, reqMsg);
		// The listener is attached before registration, so the session is never reachable without
		// it.
		threadStart.addListener(completionListener);
		putSession(channel, threadStart);
	}

	public void deliver(String channel, ChannelMessage19 message, CallContext input)
	{
		Session pendingTask = getSession(channel);
		// If the lookup finds nothing or another session type, the message is dropped silently.
		if (pendingTask instanceof com.lorradex.channel.ChannelSession19)
		{
			((com.lorradex.channel.ChannelSession19) pendingTask).handleMessage(message, input);
		}
	}

	public void deliver(String channel, ChannelMessage19 message)
	{
		// Delegates with a null CallContext.
		deliver(channel, message, null);
	}
}
