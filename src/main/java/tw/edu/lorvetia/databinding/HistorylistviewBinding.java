/*
 * Wraps the historylistview layout: a RelativeLayout root with one ListView child. inflate builds
 * the tree and calls bind, which finds the list by id and throws, naming the id, when it is
 * absent. Instances come only from bind, so hbeaconlist is non-null.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.edu.lorvetia.R;

/**
 * A view binding class for the layout resource {@code historylistview.xml}.
 */
public final class HistorylistviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @Nullable
  public final ListView hbeaconlist;

  private HistorylistviewBinding(@NonNull RelativeLayout rootView, @Nullable ListView hbeaconlist) {
    this.rootView = rootView;
    this.hbeaconlist = hbeaconlist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistorylistviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistorylistviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only. Attaching happens through addView so
    // that this method still returns the inflated root, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.historylistview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistorylistviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.hbeaconlist;
      ListView hbeaconlist = ViewBindings.findChildViewById(rootView, id);
      if (hbeaconlist == null) {
        break missingId;
      }

      // Fails with ClassCastException if the bound view is not a RelativeLayout.
      return new HistorylistviewBinding((RelativeLayout) rootView, hbeaconlist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
