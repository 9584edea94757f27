/*
 * Plain data holder for one identity option: its display name, role code, class identity and
 * whether it starts selected.
 */
package com.zalnotra.ui.view.identity;

public class IdentityBean {
    public String name;
    public int userrole;
    public String class_identity;
    public boolean isSelected;
}
