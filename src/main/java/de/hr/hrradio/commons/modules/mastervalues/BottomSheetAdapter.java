/*
 * Flattens one or more groups of master values into a single row list for a bottom sheet, with a
 * divider item between consecutive groups. Each value row shows its title and info text, plus a
 * tinted check icon when its identifier is in the selection list. setMasterValues or
 * setMasterValueGroups rebuild the row list. The select and toggle methods change only the
 * identifier list and then ask the list to redraw. getSelectedMasterValues walks the stored
 * groups, so selected values come back in display order rather than in the order they were
 * selected.
 */
package de.hr.hrradio.commons.modules.mastervalues;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.hr.hrradio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for bottom sheet list, shows selected master values with special icon and tint
 */
public class BottomSheetAdapter extends BaseAdapter {

    private Context context;
    /**
     * Identifiers of the selected values, matched with equals against MasterValue.getIdentifier.
     * It may hold identifiers that appear in no group; those simply match no row.
     */
    private List<Object> selectedBottomSheetIdentifiers;
    /**
     * The groups as last passed to setMasterValueGroups, used only to resolve selected identifiers
     * back to their values.
     */
    private List<List<? extends MasterValue>> groupedMasterValues = new ArrayList<>();
    /**
     * Flattened rows built from the groups: one item per master value plus one divider item
     * between groups. For groups [[A, B], [C]] it holds A, B, divider, C, so getCount returns 4.
     */
    private List<BottomSheetAdapterItem> bottomSheetAdapterItems;

    public BottomSheetAdapter(Context context) {
        selectedBottomSheetIdentifiers = new ArrayList<>();
        bottomSheetAdapterItems = new ArrayList<>();
        this.context = context;
    }

    /**
     * Constructor of type adapter
     * @param context Current Activity context
     * @param masterValues list of master values
     */
    public BottomSheetAdapter(Context context, List<MasterValue> masterValues) {
        this(context);
        setMasterValues(masterValues);
    }

    @Override
    public int getCount() {
        return bottomSheetAdapterItems.size();
    }

    @Override
    public Object getItem(int position) {
        return bottomSheetAdapterItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BottomSheetAdapterItem bottomSheetAdapterItem = bottomSheetAdapterItems.get(position);

        // Divider items carry no master value, so they take the header-layout branch below.
        if (bottomSheetAdapterItem.masterValue != null) {
            BottomSheetViewHolder viewHolder;
            // A recycled view is reused only if it carries a view holder tag. Divider rows are
            // inflated without a tag, so they are never mistaken for value rows.
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.listrow_bottom_sheet, null);
                viewHolder = new BottomSheetViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BottomSheetViewHolder) convertView.getTag();
            }

            viewHolder.bind(bottomSheetAdapterItem.masterValue);
            return convertView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listrow_bottom_sheet_header, null);
            return convertView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        BottomSheetAdapterItem bottomSheetAdapterItem = bottomSheetAdapterItems.get(position);
        // Only the divider constructor sets groupDivider, so a non-null value marks a divider row.
        if (bottomSheetAdapterItem.groupDivider != null) {
            return ViewType.DIVIDER;
        }
        return ViewType.MASTER_VALUE;
    }

    class ViewType {
        public static final int MASTER_VALUE = 1;
        public static final int DIVIDER = 2;
    }

    /**
     * Caches the three child views of a value row so recycled rows are rebound without another
     * findViewById lookup.
     */
    public class BottomSheetViewHolder {

        ImageView checkedIcon;
        TextView titleTextView;
        TextView infoTextView;

        public BottomSheetViewHolder(View view) {
            checkedIcon = view.findViewById(R.id.checkedIcon);
            titleTextView = view.findViewById(R.id.titleTextView);
            infoTextView = view.findViewById(R.id.infoTextView);
        }

        public void bind(MasterValue masterValue) {
            bindTitle(masterValue);
            bindInfoText(masterValue);
        }

        private void bindTitle(MasterValue masterValue) {
            titleTextView.setText(masterValue.getDisplayString());
            // A value counts as selected when its identifier is in the selection list. The
            // highlight color goes on both icon and title, and unselected rows are reset to black
            // because a recycled view may still carry the tint.
            if (selectedBottomSheetIdentifiers.contains(masterValue.getIdentifier())) {
                checkedIcon.setVisibility(View.VISIBLE);
                int color = context.getResources().getColor(R.color.htmlLinkColor);
                checkedIcon.setColorFilter(color);
                titleTextView.setTextColor(color);
            } else {
                checkedIcon.setVisibility(View.GONE);
                titleTextView.setTextColor(context.getResources().getColor(R.color.black));
            }
        }

        private void bindInfoText(MasterValue masterValue) {
            // A null info text becomes an empty string, so a recycled row does not keep the text
            // of the value it showed before.
            if (masterValue.getInfoText() != null) {
                infoTextView.setText(masterValue.getInfoText());
            } else {
                infoTextView.setText("");
            }
        }

    }

    /**
     * A row is either a value (masterValue set, groupDivider null) or a divider (groupDivider set,
     * masterValue null); getView and getItemViewType tell them apart by which field is null.
     */
    public class BottomSheetAdapterItem {
        public MasterValue masterValue;
        public Boolean groupDivider;

        public BottomSheetAdapterItem(MasterValue masterValue) {
            this.masterValue = masterValue;
        }

        public BottomSheetAdapterItem(Boolean groupDivider) {
            this.groupDivider = groupDivider;
        }
    }

    /**
     * Get master values which are selected
     * @return list of master values
     */
    public List<MasterValue> getSelectedMasterValues() {
        List<MasterValue> selectedMasterValues = new ArrayList<>();

        // A selected value is added once per occurrence, so a value present in two groups appears
        // twice in the result.
        for (List<? extends MasterValue> masterValues : groupedMasterValues) {
            for (MasterValue masterValue : masterValues) {
                if (selectedBottomSheetIdentifiers.contains(masterValue.getIdentifier())) {
                    selectedMasterValues.add(masterValue);
                }
            }
        }
        return selectedMasterValues;
    }

    /**
     * Select master value to show tint and icon
     * @param identifier The identifier of the masterValue
     */
    public void setSelectedMasterValueIdentifier(Object identifier) {
        setSelectedMasterValueIdentifiers(Collections.singletonList(identifier));
    }

    /**
     * Select master values to show tint and icon
     * @param identifier The identifiers of the masterValues
     */
    public void setSelectedMasterValueIdentifiers(List<Object> identifier) {
        // Replaces the selection rather than adding to it, then redraws the rows so icons and
        // tints follow.
        selectedBottomSheetIdentifiers.clear();
        selectedBottomSheetIdentifiers.addAll(identifier);
        notifyDataSetChanged();
    }

    /**
     * Switch state of master value to selected or unselected
     * @param identifier The identifier of the masterValue
     */
    public void toggleSelectedMasterValueIdentifier(Object identifier) {
        // remove(Object) drops the first equal identifier, so toggling A twice from an empty
        // selection leaves it empty again.
        if (selectedBottomSheetIdentifiers.contains(identifier)) {
            selectedBottomSheetIdentifiers.remove(identifier);
        } else {
            selectedBottomSheetIdentifiers.add(identifier);
        }
        notifyDataSetChanged();
    }

    /**
     * Set master values for list
     * @param masterValueList list of master values from type <T extends MasterValue>
     */
    public void setMasterValues(List<? extends MasterValue> masterValueList) {
        // Wraps the single list as the only group, so no divider row is produced.
        List<List<? extends MasterValue>> genericMasterValuesGroup = new ArrayList<>();
        genericMasterValuesGroup.add(masterValueList);
        setMasterValueGroups(genericMasterValuesGroup);
    }

    /**
     * Set list of groups with master values
     * @param genericMasterValuesGroup list of group of master values
     */
    public void setMasterValueGroups(List<List<? extends MasterValue>> genericMasterValuesGroup) {
        // Rebuilds the rows from scratch but leaves the selection list as it was, so earlier
        // identifiers still highlight matching values in the new groups.
        this.groupedMasterValues = genericMasterValuesGroup;
        bottomSheetAdapterItems.clear();
        for (List<? extends MasterValue> masterValueList : genericMasterValuesGroup) {
            for (MasterValue masterValue : masterValueList) {
                bottomSheetAdapterItems.add(new BottomSheetAdapterItem(masterValue));
            }
            // Compared by identity, as two groups may be equal lists (for example two empty ones).
            if (masterValueList != genericMasterValuesGroup.get(genericMasterValuesGroup.size() - 1)) {
                // The divider follows every group except the last, so n groups give n - 1
                // dividers.
                bottomSheetAdapterItems.add(new BottomSheetAdapterItem(true));
            }
        }
    }
}
