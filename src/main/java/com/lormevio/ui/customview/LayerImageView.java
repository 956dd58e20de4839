/*
 * Shows an image with a text label layered over it, both inflated from a layout resource; each
 * setter returns the view so calls can be chained.
 */
package com.lormevio.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.fundhuaian.R;

/** 包含TextView的ImageView
 */
public class LayerImageView extends RelativeLayout {

    private View rootView;

    /** 简单的ImageView */
    private ImageView imageView;

    /** 显示在ImageView上的标签 */
    private TextView labelView;


    {
        // Instance initializers run right after super() in every constructor, so getContext()
        // works and the child views exist before any setter is called.
        initViews();
    }

    public LayerImageView(Context context) {
        this(context, null);
    }

    public LayerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void initViews() {
        // Inflating with this as root attaches the layout's views here and returns this view, so
        // the lookups search its children.
        rootView = View.inflate(getContext(), R.layout.layout_layer_image_view, this);
        imageView = (ImageView) rootView.findViewById(R.id.iv_simple_image);
        labelView = (TextView) rootView.findViewById(R.id.tv_image_layer);
    }

    public LayerImageView setImage(Bitmap image) {
        imageView.setImageBitmap(image);
        return this;
    }


    public LayerImageView setLabelText(int resId) {
        labelView.setText(resId);
        return this;
    }

    public LayerImageView showLabel() {
        // isShown is also false when an ancestor is hidden; in that case the label is still made
        // visible.
        if (labelView.isShown()) return this;
        labelView.setVisibility(View.VISIBLE);
        return this;
    }

}
