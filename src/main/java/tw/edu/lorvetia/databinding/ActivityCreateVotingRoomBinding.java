/*
 * Holds typed references to the button, the password field and the two text views of the
 * activity_create_voting_room layout. The inflate methods create the tree and pass its root to
 * bind. bind checks the four ids in order and throws for the first one it cannot find. The root
 * RelativeLayout is kept for getRoot.
 */
package tw.edu.lorvetia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.edu.lorvetia.R;

public final class ActivityCreateVotingRoomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button roombutton;

  @NonNull
  public final EditText roompassword;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  /**
   * Private and called only from bind. roombutton and roompassword have different types, but
   * textView3 and textView4 are both TextViews and must stay in this order.
   */
  private ActivityCreateVotingRoomBinding(@NonNull RelativeLayout rootView,
      @NonNull Button roombutton, @NonNull EditText roompassword, @NonNull TextView textView3,
      @NonNull TextView textView4) {
    this.rootView = rootView;
    this.roombutton = roombutton;
    this.roompassword = roompassword;
    this.textView3 = textView3;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateVotingRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateVotingRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, with attach off. The manual addView below then
    // attaches the layout's own root, so bind receives that root rather than the parent.
    View root = inflater.inflate(R.layout.activity_create_voting_room, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateVotingRoomBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Checked first, so a layout missing all four views reports roombutton.
      id = R.id.roombutton;
      Button roombutton = ViewBindings.findChildViewById(rootView, id);
      if (roombutton == null) {
        break missingId;
      }

      id = R.id.roompassword;
      EditText roompassword = ViewBindings.findChildViewById(rootView, id);
      if (roompassword == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The cast to RelativeLayout fails with ClassCastException if the root of the given view is
      // some other type.
      return new ActivityCreateVotingRoomBinding((RelativeLayout) rootView, roombutton,
          roompassword, textView3, textView4);
    }
    // Turns the integer id into a readable package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
