// Stand-in for the SmoothBottomBar library's listener (me.ibrahimsn.lib), which no registry here serves.
package me.ibrahimsn.lib;

public interface OnItemSelectedListener {
    boolean onItemSelect(int pos);
}
