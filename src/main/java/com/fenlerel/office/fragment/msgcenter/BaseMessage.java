/*
 * Holds the flags the controller flips and persists, and defaults for every display rule: unless a
 * subclass overrides them, a message stays out of the bar, the popup and the splash, offers no
 * open Intent and no banner styling, and counts toward the unread counter only until it is read.
 */
package com.fenlerel.office.fragment.msgcenter;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.core2.BaseApplication;

/**
 * State that every message-center entry shares: read, closed in the agitation bar, and the time
 * it was added. Subclasses give the content and the display rules.
 */
public abstract class BaseMessage implements IMessageCenterType {
    /**
     * Stored messages are Java-serialized, so changing this value makes previously stored objects
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private boolean _isRead = false;
    private boolean _closedInAgitationBar = false;
    /**
     * Set once when the object is built; a deserialized message keeps its stored time, since Java
     * serialization restores the field rather than rerunning the initializer.
     */
    private long _timestamp = System.currentTimeMillis();

    @Override
    public boolean isRead() {
        return _isRead;
    }

    /** Marks the message read; voluntarily tells whether the user did it. */
    @Override
    public void markAsRead(boolean voluntarily) {
        // Only ever sets the flag; nothing in this class turns a message back to unread.
        _isRead = true;
    }

    @Override
    public boolean isClosedInAgitationBar() {
        return _closedInAgitationBar;
    }

    @Override
    public void setClosedInAgitationBar(boolean closed) {
        _closedInAgitationBar = closed;
    }

    public long getTimestamp() {
        return _timestamp;
    }

    /** The drawable of getIconResource(). */
    @Override
    public Drawable getIcon() {
        // Loads through the application context, so it needs no activity; getIconResource must
        // return a valid drawable id.
        return ContextCompat.getDrawable(BaseApplication.get(), getIconResource());
    }

    @Override
    public Intent getOpenIntent() {
        return null;
    }

    @Override
    public String getAgitationBarMessage() {
        return getSubtitle();
    }

    @Override
    public String getBanderolCTA() {
        return null;
    }

    @Override
    public String getBanderolActionBtnStrokeColor() {
        return null;
    }

    @Override
    public String getBanderolTextColor() {
        return null;
    }

    @Override
    public String getBanderolBackgroundColor() {
        return null;
    }

    @Override
    public boolean shouldShowInAgitationBar() {
        return false;
    }

    @Override
    public boolean shouldShowInPopup() {
        return false;
    }

    @Override
    public boolean showSplash() {
        return false;
    }

    @Override
    public boolean incrementsCounter() {
        // Once read, a message stops adding to the unread count.
        return !_isRead;
    }

    /**
     * Does nothing here, so the controller's call has no effect unless a subclass overrides it.
     */
    @Override
    public void setShownInMessagePopup(boolean shown) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(read:" + _isRead + " closedInBar:" + _closedInAgitationBar + " time:" + _timestamp + ")";
    }
}
