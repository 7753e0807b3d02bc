/*
 * Holds one deferred report and sends it to ErrorReporter when run. An "exception" event goes to
 * the owner's reportException, with the payload's "scene" text as the stack trace. Any other event
 * goes to the static reportError with the stored name, channel and source.
 */
package com.lorradex.analytics;

import com.lorradex.meta.ClassMeta;
import com.lorradex.task.PrioritizedTask;

import org.json.JSONObject;

@ClassMeta(value = {0, 1, 804, 2493})
public class DeferredReportTask extends PrioritizedTask {
	public final ErrorReporter owner;

	public final String eventName;
	public final JSONObject payload;
	public final String reportName;
	public final String reportChannel;
	public final String reportSource;

	public DeferredReportTask(ErrorReporter owner,
		String source,
		String eventName,
		JSONObject payload,
		String reportName,
		String reportChannel,
		String reportSource) {
		super(source);

		this.owner = owner;
		this.eventName = eventName;
		this.payload = payload;
		this.reportName = reportName;
		this.reportChannel = reportChannel;
		this.reportSource = reportSource;
	}

	@Override
	public void run() {
		if ("exception".equals(eventName)) {
			// A null payload drops an exception event without reporting anything.
			if (payload != null) {
				// optString gives an empty string when "scene" is absent, so reportException still
				// gets a non-null trace.
				String stackTrace = payload.optString("scene");
				owner.reportException(stackTrace, payload, null);
			}
		} else {
			ErrorReporter.reportError(reportName, payload, reportChannel, reportSource);
		}
	}
}
