/*
 * An empty Fragment subclass with no layout, state or behaviour of its own.
 */
package tw.edu.lorvetia.SignIn.ui.main;

import androidx.fragment.app.Fragment;

public class PlaceholderFragment extends Fragment {
}
