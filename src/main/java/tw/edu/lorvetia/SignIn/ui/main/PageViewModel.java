/*
 * An empty ViewModel subclass that declares no state or behaviour of its own.
 */
package tw.edu.lorvetia.SignIn.ui.main;

import androidx.lifecycle.ViewModel;

public class PageViewModel extends ViewModel {
}
