/*
 * Shows the user's wallet. Balances passed in as intent extras appear at once. Background threads
 * then post to the card-list and account URLs and hand the raw responses to a main-thread Handler,
 * which parses them with fastjson and updates the card block and the balance. Each worker sets a
 * message code (73 card, 20 account, 72 delete) that selects the matching handler branch. The
 * parsed card kept in cardListItem is later read by the delete confirmation and the earnings
 * click, so those paths depend on an earlier successful card load. Returning from the change-card
 * screen reloads the card, and every resume reloads the balance.
 */
package com.edu.ljl.kt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.SPUtils;
import com.edu.ljl.kt.bean.CardListItem;
import com.edu.ljl.kt.bean.ChangePasswordItem;
import com.edu.ljl.kt.bean.UserAccountItem;
import com.edu.ljl.kt.utils.HideDataUtil;
import com.edu.ljl.kt.utils.PostUtils;
import com.edu.ljl.kt.utils.ToastUtil;
import com.edu.ljl.kt.view.MyProgressDialog;
import com.edu.ljl.kt.app.Constants;

import java.util.HashMap;
import java.util.Map;

public class WalletManageActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private Intent intent;
    /**
     * Balance, profit and coin strings come from the launching intent and are forwarded unchanged
     * to the child screens; token is the login token read from preferences.
     */
    private String balance, profit, k_coin, love_coin, token;
    private TextView tv_title, tv_title2, tv_bank_name, tv_card_num, tv_card_address, tv_card_user_name, tv_card_time,
            tv_recharge, tv_unbundle, tv_change, tv_balance, tv_profit, tv_kcoin, tv_love_coin;
    private CardListItem cardListItem;
    private ChangePasswordItem changePasswordItem;
    /**
     * params_user_info carries only the token for the card-list request; paramsCard is filled with
     * the card id and token just before each delete.
     */
    private Map<String, String> params_user_info, paramsCard;
    private LinearLayout layout_card;
    private UserAccountItem userAccountItem;
    private MyProgressDialog mdialog;
    private RelativeLayout layout_3;
    /**
     * Token-only body for the account request, filled in initLayout and reused by every
     * GetUserAccountThread.
     */
    private Map<String, String> params_account_num = new HashMap<>();
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * that thread and may update views, while the worker threads only post responses to it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    userAccountItem = new UserAccountItem();
                    try {
                        userAccountItem = JSON.parseObject(msg.obj.toString(), UserAccountItem.class);
                        if ("SUCCESS".equals(userAccountItem.errcode)) {
                            // The server balance replaces the intent value with its last character
                            // dropped, e.g. "12.50" becomes "12.5"; an empty string or missing
                            // result throws, and the catch leaves the previous text on screen.
                            tv_balance.setText(userAccountItem.result.balance.substring(0, userAccountItem.result.balance.length() - 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 72:
                    // Delete reply: the progress dialog opened by the confirm button is closed
                    // before parsing, so it closes even when parsing fails.
                    mdialog.dismiss();
                    changePasswordItem = new ChangePasswordItem();
                    try {
                        changePasswordItem = JSON.parseObject(msg.obj.toString(), ChangePasswordItem.class);
                        if ("SUCCESS".equals(changePasswordItem.errcode)) {
                            ToastUtil.showToastLong("删除成功");
                            // Only the card block is hidden on success; cardListItem still holds
                            // the deleted card's data.
                            layout_card.setVisibility(View.GONE);
                        } else {
                            ToastUtil.showToast(changePasswordItem.errmsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 73:
                    // Closes the progress dialog opened in initLayout or onActivityResult before
                    // the card reply is parsed.
                    mdialog.dismiss();
                    cardListItem = new CardListItem();
                    try {
                        cardListItem = JSON.parseObject(msg.obj.toString(), CardListItem.class);
                        if ("SUCCESS".equals(cardListItem.errcode)) {
                            // A success code with no result leaves the card block's visibility
                            // unchanged.
                            if (cardListItem.result != null) {
                                tv_bank_name.setText(cardListItem.result.bank_name);
                                // The card number is masked by HideDataUtil before display; the
                                // full number stays in cardListItem for the earnings screen.
                                tv_card_num.setText(HideDataUtil.hideCardNo(cardListItem.result.card_number));
                                tv_card_address.setText(cardListItem.result.bank_address);
                                tv_card_user_name.setText("持卡人：" + cardListItem.result.fullname);
                                tv_card_time.setText("添加日期：" + cardListItem.result.create_time);
                                layout_card.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any non-success code hides the card block.
                            layout_card.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_manage);
        initLayout();
    }

    private void initLayout() {
        // Reads the intent extras and stored token, binds the views, then shows the progress
        // dialog and starts both loads; only the card reply closes the dialog.
        context = this;
        intent = getIntent();
        balance = intent.getStringExtra("balance");
        profit = intent.getStringExtra("profit");
        k_coin = intent.getStringExtra("k_coin");
        love_coin = intent.getStringExtra("love_coin");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_card_num = (TextView) findViewById(R.id.tv_card_num);
        tv_card_address = (TextView) findViewById(R.id.tv_card_address);
        tv_card_user_name = (TextView) findViewById(R.id.tv_card_user_name);
        tv_card_time = (TextView) findViewById(R.id.tv_card_time);
        layout_card = (LinearLayout) findViewById(R.id.layout_card);
        layout_3 = (RelativeLayout) findViewById(R.id.layout_3);
        tv_change = (TextView) findViewById(R.id.tv_change);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_profit = (TextView) findViewById(R.id.tv_profit);
        tv_kcoin = (TextView) findViewById(R.id.tv_kcoin);
        tv_love_coin = (TextView) findViewById(R.id.tv_love_coin);
        params_account_num.put("token", SPUtils.getString("Token", ""));
        tv_balance.setText(balance);
        tv_profit.setText(profit);
        tv_kcoin.setText(k_coin);
        tv_love_coin.setText(love_coin);
        mdialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_unbundle = (TextView) findViewById(R.id.tv_unbundle);
        tv_recharge.setOnClickListener(this);
        tv_unbundle.setOnClickListener(this);
        tv_change.setOnClickListener(this);
        token = SPUtils.getString("Token", "");
        params_user_info = new HashMap<String, String>();
        paramsCard = new HashMap<String, String>();
        params_user_info.put("token", token);
        tv_title.setText("钱包管理");
        tv_title2.setVisibility(View.INVISIBLE);
        // A "Switch" preference equal to "teacher" hides layout_3, the entry to the love-coin
        // screen; any other value, including the empty default, shows it.
        if ("teacher".equals(SPUtils.getString("Switch", ""))) {
            layout_3.setVisibility(View.GONE);
        } else {
            layout_3.setVisibility(View.VISIBLE);
        }
        mdialog.show();
        new GetCardMsgThread().start();
        new GetUserAccountThread().start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance whenever the screen comes back to the foreground, which also
        // covers returning from the recharge screen, since onActivityResult ignores request code
        // 21.
        new GetUserAccountThread().start();
    }

    private class GetCardMsgThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 73;
            // The blocking POST runs off the main thread, and its result goes to handler branch
            // 73, which calls toString on it.
            msg.obj = PostUtils.sendPostMsg(Constants.CARD_LIST_URL, params_user_info);
            handler.sendMessage(msg);
        }
    }

    private class UnbandingCardThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 72;
            try {
                // Sends paramsCard as filled by the confirm button; if the call throws, no message
                // reaches the handler.
                msg.obj = PostUtils.sendPostMsg(Constants.DELETE_CARD_URL, paramsCard);
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class GetUserAccountThread extends Thread {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 20;
            // Posts the token-only body, and the reply goes to handler branch 20 to refresh the
            // balance text.
            msg.obj = PostUtils.sendPostMsg(Constants.USER_ACCOUNT_URL, params_account_num);
            handler.sendMessage(msg);
        }
    }

    /**
     * 删除银行卡提示框
     */
    private void deleteCardDialog(String msg) {
        // Inflates the shared tip layout and fills its title and message; confirming starts the
        // delete, and cancelling only closes the dialog.
        View viewDialogBroadcast = LayoutInflater.from(context).inflate(R.layout.send_email_tip_dialog, null);
        TextView tv_tip = (TextView) viewDialogBroadcast.findViewById(R.id.tv_tip);
        TextView tv_title = (TextView) viewDialogBroadcast.findViewById(R.id.tv_title);
        tv_tip.setText(msg);
        tv_title.setText("温馨提示");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(viewDialogBroadcast);
        alertDialog.setPositiveButton("确认",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The card id comes from cardListItem.result, so it requires an earlier
                    // successful card load, and the token is reread from preferences for each
                    // delete.
                    paramsCard.put("id", cardListItem.result.id);
                    paramsCard.put("token", SPUtils.getString("Token", ""));
                    mdialog.setMsg("正在删除安全卡...");
                    mdialog.show();
                    new UnbandingCardThread().start();
                }
        }).setNegativeButton("取消",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
        });
        alertDialog.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each navigation case forwards the value from the launching intent, not the balance later
        // refreshed from the server.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_1:
                Intent intent_deal_record = new Intent(context, DealRecordActivity.class);
                startActivity(intent_deal_record);
                break;
            case R.id.layout_2:
                Intent intent_kcoin = new Intent(context, MyKcoinActivity.class);
                intent_kcoin.putExtra("k_coin", k_coin);
                startActivity(intent_kcoin);
                break;
            case R.id.layout_3:
                Intent intent_love_coin = new Intent(context, MyLoveCoinActivity.class);
                intent_love_coin.putExtra("love_coin", love_coin);
                startActivity(intent_love_coin);
                break;
            case R.id.layout_4:
                Intent intent_my_earnings = new Intent(context, MyEarningsActivity.class);
                intent_my_earnings.putExtra("profit", profit);
                // The card number is added only when the last card reply had a result.
                if (cardListItem.result != null) {
                    intent_my_earnings.putExtra("card_number", cardListItem.result.card_number);
                }
                startActivity(intent_my_earnings);
                break;
            case R.id.tv_recharge:
                Intent intent_recharge = new Intent(context, RechargeActivity.class);
                intent_recharge.putExtra("account_num", balance);
                // Request code 21 has no case in onActivityResult; the balance is reloaded by
                // onResume instead.
                startActivityForResult(intent_recharge, 21);
                break;
            case R.id.tv_change:
                Intent intent_change = new Intent(context, ChangeSafeCardActivity.class);
                intent_change.putExtra("title", "修改安全卡");
                // Request code 20 makes onActivityResult reload the card after the change screen
                // returns.
                startActivityForResult(intent_change, 20);
                break;
            case R.id.tv_unbundle:
                deleteCardDialog("是否删除该安全卡？");
                break;
            default:
                break;
        }
    }

    private boolean isCheckMsg() {
        boolean flg = true;
        return flg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED counts, so RESULT_OK and custom codes both trigger
        // the card reload for request 20.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 20:
                    mdialog.show();
                    new GetCardMsgThread().start();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
