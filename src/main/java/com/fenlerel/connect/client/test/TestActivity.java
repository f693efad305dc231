/*
 * A test screen that builds its whole view in code through buildLayout. That method runs again on
 * every login-state callback and after a setting is picked, so each rebuild reads fresh values
 * from LoginSettings and the login object. onCreate first reads the saved light or dark choice and
 * calls setTheme, then attaches and starts the login object, and then builds the layout. The
 * listener is added in onResume and removed in onStop, and activity results and saved state are
 * passed on to the login object.
 */
package com.fenlerel.connect.client.test;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerel.LoginUtilsActivity;
import com.fenlerel.connect.client.ClientResources;
import com.fenlerel.connect.client.utils.ThemeUtils;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.login.LoginSettings;
import com.fenlerel.office.util.DialogUtils;

public class TestActivity extends LoginUtilsActivity {

    /**
     * One shared instance, so the same object goes to addListener and to removeListener.
     */
    private LoginStateListener listener = new LoginStateListener();

    // Rebuilds the screen whenever the login state changes
    private final class LoginStateListener implements ILogin.LoginListener {
        @Override
        public void onEmailChanged(String email) {
            buildLayout();
        }

        @Override
        public void onLogout() {
            buildLayout();
        }

        @Override
        public void onLoginStarted() {
            buildLayout();
        }

        @Override
        public void onLoginFinished() {
            buildLayout();
        }

        /**
         * A finished sync does not rebuild the screen, unlike the other callbacks.
         */
        @Override
        public void onSyncFinished() {
        }

        @Override
        public void onProfileChanged() {
            buildLayout();
        }
    }

    /**
     * The button's caption is the key plus the stored value after '#', e.g. "s2#b" when "b" is
     * stored, or just "s2" when nothing is stored. A click lists textValues, and picking one
     * stores it under the key and rebuilds the screen.
     */
    private Button createThemeButton(final String label, final String[] textValues) {
        final String value = LoginSettings.getString(label, null);

        Button btn = new Button(this);

        btn.setText(label + (value == null? "": ("#" + value)));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time, because the setting may have changed since the button
                // was built.
                final String value = LoginSettings.getString(label, null);

                // Marks the currently stored value with an asterisk
                ListAdapter adapter = new ArrayAdapter<String>(TestActivity.this, android.R.layout.simple_list_item_1, textValues) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView textView = (TextView)view;
                        // A null value never matches, so nothing is marked while the setting is
                        // unset.
                        if (textView.getText().toString().equals(value))
                            textView.setText(value + "*");

                        return view;
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);

                // The dialog is created before the item listener is attached so that the listener
                // can capture it and dismiss it.
                final AlertDialog dialog;
                final ListView list = new ListView(TestActivity.this);
                list.setAdapter(adapter);
                builder.setView(list);
                dialog = builder.create();
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        // position indexes textValues directly because the adapter was built from
                        // the same array in the same order.
                        LoginSettings.setString(label, textValues[position]);
                        // The rebuild recreates this button, so its caption shows the new value.
                        buildLayout();
                    }
                });
                DialogUtils.showDialog(dialog);
            }
        });

        return btn;
    }

    /**
     * Each call builds new views and replaces the content view, keeping nothing from the previous
     * layout. Top to bottom, it shows the status text, a row of three setting buttons, force sync,
     * auto sync and the theme button.
     */
    final void buildLayout() {
        LinearLayout theme = new LinearLayout(this);

        // Width 0 with weight 1 splits the row into three equal parts.
        theme.addView(createThemeButton("s1", new String[] {"1", "2", "3"}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        theme.addView(createThemeButton("s2", new String[] {"a", "b", "c"}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        theme.addView(createThemeButton("s3", new String[] {"@", "#", "$"}), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        final Button cmd1 = new Button(this);
        cmd1.setText("Auto Sync: " + LoginSettings.isSignedIn());
        cmd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the login flag to the opposite of the current signed-in state, then reads
                // it again for the caption.
                LoginSettings.setLoginEnabled(!LoginSettings.isSignedIn());
                cmd1.setText("Auto Sync: " + LoginSettings.isSignedIn());
            }
        });

        final Button cmd2 = new Button(this);
        cmd2.setText("Forse Sync");
        cmd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears silent mode; the screen is not rebuilt.
                LoginSettings.setSilentMode(false);
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final TextView status = new TextView(this);
        status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the status text opens the login object's dialog.
                LoginManager2.getLogin(v.getContext()).createAlertDialog(false, false);
            }
        });
        status.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Height 0 with weight 1 gives each of the five rows an equal share of the screen height.
        layout.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        layout.addView(theme, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        layout.addView(cmd2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        layout.addView(cmd1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        final Button cmd = new Button(this);
        cmd.setText(ThemeUtils.class.getSimpleName());
        cmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightTheme = !lightTheme;
                // commit writes synchronously, so the recreated activity's onCreate reads the new
                // theme.
                getSharedPreferences("TestActivity", MODE_PRIVATE).edit()
                        .putString("theme", lightTheme ? "light" : "dark")
                        .commit();
                recreate();
            }
        });
        layout.addView(cmd, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        setContentView(layout);

        ILogin login = LoginManager2.getLogin(this);

        String str;
        // For example "Welcome, " plus the email when signed in; the client id string and a tab
        // come before it.
        str = login.isSignedIn() ? ("Welcome, " + login.getEmail2()) : "Sign In or Sign Up";
        status.setText(getString(ClientResources.string.msc_client_id) + "\t" + str);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login object sees the result before the superclass does.
        LoginManager2.getLogin(this).onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The default is overwritten in onCreate from preferences before setTheme runs.
     */
    boolean lightTheme = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("TestActivity", MODE_PRIVATE);
        // A missing entry defaults to "light", and any stored value other than "light" means dark.
        String theme = prefs.getString("theme", "light");
        lightTheme = theme.equals("light");

        // setTheme has to run before buildLayout calls setContentView, or the views would not use
        // this theme.
        if (lightTheme) {
            setTheme(ClientResources.style.AppTheme_Light);
        } else {
            setTheme(ClientResources.style.AppTheme_Dark);
        }

        // The login object is attached and started before the first build, so the status text
        // reflects the current login state.
        LoginManager2.getLogin(this).attachActivity(this, savedInstanceState);
        LoginManager2.getLogin(this).onStart();

        buildLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager2.getLogin(this).onActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoginManager2.getLogin(this).addListener(listener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Login state goes into the same bundle that onCreate later passes to attachActivity.
        LoginManager2.getLogin(this).saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoginManager2.getLogin(this).removeListener(listener);
    }
}
