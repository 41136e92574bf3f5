/*
 * Inflates the multi-select challenge layout and binds its label and the LinearLayout that groups
 * the choices. It throws a NullPointerException naming the first of those two ids that is missing
 * from the inflated tree.
 */
package challenge.zone.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.stripe.android.stripe3ds2.R;
import com.stripe.android.stripe3ds2.views.ThreeDS2TextView;

public final class MultiSelectViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ThreeDS2TextView label;

  @NonNull
  public final LinearLayout selectGroup;

  public MultiSelectViewBinding(@NonNull LinearLayout root, @NonNull ThreeDS2TextView label,
      @NonNull LinearLayout selectGroup) {
    this.root = root;
    this.label = label;
    this.selectGroup = selectGroup;
  }

  @NonNull
  public static MultiSelectViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View rootView = inflater.inflate(R.layout.stripe_challenge_zone_multi_select_view, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    // label is looked up before select_group, so if both are absent the error names label.
    missingId: {
      id = R.id.label;
      ThreeDS2TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = R.id.select_group;
      LinearLayout selectGroup = rootView.findViewById(id);
      if (selectGroup == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout's root element is
      // of another type.
      return new MultiSelectViewBinding((LinearLayout) rootView, label, selectGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
