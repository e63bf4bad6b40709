/*
 * Turns a list of MenuFunctionItem entries into rows showing each item's title and icon, through
 * SimpleListAdapter. getView reuses recycled rows through a holder stored in the view tag, and
 * inflates and scales a new row only when none is passed in. The list is held by reference, so
 * getCount and getItem read the caller's current contents.
 */
package com.alrivel.doweing.fragment.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrivel.doweing.widget.ScreenScaler;
import com.alrivel.doweing.widget.SimpleListAdapter;

import java.util.ArrayList;

import tw.com.px.gx2.R;

public class MenuFunctionAdapter extends SimpleListAdapter
{

    private Context context;
    private ArrayList<MenuFunctionItem> items;
    private ScreenScaler themer;

    public MenuFunctionAdapter(Context context, ArrayList<MenuFunctionItem> items, ScreenScaler themer)
    {
        this.context = context;
        this.items = items;
        this.themer = themer;
    }

    @Override
    public boolean isItemEnabled(int position)
    {
        // Every row reports itself disabled, whatever its position.
        return false;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public MenuFunctionItem getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are simply the positions, so an id follows the slot rather than the item when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MenuFunctionViewHolder holder;
        View retval = convertView;

        if (convertView == null) {
            holder = new MenuFunctionViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            retval = inflater.inflate(R.layout.adapter_group_function_item, parent, false);
            // Scaling is applied once, at inflation. Recycled rows already carry it.
            themer.scale(retval);

            holder.name = retval.findViewById(R.id.txt_fun_name);
            holder.icon = retval.findViewById(R.id.img_icon);
            retval.setTag(holder);
        } else {
            // A recycled row carries the holder set when it was inflated, so the view lookups are
            // not repeated.
            holder = (MenuFunctionViewHolder) convertView.getTag();
        }

        MenuFunctionItem item = getItem(position);

        holder.name.setText(item.title);
        holder.icon.setImageResource(item.iconRes);

        return retval;
    }

    private class MenuFunctionViewHolder {
        TextView name;
        ImageView icon;
    }
}
