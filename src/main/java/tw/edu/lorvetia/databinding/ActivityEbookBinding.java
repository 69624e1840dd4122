/*
 * Holds a typed reference to the single WebView of the activity_ebook layout, beside the root
 * RelativeLayout returned by getRoot. inflate creates the tree and calls bind, which finds the
 * WebView or throws naming its id.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.edu.lorvetia.R;

public final class ActivityEbookBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same WebView object that is in the tree, so settings or loaded pages applied through this
   * field affect the visible view.
   */
  @NonNull
  public final WebView webView;

  private ActivityEbookBinding(@NonNull RelativeLayout rootView, @NonNull WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEbookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEbookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, and attaching is left to the addView call below, so the
    // returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.activity_ebook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEbookBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.webView;
      // Only views below rootView are searched, and a missing webView id sends control past the
      // block to the throw.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Only one view is required, so reaching this line means the WebView was found.
      return new ActivityEbookBinding((RelativeLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
