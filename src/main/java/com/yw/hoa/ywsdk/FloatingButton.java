/*
 * Keeps one app-wide draggable round button in a PopupWindow over the current activity. setup must
 * run first: it builds the popup, the fade timer and the touch handling, and show and hide then
 * act on those fields. Dragging moves the popup within the screen, releasing snaps it to the
 * nearest edge, and a release that barely moved counts as a tap that opens the menu dialog. After
 * five idle seconds the button fades to 30% alpha. show picks a position from the static flags and
 * the last snapped offsets, and acts only when Setting.onAuthentication is set and the signed-in
 * user has a non-empty server ID.
 */
package com.yw.hoa.ywsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.Arrays;

public class FloatingButton {
    /**
     * started is set true by the first successful show; hasJustBeenPaused makes the next show use
     * the starting spot and is cleared once that show succeeds.
     */
    public static Boolean started = false;
    public static Boolean hasJustBeenPaused = false;
    private static FloatingButton ourInstance = new FloatingButton();
    /**
     * Last popup position in pixels, written by the touch handler and reused by show when the
     * button comes back.
     */
    int offsetX;
    int offsetY;
    private Activity activity;
    private PopupWindow popupWindow;
    private View popupView;
    private Handler handler;
    private Runnable runnable;
    private CallbackFloatingButton callbackFloatingButton;

    public static FloatingButton getInstance() {
        return ourInstance;
    }

    private FloatingButton() {
    }

    /**
     * Sets up the floating button for the given activity.
     */
    public void setup(Activity _activity) {
        Log.d("YWDebug", "set up floating button");
        activity = _activity;

        // Inflated with no parent because the PopupWindow hosts the view.
        LayoutInflater inflater = (LayoutInflater) this.activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.floating_button, null);

        //create the popupwindow
        popupWindow = new PopupWindow(popupView, Math.round(46.67f * this.activity.getResources().getDisplayMetrics().density), Math.round(46.67f * this.activity.getResources().getDisplayMetrics().density));

        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                popupView.setAlpha(0.3f);
            }
        };

        // The first fade is scheduled five seconds after setup.
        handler.postDelayed(runnable, 5000);

        //callback
        callbackFloatingButton = new CallbackFloatingButton() {
            @Override
            public void onTouch() {
                popupView.setAlpha(1.0f);
                // Removing the pending fade before posting a new one keeps one fade queued, so the
                // button dims five seconds after the last touch.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 5000);

                // A tap opens the menu through the dialog manager on this activity's fragment
                // manager.
                TTDialogManager.getInstance(activity.getFragmentManager()).show("MenuDialogFragment");
            }

            @Override
            public void onDrop() {
                popupView.setAlpha(1.0f);
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 5000);
            }
        };

        popupView.setOnTouchListener(new View.OnTouchListener() {
            private int orgX, orgY;
            private int oldX, oldY;
            // Screen size is read once, when setup builds this listener.
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getX/getY give the finger's spot inside the button and getRawX/getRawY
                        // its spot on the screen; the raw pair is kept to tell taps from drags on
                        // release.
                        orgX = (int) event.getX();
                        orgY = (int) event.getY();
                        oldX = (int) event.getRawX();
                        oldY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Subtracting the grip point keeps the same point of the button under the
                        // finger: a raw X of 500 with a grip at 20 gives offsetX 480.
                        offsetX = (int) event.getRawX() - orgX;
                        offsetY = (int) event.getRawY() - orgY;
                        Log.d("YWDebug", "offsetX: " + offsetX + ", offsetY: " + offsetY);

                        // Any broken bound skips the whole update, so neither axis moves; the
                        // right limit is the width minus half the button size, while the bottom
                        // limit subtracts the full size.
                        boolean moveable = true;
                        if (offsetX < 0) {
                            moveable = false;
                        }
                        if (offsetX > width - Math.round(46.67f * activity.getResources().getDisplayMetrics().density) / 2) {
                            moveable = false;
                        }
                        if (offsetY < 0) {
                            moveable = false;
                        }
                        if (offsetY > height - Math.round(46.67f * activity.getResources().getDisplayMetrics().density)) {
                            moveable = false;
                        }

                        if (moveable) {
                            popupWindow.update(offsetX, offsetY, -1, -1, true); // update popup with its actual size after the user action
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d("YWDebug", "getX: " + event.getX() + ", getY: " + event.getY() + ", getRawX: " + event.getRawX() + ", getRawY: " + event.getRawY());
                        int x_cord = (int) event.getRawX();
                        int y_cord = (int) event.getRawY();
                        Log.d("YWDebug", "getWidth: " + width + ", getHeight: " + height);
                        int toX1, toX2, toY1, toY2, choice;
                        // Distances from the release point to the left, right, top and bottom
                        // edges.
                        toX1 = x_cord;
                        toX2 = width - x_cord;
                        toY1 = y_cord;
                        toY2 = height - y_cord;
                        Log.d("YWDebug", "toX1: " + toX1 + ", toX2: " + toX2 + ", toY1: " + toY1 + ", toY2: " + toY2);

                        int[] choices = new int[4];
                        choices[0] = toX1;
                        choices[1] = toX2;
                        choices[2] = toY1;
                        choices[3] = toY2;
                        // After sorting, choices[0] is the smallest distance.
                        Arrays.sort(choices);

                        // snap to the nearest screen edge
                        choice = choices[0];
                        int moveTo = 0;
                        // The checks run in order and a later match overwrites an earlier one, so
                        // on a tie the top or bottom edge wins over the sides; at 1080 x 1920 px,
                        // a release at (100, 900) gives 100, 980, 900 and 1020, so the button
                        // snaps to the left edge.
                        if (choice == toX1) {
                            moveTo = 1;
                            offsetX = 0;
                            // 23.33 dp is half the button size, so the button is centered on the
                            // release point along the edge it snaps to.
                            offsetY = Math.round(y_cord - 23.33f * activity.getResources().getDisplayMetrics().density);
                        }
                        if (choice == toX2) {
                            moveTo = 2;
                            offsetX = Math.round(width - 46.66f * activity.getResources().getDisplayMetrics().density);
                            offsetY = Math.round(y_cord - 23.33f * activity.getResources().getDisplayMetrics().density);
                        }
                        if (choice == toY1) {
                            moveTo = 3;
                            offsetX = Math.round(x_cord - 23.33f * activity.getResources().getDisplayMetrics().density);
                            offsetY = 0;
                        }
                        if (choice == toY2) {
                            moveTo = 4;
                            offsetX = Math.round(x_cord - 23.33f * activity.getResources().getDisplayMetrics().density);
                            offsetY = Math.round(height - 46.66f * activity.getResources().getDisplayMetrics().density);
                        }
                        Log.d("YWDebug", "moveTo = " + moveTo);
                        // The snap runs for taps as well as drags.
                        popupWindow.update(offsetX, offsetY, -1, -1, true);

                        int xDiff = Math.abs(oldX - (int) event.getRawX());
                        int yDiff = Math.abs(oldY - (int) event.getRawY());
                        // Less than 10 px of movement on both axes since the press counts as a
                        // tap.
                        if (xDiff < 10 && yDiff < 10) {
                            callbackFloatingButton.onTouch();
                            Log.d("YWDebug", "Touch");
                        } else {
                            callbackFloatingButton.onDrop();
                            Log.d("YWDebug", "Drag");
                        }

                        break;
                    default:
                        break;
                }
                // Returning true keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
    }

    /**
     * Called on showing the floating button.
     */
    public void show() {
        // Nothing is shown without authentication or with an empty server ID.
        if (Setting.onAuthentication) {
            if (User.loadSigninUser().getServerId().equals("")) {
                Log.d("YWDebug", "Can not show floating button, cuz user havenot selected a server");
            } else {
                if (started) {
                    Log.d("YWDebug", "[Started] Show floating button while server ID: " + User.loadSigninUser().getServerId());
                    if (hasJustBeenPaused) {
                        Log.d("YWDebug", "hasJustBeenPaused");
                        try {
                            // Queued on the UI thread through the button's handler. popupView's own
                            // post would wait for the detached view to be attached again.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Same starting spot as the first show: the left edge,
                                        // centered vertically.
                                        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, (activity.getWindowManager().getDefaultDisplay().getHeight() - Math.round(46.67f * activity.getResources().getDisplayMetrics().density)) / 2);
                                        hasJustBeenPaused = false;
                                    } catch (WindowManager.BadTokenException ex) {
                                        Log.d("YWDebug", "WindowManager.BadTokenException");
                                    } catch (NullPointerException ex) {
                                        Log.d("YWDebug", "NullPointerException");
                                    }
                                }
                            });
                        } catch (NullPointerException ex) {
                            Log.d("YWDebug", "NullPointerException");
                        }
                    } else {
                        try {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Reuses the last snapped offsets.
                                        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, offsetX, offsetY);
                                    } catch (WindowManager.BadTokenException ex) {
                                        Log.d("YWDebug", "WindowManager.BadTokenException");
                                    } catch (NullPointerException ex) {
                                        Log.d("YWDebug", "NullPointerException");
                                    }
                                }
                            });
                        } catch (NullPointerException ex) {
                            Log.d("YWDebug", "NullPointerException");
                        }
                    }
                } else {
                    Log.d("YWDebug", "Show floating button while server ID: " + User.loadSigninUser().getServerId());
                    // First show: x is 0 and y is (display height - button size) / 2, e.g. (1920 -
                    // 140) / 2 = 890 px.
                    try {
                        // Shown over the activity's window, whose token the popup needs.
                        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, (activity.getWindowManager().getDefaultDisplay().getHeight() - Math.round(46.67f * activity.getResources().getDisplayMetrics().density)) / 2);
                        // Set only after showAtLocation succeeds, so a failed first show is tried
                        // the same way next time.
                        started = true;
                    } catch (WindowManager.BadTokenException ex) {
                        Log.d("YWDebug", "WindowManager.BadTokenException");
                    } catch (NullPointerException ex) {
                        Log.d("YWDebug", "NullPointerException");
                    }
                }
            }
        } else {
            Log.d("YWDebug", "Can not show floating button, cuz not found signed-in user");
        }
    }

    /**
     * Hide the floating button
     */
    public void hide() {
        Log.d("YWDebug", "Hide floating button");
        try {
            // Exceptions from dismissing, or a null popup before setup, are logged and ignored;
            // started stays true, so the next show takes the re-show path.
            popupWindow.dismiss();
        } catch (WindowManager.BadTokenException ex) {
            Log.d("YWDebug", "WindowManager.BadTokenException");
        } catch (NullPointerException ex) {
            Log.d("YWDebug", "NullPointerException");
        } catch (IllegalStateException ex) {
            Log.d("YWDebug", "IllegalStateException");
        } catch (IllegalArgumentException ex) {
            Log.d("YWDebug", "IllegalArgumentException");
        }
    }
}
