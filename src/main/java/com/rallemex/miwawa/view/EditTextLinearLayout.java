/*
 * Input row made of an image and an EditText, inflated into this LinearLayout and configured by
 * reading raw attributes from the app's res-auto namespace instead of a styleable. Both other
 * constructors end in the two-argument one, which does all the setup, and the accessors then read
 * and write the EditText directly.
 */
package com.rallemex.miwawa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallemex.miwawa.R;

public class EditTextLinearLayout extends LinearLayout {

    private EditText et_costom_text;
    private ImageView iv_costom_pic;
    private Button btn_costom_yzm;
    private final String nameSpace = "http://schemas.android.com/apk/res-auto";


    @SuppressLint("NewApi")
    public EditTextLinearLayout(Context context, AttributeSet attrs,
        int defStyle) {
	// The defStyle argument is dropped, and this delegates with attrs only.
	this(context, attrs);
    }

    public EditTextLinearLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	View view = View.inflate(context, R.layout.view_costom_edittext, this);
	iv_costom_pic = (ImageView) view.findViewById(R.id.iv_costom_pic);
	et_costom_text = (EditText) view.findViewById(R.id.et_costom_text);
	// With no attributes, the hint and input type stay as the layout defines them, and only the
	// default image is set.
	if (attrs == null) {
	    //没有自定义属性时使用默认图片
	    iv_costom_pic.setImageResource(R.drawable.ic_launcher);
	    return;
	}
	//设置hint
	String edit_hint = attrs.getAttributeValue(nameSpace, "edit_hint");
	et_costom_text.setHint(edit_hint);
	//获取edittext输入类型
	int editInputType = attrs.getAttributeIntValue(nameSpace, "editInputType", -1);
	if(editInputType==1){
	    //设置为电话号码输入框
	    et_costom_text.setInputType(InputType.TYPE_CLASS_PHONE);
	}else if(editInputType==0){
	    //设置为密码输入框
	    et_costom_text.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
	}
	//获取edittext左边图片id
	int imageRsValue = attrs.getAttributeResourceValue(nameSpace,
		"drawable_left", -1);
	if(imageRsValue!=-1){
	    //设置为自定义图片
	    iv_costom_pic.setImageResource(imageRsValue);
	}else{
	  //设置为默认图片
	   iv_costom_pic.setImageResource(R.drawable.ic_launcher);
	}
    }

    public EditTextLinearLayout(Context context) {
	this(context, null);
    }

    public String getText() {
	return et_costom_text.getText().toString();
    }

    public void setText(String text) {
	et_costom_text.setText(text);
    }

    public String getHint() {
	// Returns null, rather than the string "null", when no hint is set.
	return et_costom_text.getHint() == null ? null : et_costom_text.getHint().toString();
    }

    public void setHint(String textHint) {
	et_costom_text.setHint(textHint);
    }
}
