/*
 * Overlays a full-screen dialog on an activity and plays a queue of guide steps, each showing
 * copies of target views plus an icon or custom hint view placed beside them. Steps are queued
 * with the addStep methods. show builds the dialog around a fresh InnerChildRelativeLayout, and
 * scheduleNext posts the first showStep. showStep removes one step from the queue and has
 * renderStep rebuild the layout for it; with autoPlay, a delayed message to the main-thread
 * handler moves to the next step. Taps on the layout advance skippable steps, and any dismissal
 * clears pending handler messages before calling onDismissListener. Shown steps leave the queue,
 * so a later show call plays only the steps not yet shown.
 */
package com.lormevio.ui.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.LinkedList;

public class GuideDialog {
    /**
     * Partly transparent black, used as the default window background so the activity stays
     * visible under the overlay.
     */
    private final int overlayColor = Color.parseColor("#66000000");
    /**
     * Public hook, called from the dialog's own dismiss listener after pending handler messages
     * are cleared; it may stay null.
     */
    public DialogInterface.OnDismissListener onDismissListener;
    /**
     * Root of the overlay, replaced on every show call; it stays null until the first show.
     */
    private RelativeLayout layout;
    private Activity activity;
    private Dialog dialog;
    /**
     * Steps in the order they were added; showStep polls the head, so each step is shown at most
     * once.
     */
    private LinkedList<GuideStep> steps = new LinkedList<>();
    /**
     * Step on screen now; it is null before the first showStep and again once poll finds the queue
     * empty.
     */
    private GuideStep currentStep;
    private boolean autoPlay;
    private int backgroundColor = overlayColor;
    /**
     * Runs on the main looper, and any message advances the guide. With no steps left, it
     * dismisses only when the current step is skippable or absent, so a final non-skippable step
     * stays on screen after its timer fires.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!steps.isEmpty()) {
                showStep();
            } else if (currentStep == null || currentStep.canSkip) {
                dismiss();
            }
        }
    };

    /**
     * The activity is used for inflation, for the dialog and for every view renderStep creates.
     */
    public GuideDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Adds a skippable step with no step-level click listener; all given highlights are drawn
     * together.
     */
    public GuideDialog addStep(Highlight... highlights) {
        return addStepDismissible(true, highlights);
    }

    public GuideDialog addStepDismissible(boolean canSkip, Highlight... highlights) {
        return addStepWithListener(canSkip, null, highlights);
    }

    /**
     * The highlights array is stored as given. Steps added after show join the same queue and
     * appear when playback reaches them.
     */
    public GuideDialog addStepWithListener(boolean canSkip, View.OnClickListener clickListener, Highlight... highlights) {
        steps.add(new GuideStep(canSkip, clickListener, highlights));
        return this;
    }

    /**
     * The layout only supplies parent layout params and the view is not attached; before the first
     * show the layout is null, so no parent is used.
     */
    public View inflate(int resource) {
        return LayoutInflater.from(activity).inflate(resource, layout, false);
    }

    /**
     * Read only when show sets the window background, so it affects dialogs created by later show
     * calls.
     */
    public GuideDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /**
     * Dismisses any earlier dialog and clears pending messages first, so a stale timer cannot
     * advance the new overlay and two overlays never stack.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public GuideDialog show(boolean autoPlay) {
        this.autoPlay = autoPlay;

        dismiss();
        handler.removeCallbacksAndMessages(null);

        // A new layout per show, so views rendered into an earlier dialog are not reused.
        layout = new InnerChildRelativeLayout(activity);

        dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_DialogWhenLarge_NoActionBar);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }

        // Lets the overlay reach under the status bar; renderStep subtracts the layout's own
        // screen top, so highlight positions still line up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        dialog.setContentView(layout);

        // Called after setContentView so the window fills the screen instead of wrapping the
        // layout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Any dismissal, including by the back key, stops the autoplay timer, so handleMessage
        // cannot render steps into a closed dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacksAndMessages(null);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss(dialog);
                }
            }
        });

        dialog.show();

        scheduleNext();

        return this;
    }

    /**
     * Searches every queued step for the first highlight with a non-empty views array and posts
     * showStep to that view's queue. When no step targets a view, the handler runs it instead.
     */
    private void scheduleNext() {
        // Wait for the first highlighted view to be laid out before showing the first step.
        View view = null;
        for (GuideStep step : steps) {
            for (Highlight highlight : step.highlights) {
                if (highlight.views != null && highlight.views.length > 0) {
                    view = highlight.views[0];
                    break;
                }
            }
            // The inner break only leaves the highlight loop; this one stops the search over
            // steps.
            if (view != null) break;
        }

        Runnable next = new Runnable() {
            @Override
            public void run() {
                showStep();
            }
        };
        if (view != null) view.post(next);
        else handler.post(next);
    }

    private void showStep() {
        currentStep = steps.poll();
        // An empty queue closes the guide instead of rendering.
        if (currentStep == null) {
            dismiss();
            return;
        }
        renderStep(layout, currentStep.highlights);
        if (autoPlay) {
            // Each highlight adds 1500 ms, clamped to 2000–6000 ms: one highlight gives 2000,
            // three give 4500, five give 6000 rather than 7500.
            int duration = currentStep.highlights.length * 1500;

            if (duration < 2000) duration = 2000;
            else if (duration > 6000) duration = 6000;

            // handleMessage ignores the message code and only checks the queue.
            handler.sendEmptyMessageDelayed(1, duration);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void renderStep(RelativeLayout layout, Highlight... highlights) {
        layout.removeAllViews();
        // Raised once per highlight, so the first highlight uses 89599, and all copies of one
        // highlight share that id as the anchor for its hint.
        int id = 89598;
        int[] screenLoc = new int[2];
        // Only the vertical offset is subtracted from each view's screen position; the x value is
        // used as the screen gives it.
        layout.getLocationOnScreen(screenLoc);
        
        for (Highlight highlight : highlights) {
            id++;

            if (highlight.views != null && highlight.views.length != 0) {
                Rect bounds = null;
                int[] viewLoc = new int[2];

                for (View view : highlight.views) {
                    // Views that are not visible add neither a copy nor any area to bounds.
                    if (view.getVisibility() == View.VISIBLE) {
                        view.getLocationOnScreen(viewLoc);
                        viewLoc[1] -= screenLoc[1];
                        
                        int w = view.getMeasuredWidth();
                        int h = view.getMeasuredHeight();

                        // A view with no size yet is measured from its layout param values; if it
                        // still has no size, it is skipped.
                        if (w <= 0 || h <= 0) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            view.measure(layoutParams.width, layoutParams.height);
                            w = view.getMeasuredWidth();
                            h = view.getMeasuredHeight();
                        }

                        if (w > 0 && h > 0) {
                            // The copy is drawn above the dimmed background, so the target looks
                            // lit while the real view stays under the overlay.
                            if (highlight.cutout) {
                                view.setDrawingCacheEnabled(true);
                                view.buildDrawingCache();
                                Bitmap cache = view.getDrawingCache();
                                
                                Bitmap bitmap;
                                // When the drawing cache is null, the view is drawn straight into
                                // a new bitmap of its measured size.
                                if (cache != null) {
                                    bitmap = Bitmap.createBitmap(cache);
                                } else {
                                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                    view.draw(new Canvas(bitmap));
                                }

                                view.setDrawingCacheEnabled(false);
                                view.destroyDrawingCache();

                                ImageView imageView = new ImageView(activity);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                imageView.setImageBitmap(bitmap);
                                imageView.setId(id);
                                
                                if(highlight.background!=null){
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        imageView.setBackground(highlight.background);
                                    } else {
                                        imageView.setBackgroundDrawable(highlight.background);
                                    }
                                }
                                
                                if(highlight.clickListener!=null){
                                    imageView.setOnClickListener(highlight.clickListener);
                                }

                                // Margins put the copy at the target's position in the layout, and
                                // the copy's id lets the hint anchor to it.
                                RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                imageViewParams.leftMargin = viewLoc[0];
                                imageViewParams.topMargin = viewLoc[1];

                                layout.addView(imageView, imageViewParams);
                            }

                            // bounds grows to cover all visible targets: views at (10,20)-(60,50)
                            // and (100,20)-(140,80) give (10,20)-(140,80).
                            if (bounds == null) {
                                bounds = new Rect(viewLoc[0], viewLoc[1], viewLoc[0] + w, viewLoc[1] + h);
                            } else {
                                if (bounds.left > viewLoc[0]) bounds.left = viewLoc[0];
                                if (bounds.right < viewLoc[0] + w) bounds.right = viewLoc[0] + w;
                                if (bounds.top > viewLoc[1]) bounds.top = viewLoc[1];
                                if (bounds.bottom < viewLoc[1] + h) bounds.bottom = viewLoc[1] + h;
                            }
                        }
                    }
                }

                // Null bounds means no target was visible with a size, so this highlight gets no
                // hint.
                if (bounds != null) {

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    View view;
                    int w;
                    int h;
                    if (highlight.customView != null) {
                        view = highlight.customView;

                        // The measured size is needed to centre the hint in the switches below.
                        view.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        w = view.getMeasuredWidth();
                        h = view.getMeasuredHeight();
                    } else {
                        // The icon's pixel size fixes the hint's size and drives the centring
                        // margins.
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), highlight.iconRes);
                        h = bitmap.getHeight();
                        w = bitmap.getWidth();

                        ImageView imageView = new ImageView(activity);
                        view = imageView;
                        params.width = w;
                        params.height = h;

                        imageView.setImageBitmap(bitmap);
                    }

                    // Horizontal placement is measured from the right edge of the view carrying
                    // this highlight's id. For a centred hint, bounds 200 wide and a hint 40 wide
                    // give rightMargin 80.
                    switch (highlight.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            params.rightMargin = bounds.width() / 2 - w / 2;
                            params.addRule(RelativeLayout.ALIGN_RIGHT, id);
                            break;

                        case Gravity.RIGHT:
                            params.addRule(RelativeLayout.RIGHT_OF, id);
                            break;

                        case Gravity.LEFT:
                        default:
                            // A margin of the full bounds width pushes the hint left by the width
                            // of the highlighted area.
                            params.rightMargin += bounds.width();
                            params.addRule(RelativeLayout.ALIGN_RIGHT, id);
                            break;
                    }

                    // Vertical placement: a top hint's bottom is raised by the bounds height, and
                    // a bottom hint's top is lowered by it. A centred hint gets topMargin of half
                    // the height difference.
                    switch (highlight.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                        case Gravity.CENTER_VERTICAL:
                            params.topMargin = bounds.height() / 2 - h / 2;
                            params.addRule(RelativeLayout.ALIGN_TOP, id);
                            break;

                        case Gravity.TOP:
                            params.bottomMargin = bounds.height();
                            params.addRule(RelativeLayout.ALIGN_BOTTOM, id);
                            break;

                        case Gravity.BOTTOM:
                        default:
                            params.topMargin = bounds.height();
                            params.addRule(RelativeLayout.ALIGN_TOP, id);
                            break;
                    }

                    // Both margins of an axis move with opposite signs, so a positive xOffset
                    // moves right and a positive yOffset moves down, whichever edge the rules use.
                    params.leftMargin += highlight.xOffset;
                    params.rightMargin -= highlight.xOffset;
                    params.topMargin += highlight.yOffset;
                    params.bottomMargin -= highlight.yOffset;

                    // Added after the copies so the hint draws on top of them.
                    layout.addView(view, params);
                }

            } else {
                // No target views: the hint is placed against the layout's edges or centre,
                // following its gravity.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                switch (highlight.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.CENTER_HORIZONTAL:
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        break;

                    case Gravity.RIGHT:
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, id);
                        break;

                    case Gravity.LEFT:
                    default:
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, id);
                        break;
                }

                switch (highlight.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP:
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, id);
                        break;

                    case Gravity.CENTER_VERTICAL:
                        params.addRule(RelativeLayout.CENTER_VERTICAL, id);
                        break;

                    case Gravity.BOTTOM:
                    default:
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, id);
                        break;
                }

                View view;
                if (highlight.customView != null) {
                    view = highlight.customView;
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), highlight.iconRes);
                    ImageView imageView = new ImageView(activity);
                    view = imageView;

                    imageView.setImageBitmap(bitmap);
                }
                
                if(highlight.clickListener!=null){
                    view.setOnClickListener(highlight.clickListener);
                }

                // Same offset handling as for hints beside targets.
                params.leftMargin += highlight.xOffset;
                params.rightMargin -= highlight.xOffset;
                params.topMargin += highlight.yOffset;
                params.bottomMargin -= highlight.yOffset;

                layout.addView(view, params);
            }
        }

        // Set again on each render and reads currentStep at tap time. On a skippable step, a tap
        // dismisses on the last step, or else cancels the timer and sends an immediate message to
        // show the next step. The step's own listener runs even when the step cannot be skipped.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentStep != null && currentStep.canSkip) {
                    if(steps.isEmpty()) dismiss();
                    else {
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessage(1);
                    }
                }
                
                if(currentStep != null && currentStep.clickListener!=null){
                    currentStep.clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Does nothing when no dialog exists; otherwise the dialog's dismiss listener runs. The null
     * reset lets the next show start cleanly.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * One hint, an icon resource or a custom view, plus the views it points at. Gravity picks the
     * side of the targets, or of the layout when there are no targets. Cutout controls whether
     * targets are copied above the dim layer, with background behind each copy, and xOffset and
     * yOffset shift the hint in pixels.
     */
    public static class Highlight {
        boolean cutout = true;
        int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        View[] views;
        View.OnClickListener clickListener;
        private View customView;
        private int xOffset;
        private int yOffset;
        private Drawable background;
        private int iconRes;

        /**
         * An empty views array makes the hint sit against the layout edges instead of beside
         * targets.
         */
        public Highlight(int iconRes, int gravity, View... views) {
            this.views = views;
            this.gravity = gravity;
            this.iconRes = iconRes;
        }

        public Highlight(View customView, int gravity, View... views) {
            this.gravity = gravity;
            this.customView = customView;
            this.views = views;
        }

    }

    /**
     * Pairs a step's highlights with whether a tap may skip it and an optional listener called on
     * every tap on the layout.
     */
    private class GuideStep {
        private boolean canSkip = true;
        private Highlight[] highlights;
        private View.OnClickListener clickListener;

        public GuideStep(boolean canSkip, View.OnClickListener clickListener, Highlight[] highlights) {
            this.canSkip = canSkip;
            this.highlights = highlights;
            this.clickListener = clickListener;
        }
    }
}
