/*
 * Holds direct references to the four child views of the grid_view layout, whose root is a
 * RelativeLayout. Both inflate overloads build the view tree and pass it to bind. bind looks up
 * each child by id in a fixed order and either returns a binding that holds all of them or throws
 * naming the first id it could not find. The constructor is private and bind calls it only after
 * every lookup succeeds, so each public view field is non-null despite its annotation.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.edu.lorvetia.R;

/**
 * A view binding class for the layout resource {@code grid_view.xml}.
 */
public final class GridViewBinding implements ViewBinding {
  /**
   * The layout's outer view, taken from the view given to bind and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @Nullable
  public final ImageView cardCenterImage;

  @Nullable
  public final TextView cardMainInnerSimpleTitle;

  @Nullable
  public final ImageView colorBorder;

  @Nullable
  public final TextView underImgText;

  private GridViewBinding(@NonNull RelativeLayout rootView, @Nullable ImageView cardCenterImage,
      @Nullable TextView cardMainInnerSimpleTitle, @Nullable ImageView colorBorder,
      @Nullable TextView underImgText) {
    this.rootView = rootView;
    this.cardCenterImage = cardCenterImage;
    this.cardMainInnerSimpleTitle = cardMainInnerSimpleTitle;
    this.colorBorder = colorBorder;
    this.underImgText = underImgText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching, so the call returns the layout's own root instead of
    // the parent. The parent still supplies layout params, and addView below does the attaching. A
    // true attachToParent needs a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.grid_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.card_center_image;
      ImageView cardCenterImage = ViewBindings.findChildViewById(rootView, id);
      if (cardCenterImage == null) {
        break missingId;
      }

      id = R.id.card_main_inner_simple_title;
      TextView cardMainInnerSimpleTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardMainInnerSimpleTitle == null) {
        break missingId;
      }

      id = R.id.colorBorder;
      ImageView colorBorder = ViewBindings.findChildViewById(rootView, id);
      if (colorBorder == null) {
        break missingId;
      }

      id = R.id.under_img_text;
      TextView underImgText = ViewBindings.findChildViewById(rootView, id);
      if (underImgText == null) {
        break missingId;
      }

      // The bound view must be a RelativeLayout; any other root type throws ClassCastException
      // here.
      return new GridViewBinding((RelativeLayout) rootView, cardCenterImage,
          cardMainInnerSimpleTitle, colorBorder, underImgText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
