/*
 * A compound view that shows the current selection as text and, when tapped, opens a bottom sheet
 * dialog listing master values through a BottomSheetAdapter. The adapter holds the selection. Row
 * taps and calls to selectItem or selectItems are forwarded to it; the view then rebuilds its text
 * from the adapter's selected values and reports them to the listener. Values must be set through
 * setMasterValues or setMasterValueGroups before selecting by identifier, because lookup walks the
 * stored groups. The dialog is built lazily on first tap, so its height is fixed by the row count
 * at that moment.
 */
package de.hr.hrradio.commons.modules.mastervalues.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnItemClickListener;

import de.hr.hrradio.R;
import de.hr.hrradio.commons.modules.mastervalues.BottomSheetAdapter;
import de.hr.hrradio.commons.modules.mastervalues.MasterValue;
import de.hr.hrradio.commons.modules.mastervalues.MasterValueUtil;
import de.hr.hrradio.commons.uicommons.util.DpPixelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner with bottom sheet opener to show custom spinner items
 */
public class HsSpinner extends LinearLayout {

    private View container;
    private TextView selectedItemTextView;

    private ImageView rightIcon;
    private BottomSheetAdapter bottomSheetAdapter;
    private OnItemSelectedListener onItemSelectedListener;
    private DialogPlus bottomSheet;
    /**
     * In single-selection mode a tap replaces the selection and closes the sheet. In multiple mode
     * a tap toggles the value and the sheet stays open.
     */
    private boolean multipleSelection = false;
    private String noSelectionText;

    /**
     * Kept alongside the adapter's copy so selectItem(Object) can resolve an identifier to its
     * value; it stays null until values are set.
     */
    private List<List<? extends MasterValue>> groupedMasterValues;
    private TextView bottomSheetHeaderTitleTextView;
    /**
     * Built once in initLayout and handed to the dialog as its header, so the title can be set
     * before the dialog exists.
     */
    private View bottomSheetHeaderView;

    public HsSpinner(Context context) {
        super(context);
        init();
    }

    public HsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HsSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public HsSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        this.setOrientation(VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The layout is inflated with attachToRoot false and then added explicitly, so initLayout
        // can find its children with findViewById on this view.
        addView(layoutInflater.inflate(R.layout.view_hs_spinner, this, false));

        // Order matters: the views must exist before a click listener is attached to container,
        // and the adapter is created here so the dialog built on first tap has one.
        initLayout();
        initBottomSheetAdapter();
        initListener();
    }

    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        bottomSheetHeaderView = layoutInflater.inflate(R.layout.view_bottom_sheet_header, null);
        bottomSheetHeaderTitleTextView = bottomSheetHeaderView.findViewById(R.id.textView);

        selectedItemTextView = findViewById(R.id.textView);
        container = findViewById(R.id.container);
        rightIcon = findViewById(R.id.dropDownIcon);
        rightIcon.setColorFilter(getResources().getColor(R.color.primary1));
    }

    private void initListener() {
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheet();
            }
        });
    }

    private void initBottomSheet() {
        DialogPlusBuilder dialogPlusBuilder = DialogPlus.newDialog(getContext())
                .setAdapter(bottomSheetAdapter)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        // The clicked item is cast to the adapter's row type; taps on divider
                        // rows, which carry no master value, do nothing.
                        BottomSheetAdapter.BottomSheetAdapterItem bottomSheetAdapterItem = (BottomSheetAdapter.BottomSheetAdapterItem) item;

                        if (bottomSheetAdapterItem.masterValue != null) {
                            selectItem(bottomSheetAdapterItem.masterValue);

                            if (!multipleSelection) {
                                bottomSheet.dismiss();
                            }
                        }
                    }
                })
                .setCancelable(true)
                .setHeader(bottomSheetHeaderView)
                .setInAnimation(R.anim.bottom_sheet_in)
                .setOutAnimation(R.anim.bottom_sheet_out);

        // The height cap is decided only here, when the dialog is first built. With more than six
        // rows, dividers included, the content is limited to 370 dp converted to pixels; otherwise
        // the dialog sizes to its content.
        if (bottomSheetAdapter.getCount() > 6) {
            dialogPlusBuilder.setContentHeight(DpPixelUtil.dpToPx(370));
        }
        bottomSheet = dialogPlusBuilder.create();
    }

    private void initBottomSheetAdapter() {
        bottomSheetAdapter = new BottomSheetAdapter(getContext());
    }

    private void updateSelectionTextView() {
        List<MasterValue> selectedMasterValues = bottomSheetAdapter.getSelectedMasterValues();
        if (!selectedMasterValues.isEmpty()) {
            selectedItemTextView.setText(getCommaSeperatedText(selectedMasterValues));
        } else {
            selectedItemTextView.setText(noSelectionText);
        }
    }

    private void showBottomSheet() {
        // The dialog is built on the first tap, after values have normally been set, and later
        // taps reuse the same dialog.
        if (bottomSheet == null) {
            initBottomSheet();
        }
        bottomSheet.show();
    }

    /**
     * Selects a list of master values
     * @param masterValues list of master values which should be selected
     */
    public void selectItems(List<? extends MasterValue> masterValues) {
        // The adapter's selection is replaced only in multiple-selection mode. Otherwise it is
        // left unchanged and only the text and listener are refreshed.
        if (multipleSelection) {
            bottomSheetAdapter.setSelectedMasterValueIdentifiers(MasterValueUtil.convertToIdentifiers(masterValues));
        }
        updateSelectionTextView();
        notifyDataSetChanged();
    }

    /**
     * Selects a master values
     * @param identifier identifier of masterValue which should be selected
     */
    public void selectItem(Object identifier) {
        // Unknown identifiers are ignored silently. Calling this before any values are set fails
        // because the stored groups are still null.
        MasterValue masterValue = findMasterValue(identifier);
        if (masterValue != null) {
            selectItem(masterValue);
        }
    }

    /**
     * Selects a master values
     * @param masterValue master value which should be selected
     */
    public void selectItem(MasterValue masterValue) {
        // The adapter is updated first because both the text and the listener read the selection
        // back from it.
        if (multipleSelection) {
            bottomSheetAdapter.toggleSelectedMasterValueIdentifier(masterValue.getIdentifier());
        } else {
            bottomSheetAdapter.setSelectedMasterValueIdentifier(masterValue.getIdentifier());
        }
        updateSelectionTextView();
        notifyDataSetChanged();
    }

    private MasterValue findMasterValue(Object identifier) {
        for (List<? extends MasterValue> masterValueList : groupedMasterValues) {
            for (MasterValue masterValue : masterValueList) {
                // The first value across all groups whose identifier equals the argument wins;
                // each value's identifier must be non-null here.
                if (masterValue.getIdentifier().equals(identifier)) {
                    return masterValue;
                }
            }
        }
        return null;
    }

    /**
     * Joins display strings in the adapter's display order, so values A and C give "A, C".
     */
    private String getCommaSeperatedText(List<MasterValue> selectedMasterValues) {
        StringBuilder stringBuilder = new StringBuilder();

        for (MasterValue masterValue : selectedMasterValues) {
            if (!stringBuilder.toString().isEmpty()) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(masterValue.getDisplayString());
        }
        return stringBuilder.toString();
    }

    private void notifyDataSetChanged() {
        if (onItemSelectedListener != null) {
            // The listener receives the full current selection after every change, not only the
            // value that changed.
            onItemSelectedListener.itemsSelected(bottomSheetAdapter.getSelectedMasterValues());
        }
    }

    /**
     * Set listener which gets all changes of list
     * @param onItemSelectedListener The listener instances
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Sets title of bottom sheet
     * @param title the title text
     */
    public void setBottomSheetTitle(String title) {
        // Works before the dialog is built, because the header view already exists.
        bottomSheetHeaderTitleTextView.setText(title);
    }

    /**
     * Set master values for list
     * @param masterValues list of master values from type <T extends MasterValue>
     */
    public void setMasterValues(List<? extends MasterValue> masterValues) {
        List<List<? extends MasterValue>> genericMasterValuesGroup = new ArrayList<>();
        genericMasterValuesGroup.add(masterValues);
        setMasterValueGroups(genericMasterValuesGroup);
    }

    /**
     * Set grouped master values for list
     * @param genericMasterValuesGroup list of master values from type <T extends MasterValue>
     */
    public void setMasterValueGroups(List<List<? extends MasterValue>> genericMasterValuesGroup) {
        // Both copies must be updated together: the adapter renders the rows, and this field backs
        // identifier lookup.
        this.groupedMasterValues = genericMasterValuesGroup;
        bottomSheetAdapter.setMasterValueGroups(genericMasterValuesGroup);
    }

    /**
     * Enables disables multiple selection
     * @param multipleSelectionEnabled Enable or disable
     */
    public void setMultipleSelection(boolean multipleSelectionEnabled) {
        // The existing selection is kept. Switching to single mode while several values are
        // selected leaves them all selected until the next tap replaces them.
        this.multipleSelection = multipleSelectionEnabled;
    }

    /**
     * Sets text to display if no entry is selected
     * @param noSelectionText the text itself
     */
    public void setNoSelectionText(String noSelectionText) {
        this.noSelectionText = noSelectionText;
        // The text is refreshed at once so the placeholder shows while nothing is selected.
        updateSelectionTextView();
    }

}
