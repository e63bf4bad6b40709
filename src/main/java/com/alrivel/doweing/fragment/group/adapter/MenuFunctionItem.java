/*
 * Holds one menu entry: the FunctionType it triggers, its display title, and its icon resource id,
 * which MenuFunctionAdapter renders. Only handler can be reassigned after construction.
 */
package com.alrivel.doweing.fragment.group.adapter;

import com.alrivel.doweing.fragment.group.GroupPageController;

public class MenuFunctionItem
{
    public GroupPageController.FunctionType handler;
    public final String title;
    public final int iconRes;

    public MenuFunctionItem(GroupPageController.FunctionType p_handler , String p_title, int p_iconRes)
    {
        handler = p_handler;
        title = p_title;
        iconRes = p_iconRes;
    }
}
