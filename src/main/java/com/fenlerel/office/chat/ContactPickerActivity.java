package com.fenlerel.office.chat;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;

/**
 * Hosts the contact search for choosing people or a chat (new chat, add people, send a file); its
 * result goes back to the starting screen.
 */
public class ContactPickerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_messages_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_messages_container, ContactSearchFragment.create(getIntent(), this, null))
                    .commitNow();
        }
    }
}
