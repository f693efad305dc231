/*
 * Declares one call that shows a card from an icon, gradient and button colors, context text and a
 * button label.
 */
package agitation;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

public interface AgitationCard
{
   void showCard(@DrawableRes int icon, boolean skipAnimation, @ColorRes int gradientTop, CharSequence contextText,
                 @ColorRes int buttonGradientTop, @ColorRes int buttonGradientBottom, @ColorRes int buttonTextColor,
                 CharSequence buttonText);
}
