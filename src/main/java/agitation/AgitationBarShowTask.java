/*
 * Runnable that turns the controller's close controls back on by calling showViews.
 */
package agitation;

public class AgitationBarShowTask implements Runnable {
    public final AgitationBarController controller;

    public AgitationBarShowTask(AgitationBarController agitationBarController) {
        this.controller = agitationBarController;
    }

    @Override
    public void run() {
        this.controller.showViews();
    }
}
