/*
 * Shows a three-tab bottom bar (view, album, setup) inflated from item_bottom and reports tab
 * clicks as MAIN_CATEGORY_TYPE values to a single registered listener. A click never changes the
 * highlight by itself; the owner reacts by calling selectedItem, disableOtherItem or
 * enableAllItemAndSelect. Only the private selectedItem overload moves currentTab. The click
 * handler uses currentTab to ignore taps on the tab that is already current, so the two public
 * state methods repaint the tabs without changing which tab counts as current.
 */
package com.BelreVo.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.BelreVo.smartphone.Constants.MAIN_CATEGORY_TYPE;
import com.BelreVo.smartphone.R;

public class ItemBottomView extends LinearLayout {
    private OnTabClickListener onTabClickListener;
    private ItemTab viewTab ;
    private ItemTab albumTab ;
    private ItemTab setupTab ;
    /**
     * Last tab chosen through the private selectedItem overload; it is the view tab right after
     * construction.
     */
    private ItemTab currentTab ;

    public ItemBottomView(Context context,AttributeSet attrs) {
        super(context,attrs);
        setUpView();
        // Must run after setUpView, because the tab fields are only found once the layout is
        // inflated; on this first call currentTab is null, so nothing is unselected.
        selectedItem(viewTab);

    }

    public void setUpView(){
        Log.i("ModaLog","TabDebuglog: ==ItemBottomView setUpView==");
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children to this bar, which is why
        // findViewById on this view finds the tabs below.
        layoutInflater.inflate(R.layout.item_bottom, this);
        viewTab = (ItemTab) findViewById(R.id.SmarkPhone_ViewTab);
        albumTab = (ItemTab)findViewById(R.id.SmarkPhone_AlbumTab);
        setupTab = (ItemTab)findViewById(R.id.SmarkPhone_setUpTab);
        viewTab.setOnClickListener(new OnItemClickListener(MAIN_CATEGORY_TYPE.VIEW));
        albumTab.setOnClickListener(new OnItemClickListener(MAIN_CATEGORY_TYPE.ALBUM));
        setupTab.setOnClickListener(new OnItemClickListener(MAIN_CATEGORY_TYPE.SETUP));
    }

    public interface OnTabClickListener{
        void onTabClick(MAIN_CATEGORY_TYPE mainCategoryType);
    }
    public void setOnTabClickListener(OnTabClickListener onTabClickListener){
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Maps the category to its tab and hands off to the private overload, which unselects the
     * previous tab first.
     */
    public void  selectedItem(MAIN_CATEGORY_TYPE categoryType){
        ItemTab item = null;
        Log.i("ModaLog","TabDebuglog: ItemBottomView selectedItem categoryType="+categoryType);
        switch(categoryType){
            case VIEW:
                item = viewTab;
                break ;
            case ALBUM:
                item = albumTab ;
                break ;
            case SETUP:
                item = setupTab ;
                break ;
        }
        selectedItem(item);
    }

    /**
     * Highlights the chosen tab and puts the other two in their disabled state; for example, ALBUM
     * selects albumTab and disables viewTab and setupTab.
     */
    public void disableOtherItem(MAIN_CATEGORY_TYPE categoryType){
        Log.i("ModaLog","TabDebuglog: ItemBottomView disableOtherItem categoryType="+categoryType);
        switch(categoryType){
            case VIEW:
                viewTab.select();
                albumTab.disable();
                setupTab.disable();
                break ;
            case ALBUM:
                viewTab.disable();
                albumTab.select();
                setupTab.disable();
                break ;
            case SETUP:
                viewTab.disable();
                albumTab.disable();
                setupTab.select();
                break ;
        }
    }

    /**
     * Counterpart of disableOtherItem: the two other tabs go back to unselected instead of
     * disabled.
     */
    public void enableAllItemAndSelect(MAIN_CATEGORY_TYPE categoryType){
        Log.i("ModaLog","TabDebuglog: ItemBottomView enableAllItemAndSelect categoryType="+categoryType);
        switch(categoryType){
            case VIEW:
                viewTab.select();
                albumTab.unSelect();
                setupTab.unSelect();
                break ;
            case ALBUM:
                viewTab.unSelect();
                albumTab.select();
                setupTab.unSelect();
                break ;
            case SETUP:
                viewTab.unSelect();
                albumTab.unSelect();
                setupTab.select();
                break ;
        }

    }

    private class OnItemClickListener implements OnClickListener{
        private MAIN_CATEGORY_TYPE mainCategoryType ;
        public OnItemClickListener(MAIN_CATEGORY_TYPE categoryType){
            mainCategoryType = categoryType ;
        }
        @Override
        public void onClick(View v) {
            ItemTab item = (ItemTab)v ;
            // Taps on the current tab, or taps made before a listener is set, are ignored;
            // otherwise only the category bound when this listener was created is reported.
            if(currentTab != item && onTabClickListener != null){
                onTabClickListener.onTabClick(mainCategoryType);
                Log.i("ModaLog","TabDebuglog: ItemBottomView OnItemClickListener mainCategoryType="+mainCategoryType);
            }
        }

    }

    /**
     * Unselecting the old tab before selecting the new one leaves a single highlight when tabs are
     * switched through this path.
     */
    private void selectedItem(ItemTab item){
        if(currentTab != null){
            currentTab.unSelect();
        }
        currentTab = item ;
        currentTab.select();
    }

    /**
     * Sets the three image resource ids the view tab uses for its selected, unselected and
     * disabled states.
     */
    public void setViewTabImage(int selectImageId,int unSelectImageId,int disableImageId){
        viewTab.setImage_select(selectImageId);
        viewTab.setImage_unSelect(unSelectImageId);
        viewTab.setImage_disable(disableImageId);
    }

}
