/*
 * Delivers one snapshot to whatever listener is registered on ConverterService when the task runs;
 * if none is registered, the snapshot is dropped. Because of the cast, the registered listener
 * must be a ConverterActivity.
 */
package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterService;

import kotlin.jvm.internal.Intrinsics;

public final class ShowSnapshotTask implements Runnable {
    public final ConverterSnapshot snapshot;

    public final void run() {
        ConverterSnapshot snapshot = this.snapshot;
        Intrinsics.checkNotNullParameter(snapshot, "$snapshot");
        ConverterService.ConverterListener converterListener = ConverterService.callback;
        if (converterListener != null) {
            ((ConverterActivity) converterListener).onStateChanged(snapshot);
        }
    }

    public ShowSnapshotTask(ConverterSnapshot snapshot) {
        this.snapshot = snapshot;
    }
}
