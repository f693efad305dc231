package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;

/**
 * Stand-in for the Box Android Content SDK: the base of the APIs; their requests run against the
 * session user's local store (BoxStandInOps), and only for a signed-in session.
 */
public abstract class BoxApi {
    protected final BoxSession session;

    protected BoxApi(BoxSession session) {
        this.session = session;
    }

    protected BoxStandInOps ops() {
        return BoxStandInOps.forSession(session);
    }
}
