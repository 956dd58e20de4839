package android.support.v4.widget;

import android.content.Context;

/**
 * 应用自己的公开类：support-core-ui 25.3.1 的 CircleImageView（带阴影的圆形背景）是包内可见的，
 * 放在同一个包里继承它，供 CircleProgressBar 使用。
 * 25.3.1 的圆直径固定为 40dp，radius 参数（旧版 support 的构造参数）不再使用。
 */
public class LoadingCircleImageView extends CircleImageView {

    public LoadingCircleImageView(Context context, int color, float radius) {
        super(context, color);
    }
}
