package com.fenlerel.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.core2.BaseApplication;

import java.io.Closeable;

/**
 * Keeps the listener registered with the login service from the start event until the opposite event.
 * @param lifecycleOwner The {@link LifecycleOwner} that we are listening to
 * @param startEvent The {@link Lifecycle.Event} at which the listener gets registered
 */
public final class LifecycleLoginListener implements Closeable {

   public final LifecycleOwner owner;
   public final Lifecycle.Event startEvent;

   @NonNull public final ILogin.SessionListener listener;

   public final LifecycleObserver lifecycleObserver;

   public LifecycleLoginListener(LifecycleOwner lifecycleOwner, Lifecycle.Event startEvent,
                                 @NonNull ILogin.SessionListener listener) {
      owner = lifecycleOwner;
      this.startEvent = startEvent;
      this.listener = listener;

      // Watches every event. The listener is added at startEvent and removed at the event
      // CommonUtils.getOppositeEvent returns for it.
      this.lifecycleObserver = new LifecycleObserver() {
         @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
         public final void onEvent(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
            if (event == LifecycleLoginListener.this.startEvent)
               BaseApplication.getLoginService().addSessionListener(LifecycleLoginListener.this.listener);
            else if (event == CommonUtils.getOppositeEvent(LifecycleLoginListener.this.startEvent))
               BaseApplication.getLoginService().removeSessionListener(LifecycleLoginListener.this.listener);
         }
      };

      // Lifecycle replays events up to the owner's current state to a new observer, so an owner
      // already past startEvent registers the listener immediately.
      lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
   }

   @Override
   public void close() {
      // Stops observing and unregisters the listener from the login service.
      owner.getLifecycle().removeObserver(lifecycleObserver);
      BaseApplication.getLoginService().removeSessionListener(listener);
   }

}
