package com.fenlerel.office.fragment.msgcenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One entry of the message center, as the agitation bar, the message popup and the controller see
 * it.
 */
public interface IMessageCenterType extends Serializable {

    enum Type {
        custom
    }

    Type getType();

    String getId();

    String getTitle();

    String getSubtitle();

    Drawable getIcon();

    int getIconResource();

    /** The Intent that opening the message starts, or null. */
    Intent getOpenIntent();

    String getAgitationBarMessage();

    String getBanderolCTA();

    String getBanderolActionBtnStrokeColor();

    String getBanderolTextColor();

    String getBanderolBackgroundColor();

    String getTrackTagManagerKey();

    boolean shouldShowInAgitationBar();

    boolean shouldShowInPopup();

    boolean showSplash();

    boolean incrementsCounter();

    boolean isRead();

    void markAsRead(boolean voluntarily);

    boolean isClosedInAgitationBar();

    void setClosedInAgitationBar(boolean closed);

    void setShownInMessagePopup(boolean shown);
}
