/*
 * Base class for the video editor activity that sets up injection. The constructor clears the
 * injected flag and registers a listener, and the listener calls inject once the activity's
 * context becomes available. inject checks the injected flag first, so later context callbacks or
 * direct calls return at once. It then casts the generated component to VideoEditorInjector.
 */
package com.dorderio.dynamic;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.dorderio.app.activity.main.StickerViewEditorActivity;
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType;

public abstract class Hilt_VideoEditorActivity extends StickerViewEditorActivity {
    public boolean injected;

    public Hilt_VideoEditorActivity(EditorTopBarActionType[] editorBaseTopBarPrimaryActions) {
        super(editorBaseTopBarPrimaryActions);
        injected = false;
        // Registering in the constructor puts the listener in place before any context-available
        // callback can fire.
        registerContextListener();
    }

    private void registerContextListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_VideoEditorActivity.this.inject();
            }
        });
    }

    @Override
    public void inject() {
        if (injected) return;

        injected = true;
        // This cast throws ClassCastException if the generated component does not implement
        // VideoEditorInjector.
        VideoEditorInjector injector = (VideoEditorInjector)generatedComponent();
        VideoEditorActivity activity = (VideoEditorActivity) this;
        // Only checks that the component is there
        injector.getClass();
    }
}
