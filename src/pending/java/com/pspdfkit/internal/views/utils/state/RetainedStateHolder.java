/*
 * Keeps one object alive across configuration changes inside a headless fragment registered under
 * a fixed tag. storeValue creates that fragment only for a non-null value; takeValue returns the
 * value once, clears it and removes the fragment. Each lookup casts whatever fragment the tag
 * finds, so the tag must not be shared with another fragment type.
 */
package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.internal.utilities.TextChangeHandler;

public class RetainedStateHolder {
    @NonNull
    private final FragmentManager fragmentManager;
    @NonNull
    private final String tag;

    /** Headless fragment that keeps a value across configuration changes. */
    public static class RetainedStateFragment extends Fragment {
        /**
         * Held value; null until stored, and null again after takeValue clears it.
         */
        @Nullable
        private Object value;

        public static Object getValue(RetainedStateFragment retainedStateFragment) {
            return retainedStateFragment.value;
        }

        public static void setValue(RetainedStateFragment retainedStateFragment, Object obj) {
            retainedStateFragment.value = obj;
        }

        @Override // androidx.fragment.app.Fragment
        public void onCreate(@Nullable Bundle bundle) {
            super.onCreate(bundle);
            // Only a top-level fragment is marked retained; one nested in a parent fragment keeps
            // the default, and its value lasts only as long as that instance.
            if (getParentFragment() == null) {
                setRetainInstance(true);
            }
        }
    }

    public RetainedStateHolder(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
        this.fragmentManager = fragmentManager;
        this.tag = tag;
    }

    public void storeValue(@Nullable Object obj) {
        RetainedStateFragment retainedStateFragment = (RetainedStateFragment) this.fragmentManager.findFragmentByTag(this.tag);
        if (retainedStateFragment != null) {
            RetainedStateFragment.setValue(retainedStateFragment, obj);
        } else if (obj != null) {
            RetainedStateFragment.setValue(getOrCreateFragment(), obj);
        }
    }

    @Nullable
    public Object takeValue() {
        RetainedStateFragment retainedStateFragment = (RetainedStateFragment) this.fragmentManager.findFragmentByTag(this.tag);
        if (retainedStateFragment == null) {
            return null;
        }
        Object value = RetainedStateFragment.getValue(retainedStateFragment);
        // Cleared before removal, so a second takeValue returns null whether or not the fragment
        // is still found.
        RetainedStateFragment.setValue(retainedStateFragment, null);
        removeFragment();
        return value;
    }

    @NonNull
    public RetainedStateFragment getOrCreateFragment() {
        RetainedStateFragment retainedStateFragment = (RetainedStateFragment) this.fragmentManager.findFragmentByTag(this.tag);
        if (retainedStateFragment == null) {
            retainedStateFragment = new RetainedStateFragment();
            TextChangeHandler.addFragment(this.fragmentManager, retainedStateFragment, this.tag, false);
        }
        return retainedStateFragment;
    }

    public void removeFragment() {
        TextChangeHandler.removeFragment(this.fragmentManager, this.tag, true);
    }
}
