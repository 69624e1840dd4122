/*
 * Binds the activity_networkcheck_traceroute layout, a RelativeLayout root with two progress bars
 * and three text views. bind looks the five children up in a fixed order and stops at the first
 * one missing, so a returned binding always has every field set and a thrown error names exactly
 * one id. Both inflate overloads end in bind.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.edu.lorvetia.R;

public final class ActivityNetworkcheckTracerouteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressbarTraceroute;

  @NonNull
  public final ProgressBar progressbarTracerouting;

  @NonNull
  public final TextView textViewTracerouteDetail;

  @NonNull
  public final TextView textViewTracerouteSourceip;

  @NonNull
  public final TextView textViewTracerouteStatus;

  private ActivityNetworkcheckTracerouteBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressbarTraceroute, @NonNull ProgressBar progressbarTracerouting,
      @NonNull TextView textViewTracerouteDetail, @NonNull TextView textViewTracerouteSourceip,
      @NonNull TextView textViewTracerouteStatus) {
    this.rootView = rootView;
    this.progressbarTraceroute = progressbarTraceroute;
    this.progressbarTracerouting = progressbarTracerouting;
    this.textViewTracerouteDetail = textViewTracerouteDetail;
    this.textViewTracerouteSourceip = textViewTracerouteSourceip;
    this.textViewTracerouteStatus = textViewTracerouteStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkcheckTracerouteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkcheckTracerouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_networkcheck_traceroute, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkcheckTracerouteBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; it is overwritten before each search so that, on a
    // break, it still names the view that came back null.
    int id;
    missingId: {
      // The order of lookups matters only for reporting: if both progress bars are absent, the
      // error names progressbar_traceroute.
      id = R.id.progressbar_traceroute;
      ProgressBar progressbarTraceroute = ViewBindings.findChildViewById(rootView, id);
      if (progressbarTraceroute == null) {
        break missingId;
      }

      id = R.id.progressbar_tracerouting;
      ProgressBar progressbarTracerouting = ViewBindings.findChildViewById(rootView, id);
      if (progressbarTracerouting == null) {
        break missingId;
      }

      id = R.id.textView_traceroute_detail;
      TextView textViewTracerouteDetail = ViewBindings.findChildViewById(rootView, id);
      if (textViewTracerouteDetail == null) {
        break missingId;
      }

      id = R.id.textView_traceroute_sourceip;
      TextView textViewTracerouteSourceip = ViewBindings.findChildViewById(rootView, id);
      if (textViewTracerouteSourceip == null) {
        break missingId;
      }

      id = R.id.textView_traceroute_status;
      TextView textViewTracerouteStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewTracerouteStatus == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views, so no argument passed here is null.
      return new ActivityNetworkcheckTracerouteBinding((RelativeLayout) rootView,
          progressbarTraceroute, progressbarTracerouting, textViewTracerouteDetail,
          textViewTracerouteSourceip, textViewTracerouteStatus);
    }
    // For example, a layout without textView_traceroute_status passes four checks, breaks out at
    // the last one, and the message ends in id/textView_traceroute_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
