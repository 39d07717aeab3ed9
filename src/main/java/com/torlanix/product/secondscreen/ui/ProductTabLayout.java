/*
 * A three-tab header whose tabs are TextViews inflated from layout_product_tab, kept in tabViews
 * in left, middle, right order and colored from the CmsColor singleton. Clicks and state restore
 * go outward through OnTabClickListener as an index; the host answers by calling selectLeftTab,
 * selectMiddleTab or selectRightTab, which clear every tab's style and then highlight one. The
 * selected index travels across recreation in SavedState.
 */
package com.torlanix.product.secondscreen.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.torlanix.R;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.theme.AppCompatTintUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Three fixed tabs at indices 0 (left), 1 (middle) and 2 (right). A click, or a restored
 * selectedIndex, only reports its index to the listener; the look changes only through the select
 * methods.
 */
public class ProductTabLayout extends FrameLayout implements View.OnClickListener {
    /**
     * These initializers run after the super constructor but before initViews in the constructor
     * body, so the tints set there already use these colors. Both background fields read the same
     * header color, so a selected tab stands out by text color, bold typeface and its selected
     * state.
     */
    public int unselectedBackgroundColor = CmsColor.getInstance().headerBackgroundColor();
    public int selectedBackgroundColor = CmsColor.getInstance().headerBackgroundColor();
    public int unselectedTextColor = CmsColor.getInstance().getActionBarTextColor();
    public int selectedTextColor = CmsColor.getInstance().getPrimaryColor();

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TabIndex {
    }

    /**
     * A tab's position in this list is the index used by clicks, the select methods and
     * setTabTexts; the list stays null until initViews runs.
     */
    public List<TextView> tabViews;

    @Nullable
    public OnTabClickListener tabClickListener;
    /**
     * Written to SavedState on save and read back on restore, where it is also sent to the
     * listener.
     */
    public int selectedIndex;

    public ProductTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Puts every tab back to the unselected look, and does nothing if tabViews is null.
     */
    public final void resetTabStyles() {
        if (tabViews == null) return;

        for (TextView textView : tabViews) {
            textView.setSelected(false);
            textView.setBackgroundColor(this.unselectedBackgroundColor);
            textView.setTypeface(Typeface.DEFAULT);
            textView.setTextColor(this.unselectedTextColor);
        }
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_product_tab, this, true);
        tabViews = new ArrayList<>(3);

        TextView leftTab = findViewById(R.id.layout_product_tab_left_tab_textview);
        TextView middleTab = findViewById(R.id.layout_product_tab_middle_tab_textview);
        TextView rightTab = findViewById(R.id.layout_product_tab_right_tab_textview);

        tabViews.add(leftTab);
        tabViews.add(middleTab);
        tabViews.add(rightTab);

        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        AppCompatTintUtil.INSTANCE.setBackgroundTint(leftTab, this.unselectedBackgroundColor, this.unselectedBackgroundColor);
        AppCompatTintUtil.INSTANCE.setBackgroundTint(middleTab, this.unselectedBackgroundColor, this.unselectedBackgroundColor);
        AppCompatTintUtil.INSTANCE.setBackgroundTint(rightTab, this.unselectedBackgroundColor, this.unselectedBackgroundColor);
    }

    /**
     * Resetting first matters: without it the previously highlighted tab would stay bold and
     * colored next to the new one.
     */
    public void selectRightTab() {
        resetTabStyles();
        highlightTab(2);
    }

    public void selectLeftTab() {
        resetTabStyles();
        highlightTab(0);
    }

    public void selectMiddleTab() {
        resetTabStyles();
        highlightTab(1);
    }

    /**
     * Changes only the given tab's look, leaving the other tabs and selectedIndex untouched.
     */
    public final void highlightTab(@TabIndex int index) {
        if ((tabViews == null) || tabViews.size() < index) return;

        TextView textView = tabViews.get(index);
        textView.setBackgroundColor(this.selectedBackgroundColor);
        textView.setTextColor(this.selectedTextColor);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setSelected(true);
    }

    /**
     * 設定三個分頁字樣
     *
     * @param left   左邊分頁文字的resource id
     * @param center 中間分頁文字的resource id
     * @param right  右邊分頁文字的resource id
     */
    public void setTabTexts(
            @StringRes int left,
            @StringRes int center,
            @StringRes int right
    ) {
        // Relies on initViews having filled tabViews with three entries; the arguments map to
        // indices 0, 1 and 2.
        this.tabViews.get(0).setText(left);
        this.tabViews.get(1).setText(center);
        this.tabViews.get(2).setText(right);
    }

    @Override public void onClick(View v) {
        // Without a listener a click does nothing; a view with any other id is ignored.
        if (tabClickListener == null) return;

        int idRes = v.getId();
        if (idRes == R.id.layout_product_tab_left_tab_textview) {
            tabClickListener.onTabClick(0);
        } else if (idRes == R.id.layout_product_tab_middle_tab_textview) {
            tabClickListener.onTabClick(1);
        } else if (idRes == R.id.layout_product_tab_right_tab_textview) {
            tabClickListener.onTabClick(2);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the SavedState built by onSaveInstanceState; the super state goes back
        // to the parent before the own field is read.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.selectedIndex = savedState.selectedIndex;
        // The host selects the restored tab again, as after a click on it.
        if (tabClickListener != null) tabClickListener.onTabClick(this.selectedIndex);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedIndex = this.selectedIndex;
        return savedState;
    }

    public static class SavedState extends BaseSavedState {
        public int selectedIndex;

        /**
         * Reads selectedIndex after the base fields, in the same order writeToParcel writes them;
         * a different order would read the wrong int.
         */
        public SavedState(Parcel source) {
            super(source);
            selectedIndex = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.selectedIndex);
        }

        /**
         * The framework rebuilds SavedState from a parcel through this creator, which calls the
         * Parcel constructor.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Passing null removes the listener, after which clicks and restores are no longer reported.
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.tabClickListener = onTabClickListener;
    }
}
