/*
 * Compound list row that inflates its own layout into this RelativeLayout and fills an icon, a
 * head image, an arrow, a main text and a hint from custom XML attributes. All three constructors
 * funnel into parseRes, which must run before any getter or setter because those act directly on
 * the child views it looks up. The getters read back from the views rather than from the cached
 * fields, so they reflect later setter calls.
 */
package com.rallemex.miwawa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallemex.miwawa.R;
import com.rallemex.miwawa.utils.UIUtils;

public class CommonListItemView extends RelativeLayout {

    private ImageView iv_costom_common_icon;
    private ImageView iv_costom_common_arrow;
    private ImageView iv_costom_common_head;
    private TextView tv_costom_common_text;
    private TextView tv_costom_common_hint;

    private Drawable iconDrawable;
    private Drawable arrowDrawable;
    private Drawable headDrawable;
    private String item_text;
    private String item_hint;
    private int text_marginLeftPix;

    public CommonListItemView(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	parseRes(context, attrs);
    }

    public CommonListItemView(Context context, AttributeSet attrs) {
	super(context, attrs);
	parseRes(context, attrs);
    }

    public CommonListItemView(Context context) {
	super(context);
	parseRes(context, null);
    }

    private void parseRes(Context context, AttributeSet attrs) {
	// Inflating with this as the root attaches the layout's views as children, so the lookups
	// below search this view's own tree.
	View view = View.inflate(context, R.layout.view_costom_listiew_item,
		this);
	iv_costom_common_icon = (ImageView) view
		.findViewById(R.id.iv_costom_common_icon);
	iv_costom_common_arrow = (ImageView) view
		.findViewById(R.id.iv_costom_common_arrow);
	iv_costom_common_head = (ImageView) view
		.findViewById(R.id.iv_costom_common_head);
	tv_costom_common_text = (TextView) view
		.findViewById(R.id.tv_costom_common_text);
	tv_costom_common_hint = (TextView) view
		.findViewById(R.id.tv_costom_common_hint);

	// 获取属性的值
	TypedArray typedArray = context.obtainStyledAttributes(attrs,
		R.styleable.CommonListItemView);
	iconDrawable = typedArray.getDrawable(R.styleable.CommonListItemView_commonlistitem_icon);
	item_text = typedArray.getString(R.styleable.CommonListItemView_commonlistitem_text);
	item_hint = typedArray.getString(R.styleable.CommonListItemView_commonlistitem_hint);
	// getDimension returns pixels already converted from the XML unit, and the default of 20
	// applies only when the attribute is absent.
	int text_marginLeft = (int) typedArray.getDimension(R.styleable.CommonListItemView_commonlistitem_text_marginLeft, 20);
	text_marginLeftPix = UIUtils.dp2px(text_marginLeft);
	// Icon visibility defaults to VISIBLE. Only GONE hides the icon and resets the text's left
	// margin; any other value leaves the icon as the layout declares it.
	int iconVisibilityValue = typedArray.getInt(R.styleable.CommonListItemView_commonlistitem_icon_visibility, VISIBLE);
	if(iconVisibilityValue==GONE){
	    iv_costom_common_icon.setVisibility(GONE);
	    LayoutParams params = (LayoutParams) tv_costom_common_text.getLayoutParams();
	    // 再原值得基础上设置
	    params.leftMargin = text_marginLeft;
	    tv_costom_common_text.setLayoutParams(params);
	}
	
	// The head image is hidden by default. Any value other than GONE shows it, and only in that
	// case is the head drawable read.
	int headVisibilityValue = typedArray.getInt(R.styleable.CommonListItemView_commonlistitem_head_visibility, GONE);
	if(headVisibilityValue!=GONE){
	    iv_costom_common_head.setVisibility(VISIBLE);
	    headDrawable =  typedArray.getDrawable(R.styleable.CommonListItemView_commonlistitem_head);
	    iv_costom_common_head.setImageDrawable(headDrawable);
	}
	
	// The defaults 14 and 12 double as "not set" markers, and the dimensions are truncated to int.
	// A size of 18sp at scaled density 2 gives 36 and is applied as 36 px, while a size that
	// resolves to 14.6 px truncates to 14 and is then applied as 14 sp.
	int textSizeValue =(int) typedArray.getDimension(R.styleable.CommonListItemView_commonlistitem_textSize, 14);
	int hintSizeValue = (int) typedArray.getDimension(R.styleable.CommonListItemView_commonlistitem_hintSize, 12);
	if(textSizeValue!=14){
	    // 设置了字体大小时按像素设置，否则按sp设置默认值
	    tv_costom_common_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeValue);
	}else{
	   tv_costom_common_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeValue); 
	}
	if(hintSizeValue!=12){
	    // 设置了字体大小时按像素设置，否则按sp设置默认值
	    tv_costom_common_hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintSizeValue);
	}else{
	   tv_costom_common_hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, hintSizeValue); 
	}
	
	
	// With no arrow attribute the drawable is null, and setting it clears any image the inflated
	// layout gave the arrow.
	arrowDrawable = typedArray.getDrawable(R.styleable.CommonListItemView_commonlistitem_arrow);

	// 为控件填充值
	iv_costom_common_icon.setImageDrawable(iconDrawable);
	iv_costom_common_arrow.setImageDrawable(arrowDrawable);
	tv_costom_common_text.setText(item_text);
	tv_costom_common_hint.setText(item_hint);

	// 回收
	typedArray.recycle();
    }

    /**
     * Reads the view's current drawable, so it returns what setIconDrawable last set rather than
     * the iconDrawable field.
     */
    public Drawable getIconDrawable() {
	return iv_costom_common_icon.getDrawable();
    }

    public void setIconDrawable(Drawable drawable) {
	iv_costom_common_icon.setImageDrawable(drawable);
    }

    public Drawable getArrowDrawable() {
	return iv_costom_common_arrow.getDrawable();
    }

    public void setArrowDrawable(Drawable drawable) {
	iv_costom_common_arrow.setImageDrawable(drawable);
    }

    public Drawable getHeadDrawable() {
	return iv_costom_common_head.getDrawable();
    }

    public void setHeadDrawable(Drawable drawable) {
	iv_costom_common_head.setImageDrawable(drawable);
    }

    public String getItemText() {
	return tv_costom_common_text.getText().toString();
    }

    public void setItemText(String text) {
	tv_costom_common_text.setText(text);
    }

    public String getHintText() {
	return tv_costom_common_hint.getText().toString();
    }

    public void setHintText(String text) {
	tv_costom_common_hint.setText(text);
    }

    /**
     * Exposes the head ImageView itself, so callers can change it beyond setHeadDrawable, such as
     * its visibility.
     */
    public ImageView getHeadImageView() {
	return iv_costom_common_head;
    }
}
