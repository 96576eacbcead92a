/*
 * Shows a full-screen radial menu: on creation it hides the floating button, collects four circle
 * views, five menu icons and five matching text labels, and starts each one's entry animation as
 * it is made visible. Icons and labels at the same index open the same dialog through
 * TTDialogManager. Indices 1 to 4 lead to the shop, event, gift code and profile dialogs, and each
 * handler first dismisses this menu. Tapping the overlay or cancelling brings the floating button
 * back. The inflated view is kept so onDismiss can detach drawable callbacks under
 * R.id.game_layout.
 */
package com.yw.hoa.ywsdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public class MenuDialogFragment extends DialogFragment {

    private String input;
    /**
     * Inflated root, kept so onDismiss can reach R.id.game_layout.
     */
    private View view;
    private View menuOverlay;
    /**
     * Each list is filled in resource-id order, so index 0 holds circle1, menuItem1 or
     * menuItemText1, and the click wiring below depends on that order.
     */
    private List<CircleView> circleViews;
    private List<MenuItemView> menuItemViews;
    private List<MenuItemTextView> menuItemTextViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Hidden as the menu opens. Only the overlay tap and onCancel show it again; the menu-item
        // handlers leave it hidden when they open another dialog.
        FloatingButton.getInstance().hide();
        view = inflater.inflate(R.layout.dialog_fragment_menu,
                container, false);

        menuOverlay = view.findViewById(R.id.overlay);

        circleViews = new ArrayList<CircleView>();
        circleViews.add((CircleView)view.findViewById(R.id.circle1));
        circleViews.add((CircleView)view.findViewById(R.id.circle2));
        circleViews.add((CircleView)view.findViewById(R.id.circle3));
        circleViews.add((CircleView)view.findViewById(R.id.circle4));

        menuItemViews = new ArrayList<MenuItemView >();
        menuItemViews.add((MenuItemView)view.findViewById(R.id.menuItem1));
        menuItemViews.add((MenuItemView)view.findViewById(R.id.menuItem2));
        menuItemViews.add((MenuItemView)view.findViewById(R.id.menuItem3));
        menuItemViews.add((MenuItemView)view.findViewById(R.id.menuItem4));
        menuItemViews.add((MenuItemView)view.findViewById(R.id.menuItem5));


        menuItemTextViews = new ArrayList<MenuItemTextView>();
        menuItemTextViews.add((MenuItemTextView)view.findViewById(R.id.menuItemText1));
        menuItemTextViews.add((MenuItemTextView)view.findViewById(R.id.menuItemText2));
        menuItemTextViews.add((MenuItemTextView)view.findViewById(R.id.menuItemText3));
        menuItemTextViews.add((MenuItemTextView)view.findViewById(R.id.menuItemText4));
        menuItemTextViews.add((MenuItemTextView)view.findViewById(R.id.menuItemText5));

        menuOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the overlay closes the menu and restores the floating button.
                TTDialogManager.getInstance(getFragmentManager()).dismiss("MenuDialogFragment");
                FloatingButton.getInstance().show();
            }
        });

        /** Animation for circle view**/
        menuOverlay.setVisibility(View.VISIBLE);

        // Circles, then icons, then labels are animated in list order, each made visible right
        // after its animation starts.
        for(int i = 0; i < circleViews.size(); i++){
            circleViews.get(i).executeAnimation();
            circleViews.get(i).setVisibility(View.VISIBLE);
        }

        // Icons and labels are inflated from XML, and those constructors start no animation, so
        // these calls are what run their entry animations.
        for(int i = 0; i < menuItemViews.size(); i++){
            menuItemViews.get(i).executeAnimation();
            menuItemViews.get(i).setVisibility(View.VISIBLE);
        }

        for(int i = 0; i < menuItemTextViews.size(); i++) {
            menuItemTextViews.get(i).executeAnimation();
            menuItemTextViews.get(i).setVisibility(View.VISIBLE);
        }

        menuItemViews.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Each handler dismisses this menu before asking TTDialogManager for the next dialog by
        // tag.
        menuItemViews.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                TTDialogManager.getInstance(getFragmentManager()).show("ShopDialogFragment");
            }
        });

        menuItemViews.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                TTDialogManager.getInstance(getFragmentManager()).show("EventDialogFragment");
            }
        });

        menuItemViews.get(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                TTDialogManager.getInstance(getFragmentManager()).show("GiftcodeDialogFragment");
            }
        });

        menuItemViews.get(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                TTDialogManager.getInstance(getFragmentManager()).show("ProfileDialogFragment");
            }
        });

        menuItemTextViews.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Label handlers repeat the icon handlers at the same index, so tapping a label or its
        // icon opens the same dialog.
        menuItemTextViews.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                TTDialogManager.getInstance(getFragmentManager()).show("ShopDialogFragment");
            }
        });

        menuItemTextViews.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                TTDialogManager.getInstance(getFragmentManager()).show("EventDialogFragment");
            }
        });

        menuItemTextViews.get(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                TTDialogManager.getInstance(getFragmentManager()).show("GiftcodeDialogFragment");
            }
        });

        menuItemTextViews.get(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                TTDialogManager.getInstance(getFragmentManager()).show("ProfileDialogFragment");
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling restores the floating button, the same as the overlay tap.
        FloatingButton.getInstance().show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Walks R.id.game_layout using the view saved in onCreateView.
        unbindDrawables(view.findViewById(R.id.game_layout));
        System.gc();
    }

    /**
     * Depth-first walk that clears background drawable callbacks, then empties each ViewGroup
     * after its children. AdapterView is skipped when emptying because its removeAllViews throws
     * UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
