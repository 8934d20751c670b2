/*
 * Builds and shows a share dialog anchored to the bottom of the screen. It inflates the menu
 * layout, fills its grid from AlertAdapter and attaches the caller's item and cancel listeners. It
 * then positions the window and returns the Dialog already shown, so the caller can dismiss it
 * later.
 */
package com.belrerex.android.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerex.android.R;

public final class MMAlert {
	
	private MMAlert() {
		
	}
	
	/**
	 * @param context 上下文
	 * @param itemListener gridView监听
	 * @param onclickListener 取消按钮监听
	 */
	public static Dialog showAlert(Context context,AdapterView.OnItemClickListener itemListener,View.OnClickListener onclickListener) {
		Dialog dlg = new Dialog(context, R.style.Transparent);
		
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_share_menu_layout_view, null);
		
		GridView grid = (GridView) layout.findViewById(R.id.gridView1);
		LinearLayout exit_cancel = (LinearLayout) layout.findViewById(R.id.exit_cancel); //退出
		
		grid.setAdapter(new AlertAdapter(context));
		grid.setOnItemClickListener(itemListener);
		exit_cancel.setOnClickListener(onclickListener); //退出对话框
		
		// A very large minimum width makes the content stretch across the whole dialog window.
		layout.setMinimumWidth(10000);
		
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// With Gravity.BOTTOM the window is pinned to the bottom edge of the screen, and the x and
		// y values above act as offsets from that anchor.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		
		// Touching outside also closes the dialog, so the cancel listener is not the only way it
		// goes away.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
		
		return dlg;
	}

}
