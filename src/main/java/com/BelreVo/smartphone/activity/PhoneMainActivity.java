/*
 * A tab tap is not applied at once: it becomes a CHANGETABBROADCAST plus a waiting dialog, and the
 * child screen shown replies through changeTab() or leaves the user to cancel. showTab starts the
 * chosen child activity under the tab's name and places its window in the container. Child screens
 * also call back to disable or enable tabs, set the header title and take orientation changes from
 * the application's WindowOrientationService. That service runs only between onResume and onPause.
 */
package com.BelreVo.smartphone.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.BelreVo.smartphone.Constants.MAIN_CATEGORY_TYPE;
import com.BelreVo.smartphone.R;
import com.BelreVo.smartphone.SmartphoneApplication;
import com.BelreVo.smartphone.activity.preview.Preview8Activity;
import com.BelreVo.smartphone.activity.setup.SetupAllActivity;
import com.BelreVo.smartphone.item.ItemBottomView;
import com.BelreVo.smartphone.item.ItemContainer;
import com.BelreVo.smartphone.item.ItemHeader;
import com.BelreVo.smartphone.service.WindowOrientationService;
import com.BelreVo.smartphone.util.ItemUtil;

/**
 * Main screen: the header over the current tab's screen over the tab bar. The View tab shows
 * Preview8Activity and the Setup tab SetupAllActivity, each as a child activity whose window is
 * shown in the container. The album tab has no screen and does nothing.
 */
public class PhoneMainActivity extends ActivityGroup {
	public static final String TAG = "PhoneMainActivity";
	/**
	 * Sent on a tab tap. The screen showing answers it with changeTab() when it is free, or holds
	 * the change until its work ends.
	 */
	public static final String CHANGETABBROADCAST = "CHANGETABBROADCAST";

	private ItemHeader itemHeader;
	private ItemContainer itemContainer;
	private ItemBottomView itemBottomView;
	/**
	 * The tab shown now, and the tab tapped whose change the screen has not made yet (null when
	 * none waits).
	 */
	private MAIN_CATEGORY_TYPE currentTab;
	private MAIN_CATEGORY_TYPE pendingTab;
	/**
	 * Shown while a tab change waits for the screen; closed by changeTab() or closeDialog().
	 */
	private Dialog dialog;
	private WindowOrientationService windowOrientationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_main);
		itemHeader = (ItemHeader) findViewById(R.id.PhoneMain_Header);
		itemContainer = (ItemContainer) findViewById(R.id.PhoneMain_Container);
		itemBottomView = (ItemBottomView) findViewById(R.id.PhoneMain_Bottom);
		// The listener field is initialised when the object is constructed, before onCreate runs,
		// so it is never null here.
		itemBottomView.setOnTabClickListener(onTabClickListener);
		windowOrientationService = ((SmartphoneApplication) getApplication()).getWindowOrientationService();
		// Every launch opens on the View tab; currentTab is set only inside showTab, so it stays
		// null until this call returns.
		showTab(MAIN_CATEGORY_TYPE.VIEW);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation events reach the child screen only while this group is in the foreground.
		windowOrientationService.enable();
	}

	@Override
	protected void onPause() {
		windowOrientationService.disable();
		// Closes the waiting dialog so it does not outlive the window. pendingTab is kept, so a
		// later changeTab() from the screen still applies the tap.
		closeDialog();
		super.onPause();
	}

	private final ItemBottomView.OnTabClickListener onTabClickListener = new ItemBottomView.OnTabClickListener() {
		@Override
		public void onTabClick(MAIN_CATEGORY_TYPE mainCategoryType) {
			Log.i(TAG, "onTabClick " + mainCategoryType + " current=" + currentTab);
			// No album screen: the album tab changes nothing.
			if (mainCategoryType == MAIN_CATEGORY_TYPE.ALBUM) {
				return;
			}
			// Only the latest tap is kept: a second tap before the screen answers overwrites
			// pendingTab and replaces the dialog.
			pendingTab = mainCategoryType;
			closeDialog();
			// Cancelable, as a busy screen may drop the change; cancelling drops it here too.
			dialog = ItemUtil.showLoading(PhoneMainActivity.this, true, getString(R.string.waiting));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					pendingTab = null;
				}
			});
			// The intent has no extras, so receivers learn only that a change is wanted, not which
			// tab; the tab stays here in pendingTab.
			sendBroadcast(new Intent(CHANGETABBROADCAST));
		}
	};

	/**
	 * Makes the tab change that the last tab tap asked for. Called by the screen once it lets the
	 * change happen; does nothing when no change waits.
	 */
	public void changeTab() {
		closeDialog();
		if (pendingTab != null) {
			MAIN_CATEGORY_TYPE tab = pendingTab;
			// Cleared before showTab, so a second changeTab() call from the screen finds nothing
			// waiting and does nothing.
			pendingTab = null;
			showTab(tab);
		}
	}

	/**
	 * Goes to the View tab at once, dropping any waiting tab change.
	 */
	public void changeTabToView() {
		closeDialog();
		pendingTab = null;
		showTab(MAIN_CATEGORY_TYPE.VIEW);
	}

	/**
	 * The back key goes to the tab's screen, which asks before leaving (its exit dialog).
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The current activity is the child that showTab started last.
		Activity screen = getLocalActivityManager().getCurrentActivity();
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && screen != null) {
			// Only the back key is routed to the child, whose answer is returned as this group's.
			// All other keys follow the normal path.
			return screen.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Can be called any number of times: dialog is null afterwards, so a second call does nothing.
	 */
	public void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}

	/**
	 * The tab of the category stays selected and the others show as disabled while its screen is
	 * busy; a tap on them still asks that screen (CHANGETABBROADCAST).
	 */
	public void disableOtherTab(MAIN_CATEGORY_TYPE categoryType) {
		itemBottomView.disableOtherItem(categoryType);
	}

	/**
	 * Enables every tab again with the category's tab selected.
	 */
	public void enableTab(MAIN_CATEGORY_TYPE categoryType) {
		itemBottomView.enableAllItemAndSelect(categoryType);
	}

	public void setItemTitle(String title) {
		itemHeader.setHeaderTitle(title);
	}

	/**
	 * The screen shown gets the rotations of the phone; null stops them.
	 */
	public void setOnOrientationChangeListener(WindowOrientationService.OnOrientationChangeListener listener) {
		windowOrientationService.setOnOrientationChangeListener(listener);
	}

	/**
	 * Starts (or brings back) the tab's screen as a child activity and shows its window.
	 */
	private void showTab(MAIN_CATEGORY_TYPE categoryType) {
		// Anything other than SETUP opens Preview8Activity; ALBUM never gets here because
		// onTabClick returns first.
		Class<?> screen = categoryType == MAIN_CATEGORY_TYPE.SETUP ? SetupAllActivity.class : Preview8Activity.class;
		Intent intent = new Intent(this, screen);
		// The child id is the enum name, for example "VIEW" or "SETUP", so each tab has a single
		// entry in the LocalActivityManager.
		View view = getLocalActivityManager().startActivity(categoryType.name(), intent).getDecorView();
		itemContainer.showView(view);
		// The tab bar highlight follows the screen actually shown, including after a change that
		// waited on the screen.
		itemBottomView.selectedItem(categoryType);
		currentTab = categoryType;
	}

}
