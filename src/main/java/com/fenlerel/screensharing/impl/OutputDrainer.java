/*
 * Drains a decoder's output on its own top-priority thread, releasing each output buffer and
 * rendering it to the codec's surface only when it holds data.
 */
package com.fenlerel.screensharing.impl;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import com.fenlerel.worker.Worker;
import com.fenlerel.worker.WorkerGroup;

@TargetApi(16)
final class OutputDrainer
extends Worker
{
	private final MediaCodec codec;
	
	@TargetApi(16)
	public OutputDrainer(WorkerGroup group, MediaCodec codec) {
		super("FC-Vid-Client", true, group);
		this.codec = codec;
	}
	
	@Override
	@TargetApi(16)
	protected final void doWork() {
		thread.setPriority(Thread.MAX_PRIORITY);
		
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (!group.stopped) {
			// A negative result, such as a 2 s timeout or an info code, ends the inner loop so the
			// stop flag is checked again.
			for (int index = codec.dequeueOutputBuffer(info, 2000000); index >= 0; 
					index = codec.dequeueOutputBuffer(info, 2000000)) { 
					
				codec.releaseOutputBuffer(index, info.size != 0);
			}
		}
	}
}
