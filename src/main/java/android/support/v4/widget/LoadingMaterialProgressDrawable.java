/*
 * Exposes the package-private progress drawable as a public subclass. The constructor only
 * forwards the context and parent view to the superclass and adds no state or behavior.
 */
package android.support.v4.widget;

import android.content.Context;
import android.view.View;

/**
 * 应用自己的公开类：support-core-ui 25.3.1 的 MaterialProgressDrawable（下拉刷新的转圈箭头）是包内可见的，
 * 放在同一个包里继承它，供 CircleProgressBar、LoadingProgress 使用；
 * 其 showArrow、setArrowScale、setStartEndTrim、setProgressRotation、setBackgroundColor、start、stop 等公开方法可直接调用。
 */
public class LoadingMaterialProgressDrawable extends MaterialProgressDrawable {

    public LoadingMaterialProgressDrawable(Context context, View parent) {
        super(context, parent);
    }
}
