/*
 * Inflates the single-select challenge layout and binds its label and the RadioGroup that holds
 * the choices. The select_group view must really be a RadioGroup, or the assignment of the generic
 * findViewById result throws ClassCastException rather than the missing-view error.
 */
package challenge.zone.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.stripe.android.stripe3ds2.R;
import com.stripe.android.stripe3ds2.views.ThreeDS2TextView;

public final class SingleSelectViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ThreeDS2TextView label;

  @NonNull
  public final RadioGroup selectGroup;

  public SingleSelectViewBinding(@NonNull LinearLayout root, @NonNull ThreeDS2TextView label,
      @NonNull RadioGroup selectGroup) {
    this.root = root;
    this.label = label;
    this.selectGroup = selectGroup;
  }

  @NonNull
  public static SingleSelectViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. The view is added to it afterwards, and
    // only when attachToParent is true.
    View rootView = inflater.inflate(R.layout.stripe_challenge_zone_single_select_view, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    missingId: {
      id = R.id.label;
      ThreeDS2TextView label = rootView.findViewById(id);
      if (label == null) {
        break missingId;
      }

      id = R.id.select_group;
      RadioGroup selectGroup = rootView.findViewById(id);
      if (selectGroup == null) {
        break missingId;
      }

      return new SingleSelectViewBinding((LinearLayout) rootView, label, selectGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
