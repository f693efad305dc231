package app.convert.job;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterActivity.PlanCheck.PlanCallback;

public final class ProPlanButtonTask implements Runnable {
    public final PlanCallback owner;
    public final boolean isPersonal;

    public final void run() {
        PlanCallback callback = this.owner;
        boolean isPersonal = this.isPersonal;
        ConverterActivity activity = callback.check.activity;
        // Personal plans set GO_PERSONAL; all others set GO_PREMIUM.
        ConverterActivity.BtnMode mode = isPersonal ? ConverterActivity.BtnMode.GO_PERSONAL
                : ConverterActivity.BtnMode.GO_PREMIUM;
        activity.setButtonMode(mode);
    }

    public ProPlanButtonTask(PlanCallback owner, boolean isPersonal) {
        this.owner = owner;
        this.isPersonal = isPersonal;
    }
}
