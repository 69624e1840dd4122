/*
 * Holds typed references to a CardListView and a Button from the activity_lunch_pay layout, plus
 * its root RelativeLayout. inflate builds the tree and calls bind, which looks up both ids in
 * order. bind throws, naming the first absent id, so a returned binding has both views.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.gmariotti.cardslib.library.view.CardListView;

import tw.edu.lorvetia.R;

public final class ActivityLunchPayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The field name starts with a capital letter, following the LunchPay_myList id it is bound
   * from.
   */
  @NonNull
  public final CardListView LunchPayMyList;

  @NonNull
  public final Button btnScanner;

  private ActivityLunchPayBinding(@NonNull RelativeLayout rootView,
      @NonNull CardListView LunchPayMyList, @NonNull Button btnScanner) {
    this.rootView = rootView;
    this.LunchPayMyList = LunchPayMyList;
    this.btnScanner = btnScanner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLunchPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLunchPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach off, so the result is the layout's own root whether or not it is
    // added to parent afterwards.
    View root = inflater.inflate(R.layout.activity_lunch_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLunchPayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Checked before btn_scanner, so it is reported first when both views are missing.
      id = R.id.LunchPay_myList;
      CardListView LunchPayMyList = ViewBindings.findChildViewById(rootView, id);
      if (LunchPayMyList == null) {
        break missingId;
      }

      id = R.id.btn_scanner;
      // A view with this id must be a Button, or this assignment throws ClassCastException.
      Button btnScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnScanner == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root.
      return new ActivityLunchPayBinding((RelativeLayout) rootView, LunchPayMyList, btnScanner);
    }
    // The missing id is turned into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
