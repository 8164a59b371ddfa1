/*
 * Loads the card's recharge records into an expandable-list adapter off the main thread and
 * reports the outcome. The constructor builds an adapter from null arguments so that getAdapter
 * has a value before any load. doAction, guarded by isDoingAction, rebuilds the adapter on a
 * worker thread from the inherited institutionCode and card number. The thread sorts the result
 * into code 0, 1 or 2 and posts it as message 100, which clears the guard and calls the matching
 * listener method.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ls.artemis.mobile.rechargecardxiaoc.adapter.RechargeRecordExpandableListViewAdapter;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkNConnectionConstant;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnGetCustomOrderInfoInterface;

import java.text.ParseException;

public class RequireCustomerWriteCardRecordsAction extends BaseAction {
    private Context context;
    private RechargeRecordExpandableListViewAdapter adapter;

    private OnGetCustomOrderInfoInterface infoInterface;

    /**
     * Set by doAction and cleared only when the result message is handled, so calls made while a
     * load is running are ignored.
     */
    private boolean isDoingAction = false;

    public RequireCustomerWriteCardRecordsAction(Context context,
                                                 OnGetCustomOrderInfoInterface infoInterface) {
        this.context = context;
        this.infoInterface = infoInterface;

        initAdapter();
    }

    private void initAdapter() {
        try {
            adapter = new RechargeRecordExpandableListViewAdapter(context, null, null, null);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    isDoingAction = false;
                    switch ((Integer) msg.obj) {
                        case 0:
                            infoInterface.onReadSucc();
                            break;
                        case 1:
                            infoInterface.onReadFailed();
                            break;
                        case 2:
                            infoInterface.onReadSuccEmpty();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        };
    };

    public void doAction() {
        if (!isDoingAction) {
            isDoingAction = true;
            infoInterface.onReadingInfo();

            new Thread() {
                public void run() {
                    try {
                        // cardInfo must already be set by an earlier card read. The adapter is
                        // replaced from this thread, so fetch it with getAdapter after the
                        // callback.
                        adapter = new RechargeRecordExpandableListViewAdapter(context, institutionCode, cardInfo.getCardNo(), "20160315");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Message msg = new Message();
                    msg.what = 100;

                    // Example: one or more groups gives 0 (onReadSucc) whatever the state; zero
                    // groups with NETWORK_STATE_SUCC gives 2 (onReadSuccEmpty); zero groups with
                    // any other state gives 1 (onReadFailed).
                    if (adapter.getGroupCount() > 0) {
                        msg.obj = 0;
                    } else if (NetworkConnection.networkRequireState == NetworkNConnectionConstant.NETWORK_STATE_SUCC) {
                        msg.obj = 2;
                    } else {
                        msg.obj = 1;
                    }

                    handler.sendMessage(msg);
                };
            }.start();
        }
    }

    public RechargeRecordExpandableListViewAdapter getAdapter() {
        return adapter;
    }
}
