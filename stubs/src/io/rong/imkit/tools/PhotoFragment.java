// Stand-in for the RongCloud chat SDK: the SDK's picture viewer fragment (shows nothing here).
package io.rong.imkit.tools;

import android.support.v4.app.Fragment;

public class PhotoFragment extends Fragment {
}
