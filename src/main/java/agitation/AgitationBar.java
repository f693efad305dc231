/*
 * Declares the lifecycle that an agitation bar entry implements on top of ConditionsProvider:
 * init, show, click, dismiss, refresh, message and controller.
 */
package agitation;

import e.k.x0.notification.ConditionsProvider;

public interface AgitationBar extends ConditionsProvider
{
    void init();
    void onShow();
    void onClick();
    void onDismiss();
    void refresh();

    CharSequence getMessage();

    interface Controller {};
    void setAgitationBarController(Controller controller);
}
