/*
 * Lifecycle contract for a banner: lazy init, pause, resume, destroy, reload and attachment state.
 */
package app.ads;

public interface BannerController {

	void initIfNotInit();

	void pause();

	void resume();

	void destroy();

	void reload();

	boolean isBannerAttached();

	void setBannerCardsEnabled(boolean bannerCardsEnabled);

}
