/*
 * Describes a source of conditions that tells a registered listener when they are ready and
 * answers yes or no checks on its state.
 */
package e.k.x0.notification;

public interface ConditionsProvider {

    void setOnConditionsReadyListener(ConditionsReadyListener conditionsReadyListener);

    boolean areConditionsReady();

    boolean isValidForAgitationBar();

    boolean isRunningNow();

    public interface ConditionsReadyListener {

        void onConditionsReady(ConditionsProvider conditions);
    }
}
