/*
 * Feeds an expandable list with categories held in a SparseArray, where each group is a category
 * and its rows are the categories its getChildren() returns. Group and child views are recycled
 * through a holder stored in the view's tag. Each bind formats the name with its count and
 * attaches a click listener for the category now at that position. Group titles and child rows
 * both report their Category through the one CategoryInterfaceClick given at construction.
 */
package com.lannedor.radioonline.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.radioonline.R;
import com.lannedor.radioonline.model.Category;
import com.lannedor.radioonline.utils.AppFunction;

import java.lang.reflect.Field;

public class CategoryExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Group positions are used as SparseArray keys, not indexes, so groups must be stored under
     * keys 0 to size() - 1 for getGroup, getChildrenCount and getGroupCount to agree.
     */
    private SparseArray<Category> categoryArrayList;
    /**
     * May be null; clicks are then ignored.
     */
    private CategoryInterfaceClick categoryInterfaceClick;

    public interface CategoryInterfaceClick {

        void chooseCategory(Category category);
    }

    public CategoryExpandableListAdapter(Context context, SparseArray<Category> categoryArrayList,
                                         CategoryInterfaceClick categoryInterfaceClick) {
        this.mContext = context;
        this.categoryArrayList = categoryArrayList;
        this.categoryInterfaceClick = categoryInterfaceClick;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child comes from the group's own children list, so childPosition must be below
        // getChildrenCount(groupPosition).
        return this.categoryArrayList.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        CategoryChildHolder categoryChildHolder;
        // A row is inflated only when there is no view to recycle. Its holder is kept as the tag,
        // so a recycled view skips the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_category_child, null);
            categoryChildHolder = new CategoryChildHolder(convertView);
            convertView.setTag(categoryChildHolder);
        } else {
            categoryChildHolder = (CategoryChildHolder) convertView.getTag();
        }

        final Category category = (Category) getChild(groupPosition, childPosition);
        // The name is lowercased and "&amp;" is unescaped before capsFirst. For example, "ROCK
        // &amp; POP" becomes "rock & pop", and a count of 12 appends " (12)".
        categoryChildHolder.titleChild.setText(AppFunction.capsFirst(
                category.getName().toLowerCase().replace("&amp;", "&"))
                + " (" + category.getCount() + ")");

        // The listener is set on every bind and replaces the one from the view's earlier position,
        // so a recycled row reports the category it now shows.
        categoryChildHolder.titleChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryInterfaceClick != null) {
                    categoryInterfaceClick
                            .chooseCategory(category);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.categoryArrayList.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.categoryArrayList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.categoryArrayList.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        CategoryParentHolder categoryParentHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list_category_group, null);
            categoryParentHolder = new CategoryParentHolder(convertView);
            convertView.setTag(categoryParentHolder);
        } else {
            categoryParentHolder = (CategoryParentHolder) convertView.getTag();
        }

        final Category category = (Category) getGroup(groupPosition);
        // Group titles use the same lowercase, unescape and capsFirst formatting and the same
        // count suffix as child rows.
        categoryParentHolder.titleHeader.setText(AppFunction.capsFirst(
                category.getName().toLowerCase().replace("&amp;", "&"))
                + " (" + category.getCount() + ")");
        // The arrow shows only for categories that report children. When shown, its image follows
        // isExpanded: up when open, down when closed.
        if (category.isHaschildren()) {
            categoryParentHolder.iconExpandView.setVisibility(View.VISIBLE);
        } else {
            categoryParentHolder.iconExpandView.setVisibility(View.GONE);
        }
        if (isExpanded) {
            categoryParentHolder.iconExpandView.setImageResource(R.drawable.ic_arrow_up_black);
        } else {
            categoryParentHolder.iconExpandView.setImageResource(R.drawable.ic_arrow_down_black);
        }

        // Tapping the title reports the group's own category through the same callback the child
        // rows use.
        categoryParentHolder.titleHeader
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (categoryInterfaceClick != null) {
                            categoryInterfaceClick
                                    .chooseCategory(category);
                        }
                    }
                });

        return convertView;
    }

    /**
     * getGroupId and getChildId return positions, so an id names a slot in the list rather than a
     * particular category.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static int getResId(String variableName) {
        try {
            Field f = R.drawable.class.getDeclaredField(variableName);
            return f.getInt(f);
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.ic_info;
        }
    }

    /**
     * Holder for a child row; its view is looked up once, when the row is inflated.
     */
    private class CategoryChildHolder {

        TextView titleChild;

        CategoryChildHolder(View view) {
            titleChild = view.findViewById(R.id.lblListItem);
        }
    }

    /**
     * Holder for a group row, filled once per inflated view and reused on every later bind.
     */
    private class CategoryParentHolder {

        TextView titleHeader;
        ImageView iconExpandView;
        ImageView categoryIcon;

        CategoryParentHolder(View view) {
            titleHeader = view.findViewById(R.id.tv_category_name);
            iconExpandView = view.findViewById(R.id.iv_expand_group);
            categoryIcon = view.findViewById(R.id.iv_category_icon);
        }
    }
}
