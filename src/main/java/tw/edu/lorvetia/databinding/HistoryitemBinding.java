/*
 * Gives typed access to the switch, border image and two text views of the historyitem layout
 * under a RelativeLayout root. inflate builds the tree and passes it to bind, and bind resolves
 * the children by id one after another. bind constructs a binding only after all four are found,
 * otherwise it throws with the first missing id, so the public fields are never null in practice.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.edu.lorvetia.R;

/**
 * A view binding class for the layout resource {@code historyitem.xml}.
 */
public final class HistoryitemBinding implements ViewBinding {
  /**
   * Root view of the layout, exposed through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @Nullable
  public final Switch aSwitch;

  @Nullable
  public final ImageView colorBorder;

  @Nullable
  public final TextView timeText;

  @Nullable
  public final TextView titleText;

  private HistoryitemBinding(@NonNull RelativeLayout rootView, @Nullable Switch aSwitch,
      @Nullable ImageView colorBorder, @Nullable TextView timeText, @Nullable TextView titleText) {
    this.rootView = rootView;
    this.aSwitch = aSwitch;
    this.colorBorder = colorBorder;
    this.timeText = timeText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the item's own root, which
    // bind needs. The optional parent still decides the layout params. Attaching is done by hand
    // below, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.historyitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryitemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order, so if both timeText and titleText are missing the exception
      // names timeText.
      id = R.id.aSwitch;
      Switch aSwitch = ViewBindings.findChildViewById(rootView, id);
      if (aSwitch == null) {
        break missingId;
      }

      id = R.id.colorBorder;
      ImageView colorBorder = ViewBindings.findChildViewById(rootView, id);
      if (colorBorder == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Casting requires the root of the view passed in to be a RelativeLayout.
      return new HistoryitemBinding((RelativeLayout) rootView, aSwitch, colorBorder, timeText,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
