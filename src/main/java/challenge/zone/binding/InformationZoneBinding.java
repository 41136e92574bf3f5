/*
 * Inflates the information-zone layout and gathers its two expandable sections into one object of
 * final fields, each section being an arrow image, a container, a label and a text view. The
 * static inflate method is the entry point: it inflates the layout, optionally attaches it to the
 * parent, looks up each child view by id, and passes them all to the constructor. If a view is
 * missing, it throws a NullPointerException that names the first id it could not find.
 */
package challenge.zone.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.stripe.android.stripe3ds2.R;
import com.stripe.android.stripe3ds2.views.ThreeDS2TextView;

public final class InformationZoneBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AppCompatImageView expandArrow;

  @NonNull
  public final LinearLayout expandContainer;

  @NonNull
  public final ThreeDS2TextView expandLabel;

  @NonNull
  public final ThreeDS2TextView expandText;

  @NonNull
  public final AppCompatImageView whyArrow;

  @NonNull
  public final LinearLayout whyContainer;

  @NonNull
  public final ThreeDS2TextView whyLabel;

  @NonNull
  public final ThreeDS2TextView whyText;

  /**
   * Only stores the given views and checks nothing, so a caller other than inflate must pass views
   * from the same inflated tree.
   */
  public InformationZoneBinding(@NonNull LinearLayout root,
      @NonNull AppCompatImageView expandArrow, @NonNull LinearLayout expandContainer,
      @NonNull ThreeDS2TextView expandLabel, @NonNull ThreeDS2TextView expandText,
      @NonNull AppCompatImageView whyArrow, @NonNull LinearLayout whyContainer,
      @NonNull ThreeDS2TextView whyLabel, @NonNull ThreeDS2TextView whyText) {
    this.root = root;
    this.expandArrow = expandArrow;
    this.expandContainer = expandContainer;
    this.expandLabel = expandLabel;
    this.expandText = expandText;
    this.whyArrow = whyArrow;
    this.whyContainer = whyContainer;
    this.whyLabel = whyLabel;
    this.whyText = whyText;
  }

  @NonNull
  public static InformationZoneBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still uses the parent to build the root's layout
    // parameters. Attaching is done explicitly below, so it happens before any lookup succeeds or
    // fails.
    View rootView = inflater.inflate(R.layout.stripe_information_zone_view, parent, false);
    if (attachToParent) {
      parent.addView(rootView);
    }
    int id;
    // Each step stores its id before searching, so a break leaves id holding the first id in this
    // order that was not found. For example, if expand_label is absent, the lookups of
    // expand_arrow and expand_container succeed and the message names expand_label.
    missingId: {
      id = R.id.expand_arrow;
      AppCompatImageView expandArrow = rootView.findViewById(id);
      if (expandArrow == null) {
        break missingId;
      }

      id = R.id.expand_container;
      LinearLayout expandContainer = rootView.findViewById(id);
      if (expandContainer == null) {
        break missingId;
      }

      id = R.id.expand_label;
      ThreeDS2TextView expandLabel = rootView.findViewById(id);
      if (expandLabel == null) {
        break missingId;
      }

      id = R.id.expand_text;
      ThreeDS2TextView expandText = rootView.findViewById(id);
      if (expandText == null) {
        break missingId;
      }

      id = R.id.why_arrow;
      AppCompatImageView whyArrow = rootView.findViewById(id);
      if (whyArrow == null) {
        break missingId;
      }

      id = R.id.why_container;
      LinearLayout whyContainer = rootView.findViewById(id);
      if (whyContainer == null) {
        break missingId;
      }

      id = R.id.why_label;
      ThreeDS2TextView whyLabel = rootView.findViewById(id);
      if (whyLabel == null) {
        break missingId;
      }

      id = R.id.why_text;
      ThreeDS2TextView whyText = rootView.findViewById(id);
      if (whyText == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new InformationZoneBinding((LinearLayout) rootView, expandArrow, expandContainer,
          expandLabel, expandText, whyArrow, whyContainer, whyLabel, whyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
