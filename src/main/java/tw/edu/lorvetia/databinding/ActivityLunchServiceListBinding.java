/*
 * Holds a typed reference to the CardListView of the activity_lunch_service_list layout and its
 * root RelativeLayout. The inflate methods create the tree and pass its root to bind. bind finds
 * the single list or throws, naming its id.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.gmariotti.cardslib.library.view.CardListView;

import tw.edu.lorvetia.R;

public final class ActivityLunchServiceListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardListView myList;

  private ActivityLunchServiceListBinding(@NonNull RelativeLayout rootView,
      @NonNull CardListView myList) {
    this.rootView = rootView;
    this.myList = myList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLunchServiceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLunchServiceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null only when attachToParent is false, because addView below is called on it.
    View root = inflater.inflate(R.layout.activity_lunch_service_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLunchServiceListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The same myList id is used by activity_i_voting. findChildViewById searches only below the
      // rootView given here, so it never returns a view from that other layout.
      id = R.id.myList;
      CardListView myList = ViewBindings.findChildViewById(rootView, id);
      if (myList == null) {
        break missingId;
      }

      // Reaching here means the one required view exists. The cast to RelativeLayout can still
      // throw ClassCastException for a root of another type.
      return new ActivityLunchServiceListBinding((RelativeLayout) rootView, myList);
    }
    // getResourceName gives the package:id/myList form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
