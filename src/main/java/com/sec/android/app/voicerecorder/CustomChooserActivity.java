/*
 * Builds a share chooser intent whose component is redirected to this subclass, which then forces
 * the SetAsAlert style whatever theme the system asks for.
 */
package com.sec.android.app.voicerecorder;

import android.content.Intent;

import com.android.internal.app.ChooserActivity;

public class CustomChooserActivity extends ChooserActivity {

    public static Intent createChooser(Intent target, CharSequence title) {
        Intent intent = Intent.createChooser(target, title);
        intent.setClassName(CustomChooserActivity.class.getPackage().getName(),
                CustomChooserActivity.class.getName());
        return intent;
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(R.style.SetAsAlert);
    }
}
