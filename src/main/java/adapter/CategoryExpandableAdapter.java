/*
 * Shows the categories as groups and their sub-categories as children, each row with a check box.
 * Selection lives only in each CategoryItem's selected flag, and the group box is worked out from
 * those flags on every redraw. A click on either kind of row changes the flags, calls
 * notifyDataSetChanged so every row rebinds, then calls updateMenuItem so the toolbar icon
 * matches. The groups list is used as given, not copied, so changes made to it elsewhere show at
 * the next redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solmevio.saraku.buyer.R;

import java.util.ArrayList;

import app.model2.CategoryList;

/**
 * The shopping categories as an expandable list: each category with a box that selects all of its
 * sub-categories, and each sub-category with its own box. Selection is kept in the items'
 * selected flags. The "deselect all" menu item shows a checked box while anything is selected.
 */
public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to inflate the row layouts.
     */
    private final Context context;
    private ArrayList<CategoryList.Category> groups;
    /**
     * May be null until the menu exists; updateMenuItem then does nothing, and setMenuItem brings
     * the icon up to date once the item arrives.
     */
    private MenuItem menuItem;

    public CategoryExpandableAdapter(Context context, ArrayList<CategoryList.Category> groups, MenuItem menuItem) {
        this.context = context;
        this.groups = groups;
        this.menuItem = menuItem;
    }

    /** Shows other categories (e.g. search results); notify redraws the list at once. */
    public void setGroups(ArrayList<CategoryList.Category> groups, boolean notify) {
        this.groups = groups;
        if (notify) notifyDataSetChanged();
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
        updateMenuItem();
    }

    /**
     * Stops at the first category with a selected sub-category. With no categories, or none
     * selected, the box shows unchecked.
     */
    private void updateMenuItem() {
        if (menuItem == null) return;
        boolean anySelected = false;
        for (CategoryList.Category category : groups) {
            if (category.hasSelectedSubCategory()) {
                anySelected = true;
                break;
            }
        }
        menuItem.setIcon(anySelected ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).subCategories.size();
    }

    @Override
    public CategoryList.Category getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public CategoryList.CategoryItem getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).subCategories.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groups.get(groupPosition).categoryId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).categoryId;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rowview_category_group, parent, false);
        }
        final CategoryList.Category category = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_category_name)).setText(category.name);
        CheckBox checkBox = convertView.findViewById(R.id.checkbox_category);
        // Checked only when isAllSubCategoriesSelected is true. A group with some but not all
        // sub-categories selected shows unticked, and one tick on it selects the rest.
        checkBox.setChecked(category.isAllSubCategoriesSelected());
        // The listener is set again on every bind because a recycled row view may now show another
        // group; it captures this row's category.
        checkBox.setOnClickListener(v -> {
            // By the time the listener runs, the CheckBox has already toggled itself, so isChecked
            // is the new state: ticking selects every sub-category and unticking clears them all.
            boolean select = ((CheckBox) v).isChecked();
            for (CategoryList.CategoryItem subCategory : category.subCategories) {
                subCategory.selected = select;
            }
            notifyDataSetChanged();
            updateMenuItem();
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rowview_category_child, parent, false);
        }
        final CategoryList.CategoryItem subCategory = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_category_name)).setText(subCategory.name);
        ((CheckBox) convertView.findViewById(R.id.checkbox_category)).setChecked(subCategory.selected);
        // The whole row takes the click, not only the box. The box is redrawn by the rebind that
        // notifyDataSetChanged starts, not by the click itself.
        convertView.setOnClickListener(v -> {
            subCategory.selected = !subCategory.selected;
            notifyDataSetChanged();
            updateMenuItem();
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
