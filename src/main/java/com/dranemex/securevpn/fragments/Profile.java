/*
 * An empty Fragment subclass with no members of its own.
 */
package com.dranemex.securevpn.fragments;

import androidx.fragment.app.Fragment;

public class Profile extends Fragment {
}
