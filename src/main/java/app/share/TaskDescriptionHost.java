/*
 * Lets a host set its task description from a given color or from its theme.
 */
package app.share;

import androidx.annotation.ColorInt;

public interface TaskDescriptionHost {

    void setModuleTaskDescription(@ColorInt int i);

    void setModuleTaskDescriptionFromTheme();
}
