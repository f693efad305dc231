package app.core2;

import android.os.Bundle;

import androidx.annotation.Nullable;

public class PlainActivity extends SecureActivity {

    // runs the inherited onCreate, bypassing any subclass override
    public final void baseOnCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
