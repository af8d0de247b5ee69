/*
 * Builds a full-width popup from view_dialog_pic. Its take-photo and pick-photo buttons share the
 * caller's listener, and its cancel button dismisses the window. The caller tells the two actions
 * apart by the clicked view's id.
 */
package com.rallemex.miwawa.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.rallemex.miwawa.R;

/**
 * 选择头像/图片的弹出窗口: 拍照, 从相册选择, 取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button takePhotoBtn;
	private Button pickPhotoBtn;
	private Button cancelBtn;

	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = View.inflate(context, R.layout.view_dialog_pic, null);
		takePhotoBtn = (Button) menuView.findViewById(R.id.takePhotoBtn);
		pickPhotoBtn = (Button) menuView.findViewById(R.id.pickPhotoBtn);
		cancelBtn = (Button) menuView.findViewById(R.id.cancelBtn);
		// 拍照和相册交给调用者处理
		takePhotoBtn.setOnClickListener(itemsOnClick);
		pickPhotoBtn.setOnClickListener(itemsOnClick);
		// 取消按钮关闭窗口
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);// 可点击外部或返回键关闭
		// Being focusable with a background drawable set lets a tap outside or the back key close
		// the window.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
