/*
 * Inflates the challenge text-entry layout, whose root must be a TextInputLayout, and binds that
 * root together with its TextInputEditText.
 */
package challenge.zone.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.stripe3ds2.R;

/**
 * When built by inflate, rootView and root are the same TextInputLayout instance, because both
 * constructor arguments come from the one inflated root.
 */
public final class TextViewBinding {
  @NonNull
  public final TextInputLayout rootView;

  @NonNull
  public final TextInputLayout root;

  @NonNull
  public final TextInputEditText textEntry;

  public TextViewBinding(@NonNull TextInputLayout rootView, @NonNull TextInputLayout root,
      @NonNull TextInputEditText textEntry) {
    this.rootView = rootView;
    this.root = root;
    this.textEntry = textEntry;
  }

  @NonNull
  public static TextViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View rootView = inflater.inflate(R.layout.stripe_challenge_zone_text_view, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      // This cast runs before any id lookup, so a layout with another root type fails with
      // ClassCastException rather than the missing-view error.
      TextInputLayout root = (TextInputLayout) rootView;

      id = R.id.text_entry;
      TextInputEditText textEntry = rootView.findViewById(id);
      if (textEntry == null) {
        break missingId;
      }

      return new TextViewBinding((TextInputLayout) rootView, root, textEntry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
