/*
 * Backs an expandable side menu: groups are shown as bold headers with icons, and each group's
 * options come from a map keyed by the group object. Checking or unchecking a checkable option
 * rebuilds the "categorias" preference from the checked values of the first group's options and
 * sets MainActivity.tvReloadPending. ChannelsFragment reads that preference when it builds its
 * request path, so this menu acts as the channel category filter.
 */
package app.movies;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import ads.core.AppState;

import java.util.HashMap;
import java.util.List;

import live.playerlatino.MainActivity;
import live.playerlatino.R;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public List<MenuGroup> groups;
    /**
     * Children per group; getChildrenCount allows a missing map or key, while getChild expects
     * both to be present.
     */
    public HashMap<MenuGroup, List<MenuOption>> childrenMap;

    public MenuExpandableAdapter(Context context, List<MenuGroup> groups, HashMap<MenuGroup, List<MenuOption>> children, ExpandableListView listView) {
        this.context = context;
        this.groups = groups;
        this.childrenMap = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.childrenMap.get(this.groups.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MenuOption option = (MenuOption) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_submenu, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.submenu);
        CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
        txtListChild.setText(option.label);

        if(option.checkable){
            // The listener is cleared before setChecked because a recycled view still holds the
            // previous row's listener, which would otherwise fire and rewrite that option and the
            // preference.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setFocusable(false);
            checkBox.setVisibility(View.VISIBLE);

            checkBox.setChecked(option.checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    option.checked = b;
                    // Always recomputes from the first group's options, whichever group this child
                    // belongs to, so the stored value reflects that group only.
                    List<MenuOption> options = childrenMap.get(groups.get(0));
                    int checked = 0;
                    String ids = "";
                    for(MenuOption opt : options){
                        if(opt.checked){
                            // Example: options with values 1, 2, 3 and 4, where 1 and 3 are
                            // checked, give "1-3-", trimmed below to "1-3"; with three of the four
                            // checked the value becomes empty.
                            ids = ids + opt.value + "-";
                            checked ++;
                        }
                    }

                    if(checked == (options.size() - 1)){ //todas menos una marcadas: sin filtro
                        ids = "";
                    }

                    if(ids.length() > 0)
                        ids = ids.substring(0, ids.length() - 1);

                    // apply saves in the background; ChannelsFragment treats the stored empty
                    // string as no saved filter.
                    SharedPreferences.Editor prefEditor = AppState.prefs.edit();
                    prefEditor.putString("categorias", ids);
                    prefEditor.apply();
                    MainActivity.tvReloadPending = true;
                }
            });
        }else{
            checkBox.setVisibility(View.GONE);
            checkBox.setFocusable(false);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (this.childrenMap != null) {
            List<MenuOption> options = this.childrenMap.get(this.groups.get(groupPosition));
            if (options != null) {
                return options.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        this.groups.size();
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds reports false to match.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MenuGroup group = (MenuGroup) this.groups.get(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_header, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.submenu);
        ImageView iconImg = (ImageView) convertView.findViewById(R.id.iconimage);
        txtListChild.setTypeface(null, Typeface.BOLD);
        txtListChild.setText(group.title);
        iconImg.setImageResource(group.iconRes);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
