/*
 * Entry ad overlay view built on c. a() constructs it, and a(al) attaches it to an al container
 * and arms an auto-close. Every close path funnels into a(int, boolean): the timer, an orientation
 * change seen in b(), a back key release, and the confirmation dialog. While f_2 is true that
 * method shows a confirmation dialog. Otherwise it runs c's close and cancels the pending timer,
 * then clears the container background and removes itself through d() and a(int), either at once
 * or after the b animation.
 */
package com.tnkfactory.ad.pub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tnkfactory.ad.AdListener;

import java.util.Iterator;

/**
 * 진입 광고
 */
@SuppressLint("ViewConstructor")
final class ac extends c {

    /**
     * 자동 닫기 태스크
     */
    private Runnable autoCloseTask = null;

    /**
     * 진입광고 닫기 타입
     */
    private int backCloseType;

    /**
     * back key pressed 상태
     */
    private boolean backPressed = false;

    /**
     * backCloseType is the close type used when back is pressed; a negative value disables
     * closing by back.
     */
    private ac(Context context, int appId, int placementId, a_2 param) {
        super(context, appId, placementId, param, true);
        // Read once here, so later changes to param.P do not affect back handling.
        backCloseType = param.P;
    }

    /**
     * Any exception during construction is printed and null is returned, so callers must check the
     * result.
     */
    public static ac a(Context context, int appId, int placementId, a_2 param) {
        ac adOverlayView = null;
        try {
            adOverlayView = new ac(context, appId, placementId, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adOverlayView;
    }

    /**
     * Walks up from the given parent and returns the nearest al ancestor. It returns null when
     * there is none, for example when getParent() is null because the view is detached.
     */
    private static al findContainer(ViewParent viewParent) {
        while (viewParent != null) {
            if (viewParent instanceof al) {
                return (al) viewParent;
            }
            viewParent = viewParent.getParent();
        }
        return null;
    }

    /**
     * 부모 Container View 를 찾아서 close 를 한다.
     */
    final void d() {
        // With no al ancestor nothing happens.
        al adContainer = findContainer(getParent());
        if (adContainer != null) {
            adContainer.a();
        }
    }


    /*
     * f_2 가 켜져 있으면 닫기 전에 확인 대화상자를 띄운다.
     */
    @Override
    public final void a(final int closeType, final boolean animate) {
        if (f_2) {
            ah dialogHandler = a();
            // When a() returns null the dialog is skipped and the close proceeds directly.
            if (dialogHandler != null) {
                dialogHandler.a();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle(Html.fromHtml(y.a().g));
                alertDialog.setMessage(y.a().h);
                alertDialog.setNegativeButton(Html.fromHtml(y.a().i), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Clears f_2 and re-enters with the same arguments, so the second pass
                        // skips the dialog and really closes.
                        ac.this.f_2 = false;
                        ac.this.a(closeType, animate);
                    }
                });
                alertDialog.setPositiveButton(Html.fromHtml(y.a().j), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // This button leaves the overlay open; it only sets d on the handler and
                        // calls its b().
                        dialogHandler.d = true;
                        dialogHandler.b();
                    }
                });
                // Not cancelable, so back cannot dismiss the dialog without one of the two
                // choices.
                alertDialog.setCancelable(false);
                alertDialog.create().show();
                return;
            }
        }

        // Reached only once the confirmation has been passed or skipped, so c's close logic never
        // runs while the dialog is up.
        super.a(closeType, animate);

        // Cancelling the timer keeps it from firing a second close after this one.
        if (autoCloseTask != null) {
            e.removeCallbacks(autoCloseTask);
            autoCloseTask = null;
        }

        al parentContainer = findContainer(getParent());
        // When detached, nothing follows c's close and the timer cancel: d() and a(closeType) are
        // not called.
        if (parentContainer == null) {
            return;
        } else {
            parentContainer.setBackgroundColor(Color.TRANSPARENT);
            // Closes immediately when animate is false, b is null or the type is CLOSE_EXIT. The
            // auto-close task passes CLOSE_EXIT with animate true, so it still closes without
            // animating.
            if (!animate || b == null || closeType == AdListener.CLOSE_EXIT) {
                d();
                a(closeType);
                return;
            }
        }

        // Views that x.a returns for this view and aj.class are hidden before the exit animation
        // starts.
        Iterator<View> iterator = x.a(this, aj.class).iterator();
        while (iterator.hasNext()) {
            iterator.next().setVisibility(View.GONE);
        }
        post(new Runnable() {
            public final void run() {
                ac.this.setVisibility(View.GONE);
                // Removal waits for b's duration, so d() and a(closeType) run as the animation
                // ends; for example, a 300 ms animation removes the view 300 ms after it starts.
                ac.this.postDelayed(new Runnable() {
                    public final void run() {
                        ac.this.d();
                        ac.this.a(closeType);
                    }
                }, ac.this.b.getDuration());
                ac.this.startAnimation(ac.this.b);
            }
        });
    }


    public final void a(al parentContainer) {
        // When the container's b is true, the overlay sits in a new centered FrameLayout sized
        // from getViewSize(), with index 0 as width and index 1 as height. Otherwise it is added
        // directly.
        if (parentContainer.b) {
            int[] parentContainerSize = parentContainer.getViewSize();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(parentContainerSize[0], parentContainerSize[1]);
            layoutParams.gravity = Gravity.CENTER;

            FrameLayout adWindow = new FrameLayout(parentContainer.getContext());
            adWindow.setLayoutParams(layoutParams);
            parentContainer.addView(adWindow);

            adWindow.addView(this);
        } else {
            parentContainer.addView(this);
        }

        c();
        // d.S counts seconds: 5 posts the task 5000 ms later, and zero or a negative value arms no
        // auto-close.
        if (this.d.S > 0) {
            this.autoCloseTask = new Runnable() {
                public final void run() {
                    // Clearing f_2 means the timed close never shows the confirmation dialog.
                    f_2 = false;
                    a(AdListener.CLOSE_EXIT, true);
                }
            };
            e.postDelayed(this.autoCloseTask, this.d.S * 1000);
        }
    }

    /**
     * 화면 가로/세로 변경을 감지하여
     * 최초 방향과 달라지면 창을 닫는다.
     */
    @Override
    protected final void b() {
        View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // For example, bounds 1080 wide by 1920 tall give isPortrait 1.
                int newHeight = bottom - top;
                int newWidth = right - left;
                //세로와 가로의 크기를 비교해서, L/P를 구한다.
                int isPortrait = newWidth < newHeight ? 1 : 0;

                // Any layout whose orientation differs from d.L closes at once, with no animation
                // and no confirmation.
                if (ac.this.d.L != isPortrait) {
                    ac.this.f_2 = false;
                    a(AdListener.CLOSE_SIMPLE, false);
                }
            }
        };
        addOnLayoutChangeListener(onLayoutChangeListener);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled as a pair: the down press only arms backPressed, and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backPressed = true;
            return true;
        }
        return false;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Closes only when a matching down press was seen. The key is consumed even when
        // backCloseType is negative and nothing closes.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && backPressed) {
            backPressed = false;
            if (backCloseType >= 0) {
                a(backCloseType, true);
            }
            return true;
        }
        // A back release with no prior press is not consumed and passes on.
        return false;
    }

}
