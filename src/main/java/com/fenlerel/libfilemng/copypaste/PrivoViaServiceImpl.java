/*
 * Service that hooks a login session listener into its lifecycle when created. On a session
 * refresh it cancels and removes every task that depends on login. The other session events go to
 * LoginDialogHelper together with the listener itself.
 */
package com.fenlerel.libfilemng.copypaste;

import androidx.lifecycle.Lifecycle;

import com.fenlerel.login.ILogin;
import com.fenlerel.login.LifecycleLoginListener;

import app.privovia.PrivoVia;
import app.privovia.PrivoViaRunner;
import app.privovia.PrivoViaService;
import app.login.LoginDialogHelper;

import java.util.ArrayList;
import java.util.Set;

public class PrivoViaServiceImpl extends PrivoViaService {
    public static final int NO_ID = 0;
    public final ILogin.SessionListener loginListener = new ILogin.SessionListener() {
        @Override
        public void onRefresh() {
            // cancel the tasks that depend on the login state
            PrivoViaServiceImpl service = PrivoViaServiceImpl.this;
            // Matching tasks are collected first and removed afterwards, because removing from
            // tasks while walking it by index would shift later entries and skip some.
            ArrayList<PrivoVia> list = new ArrayList<>();
            for (int i = 0; i < service.tasks.size(); i++) {
                PrivoViaRunner runner = service.tasks.valueAt(i);
                PrivoVia task = runner.task;
                // Runners that hold no task are ignored.
                if (task != null && task.dependsOnLogin()) {
                    list.add(runner.task);
                }
            }
            if (!list.isEmpty()) {
                for (PrivoVia task : list) {
                    task.cancel();
                    service.removeTask(task.getId());
                }
            }
        }

        @Override
        public void onLogin(String errorMsg) {
            // Inside the anonymous class, this is the listener, not the service;
            // PrivoViaServiceImpl.this reaches the service.
            LoginDialogHelper.setTitle(this, errorMsg);
        }

        @Override
        public void onLogout() {
            LoginDialogHelper.showDialog(this);
        }

        @Override
        public void onSyncChanged(boolean isSyncOn) {
            LoginDialogHelper.setCancelable(this, isSyncOn);
        }

        @Override
        public void onCancel() {
            LoginDialogHelper.clearFlags(this);
        }

        @Override
        public void onSessionError(String message) {
            LoginDialogHelper.setMessage(this, message);
        }

        @Override
        public void onPermissions(Set permissions) {
            LoginDialogHelper.applyFlags(this, permissions);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers loginListener through LifecycleLoginListener keyed to ON_CREATE, after the
        // superclass setup has run.
        new LifecycleLoginListener(this, Lifecycle.Event.ON_CREATE, loginListener);
    }
}
