/*
 * Binds the activity_news_content layout, a RelativeLayout root holding a floating action button,
 * two text views and a WebView, found by the ids likeButton, likeCount, likeLabel and webView.
 * bind resolves them in that order, leaving id set to the current one so that the first absent
 * view can be named in the thrown NullPointerException. Both inflate overloads build the tree and
 * then delegate to bind, so every path checks the same four views.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tw.edu.lorvetia.R;

public final class ActivityNewsContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * FloatingActionButton comes from the Material Components library, so the layout must use that
   * class for likeButton or the typed lookup fails with a cast error.
   */
  @NonNull
  public final FloatingActionButton likeButton;

  @NonNull
  public final TextView likeCount;

  @NonNull
  public final TextView likeLabel;

  @NonNull
  public final WebView webView;

  private ActivityNewsContentBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton likeButton, @NonNull TextView likeCount,
      @NonNull TextView likeLabel, @NonNull WebView webView) {
    this.rootView = rootView;
    this.likeButton = likeButton;
    this.likeCount = likeCount;
    this.likeLabel = likeLabel;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewsContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewsContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false, so parent only shapes the root's layout parameters and the
    // explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_news_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewsContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.likeButton;
      FloatingActionButton likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      id = R.id.likeCount;
      TextView likeCount = ViewBindings.findChildViewById(rootView, id);
      if (likeCount == null) {
        break missingId;
      }

      id = R.id.likeLabel;
      TextView likeLabel = ViewBindings.findChildViewById(rootView, id);
      if (likeLabel == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityNewsContentBinding((RelativeLayout) rootView, likeButton, likeCount,
          likeLabel, webView);
    }
    // For example, a layout with every view but webView breaks out at the fourth check and the
    // message ends in id/webView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
