/*
 * Shows the account menu and its purchase dialog. The rows depend on a saved activation flag and
 * on the license state of the learning language. The constructor reads font sizes and the learning
 * language, builds the row list and attaches an adapter. onResume, logout and preference changes
 * refresh that shared list and the size field and then notify the adapter. Tapping a row looks up
 * its icon id and either opens another controller, logs out after confirmation, or opens a dialog
 * whose buttons start a purchase through the activity.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnDialogButtonClickListener;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.util.Vector;

/**
 * Every lifecycle and click handler wraps its work in try/catch and only prints the stack trace,
 * so a failure leaves the screen as it was rather than closing it.
 */
public class UserManagementMenuViewController extends AbstractViewController {

    /**
     * Pairs a drawable id with a row label; the drawable id also serves as the row's action key in
     * onListItemClick.
     */
    class ListItem {
        int imageId;
        String lable;

        public ListItem(int imageId, String lable) {
            this.imageId = imageId;
            this.lable = lable;
        }
    }

    /**
     * Recreated in onConfigurationChanged; the handlers that call notifyDataSetChanged use
     * whichever instance is current.
     */
    private EfficientAdapter adap;
    private View v;
    private ListView listView;
    /**
     * Rebuilt in place by setTitleAndLoadList, so the adapter always reads the same Vector object.
     */
    private Vector<ListItem> items = new Vector<ListItem>();
    /**
     * size is the row text size, textSize5 times the "other text" font factor; textSize3 is the
     * base for the title and is scaled by the same factor.
     */
    private float size, textSize3, textSize5;
    private TextView titleTextView;
    /**
     * Read once in the constructor and reused by the remove-ads check and the purchase dialog, so
     * a later change of learning language is not seen by this instance.
     */
    private String learningLangugaeCode, learningLangugaeName;

    /**
     * Everything is set up inside one try block, so a failure partway leaves later fields null;
     * for example, if findViewById fails, adap stays unset.
     */
    public UserManagementMenuViewController(AbstractTabRootManager tabRootManager) {
        super(tabRootManager, R.layout.rd_user_management_menu);
        try {
            textSize3 = getActivity().getTextSize3();
            textSize5 = getActivity().getTextSize5();
            // With textSize5 = 20 and a factor of 1.5, rows use 30 px; the adapter applies this
            // value on every bind.
            size = textSize5 * getActivity().getOtherTextFontSizeFactor();
            v = getView();
            listView = (ListView) v.findViewById(R.id.list_view);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * getActivity().getOtherTextFontSizeFactor());

            learningLangugaeCode = Utils.getLearingLanguageCode();
            learningLangugaeName = Utils.getLearingLanguageName();

            adap = new EfficientAdapter(getActivity());

            // Fills items and sets the title before the adapter is attached, so the first layout
            // already has all rows.
            setTitleAndLoadList();

            listView.setAdapter(adap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows each time the screen returns, so activation or licensing done on a pushed
     * screen shows up after popping back.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            setTitleAndLoadList();
            adap.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter attached to the same list makes the ListView drop its recycled rows and
     * inflate them again for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            adap = new EfficientAdapter(getActivity());
            listView.setAdapter(adap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears and refills items on every call, so calling it repeatedly never duplicates rows. It
     * is not notified itself; callers must call notifyDataSetChanged afterwards.
     */
    private void setTitleAndLoadList() {
        try {
            items.clear();
            // The key string, including its trailing space, must match the one written in logout,
            // or the two paths would use different flags.
            if (getSharedPreferences().getBoolean("KEY_IS_ACTIVATED ", false)) {

                // Activated users get two rows (log out, update password); others get four (login,
                // register, activate, forgot password).
                titleTextView.setText(getString(R.string.logout_change_password_remove_ads));
                items.add(new ListItem(R.drawable.icon_logout, getString(R.string.log_out)));
                items.add(new ListItem(R.drawable.icon_update_password, getString(R.string.update_password)));
            } else {
                titleTextView.setText(getString(R.string.login_register_remove_ads));
                items.add(new ListItem(R.drawable.icon_login, getString(R.string.login)));
                items.add(new ListItem(R.drawable.icon_register, getString(R.string.register)));
                items.add(new ListItem(R.drawable.icon_activate_account, getString(R.string.activate_account)));
                items.add(new ListItem(R.drawable.icon_forgot_password, getString(R.string.forgot_password)));
            }

            // Adds the remove-ads row only for an unlicensed language, and skips it when no
            // learning language is set in a mono-lingual build. Example: not licensed, code null,
            // IS_MONO_LINGUAL true gives false || false, so no row is added.
            if (!getActivity().isLicensed(learningLangugaeCode) && (learningLangugaeCode != null || !Constants.IS_MONO_LINGUAL)) {
                items.add(new ListItem(R.drawable.icon_remove_ads, getString(R.string.remove_ads)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the row's drawable id rather than its position, because the row order changes
     * with activation state and the optional remove-ads row.
     */
    protected void onListItemClick(int position) {
        // An id with no matching case does nothing.
        switch (items.get(position).imageId) {
            case R.drawable.icon_forgot_password:
                pushViewController(new ForgotPasswordViewController(getTabRootManager()));
                break;
            case R.drawable.icon_activate_account:
                pushViewController(new ActivateViewController(getTabRootManager()));
                break;
            case R.drawable.icon_login:
                pushViewController(new SigninViewController(getTabRootManager()));
                break;
            case R.drawable.icon_logout:
                logout();
                break;
            case R.drawable.icon_register:
                pushViewController(new RegisterViewController(getTabRootManager()));
                break;
            case R.drawable.icon_update_password:
                pushViewController(new UpdatePasswordViewController(getTabRootManager()));
                break;
            case R.drawable.icon_remove_ads:
                showPurchaseDialog();
                break;
        }
    }

    /**
     * Shows a confirmation with a confirm and a cancel listener; only the first listener changes
     * state.
     */
    private void logout() {
        DialogUtils.showAlertMessage(getActivity(), getString(R.string.logout_confirmation), new OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                try {
                    // commit writes the flag synchronously before the list is rebuilt, so
                    // setTitleAndLoadList reads the new value and shows the logged-out rows.
                    getActivity().getSharedPreferences().edit().putBoolean("KEY_IS_ACTIVATED ", false).commit();
                    setTitleAndLoadList();
                    adap.notifyDataSetChanged();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new OnDialogButtonClickListener() {
            // The cancel button only closes the dialog and leaves the flag and rows untouched.
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds the rows of items to a ListView, reusing row views through a tag-stored ViewHolder.
     */
    public class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * Every row reports id 0; clicks go through per-row listeners instead of item ids.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Returns the row label, not the ListItem.
         */
        public Object getItem(int position) {
            return items == null ? null : items.get(position).lable;
        }

        /**
         * Each bind sets the icon, label, text size and a click listener that captures this row's
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rd_listview_content, null);
                // Creates a ViewHolder and store references to the three children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
                holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
                holder.clickableView = convertView.findViewById(R.id.clickable_view);
                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                holder = (ViewHolder) convertView.getTag();
            }

            // The bitmap is decoded from resources on every bind; the result is not cached.
            holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
            holder.listLable.setText(items.get(position).lable);
            // Applied on every bind, so after a font preference change notifyDataSetChanged is
            // enough to resize visible rows.
            holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            // A new listener is created per bind, because a recycled view must call back with its
            // new position.
            OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onListItemClick(position);
                }
            };
            holder.clickableView.setOnClickListener(onClickListener);
            // Clears any click handling on the row root, so only the inner clickable view reacts.
            convertView.setOnClickListener(null);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView listLable;
            View clickableView;
        }


    }

    /**
     * Reacts only to the "other text" font factor key and rescales both the title and the rows
     * from their base sizes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
                float factor = getActivity().getOtherTextFontSizeFactor();
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

                // Example: textSize5 = 20 and a new factor of 1.2 give 24 px, which the adapter
                // picks up when rows rebind.
                size = textSize5 * factor;
                adap.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen, transparent-background dialog with buy-all, buy-this and not-now
     * buttons, each with an "invisible" twin that gets the same visibility, text and typeface but
     * no listener.
     */
    private void showPurchaseDialog() {
        try {
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.rd_purchase_request_layout, null);

            dialog.setContentView(view);
            dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog cannot be dismissed with back or an outside tap; only its buttons close
            // it.
            dialog.setCancelable(false);

            boolean isLearningLanguageSelected;
            // Both code and name are needed, because the name goes into the buy-this label and the
            // code picks the product.
            if (learningLangugaeCode != null && learningLangugaeName != null) {
                isLearningLanguageSelected = true;
            } else {
                isLearningLanguageSelected = false;
            }

            Button buyAllButton = (Button) dialog.findViewById(R.id.buy_all_button);
            Button invisibleBuyAllButton = (Button) dialog.findViewById(R.id.invisible_buy_all_button);
            Button buyThisButton = (Button) dialog.findViewById(R.id.buy_this_button);
            Button invisibleBuyThisButton = (Button) dialog.findViewById(R.id.invisible_buy_this_button);
            Button notNowButton = (Button) dialog.findViewById(R.id.not_now_button);

            // Mono-lingual builds hide the buy-all pair; with no learning language the buy-this
            // pair is hidden too.
            if (Constants.IS_MONO_LINGUAL) {
                invisibleBuyAllButton.setVisibility(View.GONE);
                buyAllButton.setVisibility(View.GONE);
            }
            if (isLearningLanguageSelected) {

            } else {
                buyThisButton.setVisibility(View.GONE);
                invisibleBuyThisButton.setVisibility(View.GONE);
            }

            if (isLearningLanguageSelected) {
                Typeface typeface = Utils.getTypeface(getActivity(), learningLangugaeCode);

                // For "BN" the language typeface is not applied to any button.
                if (!"BN".equals(learningLangugaeCode)) {
                    buyAllButton.setTypeface(typeface);
                    invisibleBuyAllButton.setTypeface(typeface);
                }

                if (!"BN".equals(learningLangugaeCode)) {
                    buyThisButton.setText(StringUtils.getStringBuyButton(learningLangugaeName));
                    buyThisButton.setTypeface(typeface);
                    invisibleBuyThisButton.setText(StringUtils.getStringBuyButton(learningLangugaeName));
                    invisibleBuyThisButton.setTypeface(typeface);
                } else {
                    // For "BN" the label is built from the fixed name "Bangla" instead of the
                    // stored language name.
                    buyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
                    invisibleBuyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
                }
                if (!"BN".equals(learningLangugaeCode)) {
                    notNowButton.setTypeface(typeface);
                }

            }
            // Each buy button closes the dialog before starting the purchase, so the dialog is
            // gone whether the purchase request succeeds or the offline alert appears.
            buyAllButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    purchase("ALL");
                }
            });

            // Uses the field learningLangugaeCode, which the constructor set.
            buyThisButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    purchase(learningLangugaeCode);
                }
            });

            notNowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the activity to buy the product id mapped from the code ("ALL" or a language code) when
     * the device is online; otherwise shows an alert asking the user to go online.
     */
    private void purchase(String learningLangugaeCode) {
        try {
            if (Utils.isDeviceOnline(getActivity())) {
                getActivity().requestPurchase(Utils.getProductId(learningLangugaeCode));
            } else {
                DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringGoOnlineBuy());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
