/*
 * Binds the dialog_terms_privacy layout, whose root is itself a TextView, so the root and
 * termsPrivacyText are the same object. inflate builds the tree and passes it to bind, which does
 * no id lookup and only casts the root view.
 */
package com.github.dalsania.tingshu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.github.dalsania.tingshu.R;

public final class DialogTermsPrivacyBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    /**
     * Refers to the same TextView as rootView; no child is searched for.
     */
    @NonNull
    public final TextView termsPrivacyText;

    private DialogTermsPrivacyBinding(@NonNull TextView rootView,
                                      @NonNull TextView termsPrivacyText) {
        this.rootView = rootView;
        this.termsPrivacyText = termsPrivacyText;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTermsPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTermsPrivacyBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_terms_privacy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogTermsPrivacyBinding bind(@NonNull View rootView) {
        // An explicit check, because with no lookups nothing else here would name the null
        // argument.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the view is not a TextView; both fields receive this one
        // cast view.
        TextView termsPrivacyText = (TextView) rootView;
        return new DialogTermsPrivacyBinding((TextView) rootView, termsPrivacyText);
    }
}
