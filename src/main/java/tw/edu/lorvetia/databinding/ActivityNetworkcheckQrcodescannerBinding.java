/*
 * Binds the activity_networkcheck_qrcodescanner layout, whose RelativeLayout root must hold a
 * Button with id btn_scanner and a CardListView with id myList. bind checks them in that order, so
 * when both are absent only btn_scanner is reported; inflate builds the tree, optionally adds it
 * to a parent, then delegates to bind.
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

public final class ActivityNetworkcheckQrcodescannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnScanner;

  @NonNull
  public final CardListView myList;

  private ActivityNetworkcheckQrcodescannerBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnScanner, @NonNull CardListView myList) {
    this.rootView = rootView;
    this.btnScanner = btnScanner;
    this.myList = myList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkcheckQrcodescannerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout parameters from, so the
    // root's own layout attributes are not applied and the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkcheckQrcodescannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_networkcheck_qrcodescanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkcheckQrcodescannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_scanner;
      Button btnScanner = ViewBindings.findChildViewById(rootView, id);
      if (btnScanner == null) {
        break missingId;
      }

      // Reassigned before the lookup so that a failure below reports myList and not btn_scanner.
      id = R.id.myList;
      CardListView myList = ViewBindings.findChildViewById(rootView, id);
      if (myList == null) {
        break missingId;
      }

      return new ActivityNetworkcheckQrcodescannerBinding((RelativeLayout) rootView, btnScanner,
          myList);
    }
    // getResourceName resolves the int id of the failed lookup back to its full name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
