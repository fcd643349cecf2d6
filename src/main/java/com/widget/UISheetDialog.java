/*
 * Inflates one sheet layout and, in builder(), shows only the section matching the type, wires its
 * buttons to numbered events and wraps the view in a bottom-aligned Dialog. The chained setters
 * and show, dismiss and fullDialog all act on views or the Dialog created there. For the list
 * type, items added are kept in a list and turned into rows only when show is called. Events reach
 * one OnAlertEventListener, which may be set or replaced at any time because each click reads the
 * field when it happens.
 */
package com.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIGridView;
import com.telnerex.ralvivex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An action sheet at the bottom of the screen. It wraps a Dialog, so its setters can be chained.
 * Type 0 lists the items added with addSheetItem (their listeners get the 1-based position);
 * type 1 is the customer-service sheet (events 2 unlock failed, 3 vehicle fault, 4 call service,
 * 5 common question), type 2 the filter sheet (6 reset, 7 confirm, the caller closes it) and type 3
 * the share sheet (29 WeChat timeline, 30 WeChat friends, 31 Sina Weibo). Every dismissal sends 11.
 * Call builder() first.
 */
public class UISheetDialog {

    private Context context;
    /**
     * Picks the section shown by builder(); values other than the three Config sheet types fall
     * back to the item list.
     */
    private int type;
    private Dialog dialog;
    private View contentView;
    private TextView sheetTitle;
    private TextView sheetCancel;
    private LinearLayout sheetItemsLL;
    /**
     * Set only for the filter type; the getters return null for every other type.
     */
    private UIGridView uiVehicleModel;
    private UIGridView uiInfrastructureModel;
    /**
     * Filled by addSheetItem in call order; that order gives each row its 1-based position.
     */
    private List<SheetItem> sheetItemList = new ArrayList<>();
    private OnAlertEventListener onAlertEventListener;

    public UISheetDialog(Context context) {
        this(context, 0);
    }

    public UISheetDialog(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public UISheetDialog builder() {
        contentView = LayoutInflater.from(context).inflate(R.layout.ui_sheet_dialog, null);
        // Inflated without a parent, the root's own layout size is not applied, so a minimum width
        // of the screen width keeps the sheet full-width.
        contentView.setMinimumWidth(UIUtil.getScreenWidth(context));
        sheetTitle = (TextView) contentView.findViewById(R.id.sheetTitle);
        sheetCancel = (TextView) contentView.findViewById(R.id.sheetCancel);
        sheetCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        switch (type) {
            case Config.UI_ACTION_SHEET_1:
                contentView.findViewById(R.id.sheetServiceLL).setVisibility(View.VISIBLE);
                setupEvent(R.id.sheetUnlockFailed, Config.HELP_UNLOCKED, true);
                setupEvent(R.id.sheetVehicleFault, Config.HELP_FAULT, true);
                setupEvent(R.id.sheetCallService, Config.HELP_CONTACT, true);
                setupEvent(R.id.sheetCommonQuestion, Config.HELP_QUESTION, true);
                break;
            case Config.UI_ACTION_SHEET_2:
                contentView.findViewById(R.id.sheetFilterLL).setVisibility(View.VISIBLE);
                uiVehicleModel = (UIGridView) contentView.findViewById(R.id.sheetVehicleModel);
                uiInfrastructureModel = (UIGridView) contentView.findViewById(R.id.sheetInfrastructure);
                setupEvent(R.id.sheetReset, Config.FILTER_RESET, false);
                setupEvent(R.id.sheetConfirm, Config.FILTER_CONFIRM, false);
                break;
            case Config.UI_ACTION_SHEET_3:
                contentView.findViewById(R.id.sheetShareLL).setVisibility(View.VISIBLE);
                setupEvent(R.id.sheetShareTimeline, Config.SHARE_WX_TIME_LINE, true);
                setupEvent(R.id.sheetShareFriends, Config.SHARE_WX, true);
                setupEvent(R.id.sheetShareWeibo, Config.SHARE_SINA, true);
                break;
            default:
                contentView.findViewById(R.id.sheetItemsSV).setVisibility(View.VISIBLE);
                // Only this type sets sheetItemsLL, so show builds item rows only for the list
                // sheet.
                sheetItemsLL = (LinearLayout) contentView.findViewById(R.id.sheetItemsLL);
                break;
        }

        dialog = new Dialog(context, R.style.alert_dialog);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        // Bottom-left gravity, with content as wide as the screen, docks the sheet along the
        // bottom edge.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // Fires on every dismissal, whether by the cancel button, an item, an event button, the
        // back key or an outside touch, so listeners get UI_SHEET_DIALOG_DIMISS after any click
        // event that closed the sheet.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onAlertEventListener != null) {
                    onAlertEventListener.clickEvent(Config.UI_SHEET_DIALOG_DIMISS);
                }
            }
        });
        return this;
    }

    /**
     * The listener is called before the dismiss, so a closing button's event arrives ahead of the
     * dismissal event; with dismiss false, as for the filter buttons, the sheet stays open.
     */
    private void setupEvent(int viewId, final int event, final boolean dismiss) {
        contentView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAlertEventListener != null) {
                    onAlertEventListener.clickEvent(event);
                }
                if (dismiss) {
                    dismiss();
                }
            }
        });
    }

    public UISheetDialog hidTitle() {
        sheetTitle.setVisibility(View.GONE);
        return this;
    }

    public UISheetDialog hidCancel() {
        sheetCancel.setVisibility(View.GONE);
        return this;
    }

    /**
     * Like the other setters, this needs builder() to have created the dialog.
     */
    public UISheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public UISheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public UISheetDialog addSheetItem(String text, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(text, color, listener));
        return this;
    }

    public void show() {
        // Rows are rebuilt from the whole list on each show, so showing again after adding items
        // picks them up without duplicating old rows.
        if (sheetItemsLL != null) {
            setSheetItems();
        }
        dialog.show();
    }

    /**
     * Spreads the sheet over the whole width of the screen.
     */
    public void fullDialog() {
        // The height stays WRAP_CONTENT, so the sheet is only as tall as its contents.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public UIGridView getUiVehicleModel() {
        return uiVehicleModel;
    }

    public UIGridView getUiInfrastructureModel() {
        return uiInfrastructureModel;
    }

    public void setOnAlertEventListener(OnAlertEventListener onAlertEventListener) {
        this.onAlertEventListener = onAlertEventListener;
    }

    private void setSheetItems() {
        sheetItemsLL.removeAllViews();
        // Each row is 48 dp tall, converted to pixels for the current screen density.
        int height = UIUtil.dp2px(context, 48);
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Positions are 1-based: the third item added reports 3 to its listener.
            final int index = i + 1;
            final SheetItem sheetItem = sheetItemList.get(i);
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(sheetItem.color.colorRes));
            textView.setBackgroundResource(R.drawable.sheet_row_bg);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's listener runs first and the sheet is then dismissed, which also
                    // sends the dismissal event.
                    sheetItem.itemClickListener.onClick(index);
                    dismiss();
                }
            });
            sheetItemsLL.addView(textView);
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Each constant carries a colour resource id that setSheetItems resolves when it colours a
     * row.
     */
    public enum SheetItemColor {
        GrayRGB6(R.color.textRGB_6);

        private int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }
}
